/*
 * Sends an advice for a card transaction, positive (code 516, type "16") or negative (517, "17"),
 * carrying the caller's b039 and b038 values. preEnvio validates amount and cedula, takes a new
 * sequence, fills the local record from the card, and builds the ISO request. It copies the sent
 * fields into a table that is stored through setPendingAdvice before the request is handed on.
 * postEnvio tracks the result and clears that stored advice only when the response is evaluated
 * and its code is "00". On the other paths it either throws "EK" or leaves the stored advice in
 * place.
 */
package ve.com.megasoft.bean.transaccion;

import java.io.Serializable;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;

public class Advice extends Pseudo implements Serializable  {

	private static final long serialVersionUID = -816009803621768796L;

	private static final Logger	log = Logger.getLogger(Advice.class);

	protected String 	authId;
	protected String 	track2;
	protected String 	b039;
	protected String 	b038;
	protected boolean 	positive;
	/**
	 * The sequence of the transaction being advised, sent as SeqNumX. It is kept apart from
	 * numSeq, which preEnvio replaces.
	 */
	protected int		numSeqX;
	/**
	 * Empty means account type "3" is used in Ib003.
	 */
	protected String 	tipoCuenta	= "";
	protected String	cedula;

	public Advice(String vtId, int numseq, String amount, String cedula, Banda banda, ConfiguracionVP sistConfiguracion,String mode,boolean isPositive, String b039, String b038, String numeroSeqEMV, int numseqx) throws VPosException {
		super(vtId, sistConfiguracion);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("numseq:" + numseq);
			log.debug("amount:" + amount);
			log.debug("mode:" + mode);
			log.debug("isPositive:" + isPositive);
			log.debug("b039:" + b039);
			log.debug("b038:" + b038);
			log.debug("numeroSeqEMV:" + numeroSeqEMV);
			log.debug("numseqx:" + numseqx);
		}
		
