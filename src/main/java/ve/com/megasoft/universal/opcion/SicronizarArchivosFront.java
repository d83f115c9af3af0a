/*
 * Option that reloads the configuration files. ejecutar refreshes the application's
 * ConfiguracionVU first and then the VPos system configuration, so if the first refresh throws,
 * the second never runs.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Sincroniza la configuracion: vuelve a leer vposuniversal.ini, vposconf.ini, 2vposconf.ini y
 * vposerror.ini.
 */
public class SicronizarArchivosFront extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(SicronizarArchivosFront.class);

	public SicronizarArchivosFront(final JFrame parent, final ConfiguracionVU conf)
			throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		// This option turns printing off at construction.
		flagImpresion = false;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		configuracion.refresh();
		try {
			vpos.getSistConfiguracion().refresh();
		} catch (VPosException e) {
			// Only the message of the VPosException is carried over; its type and stack trace are
			// lost.
			throw new VposUniversalException(e.getMessage());
		}
		log.info("fin");
	}
}
