/*
 * Sends a debit purchase with VisaNet points through the Debito flow, changing only the
 * transaction code and description.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Compra a debito con puntos VisaNet (transCode 133) por el flujo de Debito.
 */
public class DebiitoVisaNetPuntos extends Debito {
	private static final Logger log = Logger.getLogger(DebiitoVisaNetPuntos.class);

	public DebiitoVisaNetPuntos(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		// The description matches CreditoVisaNetPuntos, so only the code, 133 here and 132 there,
		// tells the two apart.
		this.transCode = 133;
		this.descTxn = "VisaNet Puntos";
		log.info("fin");
	}
}
