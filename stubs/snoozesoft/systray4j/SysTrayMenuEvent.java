// Sustituto de snoozesoft.systray4j.SysTrayMenuEvent (SysTray for Java, sin artefacto publicado).
package snoozesoft.systray4j;

import java.util.EventObject;

/**
 * Evento de la bandeja: su fuente es la opción o el icono, y el comando el de la opción.
 */
public class SysTrayMenuEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String actionCommand;

	public SysTrayMenuEvent(Object fuente, String actionCommand) {
		super(fuente);
		this.actionCommand = actionCommand;
	}

	public String getActionCommand() {
		return actionCommand;
	}
}
