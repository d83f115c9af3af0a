/*
 * Sends a credit payment with BO discount through the Credito flow. postProceso adds the program
 * name and the discount and difference amounts from the response to the record.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Pago a credito con descuento BO (transCode 187). Al aprobarse registra el programa con el
 * descuento y la diferencia que devuelve el autorizador.
 */
public class CreditoBODescuentos extends Credito {
	private final static Logger log = Logger.getLogger(CreditoBODescuentos.class);

	public CreditoBODescuentos(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode, Pinpad tarjeta) throws VPosException {
		// The empty string is the plan argument, so no promotion plan goes with this payment.
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		log.info("inicio-CreditoBODescuentos");
		this.transCode = 187;
		this.descTxn = "BO Descuentos Credito";
		log.info("fin-CreditoBODescuentos");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("inicio-postProceso");
		super.postProceso();
		mensajeReg.setNombrePrograma("BO Descuentos");
		// Both amounts come from the authorizer's response, not from the terminal.
		mensajeReg.setMontoDescuento(mensajeIso.getMontoDescuento());
		mensajeReg.setMontoDiferencia(mensajeIso.getMontoDiferencia());
		log.info("fin-postProceso");
	}
}
