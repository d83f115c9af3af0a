/*
 * Pays by check. ejecutar takes the account and check numbers from the DatosCheque passed in, or,
 * when that is null, from VPos after the inner LecturaCheque reader has run behind the wait image.
 * It then builds a ConformacionCheque with the amount and the cedula in otrosDatos[0] and sends
 * it. LecturaCheque turns a reader failure into a VposUniversalException whose message carries the
 * VPos error code and its configured text.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.bean.DatosCheque;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.txn.ConformacionCheque;

/**
 * Pago con cheque. Sin datos del cheque, los lee el lector de cheques; luego se conforma el cheque
 * con el host.
 */
public class Cheque extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(Cheque.class);

	private final transient DatosCheque datosCheque;

	public Cheque(final JFrame parent, final ConfiguracionVU conf, final String monto,
			final String cedula, final DatosCheque datos) throws VposUniversalException {
		super(parent, conf, monto, cedula);
		log.info("inicio");
		seccion = "";
		this.datosCheque = datos;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		String numeroCuenta;
		String numeroCheque;
		// A null datos means the check has to be read. The image, title and reader class are set
		// before mostrarImagen, and opcionImagen holds the outcome afterwards.
		if (datosCheque == null) {
			imagenOpcion = ConfiguracionVU.iDesliceCheque;
			titulo = "Deslice el cheque";
			clase = new LecturaCheque(vpos);
			mostrarImagen();
			// A read error is rethrown with its message only, so nothing is taken from VPos and no
			// conformation is sent.
			if (opcionImagen.getExcepcionActivacion() != null) {
				throw new VposUniversalException(opcionImagen.getExcepcionActivacion().getMessage());
			}
			// After a good read the numbers come from VPos, where lecturaCheque left them.
			numeroCuenta = vpos.getNumeroCuenta();
			numeroCheque = vpos.getNumeroCheque();
		} else {
			numeroCuenta = datosCheque.getNumeroCuenta();
			numeroCheque = datosCheque.getNumeroCheque();
		}
		transaccion = new ConformacionCheque(parent, vpos, configuracion, montoRecibido, otrosDatos[0],
				"ve.com.megasoft.universal.resources.bundles.Cheque", numeroCuenta, numeroCheque);
		transaccion.enviar();
		log.info("fin");
	}

	/**
	 * Lee el cheque; un error del lector queda en VPos.getMensajeError() y sale como excepcion.
	 */
	class LecturaCheque extends AbstractClaseGenerica {

		public LecturaCheque(final VPos vpos) {
			super(vpos);
		}

		@Override
		public void activar() throws VposUniversalException {
			try {
				// vtId is the enclosing option's terminal id, read from inside the inner class.
				vpos.lecturaCheque(vtId);
			} catch (VPosException e) {
				throw new VposUniversalException(e.getMessage());
			}
			String codigo = vpos.getMensajeError();
			// A failure is declared only when no check number came back and VPos left a non-empty
			// error code. For example, code "12" with an empty number gives a message starting
			// "VPOS_ERROR_12: " followed by the configured text.
			if (vpos.getNumeroCheque().length() == 0 && codigo != null && codigo.length() > 0) {
				throw new VposUniversalException("VPOS_ERROR_" + codigo + ": "
						+ vpos.getSistConfiguracion().getTextError(codigo));
			}
		}
	}
}
