/*
 * Sends a Puntos Verdes query for a credit card with the unchanged ConsultaCredito flow and
 * message.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta de Puntos Verdes de una tarjeta de credito, con el flujo de ConsultaCredito.
 */
public class ConsultaCreditoPuntosVerdes extends ConsultaCredito {
	private static final Logger log = Logger.getLogger(ConsultaCreditoPuntosVerdes.class);

	public ConsultaCreditoPuntosVerdes(String vtId, String cedula, String cvv2, String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		// Only the description differs from the parent query, so the message is identical.
		this.descTxn = "Consulta Puntos Verdes Credito";
		log.info("fin");
	}
}
