/*
 * Reversal of a previous transaction identified by its sequence number (code 111). preEnvio uses
 * evaluarTxnOriginal to confirm the original record exists and tag 30 is not 1, then builds the
 * request with processing code 040000 and both the new and original sequence numbers. postEnvio
 * parses the reply and, on 00, cuts the original record from the transaction file and copies
 * prev.txt over vpos.txt. The transaction file is closed whether postEnvio succeeds or fails.
 */
package ve.com.megasoft.bean.transaccion;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class Reverso extends Pseudo {
	/**
	 * Logger para la clase
	 */
	private static final Logger log = Logger.getLogger( Reverso.class);
	
    protected String registro;

    public Reverso( String vtId, int numseq, ConfiguracionVP sistConfiguracion)
            throws VPosException {
        super(vtId, sistConfiguracion);
    	log.info( "inicio-Reverso");
    	if ( log.isDebugEnabled()) {
    		log.debug( "numseq:" + numseq);
    	}
        transCode = 111;
        // The original sequence number is kept as text for the SeqNumX field.
        seqOrig = (new Integer( numseq)).toString();
    	log.info( "fin-Reverso");
    }

    protected void preEnvio() throws VPosException {
    	log.info( "inicio-preEnvio");
        preProceso();
        // A missing record, tag 30 equal to 1 or a nonzero configuration code for this terminal
        // all raise GA.
        if ( evaluarTxnOriginal( false)) {
        	log.debug( "evaluo transaccion original");
            if ( Util.tagMessage( prevStr, "30").equals("1")) {
            	log.error( "preEnvio: transaccion reversada");
                throw new VPosException("GA");
            } 
            try {
                if ( sistConfiguracion.getCodigo(vtId) != 0) {
                	log.error( "preEnvio: getCodigo(vtId) <> 0");
                    throw new VPosException("GA");
                }
                numSeq = obtenerSecuencia( vtId, 0);
            } catch (VPosException e) {
                numSeq = 0;
            	log.error( "preEnvio: VPosException", e);
                throw new VPosException(e.getMessage());
            }
            iso = mensajeIso.getIsoCmd();
            iso = mensajeIso.agregarInfoTranscode(111, iso, "Reverso",
                    sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
            iso.addField( "Ib003", "040000");
            iso.addField( "SeqNum", numSeq);
            iso.addField( "SeqNumX", seqOrig);
            iso.addField( "VTID", vtId);
            mensajeIso.setIsoCmd( iso);
            reqMessage = mensajeIso.getRequest();
        	log.info( "fin-preEnvio");        
        } else {
        	log.error( "preEnvio: transaccion no registrada");
            throw new VPosException("GA");
        }
    }

    protected void postEnvio() throws VPosException {
    	log.info( "inicio-postEnvio");
        try {
            // A missing reply is tracked and raised as VA; the finally block still closes the
            // transaction file.
            if ( respMessage == null) {
            	log.error( "postEnvio: respMessage == null");
                tracker.trackerFin( transCode, "VA", "0", vtId);
                throw new VPosException("VA");
            }
            mensajeIso.getResponse( respMessage);
            respCode = mensajeIso.getRespCode();
            descripcionRespuesta = obtenerDescripcion( respCode,
            		mensajeIso.getAcquirer(), mensajeIso.getDescRespuesta());
            log.debug( respCode);
            if ( respCode.equals("00")) {
                // On approval the original record, the last line, is cut from the file at its
                // start, so the batch no longer counts it and the records before it stay whole.
                // The records end in "\r\n" (Financiera), whatever the platform's line separator.
                long longitud = archivoRegistroTxns.length() - prevStr.length() - "\r\n".length();
                archivoRegistroTxns.setLength( longitud);
                // After the cut, prev.txt from archivosControl is copied over vpos.txt in the base
                // path.
                UtilFile.copiarArchivo( sistConfiguracion.getPath() + "archivosControl" +
                						File.separator + "prev.txt",
                						sistConfiguracion.getPath() + "vpos.txt");
            }
        } catch (IOException e) {
        	// I/O failures are raised with an empty message, while a failure to close sets
        	// codigoExcepcion to AK instead of throwing.
        	log.error( "postEnvio: IOException", e);
            throw new VPosException("");
        } finally {
			try {
                if ( archivoRegistroTxns != null)
                    archivoRegistroTxns.close();
            } catch (IOException e) {
            	log.error( "postEnvio: finally IOException", e);
                codigoExcepcion = "AK";
            }
        }
    	log.info( "fin-postEnvio");
    }
}
