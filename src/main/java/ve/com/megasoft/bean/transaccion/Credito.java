/*
 * Builds a credit-card sale request in ISO form for a card that was swiped, keyed or read by chip
 * (EMV), then completes the chip dialogue once the host replies. preEnvio drives the request side:
 * it validates the input, calls preProceso to build the register message and, when the card asks
 * for one, a PIN block from the pinpad, then fills ISO fields and bitmap bits according to the
 * entry mode. postEnvioEMV maps the host response code onto the chip's final step, may send an
 * advice, and normalises error codes. The card data in banda, the pinpad in tarjeta and the shared
 * iso message carry state between these steps, so preProceso must run before preEnvio adds fields
 * to iso.
 */
package ve.com.megasoft.bean.transaccion;

import b2b.util.BcdLib;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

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

import xmlIso.XMLMessage;

public class Credito extends Financiera {
	private final static Logger log = Logger.getLogger(Credito.class);
	
	protected String cvv2;
	protected String authId;
	protected String track1;
	protected String track2;
	protected String plan = "";
	protected String pinBlock = "";
	
	/**
	 * Pinpad used for the PIN block, the EMV finish and card removal; only the second constructor
	 * sets it, so the PIN and chip paths need an instance built with a pinpad.
	 */
	protected Pinpad tarjeta;
	/**
	 * Master key index taken from the logon data in preProceso; a non-numeric value there throws
	 * NumberFormatException.
	 */
	protected int pinPadIdx;
	protected String wk;
	
	/**
	 * Without a pinpad, the caller's mode is kept unless the chip was read: chip with fallback
	 * gives mode "8", chip without fallback gives "5".
	 */
	public Credito(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		
		log.info("inicio-Credito");
		
		if (log.isDebugEnabled()) {
			log.debug("authId:" + authId);
			log.debug("plan:" + plan);
			log.debug("mode:" + mode);
		}
		
		// Subclasses overwrite these three values after calling this constructor; preProceso and
		// preEnvio read them.
		this.transCode = 141;
		this.tipoTxn = "00";
		this.descTxn = "Credito";
		this.track1 = banda.getTrack1();
		this.track2 = banda.getTrack2();
		this.tipoCuenta = "";
		this.cvv2 = cvv2;
		this.banda = banda;
		this.plan = plan;
		this.mode = mode;
		
		if (log.isDebugEnabled()) {
			log.debug("isEmvRead:" + this.banda.isEmvRead());
			log.debug("isFallback:" + this.banda.isFallback());
		}
		
		if (this.banda.isEmvRead()) {
			if (banda.isFallback()) {
				this.mode = "8";
			} else {
				this.mode = "5";
			}
		}
		
		log.info("fin-Credito");
	}
	
	/**
	 * With a pinpad, a chip read always gives mode "5", a fallback read without chip gives "8",
	 * and otherwise the caller's mode is kept.
	 */
	public Credito(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String plan, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		
		log.info("inicio-Credito");
		
		if (log.isDebugEnabled()) {
			log.debug("authId:" + authId);
			log.debug("plan:" + plan);
			log.debug("mode:" + mode);
			log.debug("tarjeta:" + tarjeta);
		}
		
		this.transCode = 141;
		this.tipoTxn = "00";
		this.descTxn = "Credito";
		this.track1 = banda.getTrack1();
		this.track2 = banda.getTrack2();
		this.tipoCuenta = "";
		this.cvv2 = cvv2;
		this.banda = banda;
		this.plan = plan;
		this.mode = mode;
		this.tarjeta = tarjeta;
		
		if (log.isDebugEnabled()) {
			log.debug("isEmvRead:" + this.banda.isEmvRead());
			log.debug("isFallback:" + this.banda.isFallback());
		}
		
		if (this.banda.isEmvRead()) {
			this.mode = "5";
		} else if (banda.isFallback()) {
			this.mode = "8";
		}
		
		log.info("fin-Credito");
	}
	
