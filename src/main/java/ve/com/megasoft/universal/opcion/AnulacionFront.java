package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Anulacion desde el menu principal: sin secuencia conocida, la forma Anulacion pide la secuencia
 * (y la empresa) antes de leer la tarjeta.
 */
public class AnulacionFront extends Anulacion {

	private static final Logger log = Logger.getLogger(AnulacionFront.class);

	public AnulacionFront(final JFrame parent, final ConfiguracionVU conf, final String ruta)
			throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		this.ruta = ruta;
		log.info("fin");
	}
}
