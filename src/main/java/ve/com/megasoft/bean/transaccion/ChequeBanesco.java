package ve.com.megasoft.bean.transaccion;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

/**
 * Cheque de las cuentas 0134/0116: se autoriza como Cheque y lleva los parametros adicionales
 * del llamador.
 */
public class ChequeBanesco extends Cheque {

	public ChequeBanesco(String vtId, int numseq, String amount, String cedula, String nroCuenta,
			String nroCheque, ConfiguracionVP sistConfiguracion, String[] parametrosAdicionales)
			throws VPosException {
		super(vtId, numseq, amount, cedula, nroCuenta, nroCheque, sistConfiguracion);
		this.parametrosAdicionales = parametrosAdicionales;
	}
}
