/*
 * Two constructors mirror Credito's, one without and one with a Pinpad. Both set transCode and
 * descTxn after super returns, so a change to one must be copied to the other. The request itself
 * is built by the inherited Credito code.
 */
package ve.com.megasoft.bean.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Preautorizacion a credito (transCode 135). Su registro (numero de aprobacion en la etiqueta 24)
 * lo buscan luego la Completitud y la AnulacionPreautorizacion.
 */
public class Preautorizacion extends Credito {

	public Preautorizacion(String vtId, int numseq, String amount, String cvv2, String cedula,
			String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode)
			throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode);
		this.transCode = 135;
		this.descTxn = "Preautorizacion";
	}

	/**
	 * Only this variant forwards the Pinpad to Credito.
	 */
	public Preautorizacion(String vtId, int numseq, String amount, String cvv2, String cedula,
			String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode,
			Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode,
				tarjeta);
		this.transCode = 135;
		this.descTxn = "Preautorizacion";
	}
}
