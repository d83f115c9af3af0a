package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Pago a credito Juntos (transCode 189). Envia la cedula del cajero como cid_operador (como
 * Consumo envia el mesero) y el tipo de pago Juntos ("1" o "2"). Al aprobarse registra el programa
 * con el descuento y la diferencia que devuelve el autorizador.
 */
public class CreditoJuntos extends Credito {
	private final static Logger log = Logger.getLogger(CreditoJuntos.class);

	protected String cedulaCajero;
	protected String tipoJuntos;

	public CreditoJuntos(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode, String cedulaCajero, String tipoJuntos, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		log.info("inicio-CreditoJuntos");
		this.transCode = 189;
		this.descTxn = "Juntos Credito";
		this.cedulaCajero = cedulaCajero;
		this.tipoJuntos = tipoJuntos;
		log.info("fin-CreditoJuntos");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("inicio-preEnvio");
		super.preEnvio();
		iso = mensajeIso.getIsoCmd();
		iso.addField("cid_operador", cedulaCajero);
		iso.addField("tipo_juntos", tipoJuntos);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("fin-preEnvio");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("inicio-postProceso");
		super.postProceso();
		mensajeReg.setNombrePrograma("Juntos");
		mensajeReg.setMontoDescuento(mensajeIso.getMontoDescuento());
		mensajeReg.setMontoDiferencia(mensajeIso.getMontoDiferencia());
		log.info("fin-postProceso");
	}
}
