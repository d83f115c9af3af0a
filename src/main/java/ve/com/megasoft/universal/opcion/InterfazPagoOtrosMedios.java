package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.OtrosMedios;

/**
 * Pago con otros medios (detalle, codigo 206): la forma propone el tipo de pago, la referencia y
 * la empresa recibidos.
 */
public class InterfazPagoOtrosMedios extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(InterfazPagoOtrosMedios.class);

	private final transient String[] datosAdicionales;

	public InterfazPagoOtrosMedios(final JFrame parent, final ConfiguracionVU conf,
			final String monto, final String cedula, final String tipoPago,
			final String numeroReferencia, final String terminalVirtual) throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		seccion = "";
		// OtrosMedios lee el tipo de pago en [1], la referencia en [2] y la empresa en [3]
		datosAdicionales = new String[] { "", valor(tipoPago), valor(numeroReferencia),
				valor(terminalVirtual) };
		log.info("fin");
	}

	private static String valor(final String dato) {
		return dato == null ? "" : dato;
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		transaccion = new OtrosMedios(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
				"ve.com.megasoft.universal.resources.bundles.OtrosMediosDetalle", datosAdicionales, true);
		transaccion.enviar();
		log.info("fin");
	}
}
