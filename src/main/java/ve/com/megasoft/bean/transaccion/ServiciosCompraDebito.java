package ve.com.megasoft.bean.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Compra de servicio a debito (transCode 173): el nombre con que VPos la construye para
 * CompraServicioDebito, que ya la hace con el mismo constructor.
 */
public class ServiciosCompraDebito extends CompraServicioDebito {

	public ServiciosCompraDebito(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta, String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta, parametrosAdicionales);
	}
}
