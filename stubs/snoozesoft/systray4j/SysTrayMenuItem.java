// Sustituto de snoozesoft.systray4j.SysTrayMenuItem (SysTray for Java, sin artefacto publicado):
// una opción del menú de la bandeja; SysTrayMenu la muestra como java.awt.MenuItem.
package snoozesoft.systray4j;

import java.util.Vector;

/**
 * Opción del menú de la bandeja con su texto y su comando.
 */
public class SysTrayMenuItem {

	final String etiqueta;
	final String actionCommand;
	private final Vector oyentes = new Vector();

	public SysTrayMenuItem(String etiqueta, String actionCommand) {
		this.etiqueta = etiqueta;
		this.actionCommand = actionCommand;
	}

	public void addSysTrayMenuListener(SysTrayMenuListener oyente) {
		oyentes.add(oyente);
	}

	/**
	 * Avisa a los oyentes que la opción fue seleccionada.
	 */
	void seleccionar() {
		SysTrayMenuEvent evento = new SysTrayMenuEvent(this, actionCommand);
		for (int i = 0; i < oyentes.size(); i++) {
			((SysTrayMenuListener) oyentes.get(i)).menuItemSelected(evento);
		}
	}
}
