/*
 * Builds outgoing payment frames from an IsoCmdTransport field set and unpacks reply frames into
 * plain string fields for callers to read. getRequest formats the current isoCmd with the XML
 * layout file given at construction and prepends a two-byte length header. getResponse decodes a
 * reply, replaces isoCmd with it and copies its fields, trimmed and defaulted, into the instance.
 * agregarInfoTranscode adds message-definition fields for a transaction code to a field set before
 * it is encoded. The getters read the state left by getResponse, and several of them replace null
 * or empty values in the field itself as they return.
 */
package ve.com.megasoft.bean;

import b2b.formatters.hibrido.Formatter;
import b2b.platform.base.IsoCmdTransport;
import b2b.platform.interfaces.Interface;
import b2b.util.BcdLib;
import b2b.util.MyString;

import beans.Message;
import beans.Transaction;

import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

public class Iso8583 extends Interface {

	private static final Logger log = Logger.getLogger(Iso8583.class);
	private IsoCmdTransport isoCmd;
	private String xmlFile;
	private String respCode;
	private String descRespuesta;
	private String vtId = "";
	private String secuencia = "0";
	/**
	 * Copied from the outgoing SeqNum in getRequest; getSecuencia falls back to it when secuencia
	 * is null.
	 */
	private String secuenciaRequest="";
	private String fecha;
	private String hora;
	private String voucher;
	private String voucherRechazoEMV;
	/**
	 * Keeps its previous value when a reply has no IndicadorSoloCopia, because getResponse only
	 * assigns it when that field is non-blank.
	 */
	private int soloVoucherCliente = 0; 
	private String acquirer;
	private String cardName;

	private String batchNum;
	private String terminal;
	private String afiliacion;
	private String referencia;
	private String authid;
	private String fechaContable ="";
	private String montoDiferencia; 
	private String montoDescuento;
	private String porcentajeDescuento;	
	private String productosCards;	
	private String seqRemesa = "0";	
	private String workingKey;
	private String indiceWk;

	/**
	 * The layout file is handed to a new Formatter on each getRequest call; nothing is opened
	 * here, so a bad path shows up there as EH.
	 */
	public Iso8583(String xmlFile) {
		isoCmd= new IsoCmdTransport();
		this.xmlFile = xmlFile;
	}

	/** Encodes the current isoCmd and prefixes it with a 2-byte length header. */
	public byte[] getRequest() throws VPosException {
		byte[] trama = null;
		byte[] buffer = null;
		try{
			
			// A fresh Formatter goes into the inherited fmt field before encode runs, so each
			// request uses the layout file as it is at that moment.
			fmt = new Formatter();
			fmt.setXMLFile(new File(xmlFile));
			// Kept so that getSecuencia still has the request's sequence number when no reply has
			// set one.
			secuenciaRequest=isoCmd.getString("SeqNum");
			log.info("\n \n Contenido IsoCmd ("+secuenciaRequest+"): " +isoCmd );
			
			trama =  encode(isoCmd);

			int headerLen = 2;
			// Integer.toHexString(300) gives "12c", which ajustaNum sizes to headerLen*2 = 4 hex
			// digits, so the length fills exactly two bytes once converted.
			String strHeader = MyString.ajustaNum( Integer.toHexString(trama.length), headerLen * 2 );
			byte[] head = BcdLib.hexStr_bytes(strHeader);
			int largo=head.length;
			buffer = new byte[largo + trama.length];

			// The result is the header bytes followed by the encoded frame bytes.
			System.arraycopy(head, 0, buffer, 0, largo);
			System.arraycopy(trama, 0, buffer, largo, trama.length);
			return buffer;
		}catch(Exception e){
			// Any failure, including a bad layout file, becomes VPosException with code EH; the
			// cause is only logged, not attached.
			log.error("getRequest byte[] : EH ", e);
			throw new VPosException("EH");
		}
	}

