package ve.com.megasoft;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import ve.com.megasoft.universal.forma.DialogoSubMenu;

/**
 * Atiende desde otro hilo las ventanas que abre una operacion, como lo haria el cajero: en cada
 * sub-menu pulsa la siguiente de las teclas dadas; en cada forma escribe en los campos cuya etiqueta
 * contiene una de las claves dadas (pares etiqueta, valor; "12/2030" llena mes y año; en un combo, la
 * opcion con ese texto) y pulsa Aceptar (cmd.ok); en cada dialogo de opciones elige el valor de la
 * clave que contiene su mensaje, o su primer boton; en otra ventana pulsa el boton cuyo texto
 * contiene una clave.
 */
public final class Formas {

	private final String[] campos;
	private final String teclas;
	private int tecla;
	private final Thread hilo;
	private final Map<Window, Boolean> atendidas = new WeakHashMap<Window, Boolean>();

	private Formas(String teclas, String[] campos) {
		this.teclas = teclas;
		this.campos = campos;
		hilo = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(300);
						for (Window w : Window.getWindows()) {
							if (w instanceof JDialog && w.isShowing()) {
								atenderEnSwing((JDialog) w);
							}
						}
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		hilo.setDaemon(true);
	}

	public static Formas atender(String teclas, String... campos) {
		Formas f = new Formas(teclas, campos);
		f.hilo.start();
		return f;
	}

	public void detener() {
		hilo.interrupt();
	}

	public static Properties ajustes(String archivo) throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(archivo);
		p.load(in);
		in.close();
		return p;
	}

	/**
	 * Cada ventana se atiende una vez, con eventos puestos en la cola de Swing, como los del
	 * cajero: la accion puede abrir otra ventana modal.
	 */
	private void atenderEnSwing(final JDialog d) throws Exception {
		if (atendidas.put(d, Boolean.TRUE) == null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (d.isShowing()) {
						atender(d);
					} else {
						atendidas.remove(d);
					}
				}
			});
		}
	}

	private void atender(JDialog d) {
		List<Component> todos = new ArrayList<Component>();
		listar(d, todos);
		for (Component c : todos) {
			if (d instanceof DialogoSubMenu && c instanceof JButton && tecla < teclas.length()) {
				char t = teclas.charAt(tecla++);
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,
						System.currentTimeMillis(), 0, KeyEvent.getExtendedKeyCodeForChar(t), t));
				return;
			}
			if (c instanceof JOptionPane) {
				elegir((JOptionPane) c);
				return;
			}
		}
		for (Component c : todos) {
			if (c instanceof AbstractButton && "cmd.ok".equals(((AbstractButton) c).getActionCommand())
					&& c.isEnabled()) {
				for (Component e : todos) {
					if (e instanceof JLabel && e.isShowing() && valor(((JLabel) e).getText()) != null) {
						llenar((JLabel) e, valor(((JLabel) e).getText()).split("/"));
					}
				}
				((AbstractButton) c).doClick();
				return;
			}
		}
		for (Component c : todos) {
			if (c instanceof AbstractButton && c.isShowing() && valor(((AbstractButton) c).getText()) != null) {
				((AbstractButton) c).doClick();
				return;
			}
		}
	}

	private void elegir(JOptionPane p) {
		String v = valor(String.valueOf(p.getMessage()));
		Object[] opciones = p.getOptions();
		if (opciones != null && opciones[0] instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) opciones[0];
			for (Object o : opciones) {
				if (((AbstractButton) o).getText().equals(v)) {
					b = (AbstractButton) o;
				}
			}
			b.doClick();
		} else {
			if (v != null) {
				p.setInputValue(v);
			}
			p.setValue(opciones != null ? opciones[0] : Integer.valueOf(JOptionPane.OK_OPTION));
		}
	}

	private String valor(String texto) {
		for (int i = 0; texto != null && i < campos.length; i += 2) {
			if (texto.toLowerCase().contains(campos[i].toLowerCase())) {
				return campos[i + 1];
			}
		}
		return null;
	}

	/**
	 * Los campos de la etiqueta son los de su misma fila (gridy) en el panel de la forma.
	 */
	private static void llenar(JLabel etiqueta, String[] valores) {
		Container panel = etiqueta.getParent();
		if (!(panel.getLayout() instanceof GridBagLayout)) {
			return;
		}
		GridBagLayout gb = (GridBagLayout) panel.getLayout();
		List<Component> fila = new ArrayList<Component>();
		for (Component c : panel.getComponents()) {
			if (c != etiqueta && gb.getConstraints(c).gridy == gb.getConstraints(etiqueta).gridy) {
				listar(c, fila);
			}
		}
		int i = 0;
		for (Component c : fila) {
			if (i < valores.length && c instanceof JTextComponent) {
				((JTextComponent) c).setText(valores[i++]);
			} else if (i < valores.length && c instanceof JComboBox) {
				((JComboBox) c).setSelectedItem(opcion((JComboBox) c, valores[i++]));
			}
		}
	}

	/** La opcion del combo que se muestra con el texto dado, o el texto mismo. */
	private static Object opcion(JComboBox combo, String texto) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (String.valueOf(combo.getItemAt(i)).equals(texto)) {
				return combo.getItemAt(i);
			}
		}
		return texto;
	}

	private static void listar(Component c, List<Component> todos) {
		todos.add(c);
		if (c instanceof Container && !(c instanceof JComboBox)) {
			for (Component h : ((Container) c).getComponents()) {
				listar(h, todos);
			}
		}
	}
}
