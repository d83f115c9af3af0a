/*
 * Runs one card transaction against a remote host using ISO 8583 messages built from the shared
 * configuration, then writes the resulting receipts to disk. procesar drives the flow: it first
 * sends any pending advice for the cash register, then the subclass hooks preEnvio and enviar,
 * then, even when enviar throws, the sequence/register check and postEnvioEMV, and finally
 * postEnvio and the forced-logon key flag, closing the socket on every exit. State shared with
 * other runs lives in sistConfiguracion, keyed by vtId: sequence counters, the pending advice, and
 * a "mark" (transaction code plus sequence) that reversarPrevia uses to reverse a transaction left
 * unfinished. Receipt text is built into reciboComercio and reciboCliente, either from a
 * host-supplied voucher or from rejection builders, and guardarVoucher writes it with retrying
 * file helpers.
 */
package ve.com.megasoft.bean.transaccion;

import b2b.platform.base.IsoCmdTransport;

import emv.asn.ber.BerTlvChain;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Iso8583;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.bean.TimeTracker;
import ve.com.megasoft.bean.transaccion.voucher.VariablesVoucher;
import ve.com.megasoft.bean.transaccion.voucher.VoucherRechazo;
import ve.com.megasoft.bean.transaccion.voucher.VoucherRechazoEMV;
import ve.com.megasoft.comm.net.MerchantSocket;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Super clase para la transacciones de WebVPos
 *         
 */
abstract public class Transaccion {
	private static final Logger log = Logger.getLogger(Transaccion.class);
	protected JFrame parent = null;
	
	protected Banda banda;
	protected Pinpad tarjeta;
	public static final String VOUCHER_ROOT ="vouchers";
	public static final String CONTROL_FILE_ROOT ="archivosControl";
		
	public static final String CLOSING_ROOT ="cierres";
	public static final String PRE_CLOSING_ROOT ="precierres";
	protected static final int TAGS = 33;
	/**
	 * Size of respuestaError; inicializarRespError fills all 15 slots.
	 */
	protected static final int ITEMS = 15;
	protected String codigoExcepcion;
	
	/**
	 * Marked transient; getFileControl turns a null here into "".
	 */
	protected transient String fileControl ="";
	
	protected int transCode;
	protected String vtId = "";
	/**
	 * Sequence number of this transaction; evaluarRespuestaSeqNumVtId compares the host's echoed
	 * sequence against it, crearMarca stores it as the mark, and nombreVoucher may use it in the
	 * file name.
	 */
	protected int numSeq;
	protected String authName = "0";
	protected ConfiguracionVP sistConfiguracion;
	protected String[] parametrosAdicionales;
	protected String descTxn = "";
  
	protected byte[] reqMessage;
	protected byte[] respMessage = null;
	protected Mensaje mensajeReg = null;
	protected String descripcionRespuesta = "";
	protected transient String cedula;
	
	protected String amount = "";
	protected String amountAvance = "";
	protected String amountPendiente = "";
	protected String respCode = "";
	protected String authId = "";
	protected String lote = "";
	protected String terminal = "";
	protected String tipoTarjeta = "";
	protected String referencia="";
	protected String fechaMs= "";
	protected String horaMs="";
	protected String afiliacion= "";
	
	/**
	 * Raw voucher text; when it holds a <P1>...</P1> block the receipt is built from that block,
	 * otherwise a manual or rejection receipt is produced.
	 */
	protected String voucher = "";
	protected boolean copiaVoucher = false;
	protected String respCodeAvance = "";
	
	protected MerchantSocket socket = null;
	protected String fileVoucher = "";
	protected String reciboComercio = "";
	protected String reciboCliente = "";
	
	
	protected VariablesVoucher varFieldsCliente = null;
	protected VariablesVoucher varFieldsComercio = null;
	
	protected boolean voucherCopiaConsulta = true;
	protected boolean  soloVoucherCliente = false;
	
	/**
	 * Only when true does guardarVoucher rewrite vpos.txt with the "last approved transaction"
	 * banner.
	 */
	protected boolean transaccionAprobada = false;
	protected TimeTracker tracker;
	/**
	 * Original sequence of the marked transaction, loaded by enviarReverso and matched against
	 * field 8 of the control file by evaluarTxnOriginal.
	 */
	protected String seqOrig ="";
	/**
	 * Stored transaction code of the marked transaction, loaded by enviarReverso;
	 * evaluarTxnOriginal(true) matches it against field 1 of the last control-file line.
	 */
	private int codeReverso = 0;
	
	protected String mode = "0";
	protected String[] respuestaError = new String[ITEMS];
	protected Iso8583 mensajeIso;
	protected IsoCmdTransport iso;
	protected String pcode;
	protected String msgtype;
	protected String tipoTxn;
	
	/**
	 * Opened by evaluarTxnOriginal; prevStr keeps the last line it read.
	 */
	RandomAccessFile archivoRegistroTxns = null;
	String prevStr = "";
	protected transient String numeroSecuenciaEMV="";
	protected transient boolean aditionalVoucher = false;
	protected transient BerTlvChain campo55;
	
	/**
	 * Producto con el que comercia la compañia
	 * 
	 */
	protected String productoCards = "";
	
	/**
	 * Constructor
	 * 
	 * @param vtId
	 * @param numseq
	 * @param sistConfiguracion
	 * 
	 */
	public Transaccion(String vtId, int numseq, ConfiguracionVP sistConfiguracion) throws VPosException {				
		this.vtId = vtId;
		this.numSeq = numseq;
		this.sistConfiguracion = sistConfiguracion;
		// Socket settings (host, port, connect timeout, SSL flag) come from the configuration;
		// procesar and procesarLLavesEMV close this socket when they finish.
		socket = new MerchantSocket(sistConfiguracion.getHost(), sistConfiguracion.getPort(),sistConfiguracion.getConnectTimeout(),sistConfiguracion.isSSL());
		
		//Tiempos para el tracker
		tracker = new TimeTracker(sistConfiguracion);
		
		// Message layout is loaded from iso.xml in the configuration directory, and the fixed
		// header fields added next go into every request this instance sends through mensajeIso.
		mensajeIso = new Iso8583(sistConfiguracion.getRutaConf()+"iso.xml");	
		
		//se agrega el campo TPDU
		mensajeIso.getIsoCmd().addField("TPDU", sistConfiguracion.getTPDU());
		
		//se agrega el campo dest add
		mensajeIso.getIsoCmd().addField("Dest Add", sistConfiguracion.getDestino());
		
		//se agrega el campo org add
		mensajeIso.getIsoCmd().addField("Org Add", sistConfiguracion.getOrigen());
	
		// These texts replace the @C[25] placeholder in completarRecibo, so the client copy reads
		// "Copia del Cliente" and the merchant copy gets nothing.
		varFieldsCliente = new VariablesVoucher("Copia del Cliente");
		varFieldsComercio = new VariablesVoucher("");
		
		// Must run after vtId is assigned, because slot 1 of respuestaError is set to vtId.
		inicializarRespError();
		
	}
		
