/*
 * Runs a test transaction for one payment entry and appends the result to a text report. The
 * constructor fixes transaction code 103 and type "99" and keeps the payment key and the report
 * path. preEnvio clears any pending reversal, takes a fresh sequence number and builds the ISO
 * request, with the payment key in AuthName. postEnvio writes a header block when the report does
 * not exist yet, then one entry with the payment description, the time and the outcome.
 */
package ve.com.megasoft.bean.transaccion;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class AcquirerTest extends Pseudo{

	private static final Logger	log = Logger.getLogger(AcquirerTest.class);

	protected String payment;
	protected String file;

	public AcquirerTest(String vtId, ConfiguracionVP sistConfiguracion,String payment,String file) throws VPosException {
		super(vtId, sistConfiguracion);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("payment:"+payment);
			log.debug("file:"+file);
		}
		transCode	= 103;
		tipoTxn		= "99";
		this.payment	= payment;
		this.file	= file;
		 
		log.info("fin");
	}
	
	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		try{
			reversarPrevia();
			numSeq	= obtenerSecuencia(vtId, 0);
		}catch (VPosException e) {
			log.info("preEnvio: VPosException",e);
			// Only the message is carried into the new exception, so callers lose the original
			// stack trace; it is kept only in the log line above.
			throw new VPosException(e.getMessage());
		}
		 
		iso     = mensajeIso.getIsoCmd();
		iso     = mensajeIso.agregarInfoTranscode(transCode, iso, "Test Acquirer", sistConfiguracion.getRutaConf(),ConfiguracionVP.getVersionApp());
		// Ib003 is the type followed by four zeros, e.g. "99" gives "990000".
		iso.addField("Ib003", tipoTxn + "0000");
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);		
		iso.addField("AuthName", payment);
 
		mensajeIso.setIsoCmd(iso);
		reqMessage  = mensajeIso.getRequest();

		log.info("preEnvio: fin");
	}
	
	@Override
	protected void postEnvio() throws VPosException {
		log.info("postEnvio: inicio ");

		String registro="";
 
		// The time is taken when postEnvio runs, after the exchange, so "Ini" is when the result
		// was recorded rather than when the request left.
		SimpleDateFormat inicio= new SimpleDateFormat ("HH:mm:ss");
		// The header is written only for a report that does not exist yet, so each later run adds
		// just its own entry under the first header.
		if (!UtilFile.existeArchivo(file)) { 
			log.debug("no esxiste el archivo");
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss");
			registro += sistConfiguracion.getLocalidad()+Util.NEWLINE;
			registro += sistConfiguracion.getEncabezado1()+Util.NEWLINE+Util.NEWLINE;		
			registro += "VTID: " + sistConfiguracion.getId()+Util.NEWLINE+Util.NEWLINE;
			registro += "FECHA: "+ sdf.format(new Date()) +Util.NEWLINE+Util.NEWLINE;
			
			registro += "          TEST PAYMENTS"+Util.NEWLINE;	
			registro += "================================"+Util.NEWLINE;		
		}		
		registro += sistConfiguracion.getPayment(payment)+Util.NEWLINE;
		registro += "Ini:  "+inicio.format(new Date());

		// No response gives "No Responde"; otherwise "00" prints "OK" and any other code is
		// printed as is. Example entry: "Ini:  10:15:02  OK".
		if (respMessage==null)
			registro += "  No Responde";
		else	
			registro += mensajeIso.getRespCode().equals("00") ? "  OK" : "  "+mensajeIso.getRespCode();
		registro += Util.NEWLINE+Util.NEWLINE;	
		UtilFile.writeFile(file, true, registro,"");
	 	if (log.isDebugEnabled())
			log.debug("registro:"+registro);
		log.info("postEnvio: fin");
		
	}

}
