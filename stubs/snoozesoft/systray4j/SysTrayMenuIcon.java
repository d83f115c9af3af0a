// Sustituto de snoozesoft.systray4j.SysTrayMenuIcon (SysTray for Java, sin artefacto publicado):
// la imagen del icono de la bandeja, leída con javax.imageio.
package snoozesoft.systray4j;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Icono de la bandeja. Un archivo que falta o que ImageIO no lee (por ejemplo un .ico) da un
 * icono en blanco de 16x16.
 */
public class SysTrayMenuIcon {

	private static final Logger log = Logger.getLogger(SysTrayMenuIcon.class);

	final Image imagen;
	private final Vector oyentes = new Vector();

	public SysTrayMenuIcon(String archivo) {
		Image leida = null;
		try {
			leida = ImageIO.read(new File(archivo));
		} catch (Exception e) {
			log.warn("No se pudo leer el icono " + archivo);
		}
		imagen = leida != null ? leida : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	}

	public void addSysTrayMenuListener(SysTrayMenuListener oyente) {
		oyentes.add(oyente);
	}

	/**
	 * Avisa a los oyentes un clic izquierdo: clics 1 es simple, 2 es doble.
	 */
	void clic(int clics) {
		SysTrayMenuEvent evento = new SysTrayMenuEvent(this, "");
		for (int i = 0; i < oyentes.size(); i++) {
			SysTrayMenuListener oyente = (SysTrayMenuListener) oyentes.get(i);
			if (clics == 1) {
				oyente.iconLeftClicked(evento);
			} else if (clics == 2) {
				oyente.iconLeftDoubleClicked(evento);
			}
		}
	}
}
