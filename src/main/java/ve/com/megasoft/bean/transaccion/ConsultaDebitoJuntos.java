/*
 * Sends a Juntos query for a debit card: ConsultaDebito builds the request with its PIN block,
 * then the cashier's cedula is added as cid_operador. The constructor takes the pinpad before the
 * cashier cedula, the reverse of ConsultaCreditoJuntos.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta Juntos de una tarjeta de debito: el flujo de ConsultaDebito mas la cedula del cajero
 * en cid_operador, como en DebitoJuntos.
 */
public class ConsultaDebitoJuntos extends ConsultaDebito {
	private static final Logger log = Logger.getLogger(ConsultaDebitoJuntos.class);

	protected String cedulaCajero;

	public ConsultaDebitoJuntos(String vtId, String cedula, String cvv2, String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta, String cedulaCajero) throws VPosException {
		super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.descTxn = "Consulta Juntos Debito";
		this.cedulaCajero = cedulaCajero;
		log.info("fin");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		super.preEnvio();
		// The rebuilt request keeps the PIN fields that super.preEnvio added, because the same
		// command is extended rather than rebuilt from the template.
		iso = mensajeIso.getIsoCmd();
		iso.addField("cid_operador", cedulaCajero);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}
}
