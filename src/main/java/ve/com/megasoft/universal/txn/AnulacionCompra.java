/*
 * Voids an earlier purchase by finding its record in a per-terminal control text file and
 * re-checking the payment means before sending a reversal. dialogo gets the sequence number and
 * terminal id, either from the constructor or from a keyboard dialog, and calls isAnulacion to
 * load the matching record into fields. It then picks a flow from modoTransaccion: a card read
 * with a masked-number check, a cheque confirmation, a typed card number check, or a refusal. Each
 * flow fills the inherited datos array and sets aceptar. accion passes datos and modo to a Debito
 * or Credito transaction chosen by card type, so it depends on what dialogo left behind.
 */
package ve.com.megasoft.universal.txn;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Clase que representa una anulación de compra
 */
public class AnulacionCompra extends AbstractTransaccion {

	/** log de la clase */
	private static final transient Logger log = Logger.getLogger(AnulacionCompra.class);	
	/** cadena constante que representa al Vpos */
	private static final String LITERAL_VPOS = "Vpos";	
	/** imagen de cancelación para tarjetas */
    private transient ImagenAccion opcion;    
    /** indica el tipo de anulación que se está realizando */
    private transient String modoTransaccion = "0";    
    /** registro de la transacción sobre la cual se está realizando la anulación */
    private transient String registroTransaccion = "";    
    /** cadena que representa el código de compra sobre el cual se procederá a anular */
    private final transient String secuencia;    
    /** vt que pertenece al código de anulación */
    private final transient String vtId;    
    /** documento usado en la cancelación */
    private transient String documento = "";    
    /** tarjeta sin enmascarar */
    private transient String tarjetaSinEnm = "";
    
    /**
	 * Constructor de la clase
	 * @param parent
	 * @param vpos
	 * @param configuracion
	 * @param monto
	 * @param resource
	 * @param secuencia
	 * @param vtid
	 * @throws VposUniversalException
	 */
    public AnulacionCompra(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String monto, 
    		String resource, String secuencia, String vtid) throws VposUniversalException {
    	
    	// The base constructor receives resource before monto, the reverse of this constructor's
    	// parameter order, and an empty last argument.
    	super(parent, vpos, configuracion, resource, monto, "");
    	
        if (log.isInfoEnabled()) {
         log.info("inicio");
        }
        
        if (log.isDebugEnabled()){
            log.debug("secuencia:" + secuencia);
            log.debug("vtId:" + vtid);
        }
        // An empty secuencia is kept as it is and makes dialogo ask for the sequence through the
        // keyboard dialog instead of using this value and vtId.
        this.secuencia = secuencia;
        this.vtId  = vtid;
        
        if (log.isInfoEnabled()) {
         log.info("fin");
        }
    }

