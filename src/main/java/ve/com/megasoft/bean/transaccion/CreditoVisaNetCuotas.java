package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Compra a credito en cuotas VisaNet (transCode 139). El plan viaja como tipo_promocion y se
 * registra como numero de cuotas (tag 31).
 */
public class CreditoVisaNetCuotas extends Credito {
	private final static Logger log = Logger.getLogger(CreditoVisaNetCuotas.class);

	public CreditoVisaNetCuotas(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, plan, mode, tarjeta);
		log.info("inicio-CreditoVisaNetCuotas");
		this.transCode = 139;
		this.descTxn = "VisaNet Cuotas";
		this.numeroCuotas = plan;
		log.info("fin-CreditoVisaNetCuotas");
	}
}
