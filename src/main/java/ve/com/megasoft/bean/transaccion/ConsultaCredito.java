/*
 * Credit-card inquiry that reuses Consulta, adds the pinpad, and sets the entry mode from how the
 * card was read.
 */
package ve.com.megasoft.bean.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta de una tarjeta de credito.
 */
public class ConsultaCredito extends Consulta {

	public ConsultaCredito(String vtId, String cedula, String cvv2, String tipoCuenta,
			Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion);
		this.tarjeta = tarjeta;
		// EMV is tested first, so "5" wins if both flags are set; otherwise Consulta's mode stays.
		if (banda.isEmvRead()) {
			mode = "5";
		} else if (banda.isFallback()) {
			mode = "8";
		}
	}
}
