/*
 * Builds, sends and checks a Provimillas query for a card read, then settles the discount
 * percentage and the payment type. The constructor stores the card, amount and PIN data and sets
 * fixed transaction codes. preEnvio turns that data into an ISO request held in reqMessage. enviar
 * sends the request over the socket and parses any reply into respMessage. postEnvio validates the
 * reply and calls solicitudPorcentaje, so the three steps must run in that order, and the results
 * are read afterwards through getPorcentaje and getTipoProv.
 */
package ve.com.megasoft.bean.transaccion;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.forma.AbstractDialogoBase;
import ve.com.megasoft.forma.DialogoSolicitudProvimillas;
import ve.com.megasoft.forma.DialogoSolicitudTecladoProvimillas;
import ve.com.megasoft.forma.SolicitudConfirmacionPago;
import ve.com.megasoft.util.TimerInactividad;

import xmlIso.XMLMessage;

public class ConsultaProvimillas extends Pseudo {

	private final static Logger log = Logger.getLogger(ConsultaProvimillas.class);
	
	protected String track1;	
	protected String track2;
	protected String amount;
	protected String cedula;
	protected String cvv2;
	protected String pinblock;	
	protected String tipoCuenta;
	/**
	 * Stays 0 until postEnvio accepts a response and reaches solicitudPorcentaje.
	 */
	protected int porcentaje = 0;
	protected String tipoProv;	
	/**
	 * Decides tipoProv only when no message box is used: true gives "0" and false gives "99".
	 */
	protected boolean pagarMismaTarjeta;
	
