package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Compra con tarjeta Cesta Ticket (transCode 149, tipo de cuenta "0") por el flujo de Debito.
 */
public class CestaTicket extends Debito {
	private static final Logger log = Logger.getLogger(CestaTicket.class);

	public CestaTicket(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.transCode = 149;
		this.descTxn = "Cesta Ticket";
		log.info("fin");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("postProceso: inicio");
		super.postProceso();
		// Como VisaElectron: el nombre de tarjeta del registro es el del producto.
		mensajeIso.setCardName("Cesta_Ticket");
		log.info("postProceso: fin");
	}
}
