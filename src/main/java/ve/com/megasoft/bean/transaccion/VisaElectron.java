package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Visa Electron debit (transCode 196, type "06") reusing the Debito flow.
 */
public class VisaElectron extends Debito {
	private static final Logger log = Logger.getLogger(VisaElectron.class);
	protected int pinPadIdx;
	protected String wk, tipoCuenta, pan;
	protected Pinpad tarjeta;

	/**
	 * Crea un objeto de Visa Electron <br>
	 * @param vtId Id del datafono <br>
	 * @param numseq Numero de secuencia <br>
	 * @param amount Monto de la transaccion <br>
	 * @param cedula Cedula de identidad del cliente <br>
	 * @param tipoCuenta Tipo de cuenta <br>
	 * @param cvv2 Codigo de seguridad de la tarjeta <br>
	 * @param banda Datos de lectura de la tarjeta <br>
	 * @param sistConfiguracion Clase con las configuraciones del sistema <br>
	 * @param tarjeta Pinpad <br>
	 * @throws VPosException
	 */
	public VisaElectron(String vtId, int numseq, String amount, String cedula, 
			String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) 
			throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.transCode = 196;
		this.tipoTxn="06";
		this.descTxn = "Visa Electron";
		this.authId = "0";
		this.mode = "0";
		this.pan = banda.getPan();
		this.pinBlock="0";
		this.tarjeta = tarjeta;
		if(log.isDebugEnabled()){
			log.debug("isEmvRead: "+this.banda.isEmvRead());
			log.debug("isFallback: "+this.banda.isFallback());
		}
		// Entry mode is "5" for an EMV read, "8" for fallback, otherwise "0"; an EMV read takes
		// precedence when both flags are set.
		if(this.banda.isEmvRead()){
			this.mode="5";
		} else if(banda.isFallback()){
			this.mode="8";
		}

		log.info("fin");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("postProceso: inicio");
		super.postProceso();
		// Set after the parent's post-processing, so any card name set there is replaced.
		mensajeIso.setCardName("Visa_Electron");
		log.info("postProceso: fin");
	}
}
