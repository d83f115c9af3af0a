// Sustituto de snoozesoft.systray4j.SysTrayMenuListener (SysTray for Java, sin artefacto publicado).
package snoozesoft.systray4j;

import java.util.EventListener;

/**
 * Recibe los clics sobre el icono de la bandeja y la selección de sus opciones.
 */
public interface SysTrayMenuListener extends EventListener {

	void menuItemSelected(SysTrayMenuEvent e);

	void iconLeftClicked(SysTrayMenuEvent e);

	void iconLeftDoubleClicked(SysTrayMenuEvent e);
}
