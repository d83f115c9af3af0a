package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Compra financiada en cuotas (transCode 140). El plan viaja como tipo_promocion y se registra
 * como numero de cuotas (tag 31). El registro lleva el programa "Financiamiento" con todo el monto
 * como descuento, que el reporte de cierre suma en los totales de financiamiento.
 */
public class CreditoFinanciamiento extends Credito {
	private final static Logger log = Logger.getLogger(CreditoFinanciamiento.class);

	public CreditoFinanciamiento(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode, tarjeta);
		log.info("inicio-CreditoFinanciamiento");
		this.transCode = 140;
		this.descTxn = "Financiamiento";
		this.numeroCuotas = plan;
		log.info("fin-CreditoFinanciamiento");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("inicio-preEnvio");
		super.preEnvio();
		// Como en ConsultaCreditoFinanciamiento, el pago del extrafinanciamiento elegido dirige la
		// compra a su autorizador.
		if (ExtrafinanciamientoBean.getPaymentExtrafinancimiento().length() > 0) {
			iso.addField("authname", ExtrafinanciamientoBean.getPaymentExtrafinancimiento());
			mensajeIso.setIsoCmd(iso);
			reqMessage = mensajeIso.getRequest();
		}
		log.info("fin-preEnvio");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("inicio-postProceso");
		super.postProceso();
		// Igual que CanjePuntos: todo el monto como descuento y diferencia cero.
		mensajeReg.setNombrePrograma("Financiamiento");
		mensajeReg.setMontoDescuento(amount);
		mensajeReg.setMontoDiferencia("0");
		log.info("fin-postProceso");
	}
}