    /**
     * @see ve.com.megasoft.universal.txn.AbstractTransaccion#dialogo()
     */
    protected void dialogo() throws VposUniversalException {    	

        if (log.isInfoEnabled()) {
         log.info("inicio");
        }

        // Card data is refreshed before the lookup, and again after the card is read in the card
        // branch.
        actualizarDatosTarjeta();
        
        // The caller's resource bundle is saved because the keyboard step below replaces resource;
        // the card branch restores it before its confirmation dialog.
        String tmpResource = resource;
        
        if (log.isDebugEnabled()){
            log.debug("secuencia:" + secuencia);
        }

        // With no sequence given, the user enters it through the Anulacion bundle dialog. In both
        // branches isAnulacion reads the sequence from datos[7] and the terminal id from datos[8].
        if ("".equals(secuencia)) {        	

            /* Aqui debo cambiar el recurso, colocandole el del teclado */
            resource = "ve.com.megasoft.universal.resources.bundles.Anulacion";            
                        
            super.dialogo();
            
            /* Retorna inactividad activada*/
            if ( TimerInactividadUniversal.isIndTimeInactividad() )
            {          	
            	// On an inactivity timeout the card process is released, ignoring any error it
            	// raises, and the AM error text is thrown so no lookup is attempted.
            	try{
					vpos.removeCardProcess();
				}
            	catch(Exception e){}
            	
            	throw new VposUniversalException("VPOS_ERROR_AM : "
    					+ vpos.getSistConfiguracion().getTextError(("AM")));
            }
        } else {

            // A given sequence and terminal id go into the same datos slots the keyboard dialog
            // path reads, so the code below serves both paths.
            datos[7] = secuencia;
            datos[8] = vtId;            
        }
        
        // Besides saying whether a voidable record exists, isAnulacion sets registroTransaccion,
        // documento, tarjetaSinEnm, montoRecibido, montoAvance and modoTransaccion, which the
        // branches below read.
        if (isAnulacion(datos[7], datos[8])) {
            
            if (log.isDebugEnabled()){
                log.debug("es anulación");
                log.debug("modoTransaccion:" + modoTransaccion);
            }
            
            // Modes 0, 8 and 5 require the card to be presented again. modoTransaccion comes from
            // tag 25 of the stored record unless the transaction code forced 99 or 131.
            if ("0".equals(modoTransaccion) || "8".equals(modoTransaccion)
                    || "5".equals(modoTransaccion)) {
            	
            	// The card read runs through this ImagenAccion with a LecturaBanda, and its
            	// caption shows documento. The timeout flag and getExcepcionActivacion are checked
            	// right after it to learn how the read ended.
            	opcion = new ImagenAccion(parent, "Número: " + documento,
            			ConfiguracionVU.iDesliceChip, new LecturaBanda(vpos, -1, montoRecibido,
            					montoAvance, parent), configuracion.getTop(), configuracion.getLeft());	                     
                
                /* Retorna inactividad activada*/
                if ( TimerInactividadUniversal.isIndTimeInactividad() ){
                	throw new VposUniversalException("VPOS_ERROR_AM : "
        					+ vpos.getSistConfiguracion().getTextError(("AM")));
                }
                else{
                	
                    // An exception raised during the read is logged and rethrown with the same
                    // message, which ends the void before any comparison.
                    if (opcion.getExcepcionActivacion() != null) {
                        log.fatal("error, lanza una excepción previa", opcion
                                .getExcepcionActivacion());
                        throw new VposUniversalException(opcion.getExcepcionActivacion().getMessage());
                    }
                    
		            // The card just read is masked with enmascararString and must match the
		            // decoded tag 3 of the stored record exactly. For a 16-digit number the mask
		            // keeps the first six and last four digits, e.g. 123456******7890.
		            String tarjetaAnulacion = enmascararString(vpos.getNumeroTarjeta());
		            if (!tarjetaAnulacion.equals(Encode.decode(Util.tagMessage(registroTransaccion, "3"))))
		            {
		                OwnOptionPane.showMessageDialog(parent, "Tarjeta no corresponde al número de referencia indicado", LITERAL_VPOS,
		                        javax.swing.JOptionPane.ERROR_MESSAGE);
		                // With aceptar false and an early return, accion sends nothing; the card
		                // is not released on this path.
		                aceptar = false;
		                return;
		            }
		            actualizarDatosTarjeta();		            
		            
		            // The caller's bundle is restored so the confirmation dialog uses it rather
		            // than the keyboard bundle.
		            resource = tmpResource;
		            super.dialogo();
		            /* Retorna inactividad activada*/
		            if(TimerInactividadUniversal.isIndTimeInactividad() || !aceptar){		            	
		            	
		            	// Timeout and cancel both release the card. A timeout throws the AM text,
		            	// while a cancel throws an exception with an empty message.
		            	try{
							vpos.removeCardProcess();
						}
		            	catch(Exception e){}
		            	
		            	if ( TimerInactividadUniversal.isIndTimeInactividad() ){
		            		throw new VposUniversalException("VPOS_ERROR_AM : "
		    						+ vpos.getSistConfiguracion().getTextError(("AM")));
		            	}
		            	else{
		            		throw new VposUniversalException("");
		            	}
		            }
		            else{
		            	
		                if (log.isDebugEnabled()){
		                    log.debug("aceptar:" + aceptar);
		                }
		
		                // The amount sent is the one stored in tag 5 of the original record, not
		                // the amount given to the constructor. datos[4] is cleared and the
		                // inherited digitosChequeo is handed to vpos.
		                datos[1] = montoRecibido;
		                datos[4] = "";
		                vpos.setDigitosChequeo(digitosChequeo);
		                
		            }
                }
                
            } else if ("99".equals(modoTransaccion)) {
                
            	// isAnulacion sets mode 99 for transaction codes 183 and 184, so those records are
            	// found but never voided.
            	throw new VposUniversalException("Anulación no permitida");
            } else if ("131".equals(modoTransaccion)) {            	

            	// Cheque records (code 131) need no card: the cheque number from documento is
            	// appended to the caption in datos[12] and the cheque bundle is used.
            	datos[12] = " " + "(Cheque: " + documento + ")";                
                resource = "ve.com.megasoft.universal.resources.bundles.AnulacionCheque";
                datos[4] = "";
                
                // datos[1] and datos[2] take the decoded tags 6 and 3 of the stored record before
                // the confirmation dialog.
                datos[1] = Encode.decode(Util.tagMessage(registroTransaccion, "6"));
                datos[2] = Encode.decode(Util.tagMessage(registroTransaccion, "3"));
                
                super.dialogo();
                
                /* Retorna inactividad activada*/
                if ( TimerInactividadUniversal.isIndTimeInactividad() ){
                	// Unlike the other branches, the timeout message here starts with AM rather
                	// than VPOS_ERROR_AM.
                	throw new VposUniversalException("AM" + " : "
    						+ vpos.getSistConfiguracion().getTextError(("AM")));
                }
            } else {
                /*
                 * Medio de pago no identificado: se pide el número de tarjeta
                 * por teclado y se compara con el registrado
                 */

            	numeroTarjeta =  documento;
            	// For any other mode the card number is typed in. The caption shows documento, the
            	// open-keyboard bundle and posVtid 7 are set, datos[4] is cleared to receive the
            	// typed number, and datos[6] gets the terminal id from datos[8].
            	datos[12] = " " + "(Tarjeta: " + documento + ")";
                resource = "ve.com.megasoft.universal.resources.bundles.AnulacionTecladoAbierto";
                posVtid = "7";
                datos[4] = "";
                datos[6] = datos[8];        	

                super.dialogo();                
                
                /* Retorna inactividad activada*/
                if ( TimerInactividadUniversal.isIndTimeInactividad() ){
                	throw new VposUniversalException("AM : "
    						+ vpos.getSistConfiguracion().getTextError(("AM")));
                }

                // The typed value must equal tarjetaSinEnm, the decoded tag 6 of the record,
                // exactly. Its last four characters become the check digits; e.g. typing
                // 1234567890123456 gives 3456.
                if(datos[4].equals(tarjetaSinEnm)){                	
                	
                	digitosChequeo = 
                		datos[4].substring(
                				datos[4].
                				length() - 4, datos[4].length());
                	
                    vpos.setDigitosChequeo(digitosChequeo);
                    // On a match the data is reshaped for the send. modo becomes 1, the sequence
                    // moves from datos[7] to datos[9], datos[8] gets the fixed value 0163 and
                    // datos[7] is cleared.
                    modo = 1;
                    datos[9] = datos[7];
                    datos[8] = "0163";
                    datos[7] = "";                                	
                }
                else                	
                {
                    OwnOptionPane.showMessageDialog(parent,
                            "Tarjeta no corresponde al número de referencia indicado", LITERAL_VPOS,
                            javax.swing.JOptionPane.ERROR_MESSAGE);
                    // A mismatch only sets aceptar false after the message, so accion skips the
                    // send and no exception is thrown.
                    aceptar = false;                    
                }

            }
        } else {
            // No voidable record was found. If aceptar is still true, the message is shown on a
            // new frame placed 120 pixels left of and 50 below the parent's origin, e.g. a parent
            // at (300, 200) gives (180, 250), and the method returns quietly. Otherwise the B10
            // error is thrown.
            if (aceptar) {
                JFrame base = new JFrame();
                Point p = new Point(parent.getX() - 120, parent.getY() + 50);
                base.setLocation(p);
                OwnOptionPane.showMessageDialog(base,
                        "Identificación de empresa o número de secuencia inválidos.", LITERAL_VPOS,
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                aceptar = false;
                return;
            }
            throw new VposUniversalException("B10 : " + vpos.getSistConfiguracion().getTextError("B10"));
        }
            
        
        if (log.isInfoEnabled()) {
         log.info("fin");
        }        
    }

    /**
     * @throws VposUniversalException
     */
    protected void accion() throws VposUniversalException {

        if (log.isInfoEnabled()) {
         log.info("inicio");
        }	       
       	        
        if (log.isDebugEnabled()){
            log.debug("aceptar:" + aceptar);
        }

        // Nothing is sent when dialogo left aceptar false.
        if (aceptar) {
        	
        	AbstractTransaccion trans;            

         if (log.isDebugEnabled()){
          char t = vpos.getTipoTarjeta();
          log.debug("vpos.getTipoTarjeta():" + t);
          log.debug("configuracion.getTipoTarjeta(vpos.getTipoTarjeta()):" +
                configuracion.getTipoTarjeta(t));
         }

            // A Debito is built only when the configuration maps the card type to exactly
            // "Debito"; every other value goes through Credito. Both receive montoRecibido and the
            // resource in force after dialogo.
            if (configuracion.getTipoTarjeta(vpos
                    .getTipoTarjeta()).equals("Debito")) {
                trans = new Debito(parent, vpos, configuracion,
                        montoRecibido, "", resource, "-1");
            } else {
                trans = new Credito(parent, vpos, configuracion,
                        montoRecibido, "", resource);
            }
            // datos is handed over by reference, so anything the delegate writes into it is
            // visible here too. The typed-card path is where this class sets modo to 1.
            trans.setModo(modo);                        
            trans.datos = datos;

            try {
                // An error whose message contains ERROR_GA or ERROR_MJ after its first character
                // is shown to the user and ends the void without rethrowing. Any other error is
                // rethrown unchanged.
                trans.accion();
            } catch (VposUniversalException e) {
            	log.fatal("error", e);
                String error = e.getMessage();
                if (error.indexOf("ERROR_GA") > 0) {
                    OwnOptionPane
                            .showMessageDialog(parent, "Identificación de empresa o número de secuencia inválidos.",
                                    LITERAL_VPOS, javax.swing.JOptionPane.ERROR_MESSAGE);
                } else if (error.indexOf("ERROR_MJ") > 0) {
                    OwnOptionPane
                            .showMessageDialog(parent,
                                    "La tarjeta no corresponde al número de secuencia indicado",
                                    LITERAL_VPOS, javax.swing.JOptionPane.ERROR_MESSAGE);
                } else {
                    throw e;
                }
            }
        }

        if (log.isInfoEnabled()) {
         log.info("fin");
        }
    }

    /** 
     * Se calcula si se puede anular la transacción
     * @param seqOrig
     * @param vtId
     * @return true->si se puede anular | false->si no se puede anular
     * @throws VposUniversalException 
     */
    private boolean isAnulacion(String seqOrig, String vtId) throws VposUniversalException {
    	
        if (log.isInfoEnabled()) {
         log.info("inicio");
        }	        
        
        if (log.isDebugEnabled()){
            log.debug("seqOrig:" + seqOrig);
            log.debug("vtId:" + vtId);
        }

        boolean found = true;
        String vtIdTmp = vtId;
        ConfiguracionVP sistConfiguracion = vpos.getSistConfiguracion();
        BufferedReader in = null;
        String registro;
        String file = "";

		try {

         if (log.isDebugEnabled()){
          log.debug("sistConfiguracion:" + sistConfiguracion);
          log.debug("vtIdTmp:" + vtIdTmp);
         }

			// nombreArchivo builds the control file path from the configuration and vtId, and its
			// exceptions pass up unchanged.
			file = nombreArchivo (sistConfiguracion, vtIdTmp);
		}
		catch (VposUniversalException e1) {
			throw e1;
		}

		// A missing control file is an AU error, whereas a read failure only makes this method
		// return false.
		if (!UtilFile.existeArchivo(file)) {
			throw new VposUniversalException("VPOS_ERROR_AU" + ": "
					+ sistConfiguracion.getTextError("AU"));
		}		

		try {

            in = new BufferedReader(new FileReader(file));

            // Records are read one per line; an empty file leaves found false.
            registro = in.readLine();

            found = false;

            if (log.isDebugEnabled()){
                log.debug("registro:" + registro);
                log.debug("found:" + found);
            }            

            // Scanning stops at the first record whose tag 8 equals seqOrig and whose code in tag
            // 1 is not 163, so later lines with the same sequence are ignored.
            while ((registro != null) && (!found)) {

                // Tag 1 is parsed as an integer for every line read, including lines that do not
                // match, so each record needs a numeric code there.
                int transCode = Integer.parseInt(Util.tagMessage(registro, "1"));

                if (log.isDebugEnabled()){
                    log.debug("transCode:" + transCode);
                }

                if (Util.tagMessage(registro, "8").equals(seqOrig)
                        && transCode != 163) {
                    log.debug("encontrado");
                    found = true;
                    // On a match, the raw line, its decoded tags 3 and 6, and its raw tag 5 are
                    // kept for dialogo, and montoAvance is cleared.
                    registroTransaccion = registro;
                    documento = Encode.decode(Util.tagMessage(registro, "3"));
                    tarjetaSinEnm = Encode.decode(Util.tagMessage(registro, "6"));
                    montoRecibido = Util.tagMessage(registro, "5");
                    montoAvance = "";
                    // Codes 183 and 184 force mode 99, and code 131 forces mode 131. Every other
                    // code, listed or not, takes tag 25 of the record.
                    switch (transCode) {

                    case 100:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 120:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 101:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 102:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 200:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 123:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 182:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 183:
                        modoTransaccion = "99";
                        break;
                    case 184:
                        modoTransaccion = "99";
                        break;
                    case 110:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 111:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 180:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 130:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 131:
                        modoTransaccion = "131";
                        break;
                    case 181:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 140:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    case 121:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    default:
                        modoTransaccion = Util.tagMessage(registro, "25");
                        break;
                    }
                }

                registro = in.readLine();
                if (log.isDebugEnabled()){
                    log.debug("registro:" + registro);
                }
            }
            in.close();
        } catch (IOException e) {
         // A read error is logged and reported as no match.
         log.fatal("error", e);
            found = false;
        } finally {
            // The close in finally also covers paths where reading throws before the loop's own
            // close is reached.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.fatal("error", e);
                }
            }
        }
               

