/*
 * Sends a service top-up as a Recarga built from the received amount, the cedula in otrosDatos[0],
 * the Recarga resource bundle and an empty last argument. This class itself does no card read and
 * opens no sub-menu.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.Recarga;

/**
 * Recarga de servicios con tarjeta: Recarga lee la tarjeta y usa la forma RecargaCredito o
 * RecargaDebito.
 */
public class RecargaServicios extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(RecargaServicios.class);

	public RecargaServicios(final JFrame parent, final ConfiguracionVU conf, final String monto,
			final String cedula) throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		seccion = "";
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		// The cedula is read from otrosDatos[0], so that array must hold at least one element.
		transaccion = new Recarga(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
				"ve.com.megasoft.universal.resources.bundles.Recarga", "");
		transaccion.enviar();
		log.info("fin");
	}
}