	@Override
	protected void preProceso() throws VPosException {
		log.info("inicio-preProceso");
		
		super.preProceso();
		
		// The register message keeps the PAN, name, expiry, card type and plan, with an encoded
		// copy of the PAN added next.
		mensajeReg = new Mensaje(
			banda.getPan(), banda.getNombre(), banda.getFechaVenc(),
			banda.getTipoTarjeta(), plan, sistConfiguracion);
		mensajeReg.setCuentaSinEnm(Encode.encode(banda.getPan()));
		
		iso = mensajeIso.getIsoCmd();
		try {
			// Adds the transaction code and description to the ISO command, using the
			// configuration path and app version.
			iso = mensajeIso.agregarInfoTranscode(this.transCode, iso, this.descTxn, sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		} catch (VPosException e1) {
			throw e1;
		}
		// =====================================================================================
		// LOGICA PARA CALCULO DEL PINBLOCK
		// =====================================================================================
		if (!(!banda.isPinblockSwipe() && !banda.isPinblockEMV())) {
			try {
			
				ConfiguracionLogon.setVtId(vtId);
				// In logon mode 0 the transaction data is handed to ConfiguracionLogon before
				// getLogon is called; mode 1 instead reads keys per vtId.
				if (sistConfiguracion.getLogon() == 0) {
					ConfiguracionLogon.setAmount(amount);
					ConfiguracionLogon.setTrack2(track2);
					ConfiguracionLogon.setTipoCuenta(tipoCuenta);
					ConfiguracionLogon.setAuthName(authName);
				}
				
				ConfiguracionLogon.getLogon();
				
				// Se toma la Master Key
				if (sistConfiguracion.getLogon() == 1) {
					this.pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey(this.vtId));
					this.wk = ConfiguracionLogon.getWkey(this.vtId);
				} else {
					this.pinPadIdx = Integer.parseInt(ConfiguracionLogon.getMkey());
					this.wk = ConfiguracionLogon.getWkey();
				}
				
				// Formatear monto para certificado
				double montoAux1 = Double.valueOf(Conversion.formatMontoDouble(amount)).doubleValue();
				// The certified amount is amount plus amountAvance (only when non-empty) plus
				// montoServicios; for example 100.00 + 5.00 with no advance gives 105.00, which
				// formatMontoEntero turns into the form the pinpad receives.
				if (amountAvance.length() > 0) {
					double montoAux2 = Double.valueOf(Conversion.formatMontoDouble(amountAvance)).doubleValue();
					montoAux1 = montoAux1 + montoAux2;
				}
				double montoAux3 = Double.valueOf(Conversion.formatMontoDouble(montoServicios)).doubleValue();
				montoAux1 = montoAux1 + montoAux3;
				this.monto1Certificado = Conversion.formatMontoEntero(montoAux1);
				
				// Chip cards use onLineCVMPinBlock and swiped cards use pinBlock; either way bit
				// 52 is set and the block goes into b052.
				if (banda.isEmvRead()) {
					log.debug("emv read");
					if (banda.isPinblockEMV()) {
						log.debug("pinblock");
						this.pinBlock = this.tarjeta.onLineCVMPinBlock(this.pinPadIdx, this.banda, this.monto1Certificado, this.wk);
						iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
						iso.addField("b052", this.pinBlock);
					}
				} else {
					if (banda.isPinblockSwipe()) {
						log.debug("pinblock swipe");
						this.pinBlock = this.tarjeta.pinBlock(this.pinPadIdx, this.banda, this.monto1Certificado, this.wk);
						iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 52));
						iso.addField("b052", this.pinBlock);
					}
				}
			} catch (VPosException e) {
				log.error("preProceso: VPosException", e);
				throw new VPosException(e.getMessage());
			} catch (SerialConnectionException e) {
				log.error("preProceso: SerialConnectionException", e);
				throw new VPosException(e.getMessage());
			}
			log.info("fin-preProceso");
		}
	}
	
	@Override
	protected void preEnvio() throws VPosException {
		log.info("inicio-preEnvio");
		
		// A failed validation aborts with code "GA" before any message is built.
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}
		
		// preProceso creates iso, which every addField below depends on; reversarPrevia runs
		// before a new sequence number is taken.
		preProceso();
		reversarPrevia();
		
		this.numSeq = obtenerSecuencia(vtId, 0);
		iso.addField("SeqNum", this.numSeq);
		iso.addField("vtid", vtId);
		// Processing code is tipoTxn, the account type or "3" when empty, then "000"; for example
		// "00" + "3" + "000" gives "003000".
		iso.addField("Ib003", tipoTxn + (this.tipoCuenta.equals("") ? "3" : this.tipoCuenta) + "000");
		iso.addField("Ib022", this.mode);
		
		iso.addField("CID", cedula);
		iso.addField("CVV2", this.cvv2);
		
		iso.addField("b004", this.amount);
		
		// A non-empty plan is sent as two digits in private bit 26, so "3" becomes "03".
		if (!this.plan.equals("")) {
			// formatear a dos digitos
			log.debug(this.plan);
			NumberFormat formatter = new DecimalFormat("00");
			this.plan = formatter.format(new Integer(this.plan));
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 26));
			iso.addField("tipo_promocion", this.plan);
		}
		
		if (log.isDebugEnabled()) {
			if (banda != null) {
				log.debug("isEmvRead: " + banda.isEmvRead());
			}
			if (tarjeta != null) {
				log.debug("getTypeTransaction: " + tarjeta.getTypeTransaction());
			}
			log.debug("mode: " + this.mode);
		}
		// Chip reads drop primary bit 45 and private bit 8 before the EMV data is added.
		if (banda.isEmvRead()) {
			// EMV
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
			iso.addField("requestPrivateBmp", XMLMessage.removeBitmapField(iso.getString("requestPrivateBmp"), 8));
			// A transaction type of -1 from the pinpad skips the tag updates and field 55
			// entirely.
			if (tarjeta.getTypeTransaction() != -1) {
				// Tag 9C gets "0" plus the type, so type 0 becomes "00"; tag 9F21 gets the current
				// time as HHmmss.
				banda.setElementValue("9C", "0" + tarjeta.getTypeTransaction());
				
				SimpleDateFormat time = new SimpleDateFormat("HHmmss");
				banda.setElementValue("9F21", time.format(Calendar.getInstance().getTime()));
				
				try {
					// When tag 5F34 is present and passes this check, its value goes into b023 and
					// is kept as numeroSecuenciaEMV; otherwise the tag is removed and bit 23
					// cleared.
					if (banda.getField55().containsKey("5F34") && ((!banda.getElementValue("5F34").equals("4E50")) || (!BcdLib.hexStr_ascii(banda.getElementValue("5F34")).equalsIgnoreCase("NP")))) {
						log.debug("tiene tags");
						// Existe el tag 5F34 = Chip and Pin
						iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 23));
						this.numeroSecuenciaEMV = banda.getElementValue("5F34");
						iso.addField("b023", this.numeroSecuenciaEMV);
					} else {
						log.debug("NO tiene tags");
						// No existe el tag 5F34 = Chip and Pin
						banda.getField55().remove("5F34");
						iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 23));
					}
				} catch (Exception e) {
					log.error("preEnvio: procesar Field55 Exception", e);
					throw new VPosException("EH");
				}
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 55));
				iso.addField("b055", banda.getField55().getString());
			}
			// For chip mode "5" track 2 goes into b035; a track1 of "0" means no track 1, so bit
			// 45 is cleared instead of filling b045.
			if (this.mode.equals("5")) {
				iso.addField("b035", track2);
				if (track1.equals("0")) {
					log.debug("sin track1");
					iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
				} else {
					log.debug("track1");
					iso.addField("b045", track1);
				}
			}
		} else {
			// Modes "0" and "8" send the tracks as for a chip read; any other mode treats track2
			// as PAN and expiry joined by '_', so "4111_2512" gives b002 "4111" and b014 "2512",
			// and a value without '_' makes substring throw.
			if (this.mode.equals("0") || this.mode.equals("8")) {
				iso.addField("b035", track2);
				if (track1.equals("0")) {
					log.debug("sin track1");
					iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
				} else {
					log.debug("track1");
					iso.addField("b045", track1);
				}
			} else {
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 2));
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 14));
				iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 35));
				iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"), 45));
				
				iso.addField("b002", track2.substring(0, track2.indexOf('_')));
				iso.addField("b014", track2.substring(track2.indexOf('_') + 1));
			}
		}
		// Pinpad serial and application version are sent, in private bits 43 and 44, only when
		// non-empty.
		if (banda.getPinpadSerial().length() > 0) {
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 43));
			iso.addField("SerialElectronico", banda.getPinpadSerial());
		}
		if (banda.getPinpadAppl().length() > 0) {
			iso.addField("requestPrivateBmp", XMLMessage.addBitmapField(iso.getString("requestPrivateBmp"), 44));
			iso.addField("versionAppPOS", banda.getPinpadAppl());
		}
		// A card decision of AAC or TC aborts with that code before the request is stored.
		if (banda.isAAC()) {
			log.error("preEnvio:  isAAC");
			throw new VPosException("AAC");
		}
		if (banda.isTC()) {
			log.error("preEnvio:  isTC");
			throw new VPosException("TC");
		}
		
		// Stores the finished iso and renders it as reqMessage.
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}
	
	@Override
	public void postEnvioEMV() throws VPosException {
		log.info("postEnvioEMV: inicio");
		
		// Runs only when EMV is enabled in the configuration and the card was read by chip.
		if (sistConfiguracion.isEMV() && banda.isEmvRead()) {
			log.debug("emv");
			Advice advice = null;
			// Defaults used when there is no response: code "FF" and status 2; a response sets
			// status 0 for "00" and 1 for anything else.
			String b039 = "FF";
			String b038 = "";
			int status = 2;
			if (this.respMessage != null) {
				if (banda.isEmvRead()) {
					log.debug("emv");
					// A blank response code is treated as "FF".
					b039 = mensajeIso.getRespCode().trim().length() > 0 ? mensajeIso.getRespCode() : "FF";
					if (log.isDebugEnabled()) {
						log.debug("b039:" + b039);
					}
					b038 = mensajeIso.getAuthid();
					banda.setAuthID(b038);
					if (b039.equalsIgnoreCase("00")) {
						status = 0;
					} else {
						status = 1;
					}
					
				}
			}
			try {
				// When an advice applies and the sent message had b055, field 55 is rebuilt from
				// it; otherwise field 55 is emptied and a timeout code becomes "FF" and a merchant
				// error becomes "05" before the chip is told.
				if (generateAdvice(b039)) {
					if ((mensajeIso.getIsoCmd().getString("b055") != null) && (mensajeIso.getIsoCmd().getString("b055").length() > 0)) {
						log.debug("advice");
						banda.createField55(mensajeIso.getIsoCmd().getString("b055"), false);
					} else {
						log.debug("NO advice");
						banda.createEmptyField55(true);
						if (log.isDebugEnabled()) {
							log.debug("b039:" + b039);
						}
						if (isTimeOut(b039)) {
							log.debug("timeout");
							b039 = "FF";
						} else if (isMerchantError(b039)) {
							log.debug("merchant error");
							b039 = "05";
						}
					}
				} else {
					log.debug("NO advice");
					banda.createEmptyField55(true);
					if (log.isDebugEnabled()) {
						log.debug("b039:" + b039);
					}
					if (isTimeOut(b039)) {
						log.debug("timeout");
						b039 = "FF";
					} else if (isMerchantError(b039)) {
						log.debug("merchant error");
						b039 = "05";
					}
				}
				// The pinpad finishes the chip transaction with the code and status and returns
				// the updated card data.
				banda = tarjeta.finishEMVTransaction(banda, b039, status);

				campo55 = this.banda.getField55();
				advice = new Advice(vtId, 0, amount, cedula, banda, sistConfiguracion, mode, banda.isPositiveAdvice(mensajeIso.getRespCode()), b039, b038, numeroSecuenciaEMV, this.numSeq);

				// An extra voucher is printed whenever the response is not a positive advice.
				aditionalVoucher = !banda.isPositiveAdvice(mensajeIso.getRespCode()) ? true : false;

				// A host approval that the chip declined (AAC) is reported as "05".
				if(banda.isAAC() && mensajeIso.getRespCode().equals("00")){
					log.debug("aac");
					mensajeIso.setRespCode("05");
				}
			} catch (SerialConnectionException e1) {
				if (mensajeIso.getRespCode().equals("00")) {
					mensajeIso.setRespCode("VX");
					log.error("postEnvioEMV: ERROR PINPAD + RespCode = 00", e1);
				} else {
					log.error("postEnvioEMV: ERROR PINPAD + RespCode <> 00", e1);
				}
			} finally {
				// Asks the cardholder to remove the card when the EMV flow did not finish; a
				// pinpad error here is only logged.
				if (!banda.isEmvFinish()) {
					try {
						tarjeta.solicitarRetiroDeTarjeta();
					} catch (SerialConnectionException e) {
						log.error("postEnvioEMV: solicitarRetiroDeTarjeta - SerialConnectionException" + e);
					}
				}
				try {
					// The advice is sent only when the final response code calls for one and it
					// was built; a send failure is logged, not rethrown.
					if (generateAdvice(mensajeIso.getRespCode()) && advice != null) {
						log.debug("procesar advice");
						advice.procesar();
					} else {
						log.debug("sin advice");
						advice = null;
					}
				} catch (VPosException e2) {
					log.error("postEnvioEMV: ERROR EN ENVIO DE ADVICE", e2);
				}
				// No response ("FF") or codes "XA" and "XC" are all reported as "VZ".
				if (b039.equals("FF") || mensajeIso.getRespCode().equals("XA") || mensajeIso.getRespCode().equals("XC")) {
					log.debug("respuesta error");
					mensajeIso.setRespCode("VZ");
				}
				// Without any response message, the pending mark is removed.
				if(respMessage == null){
					log.debug("eliminar marca");
					eliminarMarca();
				}
			}

		}

	}
	
	@Override
	protected boolean validar() throws VPosException {
		log.info("inicio");
		
		// Parent checks run first and a failure there returns false at once.
		if (!super.validar()) {
			log.info("fin:false");
			return false;
		}
		
		if (!banda.isEmvRead()) {
			// CVV2 is checked only for non-chip reads: "0" is accepted, otherwise it needs 3 or 4
			// characters that parse as an int, so "12" and "12345" are rejected.
			if ((!this.cvv2.equals("0") && this.cvv2.length() < 3) || this.cvv2.length() > 4) {
				log.info("fin:false");
				return false;
			}
			
			try {
				Integer.parseInt(this.cvv2);
			} catch (NumberFormatException e) {
				log.fatal("error", e);
				return false;
			}
		}
		
		// A non-empty plan must parse as an int and be non-zero, so "00" is rejected.
		if (!this.plan.equals("")) {
			int misc;
			
			try {
				misc = Integer.parseInt(this.plan);
			} catch (NumberFormatException e) {
				log.fatal("error", e);
				return false;
			}
			
			if (misc == 0) {
				log.info("fin:false");
				return false;
			}
		}
		
		log.info("fin:true");
		
		return true;
	}
}
