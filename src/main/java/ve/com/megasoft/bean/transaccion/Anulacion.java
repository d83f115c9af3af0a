/*
 * Builds and sends a void (anulación) of an earlier transaction identified by its sequence number.
 * The constructors copy card data from the Banda, if there is one, and pick the entry mode.
 * preEnvio then either rebuilds the original from the card or finds it in the terminal's control
 * file through preProceso. After that it may ask for a PIN through solicitarPIN, reverses any
 * pending transaction, takes a new sequence and fills the ISO 8583 request. postEnvio reads the
 * control file again and, when the voided original was a transcode 136 record, removes its
 * sequence from the .cons consumption list. Both file lookups build the control-file path the same
 * way.
 */
package ve.com.megasoft.bean.transaccion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionLogon;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

import xmlIso.XMLMessage;

public class Anulacion extends Financiera {
	
	private static final Logger log = Logger.getLogger(Anulacion.class);
	
	/**
	 * Original transaction code. Only the second constructor sets it (to 135), and it is used only
	 * when the original is rebuilt from the card.
	 */
	protected String transCodeOrig = "";
	/**
	 * Sequence of the transaction being voided, as a decimal string. It is matched against tag 8
	 * (or tag 9) of control-file records and sent as SeqNumX.
	 */
	protected String seqOrig;
	
	protected String cvv2;
	
	protected String pan = "";
	
	/**
	 * Expected last four PAN digits, compared in preProceso when additional data is enabled.
	 */
	protected String digitosChequeo;
	
	/**
	 * When true, preEnvio skips the control-file lookup and builds the original record from the
	 * card data.
	 */
	protected boolean noValidarArchivo;
	
	protected String track1;
	protected String track2;
	
	protected String expiracion = "";
	
	protected char tipoTarjeta;

	protected Pinpad tarjeta = null;
	
	protected Banda banda = null;
	
	protected String cardName;
	
	/**
	 * Pinpad key index and working key loaded by solicitarPIN. pinBlock stays empty unless a PIN
	 * is captured, which keeps field 52 out of the request.
	 */
	protected int pinPadIdx;
	protected String wk = "";
	protected String pinBlock = "";

