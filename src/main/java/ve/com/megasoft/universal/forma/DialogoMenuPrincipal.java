/*
 * Main menu dialog that runs a transaction for each pressed key and can add a system tray icon
 * that shows, hides or exits the application. The constructor builds on DialogoMenu and creates
 * the tray menu only when the configuration enables it. It then packs the dialog and shows it
 * according to the inherited mostrar flag. keyAction maps the key through transMap to a resource
 * bundle, runs a Megavpos send while the processing flag is raised, and puts the resulting message
 * in the notification area.
 */
package ve.com.megasoft.universal.forma;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import snoozesoft.systray4j.SysTrayMenu;
import snoozesoft.systray4j.SysTrayMenuEvent;
import snoozesoft.systray4j.SysTrayMenuIcon;
import snoozesoft.systray4j.SysTrayMenuItem;
import snoozesoft.systray4j.SysTrayMenuListener;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.AbstractVPosUniversal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.Megavpos;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.FocusHack;
import ve.com.megasoft.util.Util;

public class DialogoMenuPrincipal extends DialogoMenu implements
		SysTrayMenuListener {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(DialogoMenuPrincipal.class);

	SysTrayMenu menu;

	public DialogoMenuPrincipal(JFrame parent, boolean modal,
			ConfiguracionVU configuracion, String seccion, VPos vpos,
			String ruta, boolean megaVpos) {

		super(parent, modal, configuracion, seccion, vpos, ruta, null, false,
				megaVpos);
		
		log.info("inicio");
		
		// The tray listeners are registered only in initSystemTray, so without this option no tray
		// callbacks reach this dialog and menu stays null.
		if (this.configuracion.isSystemTrayActive()) {
			initSystemTray();
		}
		
		this.setResizable(false);
		FocusHack fh = new FocusHack(this);
		fh.start();
		this.pack();
		this.setVisible(mostrar);
		
		log.info("fin");
	}
	
	protected void keyAction(char keyChar) throws VposUniversalException {
		
		log.info("inicio");
		
		if (log.isDebugEnabled()) {
			log.debug("keyChar:" + keyChar);
		}
		
		TimerInactividadUniversal.start();
		
		String respuesta = "";
		Megavpos mega = null;
		mensaje.setNotificacion("");
		try {
			// The key is looked up as a one-character string and its mapped value becomes the last
			// segment of the bundle name; for example, key '1' mapped to "Compra" gives
			// "ve.com.megasoft.universal.resources.bundles.Compra".
			this.nombreRecurso = "ve.com.megasoft.universal.resources.bundles." + (String) this.transMap.get(String.valueOf(keyChar));
			// When a test run is already marked as processing, this call waits the configured
			// timeout before starting.
			if (AbstractVPosUniversal.isProcesandoTest()) {
				Util.sleep(this.configuracion.getTimeout());
			}
			AbstractVPosUniversal.procesando(true);
			mega = new Megavpos(this.parent, this.vpos, this.configuracion,
					this.nombreRecurso, this.adicional);
			mega.enviar();
			String resp = mega.getMensaje();
			if (resp != null) {
				respuesta = resp;
			}

		} catch (VposUniversalException e1) {
			log.fatal("error", e1);
			respuesta = e1.getMessage();
		} finally {
			// The flag is cleared in finally so a failed send does not leave it raised.
			AbstractVPosUniversal.procesando(false);
		}
		int indice = respuesta.indexOf("VPOS_ERROR_");
		
		if (log.isDebugEnabled()) {
			log.debug("indice:" + indice);
		}
		
		// Keeps only the text after the first colon that follows the marker, so "VPOS_ERROR_05:Sin
		// conexion" becomes "Sin conexion"; with no colon, indexOf gives -1 and substring(0) keeps
		// the whole message.
		if (indice > -1) {
			indice = respuesta.indexOf(":", indice);
			respuesta = respuesta.substring(indice + 1, respuesta.length());
		}
		mensaje.setNotificacion(respuesta);
		mega = null;
		
		log.info("fin");
	}

	private void initSystemTray() {
		
		log.info("inicio");
		
		// The action commands "exit" and "action" are the strings menuItemSelected compares
		// against.
		SysTrayMenuItem itemExit = new SysTrayMenuItem("Salir", "exit");
		itemExit.addSysTrayMenuListener(this);

		SysTrayMenuItem itemOpen = new SysTrayMenuItem("Accion", "action");
		itemOpen.addSysTrayMenuListener(this);

		SysTrayMenuIcon icon = new SysTrayMenuIcon(configuracion
				.getSystemTrayIconRoot());
		icon.addSysTrayMenuListener(this);

		menu = new SysTrayMenu(icon, configuracion.getTitulo());
		menu.addItem(itemExit);
		menu.addSeparator();
		menu.addItem(itemOpen);

		log.info("fin");
		
	}

	/**
	 * Toggles the dialog's visibility; the double-click handler and the "action" menu item behave
	 * the same way.
	 */
	public void iconLeftClicked(SysTrayMenuEvent e) {

		if (this.isVisible())
			this.setVisible(false);

		else {
			this.setVisible(true);
		}

	}

	public void iconLeftDoubleClicked(SysTrayMenuEvent e) {

		if (this.isVisible())
			this.setVisible(false);

		else {
			this.setVisible(true);
		}
	}

	public void menuItemSelected(SysTrayMenuEvent e) {

		// "exit" ends the whole JVM with status 0 without disposing the dialog first.
		if (e.getActionCommand().equals("exit"))
			System.exit(0);

		if (e.getActionCommand().equals("action")) {
			iconLeftClicked(e);
		}
	}

}