	public ConsultaProvimillas(String vtId,			 
			ConfiguracionVP sistConfiguracion,
			String track1,			
			String track2,
			String amount,
			String cedula,
			String cvv2,
			String pinblock, 
			String tipoCuenta,
			Banda banda,
			Pinpad tarjeta,  boolean pagarMismaTarjeta) 
	throws VPosException  {
		
		super(vtId, sistConfiguracion);
		log.info("inicio-ConsultaProvimillas");
		if (log.isDebugEnabled()) {
			log.debug("amount:"+amount);
			// Logs only whether a PIN block is present, never its contents.
			log.debug("pinblock presente:"+(pinblock!=null && pinblock.length()>0));
			log.debug("tipoCuenta:"+tipoCuenta);			
			log.debug("pagarMismaTarjeta:"+pagarMismaTarjeta);
		}
		
		transCode = 125;
		tipoTxn = "33";
		authName = "P-ProviMillas";
		this.track1 = track1;
		this.track2 = track2;
		this.amount = amount;
		this.cedula = cedula;
		this.cvv2 = cvv2;
		this.pinblock = pinblock;
		this.tipoCuenta = tipoCuenta;
		this.banda = banda;
		this.tarjeta = tarjeta;
		this.pagarMismaTarjeta = pagarMismaTarjeta;
		log.info("fin-ConsultaProvimillas");
	}
	
	
	@Override
	protected void preEnvio() 
	throws VPosException {
		log.info("inicio-preEnvio");
		reversarPrevia();	 
		numSeq = obtenerSecuencia(vtId, 0 );
				
		iso = mensajeIso.getIsoCmd();
		
		iso = mensajeIso.agregarInfoTranscode(transCode, iso,"Consulta Provimillas",
				sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp() );
		
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid",  vtId);
		// The processing code joins tipoTxn, tipoCuenta and "000"; with a tipoCuenta of "10" this
		// gives "3310000".
		iso.addField("Ib003", tipoTxn+tipoCuenta+"000");
		iso.addField("CID",  cedula);
		iso.addField("CVV2",  cvv2);
		iso.addField("authname",  authName);
		
		if (log.isDebugEnabled()) {
			log.debug("isEmvRead:"+banda.isEmvRead());
			log.debug("isFallback:"+banda.isFallback());
		}
		
		if (banda.isEmvRead()) {
			iso.addField("Ib022", "5"); // emv
		} else if (banda.isFallback()){
			iso.addField("Ib022", "8"); // fallback
		} else {
			iso.addField("Ib022", "0"); // magnetica
		}
		
		// Field 4 is flagged in the primary bitmap before its value b004 is added. Each later
		// optional field (45, 52, 55, 23) is added or removed the same way, so the bitmap and the
		// fields sent agree.
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),4));		
		iso.addField("b004", amount);
		iso.addField("b035", track2);
		
		// A track1 of "0" means there is no track 1, so field 45 is cleared from the bitmap and no
		// b045 is sent. track1 must not be null, because equals is called on it.
		if (track1.equals("0")) {
			iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),45));			
		} else {
			iso.addField("b045", track1);
		}
		
		// The PIN block is optional: field 52 is flagged and sent only when pinblock is non-empty.
		if (pinblock!=null && pinblock.length()>0){
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),52));
			iso.addField("b052", pinblock);
		}
		
		if (banda.isEmvRead()) {
			log.debug("emv");
			
			// For chip reads, bit 8 is cleared from the private request bitmap and field 55 is
			// flagged in the primary one.
			iso.addField("requestPrivateBmp", XMLMessage.removeBitmapField(iso.getString("requestPrivateBmp"),8));
			iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),55));

			// Tags 9C and 9F21 are written into the band data before getField55 is serialized, so
			// the b055 that is sent carries them. The time uses the HHmmss format, so 14:05:09
			// gives "140509".
			banda.setElementValue("9C", "0"+tarjeta.getTypeTransaction());
			
			SimpleDateFormat time = new SimpleDateFormat("HHmmss");
			banda.setElementValue("9F21", time.format( Calendar.getInstance().getTime() ));
			
			iso.addField("b055", banda.getField55().getString());
			
			// NumeroSecuencia EMV
			if (banda.getField55().containsKey("5F34")) {
				log.debug("tag 5F34");
				iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"),23));
				numeroSecuenciaEMV = banda.getElementValue("5F34");
				iso.addField("b023", numeroSecuenciaEMV);			
			}			
		}

		// Storing iso back and regenerating reqMessage produces the request that enviar sends.
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		
		log.info("fin-preEnvio");
	}
	
	@Override
	protected void enviar()
	throws VPosException {
		log.info("inicio-enviar");
		try{
			respMessage = socket.enviarMensaje(reqMessage);
			if (log.isDebugEnabled()) log.debug("respMessage:"+respMessage);
			
			// A null reply is left unparsed here, and postEnvio turns it into "VA".
			if (respMessage != null){
				mensajeIso.getResponse(respMessage);
			}
		}catch (SocketException e){
			// Socket failures are reported to the caller as VPosException "VS".
			log.error("enviar : SocketException - VS",	e);
			throw new VPosException("VS");	
		}
		log.info("fin-enviar");
	}
	
	@Override
	protected void postEnvio() 
	throws VPosException {
		log.info("inicio-postEnvio");
		
		if (respMessage  == null) {
			log.error("postEnvio: respMessage nulo - VA");
			// The tracker is closed with the result code on both paths, "VA" here and respCode
			// below, before any exception is thrown.
			tracker.trackerFin(transCode, "VA", "0",vtId);	
			throw new VPosException("VA");
		} 

		log.debug("repmessage");

		respCode = mensajeIso.getRespCode();
		
		tracker.trackerFin(transCode, respCode, "0",vtId);
		
		// If the sequence and terminal check fails, the result is "EC". If it passes but the code
		// is not "00", the result is "VL". Only "00" goes on to the percentage step.
		if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(), mensajeIso.getSecuencia(), mensajeIso.getVtId())){
         
			if (log.isDebugEnabled()) log.debug("respCode:"+respCode);
				
			if (!respCode.equals("00")) {
				log.error("postEnvio: VPosException - VL");
				throw new VPosException("VL");
			}
			solicitudPorcentaje(mensajeIso.getPorcentaDescuento());
		} else {
			log.error("postEnvio: VPosException - EC");
			throw new VPosException("EC");
		}							
		log.info("postEnvio: fin");
	}
	
	/**
	 * Sets porcentaje and tipoProv. With a message box, a dialog (with or without the virtual
	 * keyboard) offers the response value; an inactivity timeout throws "AM", closing without the
	 * button flag throws "B10", and a null result falls back to saldoResp. Without a message box,
	 * saldoResp is used directly. Integer.parseInt throws NumberFormatException on non-numeric
	 * text such as "".
	 */
	private void solicitudPorcentaje(String saldoResp) throws VPosException {
		
		log.info("inicio-solicitudPorcentaje");
		if (log.isDebugEnabled()) log.debug("saldoResp:"+saldoResp);
		
		if (ConfiguracionVP.isMessageBox()){
			sistConfiguracion.getDatosTeclado();			
			AbstractDialogoBase dsProvimillas;
			if (DatosTeclado.isTecladoVirtual() ) {
				dsProvimillas =
					new DialogoSolicitudTecladoProvimillas(parent, saldoResp, sistConfiguracion.getTimeoutDatos());
			} else {
				dsProvimillas =
					new DialogoSolicitudProvimillas(parent, saldoResp, sistConfiguracion.getTimeoutDatos());
			}
			
			if (TimerInactividad.isIndTimeInactividad()){
				throw new VPosException("AM");			
			}
			
			if (!dsProvimillas.isButtonFlag()){
				throw new VPosException("B10");		
			}
			
			if (	dsProvimillas.getResult() != null){
				porcentaje = Integer.parseInt(dsProvimillas.getResult()[0]);	
			}else {
				porcentaje = Integer.parseInt(saldoResp);
			}
		}else {
			log.debug("NO message box");
			porcentaje = Integer.parseInt(saldoResp);
		}
		
		if (ConfiguracionVP.isMessageBox()){
			if (log.isDebugEnabled()) log.debug("porcentaje:"+porcentaje);
			// A negative percentage is rejected with "AM" in both branches.
			if (porcentaje < 0 ) {
				log.error("solicitudPorcentaje, Sistema.isMessageBox() : VPosException - AM");
				throw new VPosException("AM");		
			} else{
				SolicitudConfirmacionPago dsPago  = new SolicitudConfirmacionPago(parent);
				
				if (TimerInactividad.isIndTimeInactividad()){
					throw new VPosException("AM");			
				}
			
				log.info("opcion:"+dsPago.getValorSeleccionado());
			
				// Confirmation option 0 maps to tipoProv "0", and any other option maps to "99".
				if (dsPago.getValorSeleccionado()==0) {
					tipoProv = "0";
				} else{
					tipoProv = "99";
				}				
             }				
		} else {
			if (log.isDebugEnabled()) log.debug("porcentaje:"+porcentaje);
			if (porcentaje < 0 ) {
				log.error("solicitudPorcentaje, NO Sistema.isMessageBox() : VPosException - AM");
	            throw new VPosException("AM");
			}
			if (log.isDebugEnabled()) log.debug("pagarMismaTarjeta:"+pagarMismaTarjeta);
			if (pagarMismaTarjeta) {
				tipoProv = "0";
			}else  {
				tipoProv = "99";
			}			
		}
		
		log.info("fin-solicitudPorcentaje");
	}
	

	/**
	 * Holds a meaningful value only after postEnvio has completed without an exception.
	 */
	public int getPorcentaje() {
		return porcentaje;
	}
	
	public String getTipoProv() {
		return tipoProv;
	}
	
	
}