	/**
	 * metodo template
	 * 
	 */
	public void procesar() throws VPosException {
		// A pending advice goes out before the new request; it uses up a sequence number and
		// clears the stored mark when the host approves it.
		try {
			sendPendingAdvice();
			preEnvio();	

			
			// The inner finally means the response-code check and postEnvioEMV run even if enviar
			// throws; an exception raised inside them replaces the one from enviar.
			try {
				enviar();
			} finally {
				evaluarRespuestaSeqNumVtId(mensajeIso.getRespCode(), 
							mensajeIso.getSecuencia(), mensajeIso.getVtId());
				
				postEnvioEMV();
				
			}
		
			// Reached only when enviar and the finally steps completed without an exception.
			postEnvio();
			
			marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon();
		} 
		catch (VPosException e) {
			log.error("procesar: VPosException", e);
			throw e;

		} finally {
			// The socket is closed on every exit; a SocketException on close becomes VPosException
			// "HA", replacing any exception already propagating.
			try {
				socket.closeSocket();
			} catch (SocketException e1) {
				log.error("procesar: finally SocketException", e1);
				throw new VPosException("HA");
				}
		}
	}
	
	/**
	 * Same pending-advice, preEnvio and key-flag steps as procesar but without enviar or
	 * postEnvio; a VPosException is rethrown as a new one carrying only its message.
	 */
	public void procesarLLavesEMV() throws VPosException {
		
		try {
			sendPendingAdvice();
			preEnvio();	
			
			marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon();
		} 
		catch (VPosException e) {
			log.error("procesar: VPosException", e);
			throw new VPosException(e.getMessage());
		} finally {
			try {
				socket.closeSocket();
			} catch (SocketException e1) {
				log.error("procesar: finally SocketException", e1);
				throw new VPosException("HA");
				}
		}
	}
	
	/**
	 * Subclass hooks; procesar calls preEnvio, enviar and postEnvio in that order, and neither
	 * processing path here calls preProceso.
	 */
	abstract protected void preProceso() throws VPosException ;
	
	abstract protected void preEnvio() throws VPosException ;
		
	abstract protected void enviar() throws VPosException  ;
	
	abstract protected void postEnvio() throws VPosException  ;
	
	/**
	 * Ejecuta acciones luego de procesar una transaccion
	 * 
	 * @throws VPosException
	 */
	public void postEnvioEMV() throws VPosException {				
	}
	
	/**
	 * Obtener una secuencia
	 * 
	 * @param caja
	 * @param tipo
	 * @return
	 * @throws VPosException
	 */
	protected int obtenerSecuencia(String caja, int tipo) throws VPosException {
		// With isActivada the counter is per cash register (caja), otherwise a single global
		// counter is used.
		int i;
		if (sistConfiguracion.isActivada())
			i = sistConfiguracion.getSeqnum(caja);
		else
			i = sistConfiguracion.getSeqnum();
		
		// A stored value of zero is treated as an uninitialized counter and rejected with "EB".
		if (i == 0) {
			log.error("obtenerSecuencia: secuencia en cero");
			throw new VPosException("EB");
		}
		
		// Wraps the sequence: if getLimite() is 9999 and the stored value is 9999, this call uses
		// 1 and stores 2; stored 9998 is used as is and 9999 is stored.
		i = (i == sistConfiguracion.getLimite()) ? 1 : i;
		if (sistConfiguracion.isActivada()) 
			sistConfiguracion.setSeqnum(i+1, caja);
		else {
			sistConfiguracion.setSeqnum(i+1);
			// In single-counter mode the tracker is keyed by vtId instead of the caja argument.
			caja = vtId;
		}
		// With tipo 1 the next value is also saved via setSeqNumber for vtId, as advice and
		// reversal requests do.
		if (tipo == 1)
			sistConfiguracion.setSeqNumber(i+1, vtId);
		
		// Starts timing for this sequence; callers close it with tracker.trackerFin.
		tracker.trackerInicio(caja,i);
		return i;
	}
	
	
	
	
	/**
	 * Envia el advice pendiente de la caja, si existe
	 * 
	 * @throws VPosException
	 */
	protected void sendPendingAdvice() throws VPosException {
		log.info("sendPendingAdvice: inicio");
		// A separate message object is used so the main mensajeIso request is left untouched.
		Iso8583 mensajeAdvice = new Iso8583(sistConfiguracion.getRutaConf()+"iso.xml");
		Hashtable advice = sistConfiguracion.getPendingAdvice(vtId);
		// No stored advice for this register means no network traffic and an immediate return.
		if (advice != null) {
			try {
				
				//Obteniendo el IsoCmdTransport
				IsoCmdTransport isoAdvice = mensajeAdvice.getIsoCmd();				
				// Transaction code 516 when the stored "positive" flag is "1", otherwise 517; for
				// example "0" gives 517. A missing key throws NullPointerException, which the
				// generic catch wraps.
				isoAdvice = mensajeAdvice.agregarInfoTranscode((advice.get("positive").equals("1")?516:517),
					isoAdvice, "Advice", sistConfiguracion.getRutaConf(), 
					ConfiguracionVP.getVersionApp());
					
				//Campos estaticos
				isoAdvice.addField("TPDU", sistConfiguracion.getTPDU());
				isoAdvice.addField("Dest Add", sistConfiguracion.getDestino());
				isoAdvice.addField("Org Add", sistConfiguracion.getOrigen());			
				
				//Campos dinamicos
				isoAdvice.addField("SeqNum", obtenerSecuencia(vtId, 1));
				isoAdvice.addField("SeqNumX", advice.get("SeqNumX").toString());
				isoAdvice.addField("vtid", advice.get("vtid").toString());
				isoAdvice.addField("Ib003", advice.get("Ib003").toString());
				isoAdvice.addField("b039", advice.get("b039").toString());			
				isoAdvice.addField("b038", advice.get("b038").toString());
				isoAdvice.addField("Ib022", advice.get("Ib022").toString());
				isoAdvice.addField("CID", advice.get("CID").toString());
				isoAdvice.addField("b004", advice.get("b004").toString());
				isoAdvice.addField("b055", advice.get("b055").toString());
				isoAdvice.addField("b023", advice.get("b023").toString());			
				isoAdvice.addField("b035", advice.get("b035").toString());
				//Seteando el TransTranportISo			
				mensajeAdvice.setIsoCmd(isoAdvice);
				// A null response is treated like a rejection; both this and a non-"00" code throw
				// "EL", which the VPosException catch below turns into "VR".
				byte[] response = socket.enviarMensaje(mensajeAdvice.getRequest());
				if (response == null) {
					log.error("sendPendingAdvice: transaccion rechazada");
					throw new VPosException("EL");
				}

				mensajeAdvice.getResponse(response);
				if (!mensajeAdvice.getRespCode().equals("00"))
					throw new VPosException("EL");

				// Clears the mark and the stored advice only after an approval, so a failed advice
				// is sent again on the next transaction.
				eliminarMarca();
				sistConfiguracion.setPendingAdvice(null, vtId);
			} catch (SocketException e) {
				log.error("sendPendingAdvice: SocketException", e);
				tracker.trackerFin(111,"VS","0", vtId);
				throw new VPosException("VS");
			} catch (VPosException e) {
				log.error("sendPendingAdvice: VPosException", e);
				tracker.trackerFin(111,"VR","0", vtId);
				throw new VPosException("VR");
			} catch (Exception e) {
				log.fatal("sendPendingAdvice: Exception", e);
				throw new VPosException(e);
			}
		}
	}
	
