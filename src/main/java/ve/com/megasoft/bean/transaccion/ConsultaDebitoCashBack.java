package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta previa a la compra mas vuelto con tarjeta de debito, con el flujo de ConsultaDebito.
 */
public class ConsultaDebitoCashBack extends ConsultaDebito {
	private static final Logger log = Logger.getLogger(ConsultaDebitoCashBack.class);

	public ConsultaDebitoCashBack(String vtId, String cedula, String cvv2, String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.descTxn = "Consulta CashBack Debito";
		log.info("fin");
	}
}
