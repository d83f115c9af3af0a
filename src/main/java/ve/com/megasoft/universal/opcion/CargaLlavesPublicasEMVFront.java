package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.Configuracion;

/**
 * Carga de las llaves publicas EMV: las pide al host, las carga en el pinpad y quita la marca de
 * carga pendiente. Un error sale como excepcion (el cierre la usa para dejar la marca).
 */
public class CargaLlavesPublicasEMVFront extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(CargaLlavesPublicasEMVFront.class);

	public CargaLlavesPublicasEMVFront(final JFrame parent, final ConfiguracionVU conf)
			throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		flagImpresion = false;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		transaccion = new Configuracion(parent, vpos, configuracion,
				"ve.com.megasoft.universal.resources.bundles.CargaLlavesPublicasEMVFront");
		transaccion.enviar();
		log.info("fin");
	}
}