	/** Decodes the response frame and loads its fields. */
	public void getResponse(byte[] trama) throws VPosException {
		log.info("inicio");
		NumberFormat formatterFecha=new DecimalFormat("0000");
		NumberFormat formatterHora=new DecimalFormat("000000");
		Format formatterAnno = new SimpleDateFormat("yyyy");
		try{
			// decode replaces the field set built for the request, so getIsoCmd afterwards returns
			// the reply, not the request.
			isoCmd= decode( trama );
			
			
			log.info("Respuesta : --->>"+isoCmd);
		
			this.respCode= procesarString(isoCmd.getString("b039"));
			this.descRespuesta=procesarString(isoCmd.getString("PaymentRespcode"));
			// vtid is the one field stored untrimmed and possibly null; getVtId trims it when it
			// is read.
			this.vtId= isoCmd.getString("vtid");
			this.secuencia= procesarString(isoCmd.getString("seqnum"));
			this.fecha =procesarString(isoCmd.getString("b013"));			
			if (!fecha.equals("")){
				// A day/month of "315" is padded to "0315", and the current year from the system
				// clock is then prepended, giving eight digits.
				fecha=formatterFecha.format(Integer.parseInt(fecha));
				fecha=formatterAnno.format(new Date())+fecha;
			}
			this.hora=procesarString(isoCmd.getString("b012"));
			if (!hora.equals(""))
				hora=formatterHora.format(Integer.parseInt(hora));
			this.voucher=procesarString(isoCmd.getString("voucher"));
			this.voucherRechazoEMV=procesarString(isoCmd.getString("VoucherAdicional"));
			// The field is checked after trimming, so a value of only spaces leaves the default.
			if (procesarString(isoCmd.getString("IndicadorSoloCopia")).length() > 0)
				this.soloVoucherCliente =  Integer.parseInt(procesarString(isoCmd.getString("IndicadorSoloCopia")));
			this.acquirer=procesarString(isoCmd.getString("authname"));
			this.cardName=procesarString(isoCmd.getString("cardname"));
			this.batchNum=procesarString(isoCmd.getString("batchnum"));
			// An empty batch number is reported as "0"; seqRemesa and porcentajeDescuento get the
			// same treatment below.
			if (batchNum.equals(""))
				batchNum="0";
			this.referencia=procesarString(isoCmd.getString("b037"));
			this.terminal=procesarString(isoCmd.getString("b041"));
			this.afiliacion= procesarString(isoCmd.getString("b042"));
			this.authid=procesarString(isoCmd.getString("b038"));
			this.seqRemesa = procesarString(isoCmd.getString("SeqRemesa"));
			if (seqRemesa.equals("")) seqRemesa = "0";
			this.fechaContable = procesarString(isoCmd.getString("FechaAdicional"));			
			this.montoDiferencia = procesarString(isoCmd.getString("monto_dif"));
			this.montoDescuento = procesarString(isoCmd.getString("monto_descuento"));
			this.porcentajeDescuento = procesarString(isoCmd.getString("Porc_Desc"));
			if (porcentajeDescuento.equals("")) porcentajeDescuento = "0";
			this.productosCards = procesarString(isoCmd.getString("productos_disponibles"));
			this.workingKey=procesarString(isoCmd.getString("wk"));
			this.indiceWk=procesarString(isoCmd.getString("PinPadIdx"));
		}catch(Exception e){
			// Any decode or parse failure becomes code EI; fields assigned before the failure keep
			// their new values, so the instance can be partly updated.
			log.error("getRequest : EI ", e);
			throw new VPosException("EI");
		}
		log.info("fin");
	}

	/**
	 * Null becomes the empty string and whitespace is trimmed, so getResponse only has to compare
	 * against "" when choosing defaults.
	 */
	private String procesarString(String cadena){
		cadena = (cadena == null) ? "" : cadena;
		cadena=cadena.trim();
		return cadena;
	}

	/**
	 * Works on the isoCmd passed in, not this instance's field, and returns that same object with
	 * the message-definition fields added.
	 */
	public IsoCmdTransport agregarInfoTranscode(int transcode, IsoCmdTransport isoCmd, String tipo, String ruta, String version) throws VPosException{
		log.info("inicio");
		try{
			XMLMessage xml = new XMLMessage();
			xml.setRuta(ruta);
			// Both lookups read definitions for the same transcode from ruta; the Message supplies
			// id, name, bitmap and type, the Transaction the private bitmap and processing code.
			Message m= xml.getMessTranscode(transcode);
			Transaction t= xml.getTranscodeInfo(transcode);

			isoCmd.addField("version_app", version);
			isoCmd.addField("requestPrivateBmp", t.getReqBmp());
			isoCmd.addField("tipoTrans", t.getProcCode());
			isoCmd.addField("msgId", m.getMsgid());
			isoCmd.addField("mensaje", m.getMsgName());
			isoCmd.addField("PrimaryBitmap", m.getMsgBmp());
			isoCmd.addField("IMsgType", m.getMsgType());
			isoCmd.addField("trans", tipo);
		}catch(Exception e){
			log.error("agregarInfoTranscode : EJ ", e);
			// Unlike getRequest and getResponse, the cause is kept inside the thrown
			// VPosException.
			throw new VPosException("EJ",e);
		}
		if(log.isDebugEnabled())
			log.debug("isoCmd:"+isoCmd);
		log.info("fin");
		return isoCmd;
	}	  


