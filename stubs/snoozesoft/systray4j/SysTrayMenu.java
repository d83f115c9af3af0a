// Sustituto de snoozesoft.systray4j.SysTrayMenu (SysTray for Java, con código nativo y sin artefacto
// publicado): pone el icono y su menú en java.awt.SystemTray. Donde el escritorio no tiene bandeja
// (por ejemplo Xvfb) no muestra nada y el programa sigue.
package snoozesoft.systray4j;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

/**
 * Icono con menú en la bandeja del sistema. Las opciones se muestran en el orden en que se agregan.
 */
public class SysTrayMenu {

	private static final Logger log = Logger.getLogger(SysTrayMenu.class);

	private PopupMenu menu;

	public SysTrayMenu(final SysTrayMenuIcon icono, String toolTip) {
		if (!SystemTray.isSupported()) {
			log.warn("El escritorio no tiene bandeja del sistema; no se muestra el icono");
			return;
		}
		try {
			menu = new PopupMenu();
			TrayIcon trayIcon = new TrayIcon(icono.imagen, toolTip, menu);
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						icono.clic(e.getClickCount());
					}
				}
			});
			SystemTray.getSystemTray().add(trayIcon);
		} catch (Exception e) {
			log.warn("No se pudo agregar el icono a la bandeja", e);
			menu = null;
		}
	}

	public void addItem(final SysTrayMenuItem item) {
		if (menu == null) {
			return;
		}
		MenuItem opcion = new MenuItem(item.etiqueta);
		opcion.setActionCommand(item.actionCommand);
		opcion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				item.seleccionar();
			}
		});
		menu.add(opcion);
	}

	public void addSeparator() {
		if (menu != null) {
			menu.addSeparator();
		}
	}
}
