/*
 * Pinpad logon transaction (code 104, type 85). preEnvio first reverses any pending transaction,
 * then takes a new sequence number and builds an ISO request with the logon fields plus whichever
 * device details the caller's map holds. postEnvio accepts only response code 00 and stores its
 * description.
 */
package ve.com.megasoft.bean.transaccion;

import java.util.Map;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

public class LogonPinpad extends Pseudo{
	private static final Logger log = Logger.getLogger(LogonPinpad.class);
	
	/**
	 * Device data from the caller; keys are read only when present and their values are cast to
	 * String. It must not be null when preEnvio runs.
	 */
	Map datosPinpad=null;
	public LogonPinpad(String vtId, ConfiguracionVP sistConfiguracion, Map datosPinpad)
            throws VPosException {
        super(vtId, sistConfiguracion);
        log.info("inicio");
        this.transCode = 104;
        this.tipoTxn = "85"; //LOGON
        this.datosPinpad=datosPinpad;
        this.vtId = vtId;
        log.info("fin");
    }

    protected void preEnvio() throws VPosException {        
        try
        {
        	// Any pending previous transaction is reversed first; a failure aborts the logon with
        	// the same exception.
        	reversarPrevia(); 
        }
        catch(VPosException e)
        {
        	throw e;
        }
        

        // The sequence number is taken after the reversal, and Ib003 is the type followed by 0000,
        // giving 850000.
        numSeq = obtenerSecuencia(vtId, 0);
        iso = mensajeIso.getIsoCmd();
        iso = mensajeIso.agregarInfoTranscode(transCode, iso, "",
                sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
        iso.addField("SeqNum", numSeq);
        iso.addField("vtid",vtId);
        iso.addField("Ib003",tipoTxn+"0000");
        String aux="";
        
        // Only these seven keys are forwarded, each as a field of the same name; absent keys add
        // nothing and other keys are ignored.
        if(this.datosPinpad.containsKey("SerialElectronico")){
        	aux=(String)this.datosPinpad.get("SerialElectronico");
        	iso.addField("SerialElectronico",aux);
        }
        
        if(this.datosPinpad.containsKey("versionAppPOS")){
        	aux=(String)this.datosPinpad.get("versionAppPOS");
        	iso.addField("versionAppPOS",aux);
        }
        
        if(this.datosPinpad.containsKey("MarcaPOS")){
        	aux=(String)this.datosPinpad.get("MarcaPOS");
        	iso.addField("MarcaPOS",aux);
        }
        
        if(this.datosPinpad.containsKey("ModeloPOS")){
        	aux=(String)this.datosPinpad.get("ModeloPOS");
        	iso.addField("ModeloPOS",aux);
        }
        
        if(this.datosPinpad.containsKey("VersionSO")){
        	aux=(String)this.datosPinpad.get("VersionSO");
        	iso.addField("VersionSO",aux);
        }
        
        if(this.datosPinpad.containsKey("VersionKernel")){
        	aux=(String)this.datosPinpad.get("VersionKernel");
        	iso.addField("VersionKernel",aux);
        }
        
        if(this.datosPinpad.containsKey("TipoComunicacion")){
        	aux=(String)this.datosPinpad.get("TipoComunicacion");
        	iso.addField("TipoComunicacion",aux);
        }

        mensajeIso.setIsoCmd(iso);
        reqMessage = mensajeIso.getRequest();     
    }

    protected void postEnvio() throws VPosException {
    	log.info("postEnvio: inicio");
        // Any code other than 00 is raised as the exception message; on 00 the code and its
        // description are stored.
        if (!mensajeIso.getRespCode().equals("00")) {
        	throw new VPosException(mensajeIso.getRespCode());
        }else {
            respCode = mensajeIso.getRespCode();
            descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso
                    .getAcquirer(), mensajeIso.getDescRespuesta());
        }
        log.info("postEnvio: fin");
    }

}
