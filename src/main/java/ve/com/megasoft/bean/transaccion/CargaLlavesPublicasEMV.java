/*
 * Downloads the EMV public keys from the host into the key store, one ISO exchange per key or key
 * part. preEnvio clears the store and then loops: it builds a request whose processing code holds
 * the current key index and composite-key part, sends it and processes the reply with postEnvio.
 * It keeps looping while the reply's processing code ends in 01. postEnvio keeps the last key
 * between rounds so that later parts of a composite key are appended to it. A send or processing
 * failure clears the store again before throwing.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.llavesemv.LlavePublicaEMV;
import ve.com.megasoft.llavesemv.ManejadorDeLlavesEMV;

public class CargaLlavesPublicasEMV extends Pseudo {
    
	private static final Logger log = Logger.getLogger(CargaLlavesPublicasEMV.class);
	
    /**
     * Index of the key to request, sent as the last two digits of Ib003.
     */
    private int indiceDelCampo3 = 0;
    
    /**
     * Composite-key part indicator of the last reply, sent as the middle two digits of Ib003; it
     * is 0 outside a composite key.
     */
    private int indicadorLlaveCompuesta = 0;
    
    /**
     * Key being built, kept across rounds so composite-key parts can be appended.
     */
    private LlavePublicaEMV llave= null;
    
    private String ib003;
	/**
	 * Constructor
	 * @param vtId
	 * @param sistConfiguracion
	 * @throws VPosException 
	 */
	public CargaLlavesPublicasEMV(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException  {
		super(vtId, sistConfiguracion);
		
		// Transcode 107 and processing-code prefix 91.
		transCode = 107; 
		tipoTxn = "91";
	}
	
    @Override
	protected void preEnvio() throws VPosException  {  
    	ManejadorDeLlavesEMV.limpiarLlaves();
    	
        do{
        	// Each round takes a new sequence number and rebuilds the ISO command.
        	numSeq = obtenerSecuencia(vtId, 0);
        	
            iso = mensajeIso.getIsoCmd();			
			iso = mensajeIso.agregarInfoTranscode(
				this.transCode,
				iso, "Llaves Publicas EMV",
				sistConfiguracion.getRutaConf(),
				ConfiguracionVP.getVersionApp());
            mensajeIso.getIsoCmd().addField("TPDU",
					sistConfiguracion.getTPDU());
			mensajeIso.getIsoCmd().addField("Dest Add",
					sistConfiguracion.getDestino());
			mensajeIso.getIsoCmd().addField("Org Add",
					sistConfiguracion.getOrigen());
            iso.addField("SeqNum",numSeq);
            iso.addField("vtid",vtId); 
            
            // Both parts are padded to two digits, e.g. indicator 1 and index 3 give 910103;
            // values above 99 would widen the field.
            ib003 = tipoTxn + 
            		(indicadorLlaveCompuesta>9?""+indicadorLlaveCompuesta:"0"+indicadorLlaveCompuesta)+
            		(indiceDelCampo3>9?""+indiceDelCampo3:"0"+indiceDelCampo3);
        
            iso.addField("Ib003",ib003);	

            mensajeIso.setIsoCmd(iso);

            reqMessage = mensajeIso.getRequest();
            
            try{
                // A send error becomes VS after the store is cleared, while response-code errors
                // from postEnvio keep their code.
                enviar();
            }catch(Exception e){
                
                ManejadorDeLlavesEMV.limpiarLlaves();

                throw new VPosException("VS");
            }
            
            try{
                postEnvio();
            }catch(VPosException x){ 
                ManejadorDeLlavesEMV.limpiarLlaves();
                throw new VPosException(x.getMessage());
            }catch(Exception e){
                ManejadorDeLlavesEMV.limpiarLlaves();
                throw new VPosException("VS");
            }
            
        }while(hayMasLlavesPorCargar());           
         
        log.info("fin");
    }
    /**
	 * Procesa la llave recibida en la respuesta
	 *
	 * @throws VPosException 
	 */
	protected void postEnvio() throws VPosException  {
			// Any response code other than 00 stops the download with that code.
			if(!mensajeIso.getRespCode().equals("00")){
				throw new VPosException(mensajeIso.getRespCode());
			}else{
			    respCode = mensajeIso.getRespCode();
			    descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(),
			    		mensajeIso.getDescRespuesta());
			    LlavePublicaEMV llaveAnterior = llave;
			    obtenerLlaveDeLaRepuesta();
			    indicadorLlaveCompuesta = llave.getIndicadorDeLlaveCompuesta();
			    // An indicator above 1 marks a continuation: its modulus is appended to the
			    // previous key, which stays current. Keys with indicator 0 or 1 are added to the
			    // store.
			    if(llave.getIndicadorDeLlaveCompuesta()>1){
			        if(llaveAnterior != null){
			            llaveAnterior.addModule(llave.getModulo());
			            llave = llaveAnterior;
			        }
			        else    log.error("CargaLlavesPublicasEMV: error-postEnvio: La llave anterior no existe"
							+ "pero este es un dato adicional de llave compuesta");
			    }
				else ManejadorDeLlavesEMV.agregarLlave(llave);
			    
			    // Indicator 0 (single key) or 99 completes the key, so the next request asks for
			    // the next index with indicator 00; e.g. parts 1, 2 and 99 at index 0 are followed
			    // by requests 910100, 910200 and then 910001.
			    if(indicadorLlaveCompuesta == 0 || indicadorLlaveCompuesta == 99){
			        indiceDelCampo3++;
			        indicadorLlaveCompuesta = 0;
			    }
                    
			}
	}
	
	private void obtenerLlaveDeLaRepuesta() throws VPosException {
        llave = new LlavePublicaEMV(mensajeIso.getIsoCmd().getString("keyValueEMV"),
                mensajeIso.getIsoCmd().getString("keyExpDate"),
                mensajeIso.getIsoCmd().getString("keyIndex"),
                mensajeIso.getIsoCmd().getString("keyExponent"),
                mensajeIso.getIsoCmd().getString("keyRid"),
                mensajeIso.getIsoCmd().getString("keyLength"),
                mensajeIso.getIsoCmd().getString("hash"),
                mensajeIso.getIsoCmd().getString("indLlaveCompuesta"));
    }
        
    private final boolean hayMasLlavesPorCargar(){
		// Reads Ib003 from the message after the exchange; a value ending in 01 means another
		// round.
		String campo3 = mensajeIso.getIsoCmd().getString("Ib003");
		return campo3.endsWith("01");
	}
}