	/**Get Method
	 *  
	 * @return String *******************************************************/
	public String getRespCode() {
		// This and the getters below that default null write the default back into the field, so
		// toString afterwards shows it too.
		if (respCode == null)
			respCode = "";
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	/**Get Method
	 * @return String ************************************************/
	public String getAcquirer() {
		if (acquirer == null)
			acquirer = "";
		acquirer=acquirer.trim();
		return acquirer;
	}

	/**Get Method
	 * @return String *************************************************/
	public String getCardName() {
		if (cardName == null)
			cardName = ""; 
		cardName=cardName.trim();

		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getVoucher() {
		return voucher;
	}

	/**Get Method
	 * @return String *****************************************************/
	public String getSecuencia() {
		// With the shown code secuencia starts at "0" and getResponse never sets it to null, so
		// this fallback only applies if it is nulled some other way.
		if (secuencia == null)
			secuencia = secuenciaRequest;
		return secuencia;
	}


	/**Get Method
	 *  @return String ****************************************************/
	public String getBatchNum() {
		if (batchNum == null)
			batchNum = "0";
		return batchNum;
	}

	/**Get Method
	 * @return String *******************************************************/
	public String getFecha() {
		if (fecha == null)
			fecha = "";
		return fecha;
	}

	/**Get Method
	 *  @return String *****************************************************/
	public String getHora() {
		if (hora == null)
			hora = ""; 
		return hora;
	}

	/**Get Method
	 * @return String *******************************************************/
	public String getAfiliacion() {
		if (afiliacion == null)
			afiliacion = ""; 
		afiliacion=afiliacion.trim();

		return afiliacion;
	}


	/**Get Method
	 * @return String ****************************************************/
	public String getReferencia() {
		if (referencia == null)
			referencia = "";
		return referencia;
	}

	/**Get Method
	 * @return String ********************************************************/
	public String getTerminal() {
		if (terminal == null)
			terminal = "";   		
		terminal=terminal.trim();	
		return terminal;
	}


	/**Get Method
	 * @return String ********************************************************/
	public String getAuthid() {
		if (authid == null)
			authid = ""; 
		return authid;
	}
	public String getWorkingKey() {
		return workingKey;
	}
	public String getIndiceWk() {
		return indiceWk;
	}
	public String getDescRespuesta() {
		return descRespuesta;
	}

	public String getVtId() {
		// The trimmed value is stored back, so a null vtid becomes "" after the first read.
		vtId=procesarString(vtId);
		return vtId;
	}
	public void setVtid(String sVtid) {
		this.vtId = sVtid;
	}

	public String getFechaContable() {
		return fechaContable;
	}

	public String getMontoDescuento() {
		// getResponse always leaves this non-null; an empty amount is reported as "0", and
		// getMontoDiferencia does the same.
		if (montoDescuento.equals("")) montoDescuento = "0";
		return montoDescuento;
	}

	public String getMontoDiferencia() {
		if (montoDiferencia.equals("")) montoDiferencia = "0";
		return montoDiferencia;
	}

	public String getPorcentaDescuento() {
		return porcentajeDescuento;
	}

	public IsoCmdTransport getIsoCmd() {
		return isoCmd;
	}

	public void setIsoCmd(IsoCmdTransport isoCmd) {
		this.isoCmd = isoCmd;
	}

	public String getProductosCards() {
		if(productosCards == null) productosCards="";
		// A value of "0" is treated the same as no products and reported as empty.
		if(productosCards.equals("0"))productosCards="";
		return productosCards;
	}

	public String getSeqRemesa() {
		return seqRemesa;
	}

	public void setSeqRemesa(String seqRemesa) {
		this.seqRemesa = seqRemesa;
	}

	public String getVoucherRechazoEMV() 
	{
		return voucherRechazoEMV;
	}
	
	public int getSoloVoucherCliente() 
	{
		return soloVoucherCliente;
	}
	
	@Override
	public String toString() 
	{
		// Reads fields directly, so values appear as last stored, without the defaults that unread
		// getters would apply.
		return "xmlFile:"+xmlFile
				+", respCode:"+respCode
				+", acquirer:"+acquirer
				+", cardName:"+cardName
				+", voucher:"+voucher
				+", voucherRechazoEMV:"+voucherRechazoEMV
				+", secuencia:"+secuencia
				+", batchNum:"+batchNum
				+", fecha:"+fecha
				+", hora:"+hora
				+", terminal:"+terminal
				+", afiliacion:"+afiliacion
				+", referencia:"+referencia
				+", authid:"+authid
				+", workingKey:"+workingKey
				+", indiceWk:"+indiceWk
				+", descRespuesta:"+descRespuesta
				+", vtId:"+vtId
				+", fechaContable:"+fechaContable
				+", montoDiferencia:"+montoDiferencia
				+", montoDescuento:"+montoDescuento
				+", porcentajeDescuento:"+porcentajeDescuento
				+", secuenciaRequest:"+secuenciaRequest
				+", productosCards:"+productosCards
				+", seqRemesa:"+seqRemesa
				+", soloVoucherCliente "+soloVoucherCliente
				;
	}
	
	
}
