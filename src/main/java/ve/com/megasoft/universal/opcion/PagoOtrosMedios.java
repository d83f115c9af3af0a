/*
 * Sends the general totals of other payment methods with an empty amount, an empty cedula and four
 * empty extra fields. It keeps the boolean that enviar returns so that procesar can report it
 * after the inherited processing.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.OtrosMedios;

/**
 * Totales de los pagos con otros medios (general, codigo 205) que se envian antes del cierre.
 * procesar() devuelve si la transaccion fue aceptada.
 */
public class PagoOtrosMedios extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(PagoOtrosMedios.class);

	/**
	 * Starts true and changes only when ejecutar's enviar call returns.
	 */
	private transient boolean result = true;

	public PagoOtrosMedios(final JFrame parent, final ConfiguracionVU conf, final String ruta)
			throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		this.ruta = ruta;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		transaccion = new OtrosMedios(parent, vpos, configuracion, "", "",
				"ve.com.megasoft.universal.resources.bundles.OtrosMediosGeneral",
				new String[] { "", "", "", "" }, true);
		result = transaccion.enviar();
		log.info("fin");
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		// The inherited return value is discarded, so the caller sees only result.
		super.procesar();
		return result;
	}
}