        if (log.isInfoEnabled()) {
         log.info("fin:" + found);
        }	        

        return found;
    }    
    
    /**
	 * @param valorClaro
	 * @return String
	 */
	private String enmascararString(String valorClaro)
	{
		if (log.isInfoEnabled()) {
            log.info("inicio");
           }
		String valorEnmascarado = "";
		// Values longer than ten characters keep their first six and last four characters with '*'
		// in between. For 16 characters, len is 6, giving 6 kept + 6 stars + characters 12 to 15.
		// For shorter values, len is 0 and maximo becomes the length, so the two substrings
		// rebuild the value unchanged.
		int len, maximo = 10;
		
		valorEnmascarado = valorClaro;
		if (valorEnmascarado.length() > maximo)
			len = valorEnmascarado.length()-maximo;
		else
		{
			len = 0;
			maximo = valorEnmascarado.length();
		}
		char complemento[] = new char[len];
		Arrays.fill(complemento, '*');
		// Values of five characters or fewer skip the rebuild and are returned as given.
		if (valorEnmascarado.length() > 5)
		{
			valorEnmascarado = valorEnmascarado.substring(0,6) + 
					new String(complemento) + valorEnmascarado.substring(len+6,len+maximo);
		}
		
		if (log.isInfoEnabled()) {
            log.info("fin:" + valorEnmascarado);
           }
		
		 return valorEnmascarado;
	}

	/**
	 * @param sistConfiguracion
	 * @param vtId
	 * @return
	 * @throws VposUniversalException
	 */
	private String nombreArchivo (ConfiguracionVP sistConfiguracion, String vtId) throws VposUniversalException 
	{
		if (log.isInfoEnabled()) {
            log.info("incio:" + vtId);
           }
		
		// The path is the configured base path, then vtId and a separator when the configuration
		// is activated, then archivosControl, the terminal id and .txt. For example, base /data/
		// and vtId 0005 give /data/0005/archivosControl/0005.txt.
		StringBuffer file = new StringBuffer();
		file.append(sistConfiguracion.getPath());        	
		String vtIdTmp = vtId;		        				
		
		// In activated mode a terminal id is required, and an empty one throws an exception with
		// no message.
		if (sistConfiguracion.isActivada()) {       				

			if ("".equals(vtIdTmp)) {                   
			    throw new VposUniversalException();
			}
			file.append(vtIdTmp);
			file.append(File.separator);
		}
		else
		{
			// Otherwise the caller may not supply a terminal id, and the configuration's own vtId
			// names the file.
			if (!("".equals(vtIdTmp))){
				throw new VposUniversalException("99: " + "No puede " + "colocar el vtID");
			}
			vtIdTmp = sistConfiguracion.getVtId();
		}

		file.append("archivosControl" + File.separator);
		file.append(vtIdTmp);
		file.append(".txt");
		
		if (log.isInfoEnabled()) {
            log.info("fin:" + file);
           }
		
		return file.toString();
	}
}
