/*
 * Consumption variant of Credito: it reuses the parent's request building and amount recording,
 * adds an operator id to the request and keeps a file of sequence numbers. Both constructors set
 * the same codes and flags and differ only in whether a Pinpad is passed to the parent. preEnvio
 * and registrarMontoTxn each run the parent version first and then extend its result.
 */
package ve.com.megasoft.bean.transaccion;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class Consumo extends Credito {
	private final static Logger log = Logger.getLogger(Consumo.class);

	public Consumo(String vtId, 
			       int numseq, 
			       String amount, 
			       String cvv2, 
			       String cedula, 
			       String authId, 
			       Banda banda,
                   ConfiguracionVP sistConfiguracion,
                   String idMesero, String mode) throws VPosException {
		
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode);
		log.info("inicio-Consumo");
		if (log.isDebugEnabled()) log.debug("idMesero:"+idMesero);
		transCode = 136;
		tipoTxn =  "28";
		descTxn = "Consumo";
		// These assignments run after super, so registrar false and registrarNoRev true replace
		// whatever Credito set.
		registrar = false;
		registrarNoRev = true; 
		
		this.idMesero = idMesero;
		log.info("fin-Consumo");
	}	
	
	public Consumo(String vtId, 
		       int numseq, 
		       String amount, 
		       String cvv2, 
		       String cedula, 
		       String authId, 
		       Banda banda,
               ConfiguracionVP sistConfiguracion,
               String idMesero, String mode, Pinpad tarjeta) 
	throws VPosException {

		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		log.info("inicio-Consumo");
		if (log.isDebugEnabled()) log.debug("idMesero:"+idMesero);
		transCode = 136;
		tipoTxn =  "28";
		descTxn = "Consumo";
		registrar = false;
		registrarNoRev = true;	
	
		this.idMesero = idMesero;
		log.info("fin-Consumo");
    }
	

	@Override
	protected void preEnvio() 
	throws VPosException {		
		log.info("inicio-preEnvio");
		// The parent builds the complete request first. The iso command is then re-read,
		// cid_operador is added and reqMessage is regenerated, because the request built by super
		// has no operator field.
		super.preEnvio();	
		iso = mensajeIso.getIsoCmd();
		iso.addField("cid_operador", idMesero );	
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("fin-preEnvio");
	}
	
	@Override
	protected void registrarMontoTxn() throws VPosException {
		log.info("inicio-registrarMontoTxn");
		super.registrarMontoTxn();
						
		// Creates the .cons file with a [consumos] section and an empty seqs key when the file is
		// absent. An IOException is only logged, so the update below still runs.
		if ( !UtilFile.existeArchivo(fileBase + ".cons")) {
			log.debug("no existe el archivo");
			BufferedWriter out = null;		
			try {
				out = new BufferedWriter (new FileWriter(fileBase + ".cons",true));
				out.write("[consumos]"+Util.NEWLINE+"seqs=");			
			} catch(IOException e) {
				log.info("registrarMontoTxn: IOException", e);
			} finally {
				try {
					if (out != null) out.close();
				} catch (IOException e) {
					log.info("registrarMontoTxn: finally IOException", e);
				}
			}
		}
		
		// actualiza el secuencial
		IniFile consumoConf = new IniFile(fileBase + ".cons");
		
		String consumos =  consumoConf.getString("consumos", "seqs", "");
		// Appends numSeq and a pipe, so a seqs of "12|" with numSeq 13 becomes "12|13|". A missing
		// key starts from "".
		consumoConf.setString("consumos","seqs", consumos + numSeq + "|");
		consumoConf.flush();
		log.info("fin-registrarMontoTxn");
	}
}
