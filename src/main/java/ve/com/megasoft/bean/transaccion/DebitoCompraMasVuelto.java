/*
 * Sends a purchase plus cash back on debit. The constructor turns the cash-back value into
 * amountAvance. preEnvio adds it as field 54, validar rejects a non-numeric value, and postProceso
 * gives the cash back the purchase's response code.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

import xmlIso.XMLMessage;

/**
 * Compra mas vuelto a debito (transCode 198), gemela de CreditoCompraMasVuelto: el vuelto
 * (parametrosAdicionales[0]) es el amountAvance, se suma al monto del PIN, viaja en el campo 54 y
 * se registra en el tag 27.
 */
public class DebitoCompraMasVuelto extends Debito {
	private static final Logger log = Logger.getLogger(DebitoCompraMasVuelto.class);

	public DebitoCompraMasVuelto(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta, String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.transCode = 198;
		this.descTxn = "Compra Mas Vuelto Debito";
		this.parametrosAdicionales = parametrosAdicionales;
		// With a null array or a null first entry, amountAvance keeps the value it had from the
		// parent.
		if (parametrosAdicionales != null && parametrosAdicionales[0] != null) {
			this.amountAvance = Conversion.formatMontoEntero(parametrosAdicionales[0]);
		}
		log.info("fin");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		super.preEnvio();
		// Field 54 must be marked in the primary bitmap, or the b054 value is not part of the
		// message.
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 54));
		iso.addField("b054", amountAvance);
		// Stores the extended command and rebuilds the request text so field 54 is sent.
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}

	@Override
	protected void postProceso() throws VPosException {
		super.postProceso();
		// La compra y el vuelto se aprueban juntos.
		respCodeAvance = mensajeIso.getRespCode();
	}

	@Override
	protected boolean validar() throws VPosException {
		log.info("inicio-validar");
		if (!super.validar()) {
			log.info("fin-validar:false");
			return false;
		}
		try {
			// The parse only checks that the amount is numeric; the parsed value is discarded.
			Double.parseDouble(amountAvance);
		} catch (NumberFormatException e) {
			log.fatal("vuelto invalido", e);
			return false;
		}
		log.info("fin-validar:true");
		return true;
	}
}
