/*
 * Runs the same debit flow as Debito with cashback, changing only the transaction code, type and
 * description after the parent constructor has run.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Transaccion de debito con cashback
 *
 */
public class DebitoCashBack extends Debito {
	private static final Logger log = Logger.getLogger(DebitoCashBack.class);

    /**
     * Constructor de la clase
     * @throws VPosException
     */
    public DebitoCashBack(String vtId, int numseq,
			String amount, String cedula,
			String tipoCuenta, String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		// tipoTxn "07" leads the Ib003 processing code, so account "01" gives "070100", and
		// transCode 194 picks the transcode data that preEnvio adds to the message.
		this.transCode = 194;
		this.tipoTxn = "07";
		this.descTxn = "CashBack Debito";	
		log.info("fin");
	}
}