	/**
	 * Constructor
	 * 
	 * @param vtId Id del VT
	 * @param numseq Secuencia
	 * @param amount monto
	 * @param cedula id del usuario
	 * @param cvv2
	 * @param banda datos leidos de la tarjeta
	 * @param sistConfiguracion configuracion del VT
	 * @param digitosChequeo Ultimos 4 digitos de la tarjeta
	 * @param tarjeta Objeto serial
	 * @param mode 
	 * @throws VPosException
	 */
	public Anulacion(String vtId, int numseq, String amount, String cedula,
			String cvv2, Banda banda,
			ConfiguracionVP sistConfiguracion, String digitosChequeo,
			Pinpad tarjeta, String mode) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);

		log.info("inicio - 1");
		if (log.isDebugEnabled()) {
			log.debug("cvv2:" + cvv2 );
			log.debug("banda:" + banda);
			log.debug("digitosChequeo:" + digitosChequeo);
			log.debug("tarjeta:" + tarjeta);
			log.debug("mode:" + mode);
		}

		// Transcode 163 and processing-code prefix 80 identify the void; Ib003 is later sent as
		// tipoTxn followed by 0000, e.g. 800000.
		this.transCode = 163;
		tipoTxn = "80";

		// numseq is the original's sequence, not a new one; a new sequence is obtained later in
		// preEnvio.
		this.seqOrig = new Integer(numseq).toString();
		this.cvv2 = cvv2;

		this.digitosChequeo = digitosChequeo;

		this.tarjeta = tarjeta;

		this.mode = mode;

		// banda is null for a card-less void (a cheque); then no card data or mode override
		// applies.
		if(banda != null) {
			pan = banda.getPan();

			this.tipoTarjeta = banda.getTipoTarjeta();

			track2 = banda.getTrack2();
			track1 = banda.getTrack1();

			expiracion = banda.getFechaVenc();			
			
			this.banda = banda;

		if (log.isDebugEnabled()) {
			log.debug("isEmvRead: " + this.banda.isEmvRead());
			log.debug("isFallback: " + this.banda.isFallback());
		}
		
		// A chip read forces entry mode 5 and a fallback read forces mode 8, overriding the
		// caller's mode; otherwise the given mode stays.
		if (this.banda.isEmvRead()) {
			this.mode = "5";
		} else if(banda.isFallback()){			
			this.mode = "8";
		}
		}
		
		log.info("fin - 1");
	}


	/**
	 * Constructor
	 * 
	 * @param vtId Id del VT
	 * @param numseq Secuencia
	 * @param amount monto
	 * @param cedula id del usuario
	 * @param cvv2
	 * @param banda datos leidos de la tarjeta
	 * @param sistConfiguracion configuracion del VT
	 * @param mode 
	 * @param tarjeta Objeto serial
	 * @param noValidarArchivo si es true no se busca la transaccion en el archivo de control
	 * @throws VPosException
	 */
	public Anulacion(String vtId, int numseq, 
			String amount, String cedula, 
			String cvv2, Banda banda, 
			ConfiguracionVP sistConfiguracion, 
			String mode, Pinpad tarjeta, boolean noValidarArchivo)
	throws VPosException  {
		super(vtId, numseq, amount, cedula, sistConfiguracion);

		log.info("inicio - 2");
		if (log.isDebugEnabled()) {
			log.debug("cvv2:" + cvv2);
			log.debug("pan:" + 
					(pan == null? 
							"null":pan.length()<4?pan:pan.substring(pan.length()-4)));
			log.debug("mode:" + mode);
			log.debug("digitosChequeo:" + noValidarArchivo);
		}

		this.transCode = 163;
		tipoTxn = "80";

		this.seqOrig = new Integer(numseq).toString();
		// 135 is the original transcode placed in the record rebuilt from the card when the
		// control file is not checked.
		this.transCodeOrig = "135";
		this.cvv2 = cvv2;

		this.noValidarArchivo = noValidarArchivo;
		// No check digits are given here, so a control-file check with datosAdicionales refuses
		// the void with MI.
		this.digitosChequeo = "";

		this.tarjeta = tarjeta;

		this.mode = mode;

		if(banda != null) {
			pan = banda.getPan();

			this.tipoTarjeta = banda.getTipoTarjeta();

			track2 = banda.getTrack2();
			track1 = banda.getTrack1();

			expiracion = banda.getFechaVenc();			

			this.banda = banda;

		if (log.isDebugEnabled()) {
			log.debug("isEmvRead: " + this.banda.isEmvRead());
			log.debug("isFallback: " + this.banda.isFallback());
		}
		
		if (this.banda.isEmvRead()) {
			this.mode = "5";
		} else if(banda.isFallback()){			
			this.mode = "8";
		}
		}
		
		log.info("fin - 2");
	}

	/**
	 * Inicializa y valida
	 * 
	 * @throws VPosException 
	 */
	protected void preProceso() throws VPosException {
		log.info("preProceso: inicio");

		// Control-file path is the base path, plus a vtId subfolder when multi-company is active,
		// then archivosControl/<vtId>.txt; e.g. vtId 12 without multi-company gives
		// <path>archivosControl/12.txt.
		String file = sistConfiguracion.getPath();
		// Tag used to match the sequence. It starts as 8 and switches to 9 when the first match is
		// an adjusted original.
		String tag = "8";

		boolean found = false;

		if (sistConfiguracion.isActivada()) {
			log.debug("multiempresa");
			file += vtId +File.separator;
		}
		file += "archivosControl"+ File.separator + vtId + ".txt";

		BufferedReader in = null;
		String transcode;
		try {
			in = new BufferedReader(new FileReader(file));
			String registro;

			// The line is read before found is tested, so one more line may be read after a match.
			// The loop ends at end of file or once a record is accepted.
			while((registro = in.readLine()) != null && !found) {	
				if(Util.tagMessage(registro, tag).equals(seqOrig)) {
					found = true;
					// Amount and waiter id are overwritten by every matching record, so after a
					// switch to tag 9 they come from the later record.
					amount = Util.tagMessage(registro, "5");
					transcode = Util.tagMessage(registro, "1");
					idMesero = Util.tagMessage(registro, "28");
					// For transcode 136 the .adj file is loaded. If it lists seqOrig, this record
					// is dropped and the search goes on for a record whose tag 9 holds seqOrig.
					if (transcode.equals("136")) {
						Map ajuste = new HashMap();
						UtilFile.initArchivo(file+".adj", ajuste);
						if (ajuste.containsKey(seqOrig)) {
							tag = "9";
							found = false;
						}
					}
					if(found) {
						// Records with transcode 131 skip every card check. All others need a
						// non-empty PAN whose obtenerPan result equals tag 3, else MJ.
						if (!transcode.equals("131")) {
							if(pan.equals("")) {
								log.error("preProceso: pan vacio");
								throw new VPosException("MJ");
							}
							if(!Util.tagMessage(registro, "3").equals(obtenerPan(pan))) {
								numSeq = 0;
								log.error("preProceso: pan no registrado");
								throw new VPosException("MJ");
							}
							if (sistConfiguracion.isDatosAdicionales()) {
								// E.g. a PAN ending in 6789 requires digitosChequeo 6789,
								// otherwise the void fails with MI.
								if (!(digitosChequeo.equals(
										pan.substring(pan.length() - 4)))) {
									log.error("preProceso: digitos de chequeo no coinciden");
									throw new VPosException("MI");
								}
							}
						}
						cardName = 
							Util.tagMessage(registro, "4");
						
						// The record takes the decoded PAN from tag 3 and the caller's expiry; the
						// other values come from tags 6, 10, 1 and 16 to 20.
						mensajeReg = new Mensaje(
								Encode.decode(Util.tagMessage(
										registro, "3")),
										Util.tagMessage(registro, "6"),
										seqOrig,
										Util.tagMessage(registro, "10"),
										expiracion,
										Util.tagMessage(registro, "1"),
										Util.tagMessage(registro, "16"),
										Util.tagMessage(registro, "17"),
										Util.tagMessage(registro, "18"),
										Util.tagMessage(registro, "19"),
										Util.tagMessage(registro, "20"));
						this.tipo = Util.tagMessage(registro, "7");

						// Transcodes 197 and 198 carry an advance amount in tag 27, which
						// solicitarPIN adds to the PIN amount.
						if (transcode.equals("197") ||
								transcode.equals("198")) {
							this.amountAvance = 
								Util.tagMessage(registro, "27");
						} else {
							this.amountAvance = "0.00";
						}				
					}			
				}
			}

			// No accepted record fails with GA and resets numSeq, also when the only match was an
			// adjusted original.
			if(!found) {
				numSeq = 0;
				log.error("preProceso: transaccion no registrada");
				throw new VPosException("GA");
			}			
		} catch (IOException e) {
			// A missing or unreadable control file is reported as GA as well.
			numSeq = 0;
			log.error("preProceso: IOException", e);
			throw new VPosException("GA");					
		} finally {
			try {
				if(in != null)
					in.close();
			} catch (IOException e) {
				log.error("preProceso: finally IOException", e);
			}
		}
		log.info("preProceso: fin");
	}

	/**
	 * Se llama al padre 
	 * Incicializa
	 * Solicita numero de secuencia
	 * Invoca al metodo de JMRISO que reversa si hay una transaccion pendiente
	 * Crea la cadena ISO8583
	 * Crea el mensaje a enviar del socket
	 * 
	 * @throws VPosException 
	 */
	protected void preEnvio() throws VPosException  {
		log.info("preEnvio: inicio");

		// Runs the parent's preProceso; this class's own preProceso is called separately below.
		super.preProceso();

		// This branch reads the Banda directly, so it needs card data. The PAN is stored both
		// plain and encoded.
		if (noValidarArchivo) {
			mensajeReg = new Mensaje(banda.getPan(),
					"",
					seqOrig,
					banda.getNombre(),
					expiracion,
					transCodeOrig,
					String.valueOf(banda.getTipoTarjeta()),
					authId,
					"", //Solo se usa para revision de registro
					"",
					"");
			mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
		} else {
			// Valida numero de factura
			preProceso();
		}

		// Solicitar PIN, opcional
		try {
			// A PIN is requested only when additional data is enabled and the card reports a swipe
			// or EMV PIN block.
			if (sistConfiguracion.isDatosAdicionales() && banda != null) {
				if (banda.isPinblockSwipe() || banda.isPinblockEMV()) {				
					solicitarPIN();
				}
			}
			/**
			 * Se debe llamar a rertirar la tardeta desde la transaccion
			 * porque al leerla se verifica el PIN. Si falla el PIN se retira tarjeta
			 */
			if (tarjeta != null && banda != null) {
				// EMV
				if (banda.isEmvRead() && !banda.isEmvFinish()) {
					tarjeta.solicitarRetiroDeTarjeta();
				}
			}
		} catch (SerialConnectionException e) {
			log.error("salida por problemas con PinBlok ", e);
			throw new VPosException(e);
		} catch (VPosException e) { // por llave de encripcion
			log.error("salida por problemas con PinBlok ", e);
			throw e;
		} finally {
			// Marking the EMV read finished in finally, even on error, keeps the isEmvFinish test
			// above from asking for removal again for the same Banda.
			if (banda != null) banda.setEmvFinish(true);
		}

		// Valida Cedula
		if(!validar()) {
			numSeq = 0;
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}	

		// Reversa transaccion pendiente y obtiene secuencia
		try {
			// Any pending transaction is reversed before the new sequence is taken. A failure in
			// either resets numSeq and is rethrown with only its message.
			reversarPrevia();
			numSeq=obtenerSecuencia(vtId, 0);
		} catch (VPosException e) {
			numSeq = 0;
			log.error("preProceso: reversar VPosException", e);
			throw new VPosException(e.getMessage());
		}

		iso = mensajeIso.getIsoCmd();				
		iso = mensajeIso.agregarInfoTranscode(
				this.transCode, iso, "Anulacion",
				sistConfiguracion.getRutaConf(),
				ConfiguracionVP.getVersionApp());

		// SeqNum is the new sequence, while SeqNumX carries the sequence being voided.
		iso.addField("SeqNum",numSeq);
		iso.addField("vtId",vtId);
		iso.addField("Ib003",tipoTxn+"0000");	
		iso.addField("SeqNumX", seqOrig);

		iso.addField("Ib022", mode);	
		iso.addField("CID", cedula);	
		iso.addField("CVV2", cvv2);	

		// A card-less void sends no card fields.
		if (banda != null) {
		// Modes 0, 5 and 8 send track 2 in field 35 and track 1 in field 45. A track 1 of "0"
		// means none, so bit 45 is cleared instead.
		if ( mode.equals("0") || mode.equals("8") ||mode.equals("5")) {
			iso.addField("b035", track2);

			if (track1.equals("0")) {
				iso.addField("PrimaryBitmap", 
						XMLMessage.removeBitmapField(
								iso.getString("PrimaryBitmap"), 45));
			} else {
				iso.addField("b045", track1);	
			}
		} else {
			iso.addField("PrimaryBitmap", 
					XMLMessage.addBitmapField(
							iso.getString("PrimaryBitmap"), 2 ));
			iso.addField("PrimaryBitmap", 
					XMLMessage.addBitmapField(
							iso.getString("PrimaryBitmap"), 14 ));
			iso.addField("PrimaryBitmap", 
					XMLMessage.removeBitmapField(
							iso.getString("PrimaryBitmap"), 35 ));
			iso.addField("PrimaryBitmap", 
					XMLMessage.removeBitmapField(
							iso.getString("PrimaryBitmap"), 45 ));
			iso.addField("b002", 
					track2.substring(0,track2.indexOf((char)95)));
			iso.addField("b014", 
					track2.substring(track2.indexOf((char)95)+1));
		}

		// Field 52 is added only when solicitarPIN produced a PIN block. This check and those
		// below are still inside the card-data branch.
		if (pinBlock.length() > 0) {
			iso.addField("PrimaryBitmap", 
					XMLMessage.addBitmapField(
							iso.getString("PrimaryBitmap"), 52));
			iso.addField("b052", pinBlock);
		}

		// Chip reads drop field 45 and private bit 8 even when track 1 was set above.
		if (banda.isEmvRead()) {
			iso.addField("PrimaryBitmap", 
					XMLMessage.removeBitmapField(
							iso.getString("PrimaryBitmap"), 45 ));
			iso.addField("requestPrivateBmp", 
					XMLMessage.removeBitmapField(
							iso.getString("requestPrivateBmp"), 8));
		}

		// Pinpad serial and application version go in private bits 43 and 44 only when non-empty.
		if (banda.getPinpadSerial().length() > 0) {
			iso.addField("requestPrivateBmp", 
					XMLMessage.addBitmapField(
							iso.getString("requestPrivateBmp"), 43));
			iso.addField("SerialElectronico", banda.getPinpadSerial());
		}

		if (banda.getPinpadAppl().length() > 0) {
			iso.addField("requestPrivateBmp", 
					XMLMessage.addBitmapField(
							iso.getString("requestPrivateBmp"), 44));
			iso.addField("versionAppPOS", banda.getPinpadAppl());
		}
		}

		mensajeIso.setIsoCmd(iso);

		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}
	
	/**
	 * Se ejecuta el metodo heredado validate
	 * 
	 * @return 
	 * @throws VPosException 
	 */
	protected boolean validar() throws VPosException {	
		// Adds no checks of its own; the result is the parent's.
		if(!super.validar())
			return false;		
		return true;
	}

	/**
	 * Solicitar PIN
	 * 
	 * @throws VPosException 
	 */
	protected void solicitarPIN() throws VPosException {
		log.info("solicitarPIN: inicio");
		try {
			// ConfiguracionLogon is static, so the terminal id, and in logon mode 0 the amount,
			// track 2, account type and authorizer name, are set before getLogon.
			ConfiguracionLogon.setVtId(vtId);

			if(sistConfiguracion.getLogon() == 0) {
				ConfiguracionLogon.setAmount(
						Conversion.formatMontoEntero(amount));
				ConfiguracionLogon.setTrack2(track2);
				ConfiguracionLogon.setTipoCuenta(tipoCuenta);
				ConfiguracionLogon.setAuthName(authName);
			}

			ConfiguracionLogon.getLogon();

			// Logon mode 1 reads keys per terminal, and other modes use the shared keys. The
			// master key value is parsed as the pinpad key index.
			if(sistConfiguracion.getLogon() == 1) {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(vtId));
				wk = ConfiguracionLogon.getWkey(vtId);							
			} else {
				pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
				wk = ConfiguracionLogon.getWkey();
			}
			
			// PIN amount = amount + advance (when non-empty) + service amount; e.g. 10.00 + 5.00 +
			// 0 gives 15.00 before it is formatted as an integer amount.
			double montoAux1 = Conversion.formatMontoDouble(amount);
			if (amountAvance.length() > 0) {
				double montoAux2 = Conversion.formatMontoDouble(amountAvance);
				montoAux1 += montoAux2;
			}
			double montoAux3 = Conversion.formatMontoDouble(montoServicios);
			montoAux1 += montoAux3;
			monto1Certificado = Conversion.formatMontoEntero(montoAux1);
			
			// EMV cards with an EMV PIN block use the online CVM PIN block, and V cards also get
			// account type 3.
			if (banda.isEmvRead() && banda.isPinblockEMV()) {
				log.debug("emv");
				if (banda.getTipoTarjeta() == 'V') {
					log.debug("tarjeta V");
					tipoCuenta = "3";
				}
				log.debug("pinblock emv");
				pinBlock = tarjeta.onLineCVMPinBlock(
						pinPadIdx, banda, monto1Certificado, wk);
			} else {
				// Without EMV, only non-V cards with a swipe PIN block get a PIN block. V cards
				// get account type 3 and no PIN block.
				if (banda.getTipoTarjeta() != 'V') {
					log.debug("NO emv, tarjeta NO V");

					if (banda.isPinblockSwipe()) {
						log.debug("pinblock swipe");
						pinBlock = tarjeta.pinBlock(
								pinPadIdx, banda, monto1Certificado, wk);
					}
				} else {
					log.debug("else");
					tipoCuenta = "3";
				}
			}
		} catch (VPosException e) {			
			// Both error kinds surface as a VPosException carrying only the message.
			log.error("solicitarPIN: VPosException", e);
			throw new VPosException(e.getMessage());
		} catch (SerialConnectionException e) {
			log.error("preProceso: SerialConnectionException", e);
			throw new VPosException(e.getMessage());
		}

		log.info("solicitarPIN: fin");
	}
	
	/**
	 * Procesa la respuesta y, si la transaccion original fue un ajuste,
	 * la elimina de la lista de consumos
	 * 
	 * @throws VPosException 
	 */
	protected void postEnvio() throws VPosException {	
		log.info("postEnvio: inicio");

		super.postEnvio();

		// The card name comes from preProceso, so it stays null when the file lookup was skipped.
		mensajeIso.setCardName(cardName);

		String transcode = null;
		String file = sistConfiguracion.getPath();

		if (sistConfiguracion.isActivada()) {
			log.debug("multiempresa");
			file +=  vtId + File.separator;
		}
		file += "archivosControl"+ File.separator + vtId + ".txt";		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			String line;

			// Only the first record whose tag 8 equals seqOrig is used, unlike preProceso, which
			// may move on to tag 9.
			while((line = in.readLine()) != null) {				
				if(Util.tagMessage(line,
						"8").equals(this.seqOrig)) {
					transcode = Util.tagMessage(line, "1");	
					break;
				}
			}
		} catch (IOException e) {			
			// A read failure is only logged; transcode stays null and the consumption list is left
			// unchanged.
			log.error("postEnvio: IOException", e);	
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log.error("postEnvio: finally IOException", e);
			}
		}

		// For a voided transcode 136 original, seqOrig is removed from the pipe-separated list
		// under consumos/seqs in the .cons file.
		if (transcode != null && transcode.equals("136")) {
			log.debug("transcode 136");
			IniFile listConsumos = 
				new IniFile(file + ".cons");
			String registro = listConsumos.getString("consumos", "seqs", "").trim();
			// The leading pipe lets the first entry match, and its one-character shift makes index
			// the entry's start in registro; e.g. registro 11|22|33| and seqOrig 22 give index 3,
			// index1 5 and result 11|33|. An entry is found only when a pipe follows it.
			int index = ("|" + registro).indexOf("|" + seqOrig + "|");
			// index1 is computed before index is checked, but it is used only when index >= 0.
			int index1 = registro.indexOf("|", index);
			if (index >= 0 ) {
				log.debug("seq orig");
				registro = 
					registro.substring(0, index) + 
					registro.substring(index1 + 1);
				
				listConsumos.setString("consumos", "seqs", registro);
				listConsumos.flush();
			}	
		}
		log.info("postEnvio: fin");
	}
}
