/*
 * Runs a credit sale with cash back through Credito's full request and EMV flow, always without a
 * plan, changing only the transaction code, type and description.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

public class CreditoCashBack extends Credito {
	private final static Logger log = Logger.getLogger(CreditoCashBack.class);
	
	public CreditoCashBack(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		
		log.info("inicio-CreditoCashBack");
		
		// Set after super so they replace Credito's 141 and "00"; with no account type, preEnvio
		// then builds processing code "073000".
		this.transCode = 193;
		this.tipoTxn = "07";
		this.descTxn = "CashBack Credito";
		
		log.info("fin-CreditoCashBack");
	}
}
