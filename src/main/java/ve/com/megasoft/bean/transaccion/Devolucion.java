package ve.com.megasoft.bean.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Devolucion (transCode 171) de la transaccion registrada con la secuencia dada; se valida y se
 * envia como una anulacion.
 */
public class Devolucion extends Anulacion {

	public Devolucion(String vtId, int numseq, String amount, String cedula, String cvv2,
			Banda banda, ConfiguracionVP sistConfiguracion, String digitosChequeo,
			Pinpad tarjeta, String mode, String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, cvv2, banda, sistConfiguracion, digitosChequeo,
				tarjeta, mode);
		this.transCode = 171;
		this.parametrosAdicionales = parametrosAdicionales;
	}
}
