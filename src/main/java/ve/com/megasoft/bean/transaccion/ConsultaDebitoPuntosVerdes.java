/*
 * Sends a Puntos Verdes query for a debit card with the unchanged ConsultaDebito flow, including
 * its PIN handling.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta de Puntos Verdes de una tarjeta de debito, con el flujo de ConsultaDebito.
 */
public class ConsultaDebitoPuntosVerdes extends ConsultaDebito {
	private static final Logger log = Logger.getLogger(ConsultaDebitoPuntosVerdes.class);

	public ConsultaDebitoPuntosVerdes(String vtId, String cedula, String cvv2, String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		// Only the description differs from the parent query, so the message is identical.
		this.descTxn = "Consulta Puntos Verdes Debito";
		log.info("fin");
	}
}
