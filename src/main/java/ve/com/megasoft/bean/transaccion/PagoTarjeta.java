/*
 * Reuses the Credito flow as it is and only relabels it. transCode 191 and descTxn "Pago Tarjeta"
 * are set after the parent constructor, so they replace whatever Credito assigned, while the
 * request and response handling stay inherited.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Pago de tarjeta de credito (transCode 191) por el flujo de Credito.
 */
public class PagoTarjeta extends Credito {
	private final static Logger log = Logger.getLogger(PagoTarjeta.class);

	public PagoTarjeta(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode, tarjeta);
		log.info("inicio-PagoTarjeta");
		this.transCode = 191;
		this.descTxn = "Pago Tarjeta";
		log.info("fin-PagoTarjeta");
	}
}