		if(isPositive) {
			transCode 	= 516;
			tipoTxn 	= "16";
		}
		else {
			transCode 	= 517;
			tipoTxn 	= "17";
		}
		this.positive = isPositive;
		descTxn 		= "Advice";
		// banda is dereferenced here, so it must not be null.
		track2 			= banda.getTrack2();
		this.amount 	= amount;
		numSeq 			= numseq;
		this.cedula 	= cedula;
		this.banda		= banda;
		this.mode		= mode;
		this.b039		= b039;
		this.b038		= b038;
		numeroSecuenciaEMV = numeroSeqEMV;
		numSeqX			= numseqx;
		log.info("fin");

	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		
		// Mirrors the request fields for the pending-advice mark. A Hashtable rejects null values,
		// so b039, b038, mode, cedula, amount, numeroSeqEMV and the track 2 and field 55 strings
		// must all be non-null, or put throws.
		Hashtable <String,String>fields=new Hashtable<String, String>();
		
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}

		preProceso();

		// This overwrites the numseq given to the constructor; only SeqNumX keeps the caller's
		// sequence.
		numSeq  = obtenerSecuencia(vtId, 0);

		mensajeReg = new Mensaje();

		mensajeReg.setPan(banda.getPan());
		mensajeReg.setNombre(banda.getNombre());
		mensajeReg.setFechaVenc(banda.getFechaVenc());
		mensajeReg.setTipoTarjeta(Character.toString(banda.getTipoTarjeta()));
		mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
 
		iso     = mensajeIso.getIsoCmd();
		iso     = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn, sistConfiguracion.getRutaConf(),ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("SeqNumX", numSeqX);
		fields.put("SeqNumX",""+numSeqX);
		iso.addField("vtid", vtId);
		fields.put("vtid",vtId);
		// Example: positive advice with no account type gives "16"+"3"+"000" = "163000".
		iso.addField("Ib003", tipoTxn + (tipoCuenta.equals("") ? "3" : tipoCuenta) + "000");
		fields.put("Ib003",tipoTxn + (tipoCuenta.equals("") ? "3" : tipoCuenta) + "000");
		iso.addField("b039",b039);
		fields.put("b039",b039);
		iso.addField("b038",b038);
		fields.put("b038",b038);
		iso.addField("Ib022", mode);
		fields.put("Ib022", mode);
		iso.addField("CID", cedula);
		fields.put("CID", cedula);
		iso.addField("b004", amount);
		fields.put("b004", amount);
		iso.addField("b055", banda.getField55().getString());
		fields.put("b055", banda.getField55().getString());
		iso.addField("b023", numeroSecuenciaEMV);
		fields.put("b023", numeroSecuenciaEMV);
		iso.addField("b035", track2);
		fields.put("b035", track2);
		
		// Stored as "1" or "0" so the mark records which of the two advice codes was used.
		fields.put("positive", positive ? "1" : "0");

		mensajeIso.setIsoCmd(iso);

		reqMessage	= mensajeIso.getRequest();
		// The mark is saved only after reqMessage is built, so a failed validation or sequence
		// lookup leaves no pending advice behind.
		crearMarcaAdvice(fields);

		log.info("preEnvio: fin");
	}

	@Override
	protected void postEnvio() throws VPosException {
		log.info("postEnvio: inicio");

		if (log.isDebugEnabled())
			log.debug("respMessage:" + respMessage);

		// Without a response, "VA" and "0" are tracked in place of the response code and PAN, and
		// the pending advice stays stored.
		if (respMessage == null) {
			log.error("postEnvio respMessage nulo");
			tracker.trackerFin(transCode, "VA", "0", vtId);

			throw new VPosException("EK");
		} 

		respCode	= mensajeIso.getRespCode();
		tracker.trackerFin(transCode, respCode, mensajeReg.getPan(), vtId);
		descripcionRespuesta = obtenerDescripcion(respCode,mensajeIso.getAcquirer(),mensajeIso.getDescRespuesta());

		// If the evaluation returns false, the pending advice is kept and only eliminarMarca runs.
		if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
			if (log.isDebugEnabled())
				log.debug("respCode:" + respCode);

			// A code other than "00" throws before both eliminarMarcaAdvice and eliminarMarca, so
			// both marks remain.
			if (!respCode.equals("00")) {
				log.error("postEnvio: evaluarRespuestaTransaccion, respCode <> 00");
				throw new VPosException("EK");
			}
			// On success eliminarMarca runs twice, once inside eliminarMarcaAdvice and again
			// below.
			eliminarMarcaAdvice();
		}
		
		eliminarMarca();
		log.info("postEnvio: fin");
	}

	private void crearMarcaAdvice(Hashtable  fields) throws VPosException {
		log.info("crearMarcaAdvice: inicio");
		sistConfiguracion.setPendingAdvice(fields,vtId);
		log.info("crearMarcaAdvice: fin");
	}

	private void eliminarMarcaAdvice() throws VPosException {
		log.info("crearMarcaAdvice: inicio");
		eliminarMarca();
		// null is passed in place of the field table, replacing the one stored by crearMarcaAdvice
		// for this vtId.
		sistConfiguracion.setPendingAdvice(null,vtId);
		log.info("crearMarcaAdvice: fin");
	}
	/**
	 * Fails when the amount cannot be converted, or when cedula is not 1 to 13 characters or does
	 * not parse as a number. Examples: "12345678" passes; "" and "V1234" fail. cedula must be
	 * non-null.
	 */
	protected boolean validar() throws VPosException {
		log.info("inicio");
		boolean retorno = true;
		try {
			Conversion.formatMontoDouble(this.amount);
		} catch (NumberFormatException e) {
			log.fatal("error",e);
			retorno = false;
		}
		//Se valida la cedula del usuario
		if(cedula.length() <1 || cedula.length() > 13)
			retorno = false;
		else {
			try {
				Double.parseDouble(cedula);
			} catch (NumberFormatException e) {
				log.fatal("error",e);
				retorno = false;
			}
		}
		if (log.isDebugEnabled())
			log.debug("retorno:" + retorno);
		log.info("fin");
		return retorno;

	}
}
