/*
 * Voids a pre-authorization using the given sequence and terminal id, without looking up a stored
 * record. dialogo reads the card through an ImagenAccion with a LecturaBanda started with 0. If
 * the chip answered with an AAC or TC certificate it stops with that error; otherwise it takes the
 * amount from the read, derives check digits from the masked card number and shows the
 * confirmation dialog. accion always sends through a Credito transaction with the shared datos and
 * modo, then sets the print flag.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Util;

public class AnulacionPreautorizacionEspecial extends AbstractTransaccion {
	
	/** log de la clase */
	private static final transient Logger log = Logger.getLogger(AnulacionPreautorizacionEspecial.class);	
	/** cadena constante que representa al Vpos */
	protected static final String LITERAL_VPOS = "Vpos";
	
	/** imagen de cancelación para tarjetas */
    protected transient ImagenAccion opcion;
    
    /** indica el tipo de anulación que se está realizando */
    protected transient String modoTransaccion = "0";
    
    /** registro de la transacción sobre la cual se está realizando la anulación */
    protected transient String registroTransaccion = "";
    
    /** cadena que representa el código de compra sobre el cual se procederá a anular */
    protected final transient String secuencia;
    
    /** vt que pertenece al código de anulación */
    protected final transient String vtid;
    
    /** documento usado en la cancelación */
    protected transient String documento = "";
    
    /** tarjeta sin enm */
    protected transient String tarjetaSinEnm = "";
	
    
    /**
	 * @param parent
	 * @param vpos
	 * @param configuracion
	 * @param monto
	 * @param resource
	 * @param secuencia
	 * @param vtid
	 * @throws VposUniversalException
	 */
	public AnulacionPreautorizacionEspecial(JFrame parent, VPos vpos,
			ConfiguracionVU configuracion, String monto, String resource,
			String secuencia, String vtid) throws VposUniversalException {
		
		super(parent, vpos, configuracion, resource, monto, "");

		
		
		 if (log.isInfoEnabled()){
	        log.info("inicio");
	        }

	        if (log.isDebugEnabled()){
	            log.debug("secuencia:" + secuencia);
	            log.debug("vtid:" + vtid);
	        }
        // Both values are stored as given; dialogo copies them into datos[7] and datos[8] without
        // checking them.
        this.secuencia = secuencia;
        this.vtid  = vtid;
    
        if (log.isInfoEnabled()){
	        log.info("fin");
	        }
	    }       
	
	
	/**
     * @see ve.com.megasoft.universal.txn.AbstractTransaccion#dialogo()
     */
    protected void dialogo() throws VposUniversalException {
        
    	
    	if (log.isInfoEnabled()){
	        log.info("inicio");
	    }
    	
        actualizarDatosTarjeta();
        
        // resource is saved and put back before the confirmation dialog, so that dialog uses the
        // caller's bundle.
        String tmpResource = resource;
        
        datos[7] = secuencia;
        datos[8] = vtid;
        
        if (log.isDebugEnabled()) {
            log.debug("es anulación");
            log.debug("modoTransaccion:" + modoTransaccion);
        }          		
        
        
        // The card read runs through this ImagenAccion, and the timeout flag and
        // getExcepcionActivacion are checked right after it.
        opcion = new ImagenAccion(parent, "Anulación de Preautorización",
    			ConfiguracionVU.iDesliceChip, new LecturaBanda(vpos, 0, montoRecibido,
						montoAvance, parent), configuracion.getTop(), configuracion.getLeft());
        
        
        /* Retono si la inactividad fue activada*/
        if ( TimerInactividadUniversal.isIndTimeInactividad() ){
        	// On timeout the card is released, ignoring its errors, and the AM text is thrown.
        	try{
				vpos.removeCardProcess();
			}
        	catch(Exception e){}
        	throw new VposUniversalException("VPOS_ERROR_AM : "
					+ vpos.getSistConfiguracion().getTextError(("AM")));
        }
        else
        {
        	
            // An exception raised during the read is logged and rethrown with its message.
            if (opcion.getExcepcionActivacion() != null) {
                log.fatal("error, lanza una excepción previa", opcion
                        .getExcepcionActivacion());
                throw new VposUniversalException(opcion
                        .getExcepcionActivacion().getMessage());
            }
            // Only a read without an AAC or TC certificate continues here. Otherwise control falls
            // through to the certificate error at the end of the method.
            if (!vpos.getBanda().isAAC() && !vpos.getBanda().isTC())
            {
               // The amount comes from the LecturaBanda read and replaces the one passed to the
               // constructor.
               montoRecibido = ((LecturaBanda) opcion.getClase()).getMontoRecibido();
                
                 actualizarDatosTarjeta();
                 
                  String tarjetaAnulacion = Util.enmascararString(vpos.getNumeroTarjeta());
                   if (log.isDebugEnabled()) {
                       log.debug("tarjetaAnulacion:" + tarjetaAnulacion);
                   }
                   // The check digits are the last four characters of the masked number; e.g. a
                   // value ending in 7890 gives 7890.
                   digitosChequeo = tarjetaAnulacion.substring(tarjetaAnulacion
                       .length() - 4);                         
               

                   resource = tmpResource;
                   super.dialogo();
                   /* Retono si la inactividad fue activada*/
                   if (TimerInactividadUniversal.isIndTimeInactividad() || !aceptar)
                   {
                	   // Timeout and cancel both release the card. A timeout throws the AM text,
                	   // while a cancel throws an exception with an empty message.
                	   try{
							vpos.removeCardProcess();
						}
                   	catch(Exception e){}
                       if (TimerInactividadUniversal.isIndTimeInactividad() ){
                       	
                        	throw new VposUniversalException("VPOS_ERROR_AM : "
        						+ vpos.getSistConfiguracion().getTextError(("AM")));
                        }
                       else{
                           throw new VposUniversalException("");
                       }
                      
                   }
                   else{
                	   
                	   // datos[4] gets the fixed value 162 for the send.
                	   datos[4] = "162";
                	   
                       if (log.isDebugEnabled()) {
                           log.debug("aceptar:" + aceptar);
                       }

                       
                       if (aceptar) {
                           // Check digits reach vpos only once the dialog has been confirmed.
                           vpos.setDigitosChequeo(digitosChequeo);
                       }
                   }
                   
            if (log.isInfoEnabled()){
            log.info("fin");
            }
            return;
            }            
        }
        /* La tarjeta chip devolvió un certificado AAC o TC en la primera lectura */
        log.info("Salida por 1er Certificado");
        // The error key defaults to AAC and becomes TC when the chip reported TC. It forms both
        // the message prefix and the error text looked up.
        String codRet = "AAC";
        if (vpos.getBanda().isTC()) {
            codRet = "TC";
        }
        throw new VposUniversalException("VPOS_ERROR_" + codRet + ": "
                + vpos.getSistConfiguracion().getTextError(codRet));
    }
    
    /**
     * @throws VposUniversalException
     */
    protected void accion() throws VposUniversalException {        
    	
    	if (log.isInfoEnabled()) {
        log.info("inicio");
        }	
        
        if (log.isDebugEnabled()) {
            log.debug("aceptar:" + aceptar);
        }

        // Nothing is sent when dialogo did not leave aceptar true.
        if (aceptar) {
        	            
         if (log.isDebugEnabled()){
          char t = vpos.getTipoTarjeta();
          log.debug("vpos.getTipoTarjeta():" + t);
          log.debug("configuracion.getTipoTarjeta(vpos.getTipoTarjeta()):" +
                configuracion.getTipoTarjeta(t));
         }

         try {
                AbstractTransaccion trans;
                // Unlike the purchase void, the card type is only logged here, and the send always
                // goes through Credito.
                trans = new Credito(parent, vpos, configuracion,
                        montoRecibido, "", resource);
              
                trans.setModo(modo);                        

                trans.datos = datos;
                
                trans.accion();
                
                
                 } 
                 catch (VposUniversalException e) {

                 log.fatal("error", e);

                 String error = e.getMessage();

                 // Messages containing ERROR_GA or ERROR_MJ after the first character are shown
                 // and swallowed. Others are rethrown and skip the print flag.
                 if (error.indexOf("ERROR_GA") > 0) {

                     OwnOptionPane.showMessageDialog(parent, "Identificación de empresa o número de secuencia inválidos.",LITERAL_VPOS,javax.swing.JOptionPane.ERROR_MESSAGE);

                 } else if (error.indexOf("ERROR_MJ") > 0) {

                     OwnOptionPane.showMessageDialog(parent, "La tarjeta no corresponde al número de secuencia indicado", LITERAL_VPOS,javax.swing.JOptionPane.ERROR_MESSAGE);

                 } else {

                     throw e;
                 }
            }
          
            // Reached after a successful send and also after a swallowed GA or MJ error.
            setFlagImpresion(true);// seteo la flag de impresion              
        }

        if (log.isInfoEnabled()) {
         log.info("fin");
        }
    }
    
}
