/*
 * Sends a Juntos balance query for a credit card: the ConsultaCredito flow builds the request,
 * then the cashier's cedula is added as cid_operador. The constructor takes the cashier cedula
 * before the pinpad, the reverse of ConsultaDebitoJuntos.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta Juntos de una tarjeta de credito: el flujo de ConsultaCredito mas la cedula del cajero
 * en cid_operador, como en CreditoJuntos.
 */
public class ConsultaCreditoJuntos extends ConsultaCredito {
	private static final Logger log = Logger.getLogger(ConsultaCreditoJuntos.class);

	protected String cedulaCajero;

	public ConsultaCreditoJuntos(String vtId, String cedula, String cvv2, String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion, String cedulaCajero, Pinpad tarjeta) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.descTxn = "Consulta Juntos Credito";
		this.cedulaCajero = cedulaCajero;
		log.info("fin");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		super.preEnvio();
		// The request text already exists when super.preEnvio returns. So the command is fetched
		// again, extended, stored back, and reqMessage is rebuilt so the sent request carries
		// cid_operador.
		iso = mensajeIso.getIsoCmd();
		iso.addField("cid_operador", cedulaCajero);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}
}