	/**
	 * Guarda el codigo y la secuencia de la transaccion en curso
	 * 
	 * @throws VPosException
	 */
	protected void crearMarca() throws VPosException {		
		// A nonzero stored code is what reversarPrevia looks for, so this mark makes the next
		// transaction on the register reverse this one unless eliminarMarca runs first.
		sistConfiguracion.setCodigo(transCode, vtId);
		sistConfiguracion.setSeqNumber(numSeq, vtId);

		// The original sequence is written only when empty or "0", so the first marked sequence
		// survives later marks until eliminarMarca clears it.
		String orig = sistConfiguracion.getSeqnumberoriginal(vtId);
		if (orig.equals("") || orig.equals("0"))
			sistConfiguracion.setSeqnumberoriginal(numSeq, vtId);
	}
	
	/**
	 * 
	 * @throws VPosException
	 */
	protected void eliminarMarca() throws VPosException {
		//Borrando todos los valores del seqnumberoriginal, seqnumber y codigo
		sistConfiguracion.setCodigo(0, vtId);
		// Code 0 plus empty sequences mean "no mark"; reversarPrevia then skips the reversal.
		sistConfiguracion.setSeqNumber("", vtId);
		sistConfiguracion.setSeqnumberoriginal("", vtId);
	}

	/**
	 * Envia el reverso de la transaccion marcada
	 * 
	 * @return true si el reverso fue aprobado
	 * @throws VPosException
	 */
	protected boolean enviarReverso() throws VPosException, SocketException {
		Iso8583 mensajeReverso = new Iso8583(sistConfiguracion.getRutaConf()+"iso.xml");
		byte[] respReverso = null;

		// Both values are read before sending because evaluarTxnOriginal later uses them to find
		// the reversed transaction's line.
		seqOrig = sistConfiguracion.getSeqnumberoriginal(vtId);
		codeReverso = sistConfiguracion.getCodigo(vtId);
		int secuencia = 0;
		
		try {
			// A failure here surfaces as "EB" before any reversal message is built.
			secuencia = obtenerSecuencia(vtId, 1);
		} catch (VPosException e) {
			log.error("enviarReverso: VPosException a obtener secuencia", e);
			throw new VPosException("EB");
		}

		try {
			
			//Obteniendo el IsoCmdTransport
			IsoCmdTransport isoReverso = mensajeReverso.getIsoCmd();
			// Reversals use transaction code 111 with a fixed Ib003 value and SeqNumX set to the
			// original sequence.
			isoReverso = mensajeReverso.agregarInfoTranscode(111,isoReverso, "Reverso",
							sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
						
			//Campos estaticos
			isoReverso.addField("TPDU", sistConfiguracion.getTPDU());
			isoReverso.addField("Dest Add", sistConfiguracion.getDestino());
			isoReverso.addField("Org Add", sistConfiguracion.getOrigen());			
			
			isoReverso.addField("Ib003", "040000");

			//Campos dinamicos
			isoReverso.addField("SeqNum", secuencia);

			isoReverso.addField("SeqNumX", seqOrig);
			isoReverso.addField("VTID", vtId);
			
			//Seteando el TransTranportISo			
			mensajeReverso.setIsoCmd(isoReverso);
	
			byte[] reqReverso = mensajeReverso.getRequest();

			respReverso = socket.enviarMensaje(reqReverso);
			// No response returns false without a tracker entry; reversarPrevia turns false into
			// "VR".
			if (respReverso == null)
				return false;

			mensajeReverso.getResponse(respReverso);
			// evaluarRespuestaReverso returns null only for "00", after clearing the mark.
			if (evaluarRespuestaReverso(mensajeReverso.getRespCode()) == null) {

				return true;
			} else
				return false;

		} catch (SocketException e) {
			tracker.trackerFin(111,"VS","0", vtId);
			log.error("enviarReverso: SocketException", e);
			
			throw new SocketException("VS");

		} catch (VPosException e) {	
			tracker.trackerFin(111, "VR", "0", vtId);
			log.error("enviarReverso: VPosException", e);
			
			throw new VPosException("VR");
		} catch (Exception e) {
			log.fatal("enviarReverso: Exception", e);
			throw new VPosException() ;
		}
	}

	/**
	 * 
	 * @param codigo
	 * @return null si el reverso fue aprobado, o el codigo de error
	 * @throws VPosException
	 */
	private String evaluarRespuestaReverso(String codigo)
		throws VPosException {

		// A null code means the response held no code: a rejection receipt is saved (detail 0, no
		// extra copy) and "VA" is returned. Every branch ends the tracker under code 111.
		if (codigo == null) {
			voucherError(0, false);
			tracker.trackerFin(111,"VA","0",vtId);
			return "VA";
		} else if (codigo.equals("00")) {
			eliminarMarca();
			tracker.trackerFin(111,codigo,"0",vtId);
			return null;
		} else {
			tracker.trackerFin(111,codigo,"0",vtId);
			log.error("fin:Rechazada");
			return "VR";
		}
	}
	
	/**
	 * Reversa la transaccion previa si quedo marcada
	 * 
	 * @throws VPosException
	 */
	protected void reversarPrevia() throws VPosException {
		// A nonzero stored code means the previous transaction on this register was marked and
		// never cleared.
		if (sistConfiguracion.getCodigo(vtId) != 0 ) {
			try { 
				if (!enviarReverso()) {
					log.error("reversarPrevia: enviarReverso = false");
					throw new VPosException("VR");
				}
				// After an approved reversal, the matching last line is cut from the register's
				// control file.
				evaluarTxnOriginal(true);		
			} catch (SocketException e) {
				log.error("reversarPrevia: SocketException", e);
				throw new VPosException(e.getMessage());
			} catch (VPosException e) {
				log.error("reversarPrevia: VPosException", e);
				throw new VPosException(e.getMessage());
			}
		}
	}
	
	/**
	 * 
	 * @param codigo
	 * @param secuenciaMS
	 * @param vtIdMS
	 * @return false si el codigo o la secuencia indican error
	 * @throws VPosException
	 */
	protected boolean evaluarRespuestaTransaccion(String codigo, String secuenciaMS, String vtIdMS)
		throws VPosException {
		log.info("codigo -----------> "+codigo);
		log.info("secuenciaMS ------> "+secuenciaMS+" --->"+numSeq);
		log.info("vtIdMS -----------> "+vtIdMS+" --->"+vtId);
		
		// These response codes, or a secuenciaMS of "XG", count as failures; vtIdMS is only
		// logged. A null codigo throws NullPointerException.
		if (codigo.equals("XA") || codigo.equals("XC") || codigo.equals("CA")
			|| codigo.equals("VX") || codigo.equals("VY")) {
			return false;
		} else if (secuenciaMS.equals("XG")) {
			return false;
		} else
			return true;
	}
	
	/**
	 * Marca la respuesta con VY si la secuencia o la caja recibidas
	 * no corresponden a las enviadas
	 * 
	 */
	protected void evaluarRespuestaSeqNumVtId(
		String respCode,
		String secuenciaMS,
		String vtIdMS)
		throws VPosException {
		
		// Only approved responses are checked; any other code, including null-free errors, is left
		// as it is.
		if (!respCode.equals("00"))
			return;
			
		log.info("secuenciaMS ------> "+secuenciaMS+" --->"+numSeq);
		log.info("vtIdMS -----------> "+vtIdMS+" --->"+vtId);
		if (secuenciaMS.equals("XG"))
			return;
		else 
			if (!vtIdMS.equals(vtId) ||	Integer.parseInt(secuenciaMS) != numSeq)
				mensajeIso.setRespCode("VY");
	}
	
	/**
	 * 
	 * @throws VPosException
	 */
	protected void voucher() throws VPosException {
		// Code 181 produces no receipt at all.
		if (transCode != 181) {
			try {
				String  contenido = "";
				int index = voucher.indexOf("<P1>");
				// contenido runs from <P1> to the end of the text, and only when a </P1> also
				// appears.
				if (index >= 0 && voucher.indexOf("</P1>") > 0) {
					contenido = voucher.substring(index);
				}
				if (contenido.equals(""))
					voucherManual();
				else	
					voucherRecibido(contenido);
					
				// Passing true allows guardarVoucher to write the second copy.
				guardarVoucher(true);
			} catch (VPosException e) {
				log.fatal ("error",e);
				throw new VPosException(e.getMessage());
			}
		}
	}
	
	/**
	 * 
	 * @throws VPosException
	 */
	protected void voucherManual() throws VPosException {
		// Builds a fallback receipt from the parsed response (mensajeIso) and the registered
		// request (mensajeReg), so mensajeReg must be set when this runs.
		SimpleDateFormat fecha = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss");
		
		reciboComercio = "";
		reciboComercio += "   ULTIMA TRANS APROBADA"+Util.NEWLINE;
		reciboComercio += "NO SE IMPRIMIO VOUCHER ORIG"+Util.NEWLINE+Util.NEWLINE;
		reciboComercio += sistConfiguracion.getEncabezado1() + Util.NEWLINE ;
		reciboComercio += mensajeIso.getCardName() + Util.NEWLINE ;    
		
		// Date and time print only when the response carried them, but the values come from
		// mensajeReg.
		reciboComercio += "FECHA    : "+
			(mensajeIso.getFecha().equals("") ? "" : fecha.format(mensajeReg.getFecha()))+ " "+
			(mensajeIso.getHora().equals("") ? "" : hora.format(mensajeReg.getFecha()))+
			Util.NEWLINE;
		reciboComercio += "LOCALIDAD: " + sistConfiguracion.getLocalidad() + Util.NEWLINE;
		reciboComercio += "RIF      : " +
			(sistConfiguracion.isActivada() ? sistConfiguracion.getRif(vtId) : sistConfiguracion.getRif()) + Util.NEWLINE;    
		reciboComercio += "CAJA     : " + vtId + Util.NEWLINE ;
		reciboComercio += "SECUENCIA: " + numSeq + Util.NEWLINE ;
		// The PAN is stored encoded and decoded only for printing.
		reciboComercio += "TARJETA  : "	+ Encode.decode(mensajeReg.getPan())    + Util.NEWLINE ; 
		reciboComercio += "NRO. REF : " +	mensajeIso.getReferencia()     + Util.NEWLINE ;	
		reciboComercio += "APROBACION: " + mensajeIso.getAuthid() + Util.NEWLINE + Util.NEWLINE ;
		reciboComercio += "MONTO    : " + ConfiguracionVP.getFormatoMonto().format(new Double(mensajeReg.getMonto())) +
			Util.NEWLINE + Util.NEWLINE ;
		reciboComercio += "<CC>      COPIA CLIENTE </CC>"+
			Util.NEWLINE + Util.NEWLINE ;
					
		reciboComercio += "NO SE ENCONTRO VOUCHER ASIGNADO"	+ Util.NEWLINE	+
			"PARA ESTA TRANSACCION, FAVOR"			+ Util.NEWLINE	+ 
			"REPORTAR AL 0000.555.00.00" 				+ Util.NEWLINE	+ Util.NEWLINE + Util.NEWLINE ;
		
		// Both receipts start from the same text and are filtered by Util.eliminarTags with the OC
		// and CC arguments in opposite order.
		reciboCliente = reciboComercio;
		reciboComercio = Util.eliminarTags(reciboComercio, "OC", "CC");
		reciboCliente = Util.eliminarTags(reciboCliente, "CC", "OC");
	}
	
	/**
	 * 
	 * @param contenido
	 * @throws VPosException
	 */
	protected void voucherRecibido(String contenido) throws VPosException{
		try {
			// Cleans the host text: "|" becomes a space, double quotes become underscores, <LF>
			// becomes a line break and the P1 tags are removed.
			reciboComercio = Util.replace(contenido, "|", " ");
			reciboComercio = reciboComercio.replace('"', '_');
			
			//Reemplazar los carateres de salto de linea.
			reciboComercio = Util.replace(reciboComercio, "<LF>", Util.NEWLINE);
			
			//Limpiar los caracteres <P1>, </P1>
			reciboComercio = Util.replace(reciboComercio, "<P1>", "");
			reciboComercio = Util.replace(reciboComercio, "</P1>", "");

			//Reemplazando las etiquetas de EMV (@C[nro etiqueta])
			if (campo55 != null) {
				// Tag 9F26 is read directly, while tags 95 and 9B are replaced by an empty string
				// when absent from the chain.
				reciboComercio = Util.replace(reciboComercio, "@C[01]", campo55.getTlv("9F26").getString());
				
				if (campo55.getTlv("95") != null)
					reciboComercio = Util.replace(reciboComercio, "@C[02]", campo55.getTlv("95").getString());
				else 
					reciboComercio = Util.replace(reciboComercio, "@C[02]", "");
					
				if (campo55.getTlv("9B") != null)
					reciboComercio = Util.replace(reciboComercio, "@C[03]", campo55.getTlv("9B").getString());
				else 
					reciboComercio = Util.replace(reciboComercio, "@C[03]", "");
				
				/*
				 * 9F26		Application Cryptogram (tag Length 08 bytes)
				 * */				
			}

			reciboCliente = reciboComercio;
			reciboComercio = Util.eliminarTags(reciboComercio,"OC", "CC");
			reciboCliente = Util.eliminarTags(reciboCliente,"CC", 	"OC");
			
			// The client copy is filtered once more with the "UT" tag, which the merchant copy
			// keeps here.
			reciboCliente = Util.eliminarTags(reciboCliente,"", "UT");
			
		} catch (NumberFormatException e) {
			log.fatal ("error",e);
			throw new VPosException("");
		} catch (Exception e) {
			log.fatal ("error",e);
			throw new VPosException(e.getMessage());
		}
	}
	
	/**
	 * 
	 * @param recibo
	 * @param var
	 * @param flag
	 * @return
	 */
	protected String completarRecibo(String recibo, VariablesVoucher var, int flag) {
		// Only with flag 1, and only when @C[25] is absent or at position 0, is the placeholder
		// inserted: at @literalCopia when the acquirer's copy-literal position is 1, otherwise
		// appended at the end.
		if (flag == 1 && recibo.indexOf("@C[25]") <= 0) {
			
			if (sistConfiguracion.getPosLiteralCopia(mensajeIso.getAcquirer()) == 1) { 
				var.setTextoCopia("          COPIA-CLIENTE");
				recibo = Util.replace(recibo, "@literalCopia", "@C[25]" + Util.NEWLINE);							
			}
			else {
				recibo += Util.NEWLINE+"     "+"@C[25]" + Util.NEWLINE +	Util.NEWLINE; 
			}
		}
	
		// Runs for every flag; callers in this class pass 0, so only this substitution happens,
		// e.g. "Copia del Cliente" for the client copy.
		recibo = Util.replace(recibo, "@C[25]", var.getTextoCopia());
		
		return recibo;
	}
	
	/**
	 * 
	 * @param detalle
	 * @param opcion
	 * @throws VPosException
	 */
	public void voucherError(int detalle, boolean opcion)throws VPosException{
		this.voucherError(detalle, opcion, null);
	}
	
	// codResp, si no es nulo, reemplaza el codigo de respuesta del mensaje
	public void voucherError(int detalle, boolean opcion, String codResp)throws VPosException{
		// With a <P1> block the normal voucher path is used, which saves with the extra copy
		// enabled regardless of opcion.
		String voucherRechazo = voucher;
		
		if (voucherRechazo.indexOf("<P1>") >= 0 && voucherRechazo.indexOf("</P1>") > 0) {
			log.info("incluye P1");
			voucher();
		}	
		else {
			log.info("NO tiene P1");
			try {
			
				try {
					// The rejection builder is loaded by name; instantiation or access failures
					// map to "OA" and a missing class to "OC".
					VoucherRechazo negada = (VoucherRechazo) Class.forName("ve.com.megasoft.bean.transaccion.voucher.VoucherRechazoDefault").newInstance();
					
					// Fills the register id into the response message when the host left it empty,
					// so the receipt shows it.
					if ("".equals(mensajeIso.getVtId()) && !("".equals(vtId))) {
							mensajeIso.setVtid(vtId);
					}
					if (codResp != null) mensajeIso.setRespCode(codResp);
					
					reciboComercio = negada.construir(detalle, mensajeIso, sistConfiguracion, mensajeReg);
					
					descripcionRespuesta = negada.getTextoRespuesta();
					
				} catch (InstantiationException e) {
					log.fatal ("error",e);
					throw new VPosException("OA");
				} catch (IllegalAccessException e) {
					log.fatal ("error",e);
					throw new VPosException("OA");
				}
			}catch (ClassNotFoundException e1) {
				log.fatal ("error",e1);
					throw new VPosException("OC");
			}
			// The client receipt is the merchant text plus a @C[25] line replaced by the copy
			// text, with any leftover @literalCopia removed.
			reciboCliente = reciboComercio + Util.NEWLINE + " "+"@C[25]"+ Util.NEWLINE;
			reciboCliente = completarRecibo(reciboCliente, varFieldsCliente, 0);
			reciboCliente = Util.replace(reciboCliente, "@literalCopia", "");
			guardarVoucher(opcion);
		}	
	}
	
	/**
	 * 
	 * @param detalle
	 * @throws VPosException
	 */
	protected void guardarVoucher(boolean detalle)throws VPosException{
		BufferedWriter out1 = null;
		BufferedWriter out2 = null;
		BufferedWriter out3 = null;
		BufferedWriter outUltTxnProc = null;
		
		//Formato para impresora fiscal
		if (sistConfiguracion.getPrinterfiscal() == 1) {
			reciboComercio = Util.printFiscal(reciboComercio);
			reciboCliente = Util.printFiscal(reciboCliente);
		}

		// soloVoucherCliente suppresses the second copy regardless of the caller's flag.
		if (soloVoucherCliente)
			detalle = false;
			
		fileVoucher = nombreVoucher();
		
		try {
			// Negative retry counts or waits from the configuration are clamped to zero, which
			// still leaves one attempt.
			int reintentos = sistConfiguracion.getReintentosDeEscrituraADisco();
			if(reintentos<0) reintentos=0;
			int espera = sistConfiguracion.getTiempoEsperaEntreEscriturasADisco();
			if(espera<0) espera = 0;
			
			// The merchant receipt goes both to <name>.txt and to ultTxnProc.txt, with @ultimo
			// removed and the UT filter applied.
			out1 = abrirArchivoConReintentos(reintentos,espera,fileVoucher+".txt");
			outUltTxnProc = abrirArchivoConReintentos(reintentos,espera,sistConfiguracion.getPath() + "ultTxnProc.txt");
			String voucherAuxiliar = Util.replace(reciboComercio, "@ultimo", "");
			voucherAuxiliar = Util.eliminarTags(voucherAuxiliar, "", "UT");
			escribirEnArchivoConReintentos(reintentos,espera,out1,voucherAuxiliar);
			escribirEnArchivoConReintentos(reintentos,espera,outUltTxnProc,voucherAuxiliar);
			out1.flush();
			outUltTxnProc.flush();
			// For approved transactions the current vpos.txt is first copied to
			// archivosControl/prev.txt, then overwritten with the receipt carrying the "ULTIMA
			// TRANSACCION APROBADA" banner; reciboComercio itself keeps that banner afterwards.
			if (transaccionAprobada) {
				log.info("aprobada");
				
				if (UtilFile.existeArchivo(
					sistConfiguracion.getPath()+"vpos.txt")) {												
					log.info("existe archivo");
					UtilFile.copiarArchivo(
						sistConfiguracion.getPath()+"vpos.txt",
						sistConfiguracion.getPath()+CONTROL_FILE_ROOT+File.separator+"prev.txt");
				}
				out2 = abrirArchivoConReintentos(reintentos,espera,sistConfiguracion.getPath()+"vpos.txt"); 
				reciboComercio = Util.replace(reciboComercio, "@ultimo",
					Util.NEWLINE + "             ULTIMA" + Util.NEWLINE +
					"      TRANSACCION APROBADA" + Util.NEWLINE);
				voucherAuxiliar = Util.eliminarTags(reciboComercio, "UT", "");
				escribirEnArchivoConReintentos(reintentos,espera,out2,voucherAuxiliar);
				out2.flush();
			}
	
			// The second copy <name>a.txt needs all four: detail requested, two copies configured,
			// voucherCopiaConsulta set, and an approved "00" code.
			if (detalle && sistConfiguracion.getCopias()==2 && voucherCopiaConsulta && respCode.equals("00")) {
				log.info("copias");
				out3 = abrirArchivoConReintentos(reintentos,espera,fileVoucher+"a.txt");
				escribirEnArchivoConReintentos(reintentos,espera,out3,Util.replace(reciboCliente, 
					"@ultimo", ""));					
				out3.flush();
				copiaVoucher = true;
			}	
			
		} catch (IOException e) {
			log.fatal ("error",e);
			crearMarca();
			throw new VPosException("OH");
		} finally {
			// Each writer that was opened is closed; a failure while closing is only logged.
			try {
				if ( out1 != null ) out1.close();
				if ( out2 != null ) out2.close();
				if ( out3 != null ) out3.close();
				if ( outUltTxnProc != null ) outUltTxnProc.close();
			} catch (IOException e) {
				log.fatal ("error",e);
			}
		}
	}

	protected BufferedWriter abrirArchivoConReintentos(int reintentos, int tiempoEspera,String nombreDelArchivo)throws IOException{
		BufferedWriter out = null;
		
		// Starting at -1 gives reintentos + 1 attempts: with reintentos 2, failures raise the
		// counter to 0, 1 and 2, and the third failure throws; between attempts it sleeps
		// tiempoEspera milliseconds.
		int intentos = -1;
		
		boolean noFunciono = true;
		
		while (noFunciono && intentos < reintentos ){
			try {
				// FileWriter is opened with append false, so an existing file is truncated.
				out = new BufferedWriter(new FileWriter(nombreDelArchivo,false));
				noFunciono = false;
			} catch (IOException ioe) {
				log.fatal ("error-guardarVoucher",ioe);
				intentos++;
				if (intentos >= reintentos ){
					log.info("fin-error-abrirArchivoConReintentos");
					throw ioe;
				}
				else{
					try {
						// An interrupt during the wait is ignored and the next attempt still runs.
						Thread.sleep(tiempoEspera);
					} catch (InterruptedException e) {
						// no le hago nada
					}
				}
			}	
		}
		
		return out;
	}
	
	protected void escribirEnArchivoConReintentos(int reintentos, int tiempoEspera,BufferedWriter archivo, String contenido)throws IOException{
		// Same retry scheme as abrirArchivoConReintentos; each retry writes the whole content
		// again.
		int intentos = -1;
		
		boolean noFunciono = true;
		
		while (noFunciono && intentos < reintentos ){
			try {
				archivo.write(contenido);				
				noFunciono = false;
			} catch (IOException ioe) {
				log.fatal ("error-guardarVoucher",ioe);
				intentos++;
				if (intentos >= reintentos ){
					log.info("fin-error-escribirEnArchivoConReintentos");
					throw ioe;
				}
				else{
					try {
						Thread.sleep(tiempoEspera);
					} catch (InterruptedException e) {
						// no le hago nada
					}
				}
			}	
		}		
	}

	/**
	 * 
	 * @return ruta del voucher, sin extension
	 */
	protected String nombreVoucher() {
		// Path is the configured base, plus "vtId/" in multi-company mode, plus "vouchers/" and
		// the name.
		StringBuffer file = new StringBuffer(sistConfiguracion.getPath()); 
		String nombre = sistConfiguracion.getVoucher();
		if (sistConfiguracion.isActivada()) {
			log.debug("multiempresa");
			if (vtId != null)
				file.append(vtId+ File.separator);
		}
		
					
		if (nombre.equals("")) {
			log.debug("sin nombre");
			// Without a configured voucher name, the name is built from getId() and numSeq.
			nombre = sistConfiguracion.getId() + numSeq;
		}		
		file.append(VOUCHER_ROOT);
		file.append(File.separator);
		file.append(nombre);
		
		log.info("file:"+file);
		return file.toString();	
	}
	
	/**
	 * Busca la ultima transaccion registrada en el archivo de control de la caja
	 * y, si nivel es true, la elimina cuando corresponde a la reversada
	 * 
	 * @param nivel
	 * @return
	 */
	protected boolean evaluarTxnOriginal(boolean nivel) { 
		
		// Control file is <base>[vtId/]archivosControl/<vtId>.txt; mode "rw" creates it when
		// missing.
		String file = sistConfiguracion.getPath();
		try{
			if (sistConfiguracion.isActivada())
				file += vtId + File.separator;
			
			file +=	CONTROL_FILE_ROOT + File.separator + vtId+".txt";
			archivoRegistroTxns = new RandomAccessFile(file, "rw");
			String actStr;
			// Reads to the end so prevStr holds the last line.
			while ((actStr = archivoRegistroTxns.readLine()) != null)
				prevStr = actStr;
			
			if (prevStr.equals(""))
				return false;
			else {
				// With nivel true both field 1 (transaction code) and field 8 (sequence) must
				// match; with nivel false only field 8 is compared with seqOrig.
				if (((nivel && Util.tagMessage(prevStr, "1").equals(String.valueOf(codeReverso))) ||
					!nivel) && Util.tagMessage(prevStr, "8").equals(seqOrig)) {
					if (nivel)
						archivoRegistroTxns.setLength(archivoRegistroTxns.length() - prevStr.length() - 2);
					
					return true;
				}
			}
		} 
		catch (Exception e) {
			log.fatal ("error",e);
			codigoExcepcion = "AK";
			return true;
		} finally {
			// The file is closed only when nivel is true.
			try {
				if (nivel)
					if ( archivoRegistroTxns != null ) archivoRegistroTxns.close();
			} catch (IOException e) {
				log.fatal ("error",e);
			}
		}
		return false;
	}		

	/**
	 * Enmascara y cifra el PAN de la tarjeta
	 * 
	 * @param origPan
	 * @return
	 */
	protected String obtenerPan(String origPan) {	
		// Keeps the first 6 and last 4 digits and masks the middle before encoding: a 16-digit PAN
		// gives len 6, so 6 digits, 6 asterisks and the digits at 12..15.
		String pan="";
		int maximo = 10;
		int len;
		pan = origPan;
		
		if (pan.length() > maximo) {
			len = pan.length() - maximo;
		}
		else {
			// PANs of 10 digits or fewer get no asterisks; those of 5 or fewer are encoded whole.
			len = 0;
			maximo =  pan.length();
		}
		
		char[] buffer = new char[len];
		Arrays.fill(buffer, '*');
	
		//Se bloquea el PAN de la tarjeta en el voucher.
		if (pan.length() > 5)
			pan = Encode.encode(pan.substring(0,6) + new String(buffer) + pan.substring(len+6,len+maximo));
		else 
			pan = Encode.encode(pan);

		return pan;
	}

	/**
	 * 
	 * @param codigo
	 * @param payment
	 * @param respuesta
	 * @return
	 */
	protected String obtenerDescripcion(String codigo, String payment, String respuesta) {
		String descripcion = "";
		
		// This payment type shows the host text with underscores turned into spaces.
		if (payment.equals("P-ProviMillas")) {
			descripcion = Util.replace(respuesta,"_"," ");
		} else {
			// Payment "0", or a named payment with host text, shows the host text as is.
			if (payment.equals("0") || (!payment.equals("") && respuesta.length() > 0)) {
				descripcion = respuesta;
			} else {
				// Otherwise the code is looked up in the payment's own table, falling back to the
				// "codretorno" table when the payment is empty or has no entry.
				if (payment.equals("") || (descripcion = sistConfiguracion.getCodRetorno(payment, codigo)).equals("")) {
					descripcion = sistConfiguracion.getCodRetorno("codretorno", codigo); 
				}
			}
		}
		
		return descripcion;
	}
	
	protected void inicializarRespError() {		
		// Clears every slot and puts the register id in slot 1.
		for (int i=0 ;i < ITEMS; i++)
			respuestaError[i] = "";
		
		respuestaError[1] = vtId;
	}

	protected boolean generateAdvice(String codigo) {
		// True except for these local/timeout codes and any code starting with "X" other than "XA"
		// and "XC"; for example "05" and "XA" give true, "XG" gives false.
		if (!"VL".equals(codigo) && !"VA".equals(codigo) && !"VR".equals(codigo) && 
			!"VS".equals(codigo) && !"EC".equals(codigo) && !"EE".equals(codigo) &&
			!"AF".equals(codigo) && !"VZ".equals(codigo) && !"VY".equals(codigo) &&
			!("FF".equals(codigo)) && 
			(!codigo.startsWith("X") || codigo.equals("XA") || codigo.equals("XC"))) {
			
			log.info("fin:true");
			return true;
		} else {
			log.info("fin:false");
				return false;
		}	
	}
	
	protected boolean isTimeOut(String codigo) {
			
		// Note that "XA" and "XC" count as timeouts and also pass generateAdvice.
		if ("VL".equals(codigo) || "VA".equals(codigo) || "VR".equals(codigo) || 
			"VS".equals(codigo) || "EC".equals(codigo) || "EE".equals(codigo) ||
			"AF".equals(codigo) || "FF".equals(codigo) || 
			"XA".equals(codigo) || "XC".equals(codigo)) {
			
			log.info("fin:true");
			return true;
		} else {
			log.info("fin:false");
			return false;
		}				
	}
	
	protected boolean isMerchantError(String codigo) {
			
		// Any code starting with "X" or "V" counts as a merchant-side error.
		if (codigo.startsWith("X") || codigo.startsWith("V")) {			
			log.info("fin:true");
			return true;
		} else {
			log.info("fin:false");
			return false;
		}				
	}

	
//	llamadas(getters)que utiliza la clase transaccion----------------------------------------------	
	public String getRespCode() {
		return respCode;
	}

	public String getFileVoucher() {
		// ".txt" is appended only once guardarVoucher has set a name; before that "" is returned.
		return (fileVoucher + (fileVoucher.equals("") ? "" : ".txt")); 
	}

	public int getNumSeq() {
		return numSeq;
	}

	public String getDescripcionRespuesta() {
		return descripcionRespuesta;
	}

	public String getAuthId() {
		return authId;
	}
	
	public String getAuthName(){
		return authName;
	}

	public void setAuthId(String string) {
		authId = string;
	}
	
	public void setAuthName(String string){
		authName=string;
	}
	
	public String getFechaMs() {
		return fechaMs;
	}

	public String getHoraMs() {
		return horaMs;
	}

	public String getLote() {
		return lote; 
	}

	public String getReferencia() {
		return referencia;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getTipoTarjeta() {
		return tipoTarjeta;
	}

	public String getAfiliacion() {
		return afiliacion;
	}

	public String getReciboComercio() {
		// Replaces @ultimo with a space and stores the result back into the field.
		reciboComercio = Util.replace(reciboComercio,"@ultimo"," ");
		return reciboComercio;
	}

	public boolean isCopiaVoucher() {
		return copiaVoucher;
	}

	public String getAmount() {
		return amount;
	}

	public String getAmountAvance() {
		return amountAvance;
	}

	public String getAmountPendiente() {
		return amountPendiente;
	}

	public int getTransCode() {
		return transCode;
	}

	public String getRespCodeAvance() {
		return respCodeAvance;
	}
	
	public Component getParent() {
		return parent;
	}
	
	public void setParent(Component parent) {
		// The argument is cast to JFrame, so any other Component throws ClassCastException.
		this.parent = (JFrame) parent;
	}
	
	/**
	 * @return Returns the productoCards.
	 */
	public String getProductoCards() {
		return productoCards;
	}
	
	/**
	 * @param productoCards The productoCards to set.
	 */
	public void setProductoCards(String productoCards) {
		this.productoCards = productoCards;
	}
	
	public String getFileControl() {
		if (fileControl == null)
			return "";
		else
			return fileControl;
	}
	
	/**
	 * 
	 * @param detalle
	 * @param opcion
	 * @param banda
	 * @param respCode
	 * @throws VPosException
	 */
	public void voucherErrorEMV(int detalle, boolean opcion, Banda banda, String respCode) throws VPosException {
		// Like voucherError, but uses the EMV rejection builder with banda and respCode, does not
		// fill vtid or update descripcionRespuesta.
		String voucherRechazo = voucher;
		
		if (voucherRechazo.indexOf("<P1>") >= 0 && 
				voucherRechazo.indexOf("</P1>") > 0	 	) {
			log.info("P1");
			voucher();
		} else {
			log.info("NO p1");
			try {
			
				try {
					// Loading failures map to the same "OA" and "OC" codes as in voucherError.
					VoucherRechazoEMV negada = (VoucherRechazoEMV) Class.forName("ve.com.megasoft.bean.transaccion.voucher.VoucherRechazoEMV").newInstance();										
					reciboComercio = negada.construir(detalle, mensajeIso, sistConfiguracion, mensajeReg, banda, respCode);					
				} catch (InstantiationException e) {
					log.fatal ("error",e);
					throw new VPosException("OA");
				} catch (IllegalAccessException e) {
					log.fatal ("error",e);
					throw new VPosException("OA");
				}
			}catch (ClassNotFoundException e1) {
				log.fatal ("error",e1);
					throw new VPosException("OC");
			}
			reciboCliente = reciboComercio + Util.NEWLINE + " "+"@C[25]"+ Util.NEWLINE;
			reciboCliente = completarRecibo(reciboCliente, varFieldsCliente, 0);
			reciboCliente = Util.replace(reciboCliente, "@literalCopia", "");
			guardarVoucher(opcion);
		}	
	}
	
	/**
	 * Por cada forcedLogon deja marcado que hubo cambio de llaves publicas
	 * Cuando ocurre ese evento, se descargan las llaves publicas
	 *  
	 */
	protected final void marcarCargaDeLlavesPublicasEMVSiVinoForcedLogon() {
		
		// A forcedlogon value of 2 in the response sets the configuration flag that triggers the
		// public key download; a failure setting it is logged and does not fail the transaction.
		if(mensajeIso.getIsoCmd().getInt("forcedlogon")==2) {
			try {
			
				sistConfiguracion.setMarcaCargaLLaves(true);
			
			}catch (Exception e) {			
				log.error(e);
			}
		}
	}

}
