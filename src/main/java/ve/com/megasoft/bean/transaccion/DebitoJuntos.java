/*
 * Sends a Juntos debit payment. preEnvio lets Debito build the request, then adds the cashier's
 * cedula and the Juntos payment type. postProceso records the program name with the discount and
 * difference amounts from the authorizer. The constructor takes the pinpad before the cashier
 * cedula and the type, unlike CreditoJuntos.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Pago a debito Juntos (transCode 190), gemelo de CreditoJuntos: envia la cedula del cajero como
 * cid_operador y el tipo de pago Juntos ("1" o "2"), y registra el programa al aprobarse.
 */
public class DebitoJuntos extends Debito {
	private static final Logger log = Logger.getLogger(DebitoJuntos.class);

	/**
	 * Sent unchanged as cid_operador; the constructor does not check it.
	 */
	protected String cedulaCajero;
	/**
	 * Sent unchanged as tipo_juntos; the constructor does not check its value.
	 */
	protected String tipoJuntos;

	public DebitoJuntos(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta, String cedulaCajero, String tipoJuntos) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.transCode = 190;
		this.descTxn = "Juntos Debito";
		this.cedulaCajero = cedulaCajero;
		this.tipoJuntos = tipoJuntos;
		log.info("fin");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		super.preEnvio();
		// The request was already generated by super.preEnvio, so the command is fetched again,
		// extended and stored back. Rebuilding reqMessage then makes both added fields part of the
		// request text.
		iso = mensajeIso.getIsoCmd();
		iso.addField("cid_operador", cedulaCajero);
		iso.addField("tipo_juntos", tipoJuntos);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("postProceso: inicio");
		super.postProceso();
		// Runs after super.postProceso, so these values are applied to the record after the
		// parent's processing.
		mensajeReg.setNombrePrograma("Juntos");
		mensajeReg.setMontoDescuento(mensajeIso.getMontoDescuento());
		mensajeReg.setMontoDiferencia(mensajeIso.getMontoDiferencia());
		log.info("postProceso: fin");
	}
}
