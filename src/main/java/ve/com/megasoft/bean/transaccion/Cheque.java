package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;

import xmlIso.XMLMessage;

/**
 * Autorizacion de un cheque (transCode 131): la cuenta va en b002 y el numero de cheque en
 * nro_cheque. El registro guarda el numero de cheque como PAN (pan igual a cheque marca el
 * cheque en Financiera) y la cuenta en la etiqueta 6.
 */
public class Cheque extends Financiera {

	private static final Logger log = Logger.getLogger(Cheque.class);

	protected String nroCuenta;
	protected String nroCheque;

	public Cheque(String vtId, int numseq, String amount, String cedula, String nroCuenta,
			String nroCheque, ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		this.transCode = 131;
		this.tipoTxn = "00";
		this.descTxn = "Cheque";
		this.nroCuenta = nroCuenta;
		this.nroCheque = nroCheque;
	}

	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}
		mensajeReg = new Mensaje();
		mensajeReg.setPan(nroCheque);
		mensajeReg.setCheque(nroCheque);
		mensajeReg.setCuentaSinEnm(Encode.encode(nroCuenta));
		reversarPrevia();
		numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
				sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		iso.addField("Ib003", tipoTxn + "0000");
		iso.addField("CID", cedula);
		iso.addField("b004", amount);
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 2));
		iso.addField("b002", nroCuenta);
		iso.addField("nro_cheque", nroCheque);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}

	/**
	 * Marca del registro: los reportes la muestran como "Cheque"
	 */
	protected void postProceso() throws VPosException {
		mensajeIso.setCardName("Check");
	}
}
