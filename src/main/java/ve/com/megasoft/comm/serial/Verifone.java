/*
 * Drives a Verifone pinpad over a serial port for card reading, PIN capture, EMV chip processing,
 * EMV key loading and voucher printing, building on the Pinpad base class. Most exchanges go
 * through enviarYRecibirDelPinpad, which frames a text payload with a start byte, an end byte and
 * an XOR LRC, waits for an ACK, reads the framed reply, checks its LRC and closes the port in a
 * finally block. A few commands (idlePrompt, masterKey, printerVoucher, esperarPorTecla and the
 * message helpers) instead write a prebuilt string directly and read with the inherited readers.
 * Parsed replies carry a two-digit status at characters 3–5, and chip replies add a three-digit
 * length and field 55 data, which the evaluar and command helpers turn into Banda objects, error
 * Bandas or SerialConnectionException. The banda, datosPinpad, mensajePantalla, mensajeProcesando
 * and corriendo fields carry state between calls, and corriendo is polled by most wait loops while
 * the timeout thread runs.
 */
package ve.com.megasoft.comm.serial;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.forma.OwnOptionPane;
import ve.com.megasoft.llavesemv.LlavePublicaEMV;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Pinpad con protocolo Verifone
 * 
 */
public class Verifone extends Pinpad {
	private static final Logger log = Logger.getLogger(Verifone.class);
	
	/**
	 * Request payload that leerTrackDeLaTarjeta sends when EMV is enabled in the configuration;
	 * the non-EMV path sends a separate literal.
	 */
	private static final String E1A = "";
	/**
	 * Maxima longitud de llave RSA soportada por el Verifone
	 */
	public static final int MAXIMA_LONGITUD_DE_LLAVE_SOPORTADA_EN_PINPAD = 248;
		

	/**
	 * @param sistConfiguracion : es la configuracion de Vpos Universal 
	 * @param vtId
	 * @throws SerialConnectionException : si no se pudo conectar con el pinpad
	 */
	public Verifone(ConfiguracionVP sistConfiguracion, String vtId) throws SerialConnectionException {
		// Only delegates to Pinpad, so any SerialConnectionException comes from the base
		// constructor.
		super(sistConfiguracion, vtId);

		log.info("constructor");
	}

	/**
	 * @param sistConfiguracion
	 * @param vtId
	 * @param typeTransaccion : tipo de transaccion
	 * @param montoRecibido : monto a valor calculado por Vpos Universal
	 * @param montoAvance : monto para avance por Vpos Universal
	 * @param montoServicios
	 * @param formDialogoBase : form dueño de Vpos Universal
	 * @throws SerialConnectionException : si no se pudo conectar con el pinpad
	 */
	public Verifone(ConfiguracionVP sistConfiguracion, String vtId, int typeTransaccion,
			String montoRecibido, String montoAvance, String montoServicios,
			Component formDialogoBase) throws SerialConnectionException {
		// Passes the transaction type, amounts and owner form on to Pinpad; commandE01 and
		// evaluarRespuesta later read the typeTransaction, montoRecibido, montoAvance and
		// montoServicios fields.
		super(sistConfiguracion, vtId, typeTransaccion, montoRecibido, montoAvance, montoServicios, formDialogoBase);

		log.info("constructor");
	}

	/* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#idlePrompt(java.lang.String)
	 */
	@Override
	public void idlePrompt(String messagePrint) throws SerialConnectionException {
		// Builds the text, then ETX (0x03), then an LRC of both, and writes it on a port opened
		// only for this write and closed in finally; nothing is read back. Long text is shortened
		// before the length test, so that test only stops empty messages, which send nothing.
		log.info("inicio-idlePrompt");
		if(log.isDebugEnabled())log.debug("messagePrint:"+messagePrint);
		// Mostrar el nombre de la aplicacion iniciada
		// El display puede mostrar 16 caracteres
		String command = null;
		if (messagePrint.length() > 16) {
			messagePrint = messagePrint.substring(0, 15);
		}
		if (messagePrint.length() > 0 && messagePrint.length() <= 16) {
			command = "" + messagePrint + (char) 3;
			command = command + lrc(command);
			try {
				openPort("IdlePrompt");
                if(log.isDebugEnabled())log.debug("command:"+command);
				this.conexionPinpad.outputStream.write(command.getBytes());
			} catch (IOException e) {
				log.error("idlePrompt: IOException", e);
				// Both failure kinds are logged and replaced by a new SerialConnectionException,
				// so callers never see the IOException itself.
				throw new SerialConnectionException("");
			} catch (SerialConnectionException e) {
				log.error("idlePrompt: SerialConnectionException", e);
				throw new SerialConnectionException("");
			} finally {
				closePort();
			}
		}
		log.info("fin-idlePrompt");
	}

	/**
	 * @return Map con los datos del logeo
	 * @throws SerialConnectionException
	 */
	public Map logonPinpad() throws SerialConnectionException {
		// Requests full terminal information (todaInformacion true), so datosPinpad also receives
		// kernel, brand and model; the map returned is the datosPinpad field itself, which later
		// comando06 calls overwrite.
		log.info("inicio-obtenerTrack");
		comando06(true);
		return datosPinpad;
	}

    /* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#obtenerTrack()
	 */
	@Override
	public Banda obtenerTrack() throws SerialConnectionException {
		log.info("inicio-obtenerTrack");
		try {
			// Refreshes serial and application version in datosPinpad before reading; any failure
			// is ignored so the read still goes ahead, and the values stamped on the Banda below
			// are then whatever the map already holds.
			comando06(false);
		} catch (Exception e) {
		}	

		// pedirMontosSiEsNecesario comes from Pinpad; certain return codes stop the read here and
		// are handed back inside a Banda without talking to the card reader.
		String codRet = pedirMontosSiEsNecesario();
		// parar si es necesario
		if(codRet.equals("") || codRet.equals("")){
			return new Banda(codRet);
		}

		// retardo para el simulador :
		// Esperar por un tiempo y luego leer
		if (codRet.equals("")
				&& this.sistConfiguracion.getTiempoSimulador() > 0) {
			// The simulator delay applies only for one return code and only when
			// getTiempoSimulador is positive.
			Util.sleep(this.sistConfiguracion.getTiempoSimulador());
		}

		
		String message = null;
		// The read request differs depending on whether EMV is enabled in the configuration.
		if (this.sistConfiguracion.isEMV()) {
			message = "";
        } else {
        	message = "";
        }
		
		try {
			// leer banda
			String bandaMag = enviarYRecibirDelPinpadConETXySTX(message, "obtenerTrack");

			// Passing true makes evaluarSwipe parse the plain '%' and ';' track layout; the result
			// replaces this.banda.
			this.banda = evaluarRespuesta(bandaMag, true);
		} catch (Exception e) {
			log.error("Error", e);
			// NORESP from leerRespuesta means no start byte came before the timeout or the pinpad
			// sent EOT; the user is asked to remove the card when dialogs are enabled and an error
			// Banda is returned instead of an exception.
			if (e.getMessage().equals("NORESP")) {
				if (ConfiguracionVP.isMessageBox()) {
					OwnOptionPane.showMessageDialog(
							(JFrame) formDialogoBase,
							"Retire la Tarjeta .............", "Vpos Universal",
							2);
				}
				this.banda = new Banda("");
			} else {
				this.banda = new Banda(e.getMessage());
			}

		}
		// Only a successful read (a Banda without message) is stamped with the serial number and
		// application version that comando06 stored.
		if(this.banda!=null && this.banda.getMensaje()==null){
			this.banda.setPinpadSerial((String)datosPinpad.get("SerialElectronico"));
			this.banda.setPinpadAppl((String)datosPinpad.get("versionAppPOS"));
		}
		
		log.info("fin-obtenerTrack");
		return this.banda;
	}


	/* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#finishEMVTransaction(ve.com.megasoft.bean.Banda, java.lang.String, int)
	 */
	@Override
	public Banda finishEMVTransaction(Banda bandaNegocio, String b039,int statusRespCode) throws SerialConnectionException {
		log.info("inicio-finishEMVTransaction");
		if(log.isDebugEnabled())log.debug("banda:"+banda);
		if(log.isDebugEnabled())log.debug(""+b039);
		if(log.isDebugEnabled())log.debug("statusRespCode:"+statusRespCode);		
		
		// Takes over the caller's Banda; the field 55 returned by the pinpad is written into it
		// and it is returned.
		this.banda = bandaNegocio;
		
		try {
				// Payload is the host response code b039, the numeric status, the Banda's finish
				// EMV data and an LRC of that text; enviarYRecibirDelPinpadConETXySTX then frames
				// it and adds its own LRC. For example b039 "00" with status 1 starts the payload
				// with "001".
				StringBuffer message = new StringBuffer("");
				message.append(b039);
				message.append(statusRespCode);
				message.append(this.banda.getFinishEMV());
				message.append(lrc(message.toString()));
				if(log.isDebugEnabled())log.debug("message:"+message);
				// send to pinpad command				
				String response = enviarYRecibirDelPinpadConETXySTX(message.toString(), "emvCommandE03");
				if(response==null || response.length()==0){
					log.error("finishEMVTransaction: fin - Respuesta del Pinpad - null o vacia ");
					throw new SerialConnectionException("");
				}
				// Status is characters 3–5 of the reply; a non-numeric status throws
				// NumberFormatException, which this method does not catch.
				int resp = Integer.parseInt(response.substring(3,5));
				if(log.isDebugEnabled())log.debug("resp:"+resp);
				// Statuses 0, 8 and 10 are accepted, and 8 and 10 also show the configured
				// Verifone text for that code; every other status is logged and thrown, and the
				// finally block still marks the EMV flow finished.
				switch (resp) {
				case 0:
				case 8:
				case 10:
					if(resp!=0){
						if(ConfiguracionVP.isMessageBox()){
							OwnOptionPane.showMessageDialog(
									(JFrame)formDialogoBase, 
									sistConfiguracion.getMessageError("verifone", response.substring(3,5)), 
									"Vpos Universal", 
									2);
						}

					}
                    
					// Campo puede ser arreglo vacio
					int index = Integer.valueOf(response.substring(5,8));
					this.banda.createField55(response.substring(8,8+index),true);					
			    	break;
				case 5:
					log.error("finishEMVTransaction: fin - Respuesta del Pinpad - resp: "+resp);
					throw new SerialConnectionException("");
				case 6:
					log.error("finishEMVTransaction: fin - Respuesta del Pinpad - resp: "+resp);
					throw new SerialConnectionException("");				
				case 73:
					log.error("finishEMVTransaction: fin - Respuesta del Pinpad - resp: "+resp);
					throw new SerialConnectionException("");
				case 70:
					log.error("finishEMVTransaction: fin - Respuesta del Pinpad - resp: "+resp);
					throw new SerialConnectionException("");
				default:
					log.error("finishEMVTransaction: fin - Respuesta del Pinpad - No registrada - resp: "+resp);
					throw new SerialConnectionException("");
				}
		}catch (SerialConnectionException e) {
			log.fatal("error-finishEMVTransaction", e);
			throw e;
		} finally {
			// Runs on success and failure alike, so the Banda is always marked EMV-finished and
			// the port is left closed.
			banda.setEmvFinish(true);
			closePort();
		}
		log.info("fin-finishEMVTransaction");
		return banda;
	}

	/* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#pinBlock(int, ve.com.megasoft.bean.Banda, java.lang.String, java.lang.String)
	 */
	@Override
	public String pinBlock(int posicion, Banda bandaNegocio, String monto, String wk) throws SerialConnectionException {
		// Offline PIN entry for a swiped card: selects the master key slot with masterKey, then
		// sends PAN, working key, PIN length limits and display texts, and returns the
		// 16-character PIN block from a reply that starts with "71".
		log.info("inicio-pinBlock");
		if(log.isDebugEnabled())log.debug("posicion:"+posicion);
		if(log.isDebugEnabled())log.debug("banda:"+banda);
		if(log.isDebugEnabled())log.debug("monto:"+monto);
		if(log.isDebugEnabled())log.debug(""+wk);

		// Takes over the caller's Banda; the PAN sent to the pinpad is read from it.
		this.banda = bandaNegocio;
		
		StringBuffer message;
		String montoTxn;
		String retorno=null;		
		String pinBlock="";
		String pan;
		NumberFormat formatter = new DecimalFormat("00");
		// The working key length picks the trailing literal of the request: one for 32 characters,
		// another for any other length.
		int lenWK = wk.length();

		// formatMonto comes from Pinpad; its result is only used when an amount is to be
		// displayed.
		montoTxn = formatMonto(monto);

		// Posicion
		if (posicion < 10) {

		} else {
			// Any posicion of 10 or more is rejected here, before masterKey or the PIN request is
			// sent.
			log.error("pinBlock: posicion con valor invalido "+posicion);
			throw new SerialConnectionException("");
		}
		
		// Cargar llaves maestras
		try {
	        // masterKey opens and closes its own port; a null reply aborts PIN entry with an
	        // exception.
	        retorno = masterKey(posicion);
			if(retorno==null){
				log.error("pinBlock: retorno nulo ");
				throw new SerialConnectionException("");
			}
		} catch (SerialConnectionException e) {
			throw e;
		}
		
		pan = banda.getPan();
		// PIN limits are two digits each through the "00" pattern, e.g. minpin 4 and maxpin 12
		// give "0412". The amount shown is montoTxn in the configured format unless monto is "0"
		// or empty, in which case montoDefault is shown; texts are separated by FS (0x1C).
		message = new StringBuffer(""+
							pan + 						// PAN
							(char) 0x1C + 				// FS
							wk +			// WK
							formatter.format(sistConfiguracion.getMinpin()) + 			// Minimo ingreso de PIN
							formatter.format(sistConfiguracion.getMaxpin()) + 			// Maximo ingreso de PIN
							"" + 
							this.mensajePantalla+(char)0x1C+ 				// Mensaje de pantalla
							(!monto.equals("0") && !monto.equals("") ? 
								ConfiguracionVP.getFormatoMonto().format(new Double(montoTxn)):this.montoDefault) +
								(char)0x1C + 	// Texto por defecto de Monto
							this.mensajeProcesando + 		// Mensaje procesando
							(lenWK==32?"":""));
		
		String command = message.toString();
		try {
			retorno = enviarYRecibirDelPinpadConETXySTX(command,"pinBlock");
			
			if(retorno.length()<3){
				throw new SerialConnectionException("");
			}
			// Replies shorter than 3 characters, not starting with "71", or shorter than 24
			// characters are all rejected; the PIN block is the 16 characters at indexes 8 to 23.
			if(retorno.substring(0,2).equals("71")){

				if(retorno.length()<24){
					throw new SerialConnectionException("");
				}
				
				pinBlock = retorno.substring(8,24);
			}else{
				throw new SerialConnectionException("");	
			}
		} catch (SerialConnectionException e) {
			// A timeout (NORESP) is replaced by a different exception; any other failure is
			// rethrown unchanged.
			if(e.getMessage().equalsIgnoreCase("NORESP")){
				throw new SerialConnectionException("");
			}else{
				throw e;
			} 
		}finally{
			// The port was already closed by enviarYRecibirDelPinpad, so this finally only logs.
			log.info("pinBlock: Cerrando el puerto en el finally");
		}
		if(log.isDebugEnabled())log.debug("pinBlock: LECTURA: "+retorno);
		
		if(log.isDebugEnabled())log.debug("retorno:"+retorno);
		
		log.info("fin-pinBlock");
		return pinBlock;
	}
	
	/* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#pinBlock(int, ve.com.megasoft.bean.Banda, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String pinBlock(int posicion, Banda bandaNegocio, String monto, String wk, String mensaje) throws SerialConnectionException {
		log.info("inicio-pinBlock");
		if(log.isDebugEnabled())log.debug("posicion:"+posicion);
		if(log.isDebugEnabled())log.debug("banda:"+banda);
		if(log.isDebugEnabled())log.debug("monto:"+monto);
		if(log.isDebugEnabled())log.debug(""+wk);
		if(log.isDebugEnabled())log.debug("mensaje:"+mensaje);
		
		// Sets mensajePantalla and replaces mensajeProcesando on the instance before delegating,
		// and passes the same literal the amount test checks, so montoDefault is displayed; both
		// texts stay set for later calls of the four-argument form.
		this.banda=bandaNegocio;
		
		String retorno = "";
		this.mensajePantalla = mensaje;
		this.mensajeProcesando = "";

		retorno = pinBlock(posicion, banda, "", wk);
		if(log.isDebugEnabled())log.debug("retorno:"+retorno);
		
		log.info("fin-pinBlock");
		return retorno;
	}

	/* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#onLineCVMPinBlock(int, ve.com.megasoft.bean.Banda, java.lang.String, java.lang.String)
	 */
	@Override
	public String onLineCVMPinBlock(int posicion, Banda bandaNegocio, String monto, String wk) throws SerialConnectionException {
		// Online PIN for an EMV chip transaction: the request is the key slot digits, working key,
		// PIN limits and display texts, and the reply carries updated field 55 followed by the PIN
		// block.
		log.info("inicio-onLineCVMPinBlock");
		if(log.isDebugEnabled())log.debug("posicion:"+posicion);		
		if(log.isDebugEnabled())log.debug("banda:"+banda);
		if(log.isDebugEnabled())log.debug("monto:"+monto);
		if(log.isDebugEnabled())log.debug(""+wk);
			
		String pinblock;
		this.banda = bandaNegocio;
		
		StringBuffer message;
		String montoTxn;
		String response="";
		
		try {
			NumberFormat formatter = new DecimalFormat("00");

			montoTxn = formatMonto(monto);

			message = new StringBuffer("");
			// posicion is not range-checked here, so slot 12 is sent as the two characters "12".
			message.append(posicion);
			message.append(wk);										// WK
			message.append(formatter.format(sistConfiguracion.getMinpin()));	// Minimo ingreso de PIN
			message.append(formatter.format(sistConfiguracion.getMaxpin()));	// Maximo ingreso de PIN
			message.append("");
			message.append(mensajePantalla+(char)0x1C + 				// Mensaje de pantalla						
					(!monto.equals("0") && !monto.equals("") ? 
							ConfiguracionVP.getFormatoMonto().format(new Double(montoTxn)):this.montoDefault) +
							(char)0x1C + 	// Texto por defecto de Monto
					mensajeProcesando);
			// The trailing literal depends on the working key length: 32, 16 or any other length
			// each select their own value.
			message.append(wk.length()==32?"":(wk.length()==16?"":""));

			if(log.isDebugEnabled())log.debug("onLineCVMPinBlock: MENSAJE: "+ message.toString());   
		
			try {
				// Only NORESP becomes an exception here, after the card-removal dialog; any other
				// failure is swallowed, leaving response at its initial value, which the length
				// check below then rejects.
				response = enviarYRecibirDelPinpadConETXySTX(message.toString(), "emvCommandE02");
				}catch (Exception e) {
                    if(e.getMessage().equals("NORESP")){
                        if(ConfiguracionVP.isMessageBox()){
                            OwnOptionPane.showMessageDialog(
                            		formDialogoBase, 
                                    "Retire la Tarjeta .............", 
                                    "Vpos Universal", 
                                    2);
                        }
                        throw new SerialConnectionException("");    
                    }
                }
			if(response.length()<1){
				throw new SerialConnectionException("");
			}
			if(log.isDebugEnabled())log.debug("onLineCVMPinBlock: LECTURA: "+ response);  
            
			// Status is characters 3–5; a non-numeric status throws NumberFormatException, not
			// caught here.
			int resp = Integer.parseInt(response.substring(3,5));
			if(log.isDebugEnabled())log.debug("resp:"+resp);            
			switch (resp) {
			case 0:
				// Campo puede ser arreglo vacio
				int index = Integer.valueOf(response.substring(5,8)); 	
				// With a field 55 length of 20, field 55 occupies indexes 8–27 and the PIN block
				// is the 16 characters at indexes 32–47, four characters after the field.
				pinblock =response.substring(12+index,28+index);
				if(log.isDebugEnabled())log.debug("onLineCVMPinBlock: FIELD 55: "+ response.substring(8,8+index));
				this.banda.createField55(response.substring(8,8+index),true);
				break;				
			case 5:
				log.error("onLineCVMPinBlock: fin - Respuesta del Pinpad - resp: "+resp);
				throw new SerialConnectionException("");
			case 70:
				log.error("onLineCVMPinBlock: fin - Respuesta del Pinpad - resp: "+resp);
				throw new SerialConnectionException("");
			case 73:
				log.error("onLineCVMPinBlock: fin - Respuesta del Pinpad - resp: "+resp);
				throw new SerialConnectionException("");
			default:
				log.error("onLineCVMPinBlock: fin - Respuesta del Pinpad - No registrada - resp: "+resp);
				throw new SerialConnectionException("");
			}
		} catch (SerialConnectionException e) {
			// Any failure marks the EMV flow finished before rethrowing; the finally closes the
			// port in every case.
			banda.setEmvFinish(true);
			log.debug("Buscando error de timeout:" + e.getMessage());
			throw e;
		} finally {
			closePort();
		}
		if(log.isDebugEnabled())log.debug("pinblock:"+pinblock);
		
		log.info("fin-onLineCVMPinBlock");
		return pinblock;
	}
	
	/* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#onLineCVMPinBlock(int, ve.com.megasoft.bean.Banda, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String onLineCVMPinBlock(int posicion, Banda banda, String monto, String wk, String mensaje) throws SerialConnectionException {
		log.info("inicio-onLineCVMPinBlock");		
		if(log.isDebugEnabled())log.debug("posicion:"+posicion);
		if(log.isDebugEnabled())log.debug("banda:"+banda);
		if(log.isDebugEnabled())log.debug("monto:"+monto);
		if(log.isDebugEnabled())log.debug(""+wk);
		if(log.isDebugEnabled())log.debug("mensaje:"+mensaje);
		
		// Same pattern as the five-argument pinBlock; the banda parameter shadows the field and is
		// passed through, and the delegate stores it in this.banda.
		String retorno = "";
		this.mensajePantalla = mensaje;
		this.mensajeProcesando = "";

		retorno = onLineCVMPinBlock(posicion, banda, "", wk);
		if(log.isDebugEnabled())log.debug("retorno:"+retorno);

		log.info("fin-onLineCVMPinBlock");
		return retorno;
	}
	
	/**
	 * Ends the current EMV transaction with an empty field 55, host code "FF" and status 1, so the
	 * finishing payload starts with "FF1"; this.banda must already be set by an earlier read.
	 */
	@Override
	public void solicitarRetiroDeTarjeta() throws SerialConnectionException{
		this.banda.createEmptyField55(true);
		
		finishEMVTransaction(this.banda,"FF",1);
		
		log.info("fin-solicitarRetiroDeTarjeta");
	}
	
	/* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#obtenerDatosDeLaTarjeta()
	 */
	@Override
	public Banda obtenerDatosDeLaTarjeta() throws SerialConnectionException {
		// One read request, then status "00" is parsed as a swipe with the '%'/';' layout, status
		// "02" fetches chip data with commandE04, and anything else becomes an error Banda. Unlike
		// obtenerTrack it neither refreshes datosPinpad nor asks for amounts.
		String datosDeLaTarjeta = leerTrackDeLaTarjeta();
		
		Banda banda = null;

		if(fueLeidoPorBanda(datosDeLaTarjeta)){
			banda = evaluarSwipe(datosDeLaTarjeta, true);
		}else if(fueLeidoPorChip(datosDeLaTarjeta)){
    		banda = commandE04(false,true);
        }else{
    		banda = crearErrorDeObtenerDatosCon(datosDeLaTarjeta);
    	}
		
		return banda;
	}

	/**
	 * Prints a text file on the pinpad in blocks of up to getMaxLineasVoucher lines, each padded
	 * or cut to 32 characters and joined by newlines, sent with ETX and LRC and acknowledged
	 * through readIPort. With 3 lines per block a 7-line file goes out as blocks of 3, 3 and 1
	 * lines. copias is only logged.
	 */
	public void printerVoucher(String file, int copias) throws SerialConnectionException {
		log.info("inicio-printerVoucher");
		if(log.isDebugEnabled())log.debug("file:"+file);
		if(log.isDebugEnabled())log.debug("copias:"+copias);
		
		boolean salida = false;
		int cont=1,maxLineasConf;

		String lectura, command, registroMultiLinea;
		// An empty path or a missing file fails before the port is opened.
		if (file.equals("")) {
			throw new SerialConnectionException("");
		}
		if (!UtilFile.existeArchivo(file)) {
			throw new SerialConnectionException("");
		}

		BufferedReader in = null;

		try {
			maxLineasConf = sistConfiguracion.getMaxLineasVoucher();

			// Print
			openPort("printerVoucher");

			in = new BufferedReader(new FileReader(file));
			String registro;
			while ((registro = in.readLine()) != null) {
				registroMultiLinea = "";
				lectura = "";
				salida = false;
				registro.replace(',','.');
				
				// Any setting other than 1 starts a block with the current line and keeps reading
				// until the block has maxLineasConf lines or the file ends; settings below 2
				// therefore also give one line per block.
				if (maxLineasConf != 1) {
					int contLineas = 1;
					
					registroMultiLinea += Util.stringFormatRight(registro, 32).substring(0, 32);
					
					while (!salida && contLineas < maxLineasConf ) {
						if ((registro = in.readLine()) == null) {
							salida = true;
						}else{
							contLineas++;
							registroMultiLinea += (char)'\n' + 
								Util.stringFormatRight(registro, 32).
									substring(0, 32);
						}
					}
					command = "" + registroMultiLinea + (char) 0x03;
				}else{
					command = "" + Util.stringFormatRight(registro, 32).
					substring(0, 32) + (char) 0x03;
				}				
				command = command + lrc(command);
				
				if(log.isDebugEnabled())log.debug("command:"+command);				
				this.conexionPinpad.outputStream.write(command.getBytes());
				// Esperar respuesta
				Util.sleep(10);
				// corriendo and indicador are set before each block's timeout thread starts, so
				// readIPort waits under a fresh timeout for every block.
				corriendo = true;
				indicador=1;
				timeOutThread = new Thread(this);
				timeOutThread.start();
				lectura = readIPort();
				if(log.isDebugEnabled())log.debug("lectura:"+lectura);
				
				// Every lineas blocks the port is closed and reopened; lineas comes from Pinpad.
				if(cont%lineas==0){
					closePort();
					openPort("printerVoucher");
				}
				// A null acknowledgement stops printing; later blocks are not sent.
				if (lectura == null) {
					throw new SerialConnectionException("");
				}
				cont++;
			}
		} catch (IOException e) {
			log.fatal("error", e);
			throw new SerialConnectionException("");
		} catch (SerialConnectionException e) {
			log.fatal("error", e);
			throw e;
		} finally {
			// Port and file are closed even on failure; an error while closing the file throws
			// from finally and replaces any exception already on its way out.
			closePort();
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				log.fatal("error", e);
				throw new SerialConnectionException("");
			}
		}

		log.info("fin-printerVoucher");
	}

	public void esperarPorTecla() throws SerialConnectionException {
		// Shows the copy prompt with mostrarMensaje (which uses its own port), then sends the
		// configured timeout text and blocks in readPort until a reply or the timeout; the reply
		// is read but its content is ignored.
		log.info("inicio-esperarPorTecla");
		
		mostrarMensaje();

		Util.sleep(100);
		String command = "" + sistConfiguracion.getTimeoutTextoCopia() + (char) 0x03;
		command = command + lrc(command);

		try {
			openPort("esperarPorTecla");
			if(log.isDebugEnabled())log.debug("command:"+command);			
			this.conexionPinpad.outputStream.write(command.getBytes());

			timeOutThread = new Thread(this);
			timeOutThread.start();

			//La respuesta solo se lee pero no se evalua		
			readPort();			
		} catch (IOException e) {			
			log.error("esperarPorTecla: IOException", e);
			throw new SerialConnectionException("");
		} catch (SerialConnectionException e) {
			log.error("esperarPorTecla: SerialConnectionException", e);
			throw new SerialConnectionException("");
		} finally {
			closePort();
		}
		log.info("fin-esperarPorTecla");
	}

	 /* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#cargarLlavesPublicasEMV()
	 */
	 @Override
	 public void cargarLlavesPublicasEMV(List listaDeLlaves) throws SerialConnectionException {
		// Loads AIDs and then CA public keys into the pinpad, pausing
		// milisegundosEsperaEntreComandos (500 ms by default) after each command, then shows a
		// confirmation and puts the idle prompt back.
		log.info("inicio-cargarLlavesPublicasEMV");
		
		IniFile configuracionPinpadVerifone = sistConfiguracion.getConfPinpadVerifone();
		
		String aid = "";
		int indice = 1;
		
		String delayString = configuracionPinpadVerifone.getString("verifone", "milisegundosEsperaEntreComandos", "500");
		int delay = Integer.parseInt(delayString);
		
		/* carga todas las aids configuradas en el archivo de configuracion */
		while (aid != null) {
			// AIDs are read from keys "1", "2", … of section "aids", and loading stops at the
			// first missing number: with keys 1, 2 and 4 only the first two are sent.
			aid = configuracionPinpadVerifone.getString("aids", "" + indice, null);
			if(log.isDebugEnabled())log.debug(""+aid);
			if (aid != null) {
				procesarComandoE07(aid);
				Util.sleep(delay);
			}
			indice++;
		}
		
		/* recorre las llaves que estan en memoria */
		if(!listaDeLlaves.isEmpty()){
			if(log.isDebugEnabled())log.debug("listaDeLlaves: "+listaDeLlaves.size());
			Iterator it = listaDeLlaves.iterator();
			
			while (it.hasNext()) {
				LlavePublicaEMV ll = (LlavePublicaEMV) it.next();
				try {
					// Any failure on one key, runtime errors included, stops the loop with a
					// SerialConnectionException; keys after it are not sent.
					procesarComandoE06(ll);
				} catch (Exception e) {
					throw new SerialConnectionException("");
				}
				Util.sleep(delay);
			}
		}
		
		// Mostar mensaje en el pinpad "Llaves EMV ok"
		showMessage( "Llaves EMV ok" );
		// Keeps the confirmation on screen for 2.5 seconds before idlePrompt overwrites it with
		// the pinpad name.
		Util.sleep(2500);
		this.idlePrompt( sistConfiguracion.getPinpadName() );
		
		log.info("fin-cargarLlavesPublicasEMV");
	}

	 /* (non-Javadoc)
	 * @see ve.com.megasoft.comm.serial.Pinpad#masterKey(int)
	 */
	@Override
	protected String masterKey(int posicion) throws SerialConnectionException {			
		// Selects master key slot posicion by writing the slot digits, SO (0x0E) and an LRC
		// straight to a freshly opened port, starting the timeout thread and returning whatever
		// readPort gets; the port is closed in every case.
		log.info("inicio-masterKey");
		if(log.isDebugEnabled())log.debug("posicion:"+posicion);
		
		String retorno=null;		
		String command = ""+posicion+(char)0x0E;
		try {			
			openPort("masterKey");
			command = command + lrc(command);
			if(log.isDebugEnabled())log.debug("command:"+command);
			this.conexionPinpad.outputStream.write(command.getBytes());

			timeOutThread = new Thread(this);
            timeOutThread.start();
        
			retorno = readPort();

		} catch (IOException e) {
			log.fatal("masterKey: IOException", e);
			// IOException is reported as "Error en Master Key"; other serial errors become a new
			// exception.
			throw new SerialConnectionException("Error en Master Key");
		} catch (SerialConnectionException e) {
			log.error("masterKey: SerialConnectionException", e);
			throw new SerialConnectionException("");
		} finally {
			closePort();
		}
		if(log.isDebugEnabled())log.debug("retorno:"+retorno);
		
		log.info("fin-masterKey");
		return retorno;
	}

	private Banda evaluarRespuesta(String bandaMag, boolean isEncrypted) throws SerialConnectionException{
		// Interprets the reply to obtenerTrack's read request by its two-digit status: 00 is a
		// swipe, 02 a chip card, 80 sets the fallback flag, and 70–75 or unknown codes give error
		// Bandas.
		log.info("inicio-evaluarRespuesta");
		if(log.isDebugEnabled())log.debug("bandaMag:"+bandaMag);
		if(log.isDebugEnabled())log.debug("isEncrypted:"+isEncrypted);
		
		int resp = Integer.parseInt(bandaMag.substring(3,5));
		if(log.isDebugEnabled())log.debug("resp:"+resp);
		switch (resp) {
    		case 0:
    			// Status (00)
    			if(bandaMag.indexOf(';')==-1){
    				log.error("evaluarRespuesta: Lectura de Banda - error en lectura de banda");
    				return new Banda("");
    			}
    			String bandaMagAux = bandaMag.substring(bandaMag.indexOf(';'));
        		String track2 = bandaMagAux.substring(1,bandaMagAux.indexOf('?'));

        		// obtener el serviceCode
        		int indexFecha = track2.indexOf('=');
        		// Service code is the three characters after the four-digit expiry that follows
        		// '='; track 2 "1234=2512201000" gives "201".
        		String serviceCode = track2.substring(indexFecha+5,indexFecha+8);
        		if(log.isDebugEnabled())log.debug("serviceCode:"+serviceCode);

        		// se evalua que sea chip teniendo en cuenta q tenga el servicecode
        		if(serviceCode.startsWith("6") || serviceCode.startsWith("2")){
        			if(this.sistConfiguracion.isEMV()){
        				if(ConfiguracionVP.isMessageBox()){
	        				OwnOptionPane.showMessageDialog(
	        						formDialogoBase, 
	        						sistConfiguracion.getTextError(""), 
	        						"Vpos Universal", 
	        						0);
	        			}
        				log.info("evaluarRespuesta: fin - Lectura de Banda - Solicitar lectura por Chip");
        				return new Banda("",true);
        			}
        		}
        		
        		banda = evaluarSwipe(bandaMag,isEncrypted);
        		log.info("evaluarRespuesta: fin - Lectura de Banda");
		      break;
		      
		    case 2:	
		    	
		    	if(log.isDebugEnabled())log.debug("typeTransaction:"+typeTransaction);
				if(log.isDebugEnabled())log.debug("montoRecibido:"+montoRecibido);
				if(log.isDebugEnabled())log.debug("montoAvance:"+montoAvance);
				
				// A known transaction type goes through commandE01 with the amounts;
				// typeTransaction -1 fetches chip data with commandE04 and marks the EMV flow
				// finished. In this branch resp is 2, so esTransaccionEMV is always true.
				if(typeTransaction!=-1){
        			banda = commandE01(typeTransaction);
            		log.info("evaluarRespuesta: fin - Lectura de Chip");	        			
		        }else{
		        	
		        	boolean esTransaccionEMV = (resp==2);
		        	banda = commandE04(isEncrypted, esTransaccionEMV);
		    		
		    		banda.setEmvFinish(true); 
            		log.info("evaluarRespuesta: fin - Lectura de Chip");
		        }
		    	break;
		    	
			case 70:
				log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
				return new Banda("");
			case 71:
				log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
				return new Banda("");
			case 72:
				log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
				return new Banda("");
			case 73:
				log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
				return new Banda("");
			case 74:
				log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
				return new Banda("");
			case 75:
				log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
				return new Banda("");
			case 80:
				// Status 80 stores a message-less Banda with the fallback flag in this.banda and
				// returns it after the optional dialog.
				this.banda = new Banda(null);
				this.banda.setFallback(true);
				
				if(ConfiguracionVP.isMessageBox()){
					OwnOptionPane.showMessageDialog((JFrame)formDialogoBase,
							sistConfiguracion.getMessageError("verifone",bandaMag.substring(3,5)),
							"Vpos Universal",
							2);
				}
				
				log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
				break;
			default:
				log.info("evaluarRespuesta: fin - Respuesta del Pinpad - No registrada - resp: "+resp);
				return new Banda("");
        	}
		log.info("fin-evaluarRespuesta");
		return this.banda;
	}
	
	private Banda evaluarSwipe(String bandaMag, boolean tipo) throws SerialConnectionException{
		// Parses a swipe reply with status 00 or 02. With tipo true the tracks sit between '%'…'?'
		// and ';'…'?'; with tipo false the reply holds a masked PAN, an encrypted PAN and the
		// service code separated by FS (0x1C), followed by the tracks. Number and index errors
		// return an error Banda instead of throwing.
		log.info("inicio-evaluarSwipe");
		if(log.isDebugEnabled())log.debug("bandaMag:"+bandaMag);
		if(log.isDebugEnabled())log.debug("tipo:"+tipo);
		
		try {			
			int resp = Integer.parseInt(bandaMag.substring(3,5));
			if(log.isDebugEnabled())log.debug("resp:"+resp);
			Banda banda;
			switch (resp) {
				case 0:
				case 2:
					String track1=null,track2=null,panEnmascarado="", serviceCode="", panEncriptado ="";

					if(tipo){

						int indexEnd;
						// Track 1 is taken only when both '%' and '?' appear after index 0, and a
						// missing or blank track 1 becomes "0"; the text after the first '?' is
						// kept for the track 2 search.
						if(bandaMag.indexOf("%")>0 && bandaMag.indexOf("?")>0){
							indexEnd = bandaMag.indexOf('?');
							track1 = bandaMag.substring(
									bandaMag.indexOf('%')+1,indexEnd);
							bandaMag = bandaMag.substring(indexEnd+1);
							if(track1.trim().length()==0)
								track1="0";
						}else{
							track1="0";
						}					

						if(track1==null){
							track1="";					
						}
						if(track1.equals("")){
							track1="0";
						}
						// track2
						try {

							if(bandaMag.indexOf(';')<0){
								log.error("evaluarSwipe: creacion de track - RuntimeException - tipo : "+tipo);
								throw new SerialConnectionException("");
							}
							bandaMag = bandaMag.substring(bandaMag.indexOf(';'));
							track2 = bandaMag.substring(1,bandaMag.indexOf('?'));
							// obtener el serviceCode
							int indexFecha = track2.indexOf('=');
							serviceCode = track2.substring(indexFecha+5,indexFecha+8);	
									
						} catch (RuntimeException e) {
							log.error("evaluarSwipe: parse de track - RuntimeException - tipo : "+tipo,e);
							throw new SerialConnectionException("");
						}

						try {
							// Status 02 marks the Banda as an EMV transaction.
							boolean esTransaccionEMV = (resp==2);
							log.info("evaluarSwipe: fin - creacion de Banda - tipo : "+tipo);
							return new Banda(track1,track2, sistConfiguracion,"",serviceCode,
									esTransaccionEMV);
						} catch (VPosException e) {
							log.error("evaluarSwipe: creacion de Banda - VPosException- tipo : "+tipo,e);
							throw new SerialConnectionException(e);
						}
					}else{

						// obtener panEnmascarado y los datos de la banda

						//panEncriptado
						int indexFs1 = bandaMag.indexOf((char)28);	
						// indexFs2 ends one before the second FS, because the search starts after
						// the first FS. With FS at 10 and 20, indexFs2 is 19, the encrypted PAN is
						// indexes 11–19, the service code 21–23 and the tracks start at 25.
						int indexFs2 = bandaMag.substring(indexFs1+1).indexOf((char)28)+indexFs1;
        		
						// The masked PAN starts at index 7 and runs to the first FS.
						panEnmascarado = bandaMag.substring(7,indexFs1);
				
						panEncriptado = bandaMag.substring(indexFs1+1,indexFs2+1);
        		
						//serviceCode
						serviceCode = bandaMag.substring(indexFs2+2,indexFs2+5);

						String tmp = bandaMag.substring(indexFs2+6);
						if(tmp ==null){
							log.error("evaluarSwipe: area de track nula - indexFs2: "+indexFs2);
							throw new SerialConnectionException("");
						}							

						int indexTrack;							
						// Tracks split at ';': text before it is track 1 ("0" when ';' comes
						// first), and track 2 runs to the end without its last character.
						if((indexTrack = tmp.indexOf(';'))>=0){
							if(indexTrack==0){
								track1="0";
							}else{
								track1 = tmp.substring(0, indexTrack);
							}
							track2 = tmp.substring(indexTrack+1,tmp.length()-1);
							log.info("evaluarSwipe: fin - creacion de Banda - tipo : "+tipo);
							try {
								// This constructor also receives the masked and encrypted PAN and
								// the raw status.
								banda = new Banda(track1, track2, sistConfiguracion , "", 
										panEnmascarado, serviceCode, panEncriptado,resp);
							} catch (Exception e) {
								throw new SerialConnectionException(e);
							}

						}else{
							log.error("evaluarSwipe: parse de track - no encontro delimitador ; "+tmp.indexOf(';'));
							throw new SerialConnectionException("");								
						}
					}
					break;
				case 70:
					log.info("evaluarSwipe: fin - BI");
					return new Banda("");
				case 71:
					log.info("evaluarSwipe: fin - BJ");
					return new Banda("");
				case 72:
					log.info("evaluarSwipe: fin - BK");
					return new Banda("");
				case 73:
					log.info("evaluarSwipe: fin - BL");
					return new Banda("");
				case 74:
					log.info("evaluarSwipe: fin - BM");
					return new Banda("");
				default:
					log.info("evaluarSwipe: fin - BN");
					return new Banda("");
			}
			return banda;

		} catch (NumberFormatException e) {
			log.error("evaluarSwipe: NumberFormatException", e);
			return new Banda("");
		} catch (RuntimeException e) {
			log.error("evaluarSwipe: RuntimeException", e);
			return new Banda("");
		}
	}
	
	private Banda evaluarChip(String chip) throws SerialConnectionException{
		
		// Turns the reply to commandE01 into a Banda, classifying the status through the
		// configured Verifone positive, fallback and fail lists. Positive replies carry field 55,
		// from whose tag 57 track 2 and the service code are taken.
		log.info("inicio-evaluarChip");
		if(log.isDebugEnabled())log.debug("chip:"+chip);
		if(log.isDebugEnabled())log.debug("banda:"+banda);
		
		if(chip==null || chip.length()==0){
			log.fatal("evaluarChip: sin datos del chip leido");
			throw new SerialConnectionException("");			
		}
		String field55;
		try {	
			// this.banda is reset first, so a fallback result is a fresh message-less Banda
			// carrying only the fallback flag.
			this.banda = new Banda(null);
			String typeResponse = chip.substring(0,3);
			String resp = chip.substring(3,5);
			if(log.isDebugEnabled())log.debug("resp:"+resp);
            if (sistConfiguracion.isPositive("verifone",resp)){
            	if(log.isDebugEnabled())log.debug("es positivo");
            	// Characters 5–8 are the field 55 length; "030" takes indexes 8 to 37.
            	int index = Integer.valueOf(chip.substring(5,8));
            	field55 = chip.substring(8,8+index);
            	this.banda.createField55(field55,true);
            	
            	String track2 = ""; 
            	// 57
            	track2 = Util.replace(this.banda.getElementValue("57"),"","=");
            	
            	// obtener el serviceCode
        		int indexFecha = track2.indexOf('=');
        		String serviceCode = track2.substring(indexFecha+5,indexFecha+8);
			    	
        		try {
					// Track 1 is "0" and field 55 is stored again on the new Banda; the reply type
					// in the first three characters decides whether PIN is taken in EMV mode, and
					// swipe PIN is always off.
					banda = new Banda("0", track2, this.sistConfiguracion,"",
							serviceCode,true);
					banda.createField55(field55, true);
					banda.setTypeTransaction(typeTransaction);					
					if(log.isDebugEnabled())log.debug("typeResponse:"+typeResponse);	
					if(typeResponse.equalsIgnoreCase("")){
						banda.setPinblockEMV(true);		
					}else{
						banda.setPinblockEMV(false);
					}
					banda.setPinblockSwipe(false);
				} catch (Exception e) {
					throw new SerialConnectionException(e);
				}

            } else if (sistConfiguracion.isFallBack("verifone",resp)){
            	if(log.isDebugEnabled())log.debug("es fallback");            	
                if (ConfiguracionVP.isMessageBox()) {
                    OwnOptionPane.showMessageDialog((JFrame)formDialogoBase, 
                    		sistConfiguracion.getMessageError("verifone",resp), 
                            "Vpos Universal", 
                            2);
    			}
                this.banda.setFallback(true);
            } else if (sistConfiguracion.isFail("verifone",resp)){
            	log.error("evaluarChip: respuesta del Pinpad - Fail - resp: "+resp);
                // The two-digit status becomes the exception message.
                throw new SerialConnectionException(resp);
            }else{
            	log.error("evaluarChip: respuesta del Pinpad - No registrada - resp: "+resp);
				throw new SerialConnectionException("");
            }
		} catch (NumberFormatException e) {
			// Index and number errors while parsing give an error Banda instead of an exception.
			log.error("evaluarChip: NumberFormatException", e);
			return new Banda("");
		} catch (RuntimeException e) {
			log.error("evaluarChip: RuntimeException", e);
			return new Banda("");
		}		
		
		log.info("fin-evaluarChip");
		return this.banda;
	}
	
	private void mostrarMensaje() throws SerialConnectionException{
		// Writes the configured copy-prompt text with ETX and LRC after a 100 ms pause, on its own
		// port, without reading a reply.
		log.info("inicio-mostrarMensaje");
		
		Util.sleep(100);
		String command = "" + sistConfiguracion.getTextoTeclaCopia() + (char) 0x03;
		command = command + lrc(command);

		try {
			
			openPort("mensajesRotativos");
			if(log.isDebugEnabled())log.debug("command:"+command);			
			this.conexionPinpad.outputStream.write(command.getBytes());

		} catch (IOException e) {			
			log.error("mostrarMensaje: IOException", e);
			throw new SerialConnectionException("");
		} catch (SerialConnectionException e) {
			log.error("mostrarMensaje: SerialConnectionException", e);
			throw new SerialConnectionException("");
		} finally {
			closePort();
		}
		log.info("fin-mostrarMensaje");
	}
	
	private void showMessage(String message) throws SerialConnectionException{
		// Writes arbitrary text to the display with ETX and LRC after a 100 ms pause, on its own
		// port, without reading a reply.
		log.info("inicio-showMessage");
		if(log.isDebugEnabled())log.debug("message:"+message);
		
		Util.sleep(100);
		String command = "" + message + (char) 0x03;
		command = command + lrc(command);

		try {
			
			openPort("mensajesRotativos");
			if(log.isDebugEnabled())log.debug("command:"+command);			
			this.conexionPinpad.outputStream.write(command.getBytes());
		} catch (IOException e) {			
			log.error("showMessage: IOException", e);
			throw new SerialConnectionException("");
		} catch (SerialConnectionException e) {
			log.error("showMessage: SerialConnectionException", e);
			throw new SerialConnectionException("");
		} finally {
			closePort();
		}
		log.info("fin-showMessage");
	}

	/**
	 * @param typeTransaction
	 * @return banda con los datos leidos del chip
	 * @throws SerialConnectionException
	 */
	private Banda commandE01(int typeTransaction) throws SerialConnectionException{
		// Starts EMV chip processing: the payload is the transaction type followed by tagged
		// 12-digit amounts, and the reply is handed to evaluarChip.
		log.info("inicio-commandE01");
		if(log.isDebugEnabled())log.debug("banda:"+banda);
		if(log.isDebugEnabled())log.debug("monto:"+montoRecibido);
		if(log.isDebugEnabled())log.debug("montoAvance:"+montoAvance);
		if(log.isDebugEnabled())log.debug("typeTransaction:"+typeTransaction);
		
		// Closes any port left open before the exchange, which opens its own.
		closePort();
		try {
				StringBuffer message = new StringBuffer(""+typeTransaction);
				
				// Monto de la primer transaccion
				String monto1Certificado = montoRecibido;
				// The service amount is added to the received amount through Conversion before
				// formatting.
				if(montoServicios.length()>0){				
					double montoAux1 = Conversion.formatMontoDouble(monto1Certificado) +
					Conversion.formatMontoDouble(montoServicios);
					monto1Certificado = Conversion.formatMontoEntero(montoAux1);
				}
				
				// MT is sent whenever either amount exists; with only an advance it is twelve
				// zeros. Dots and commas are stripped and zeros padded on the left, so "1.500,25"
				// becomes "000000150025".
				if(monto1Certificado.length()>0 || (monto1Certificado.length()==0 && montoAvance.length()>0)){				
					//Formatear 12 caracteres
					String aux = Util.replace(monto1Certificado.trim(), ".", "");
					aux = Util.replace(aux, ",", "");
					while(aux.length()<12){
						aux = "0"+aux;
					}
					message.append((char)0x4D); // tag - MT (monto 1)
					message.append((char)0x54);// T Amount
					message.append(aux);			
				}
				// MA carries the advance in the same 12-digit form.
				if(montoAvance!=null && montoAvance.length()>0){			
					//Formatear 12 caracteres
					String aux = Util.replace(montoAvance.trim(), ".", "");
					aux = Util.replace(aux, ",", "");
					while(aux.length()<12){
						aux = "0"+aux;
					}
					
					message.append((char)0x4D); // tag - MA (monto 2)
					message.append((char)0x41); //A Amount
					message.append(aux);
				}
				if(log.isDebugEnabled())log.debug("commandE01: MENSAJE: "+ message.toString());   
				
				String response = enviarYRecibirDelPinpadConETXySTX(message.toString(), "emvCommandE01");
				if(log.isDebugEnabled())log.debug("commandE01: LECTURA: "+ response);   
				
				this.banda = evaluarChip(response);
				
		} catch (SerialConnectionException e) {
			throw e;
		}
		log.info("fin-commandE01");
		return this.banda;
	}

	/**
	 * @param isEncrypted
	 * @param isEMV
	 * @return banda con los datos leidos del chip
	 * @throws SerialConnectionException
	 */
	private Banda commandE04(boolean isEncrypted, boolean isEMV) throws SerialConnectionException{
		// Requests the EMV data of an inserted chip card: status 0 takes track 2 from tag 57 of
		// field 55, statuses 1–3 mark fallback, and other statuses or exchange and Banda creation
		// failures give an error Banda. isEncrypted is only logged.
		log.info("inicio-commandE04");
		if(log.isDebugEnabled())log.debug("isEncrypted:"+isEncrypted);
		if(log.isDebugEnabled())log.debug(""+isEMV);		
				
		try{
			
			String response = enviarYRecibirDelPinpadConETXySTX("", "emvCommandE04");
			if(response==null || response.length()==0){
				log.error("commandE04: fin - Respuesta del Pinpad - null o vacia ");
				return new Banda("");
			}
			int resp = Integer.parseInt(response.substring(3,5));
			if(log.isDebugEnabled())log.debug("resp:"+resp);
			switch (resp) {
				case 0:
					// Campo puede ser arreglo vacio
					int index = Integer.valueOf(response.substring(5,8));
					// Field 55 length is characters 5–8; "000" yields an empty field.
					String field55 =response.substring(8,8+index);
					String track2 = ""; 
					Banda aux = new Banda(null);
					
        			aux.createField55(field55,true);
					// 57
					track2 = Util.replace(aux.getElementValue("57"),"","=");

					// obtener el serviceCode
					int indexFecha = track2.indexOf('=');
					String serviceCode = track2.substring(indexFecha+5,indexFecha+8);
					
					log.info("commandE04: fin - Respuesta del Pinpad - resp: "+resp);
					try {
						banda = new Banda("0", track2, this.sistConfiguracion,"",
								serviceCode,isEMV);
						// A chip read built here is already marked EMV-finished.
						banda.setEmvFinish(true);
					} catch (VPosException e) {
						throw new SerialConnectionException(e);
					}
					break;
				case 1:
				case 2:
				case 3:
			    	log.info("commandE04: fin - Respuesta del Pinpad - resp: "+resp);
					log.debug("es fallback");					
					banda = new Banda(null);
					banda.setFallback(true);
					break;	
				case 5:
					log.info("commandE04: fin - Respuesta del Pinpad - resp: "+resp);
					banda = new Banda("");
					break;
				case 70:
					log.info("commandE04: fin - Respuesta del Pinpad - resp: "+resp);
					banda = new Banda("");
					break;
				case 73:
					log.info("commandE04: fin - Respuesta del Pinpad - resp: "+resp);
					banda = new Banda("");
					break;
				default:
					log.info("commandE04: fin - Respuesta del Pinpad - No registrada: "+resp);
					banda = new Banda("");
					break;
			}
		}catch (SerialConnectionException e) {
			banda = new Banda("");
		}
		return banda;
	}
	
	private void comando06(boolean todaInformacion) throws SerialConnectionException {
		// Asks for terminal information with SI/SO framing and stores fixed-width fields from
		// index 2: serial 2–12, OS version 13–20, application version 21–26, and with
		// todaInformacion kernel 27–33, brand 34 and model 35–36. A shorter reply throws
		// StringIndexOutOfBoundsException.
		log.info("inicio-comando06");
		String retorno = "";
		try {
			retorno = enviarYRecibirDelPinpadConSIySO("06", "readPinpadConf");
		} catch (SerialConnectionException e) {
			// Logged as a warning but still rethrown; obtenerTrack ignores it while logonPinpad
			// passes it on.
			log.warn("Error obteniendo serial, puede seguir operando", e);
			throw e;
		}
		String campo = "";
		String valor = "";
		String aux = "";
		int pos = 2;
		int longCampo = 11;
		
		//11 - VfSerialElectronico
		campo = "SerialElectronico";
		valor = retorno.substring(pos, pos + longCampo);
		datosPinpad.put(campo, valor);
		pos += longCampo;		
		
		//8 - VfVersionOS
		longCampo = 8;
		campo = "VersionSO";
		valor = retorno.substring(pos, pos + longCampo);
		datosPinpad.put(campo, valor);
		pos += longCampo;
		
		//6 - VfVersionAplicacion
		longCampo = 6;
		campo = "versionAppPOS";
		valor = retorno.substring(pos, pos + longCampo);
		datosPinpad.put(campo, valor);

		if(!todaInformacion){
			return;
		}
		
		//7 - VfVersionKernel
		pos += longCampo;
		longCampo = 7;
		campo = "VersionKernel";
		valor = retorno.substring(pos, pos + longCampo);
		datosPinpad.put(campo, valor);
		
		//1 - VfMarcaPOS
		pos += longCampo;
		longCampo = 1;
		campo = "MarcaPOS";
		aux =retorno.substring(pos, pos + longCampo);
		if(!aux.equals("")){
			log.error("no Verifone en comando 06");
		}		
		// MarcaPOS is stored as "1" whatever the reply holds; another brand only produces an error
		// log.
		datosPinpad.put(campo, "1");
		pos += longCampo;
		
		//2 - VfModeloPOS
		longCampo = 2;
		campo = "ModeloPOS";
		valor = retorno.substring(pos, pos + longCampo);
		datosPinpad.put(campo, valor);
		log.info("fin-comando06");
	}

	/**
	 * Sends one configured AID string; statuses 12, 13 and 70 raise errors with a description, and
	 * any other status or an empty reply counts as success. Errors are wrapped in a new
	 * SerialConnectionException.
	 */
	private void procesarComandoE07(String aid) throws SerialConnectionException {
		log.info("inicio-procesarComandoE07");
		if(log.isDebugEnabled())log.debug(""+aid);
		String comando = ""+aid;
		try {
			String response = enviarYRecibirDelPinpadConETXySTX(comando, "emvCommandE07");
    		if(response!=null && response.length()>0){
    			int estatus = Integer.parseInt(response.substring(3,5));
    			if(log.isDebugEnabled())log.debug("estatus:"+estatus);
    			switch (estatus) {
    			case 12:
    				log.error("procesarComandoE07: fin - Respuesta del Pinpad - estatus: "+estatus);
    				throw new SerialConnectionException("Error de inicializacion en los datos de la AID en la tabla de configuracion EST de EMV.");
    			case 13:
    				log.error("procesarComandoE07: fin - Respuesta del Pinpad - estatus: "+estatus);
    				throw new SerialConnectionException("No se puede actualizar el AID en la configuracion de la tabla EST pues ya existen 8 registros en la tabla EST.");
    			case 70:
    				log.error("procesarComandoE07: fin - Respuesta del Pinpad - estatus: "+estatus);
    				throw new SerialConnectionException("Error en Formato");       		
    			}
    		}
		} catch (SerialConnectionException e) {
			log.fatal("error-procesarComandoE07", e);
			throw new SerialConnectionException(e);
		}
		log.info("procesarComandoE07: fin");
	}
	
	private void procesarComandoE06(LlavePublicaEMV ll) throws SerialConnectionException {
		// Builds the CA public key load command: RID, key index, modulus length in bytes, modulus,
		// exponent, scheme length and scheme from section "mapaAids-Schema", hash, expiry date,
		// and TACs from "mapaAids-TAC", both sections looked up by RID.
		log.info("procesarComandoE06: inicio");
		IniFile configuracionPinpadVerifone = sistConfiguracion.getConfPinpadVerifone();
		//rid indice longitud modulo exponente longitudEsquema esquema hash expiracion tacs
		//Hash de la llave publica: todos ceros deshabilita la validacion del hash

		try {
			
			// The modulus is hex, so 256 hex digits give 128 bytes; keys above 248 bytes (more
			// than 496 hex digits) are skipped without error.
			int longitud_modulo = ll.getModulo().length()/2;
			String longitud = Integer.toString(longitud_modulo);
			
			//Verifico que la longitud del modulo sea menor al soportado por el verifone
			if(longitud_modulo > MAXIMA_LONGITUD_DE_LLAVE_SOPORTADA_EN_PINPAD){
				if(log.isDebugEnabled())log.debug("Esta llave es muy larga, no se puede cargar en el pinpad:"+longitud);
				//No la cargo al pinpad.
				return;
			}
			
			switch (longitud.length()) {
			case 1:
				longitud = "00"+longitud;
			case 2:
				longitud = "0"+longitud;
			}
			
			String exponente = ll.getExponente();
			// A one-digit exponent is padded, e.g. "3" becomes "03".
			if(exponente.length()==1){
				exponente = "0"+exponente;
			}
			
			String esquema = configuracionPinpadVerifone.getString("mapaAids-Schema", ll.getRid(), "");
			String longitudEsquema = Integer.toString(esquema.length());
			// Scheme length is two digits, e.g. a 9-character scheme gives "09".
			if (longitudEsquema.length() == 1) {
				longitudEsquema = "0" + longitudEsquema;
			}
			
			String hash = ll.getHash();
			// The key's hash is sent only when it has exactly 40 characters and is not all zeros;
			// otherwise the fixed literal is sent in its place.
			if (hash == null || hash.length() != 40 || hash.matches("0{40}")) {
				hash = "";
			}
			
			SimpleDateFormat yyyyMMdd = new SimpleDateFormat("");
			String fecha = yyyyMMdd.format(ll.getFechaDeExpiracion());
			
			String tacs = configuracionPinpadVerifone.getString("mapaAids-TAC", ll.getRid(), "");
			
			String comando = "" + ll.getRid() + ll.getIndice() + longitud + ll.getModulo() + exponente + longitudEsquema + esquema + hash + fecha + tacs;
	    	
    		String response = enviarYRecibirDelPinpadConETXySTX(comando, "emvCommandE06");
    		if(response!=null && response.length()>0){
    			// Statuses 11, 12, 13 and 70 raise described errors; others and an empty reply
    			// count as success.
    			int estatus = Integer.parseInt(response.substring(3,5));
    			if(log.isDebugEnabled())log.debug("estatus:"+estatus);
    			switch (estatus) {
    			case 11:
    				log.error("procesarComandoE06: fin - Respuesta del Pinpad - estatus: "+estatus);
    				throw new SerialConnectionException("Llave CAPK que se desea actualizar es invalida por fallas en la validacion del hash.");
    			case 12:
    				log.error("procesarComandoE06: fin - Respuesta del Pinpad - estatus: "+estatus);
    				throw new SerialConnectionException("Error de inicializacion en los datos de la CAPK en la tabla de configuracion EST de EMV.");
    			case 13:
    				log.error("procesarComandoE06: fin - Respuesta del Pinpad - estatus: "+estatus);
    				throw new SerialConnectionException("No se puede actualizar la CAPK en la configuracion de la tabla EST pues ya existen 8 registros en la tabla EST.");
    			case 70:
    				log.error("procesarComandoE06: fin - Respuesta del Pinpad - estatus: "+estatus);
    				throw new SerialConnectionException("Error en Formato");       		
    			}
    		}
		} catch (SerialConnectionException e) {
			log.fatal("error-procesarComandoE06", e);
			throw e;
		}
		log.info("procesarComandoE06: fin");
	}
	
	private String enviarYRecibirDelPinpadConETXySTX(String mensaje, String nombreDelMensaje)
	throws SerialConnectionException {
		// Frames with STX (0x02) and ETX (0x03).
		return enviarYRecibirDelPinpad(mensaje, nombreDelMensaje, 0x02, 0x03);
	}
	
	private String enviarYRecibirDelPinpadConSIySO(String mensaje, String nombreDelMensaje)
	throws SerialConnectionException {
		// Frames with SI (0x0F) as start and SO (0x0E) as end, used by comando06.
		return enviarYRecibirDelPinpad(mensaje, nombreDelMensaje, 0x0F, 0x0E);
	}
	
	private String enviarYRecibirDelPinpad(String mensaje, String nombreDelMensaje,
			int cIni, int cFin) throws SerialConnectionException {
		// Frames the payload, starts the timeout thread, sends with ACK wait and reads the framed
		// reply. The finally always closes the port and stops the timeout; a close failure is only
		// logged so it cannot replace the result. NORESP from leerRespuesta passes through
		// unchanged.
		log.info("enviarYRecibirDelPinpad: inicio");
		int[] comando = construirComandoAPartirDe(mensaje, cIni, cFin);		
		iniciarTimeout();
		
		try {
    		// false means no ACK after two attempts, or the wait was cut by corriendo clearing.
    		if (!enviaElComando(comando, nombreDelMensaje)) {
			    throw new SerialConnectionException("");
			}
    		
			String respuesta = leerRespuesta(cIni, cFin);
			if (respuesta == null) {
				throw new SerialConnectionException("");
			}
			
			log.info("LECTURA: " + respuesta);
    		log.info("enviarYRecibirDelPinpad: fin");
		    return respuesta;
		} catch (IOException e) {
			log.error("Error de entrada y salida al Pinpad Verifone", e);
			throw new SerialConnectionException("");
		} catch (SerialConnectionException e) {
			log.error("Error de conexion serial al Pinpad Verifone", e);
			throw e;
		} finally {
			try {
			closePort();
			} catch (SerialConnectionException e) {
				log.error("Error cerrando conexion al Pinpad Verifone", e);
			}
			finalizarTimeout();
		}
	}
	
	private void iniciarTimeout(){
		// Runs this object as a Runnable on a new thread; the same timeOutThread field is reused
		// by every exchange.
		timeOutThread = new Thread(this);
		timeOutThread.start();
	}
	
	private void finalizarTimeout(){
		// Clears corriendo, which ends the loops in this class that poll it, then interrupts the
		// timeout thread.
		corriendo = false;
		
		try {
			timeOutThread.interrupt();
		} catch (SecurityException se){
			log.warn("warning", se);
		}
		Thread.yield();
	}

	private String leerRespuesta(int cIni, int cFin) throws IOException, SerialConnectionException {
		// Reads one framed reply: waits for the start byte, collects bytes through the end byte,
		// reads the LRC byte and compares it with the XOR of the collected bytes. A good LRC is
		// answered with ACK (6), a bad one with NAK (21) and another read, up to three reads,
		// after which EOT (4) is sent and an exception thrown.
		log.info("inicio-leerRespuesta");
		// Leer la respuesta
		int[] respuesta = new int[2000];
		int i = 0;
		int caracterDeInicio = -1;
		int data = -1;
		int lrc = -1;
		int reintentos = 2;
    	
    	while (true) {
    		Util.sleep(this.sistConfiguracion.getRetardoEspera());
    		
    		do {
    			// Leo un byte a ver si es el de inicio
    			if (conexionPinpad.inputStream.available() != 0) {
    				caracterDeInicio = conexionPinpad.inputStream.read();
    			}
    		} while (caracterDeInicio != cIni && caracterDeInicio != 4 && corriendo);
    	    // An EOT (4) from the pinpad, or corriendo clearing before a start byte, leaves the
    	    // loop and ends in NORESP.
    	    if (!corriendo || caracterDeInicio == 4) {
    	        break;
    	    }
    		
    		i = 0;
    		// Si comenzo la transmision, comienzo a leer hasta llegar al caracter de fin
    		do {
    			Util.sleep(this.sistConfiguracion.getRetardoLectura());
    			
    			if (conexionPinpad.inputStream.available() > 0) {
    				data = conexionPinpad.inputStream.read();
    				respuesta[i++] = data;
    			}
    		} while (data != cFin && corriendo);
    		
    		if (corriendo) {
    			// Ya llego el caracter de fin entonces me preparo para recibir el LRC
    			while (conexionPinpad.inputStream.available() == 0 && corriendo) {
    				Util.sleep(this.sistConfiguracion.getRetardoLectura());
    			}
    			
    			if (corriendo) { // Llego el LRC
    				lrc = conexionPinpad.inputStream.read();
    				
    				int[] mensajeParaCalcularLrc = new int[i];
    				for (int j = 0; j < i; j++) {
    					mensajeParaCalcularLrc[j] = respuesta[j];
    				}
    				
    				imprimirHex(mensajeParaCalcularLrc);
    				
    				// The LRC covers the payload and the end byte but not the start byte, the same
    				// rule construirComandoAPartirDe uses.
    				int lrcCalculado = lrc(mensajeParaCalcularLrc);
    				
    				log.info("LRC obtenido:" + Integer.toString(lrc,16) 
    						+ ", calculado:" + Integer.toString(lrcCalculado, 16));
    				
    				if (lrcNoEsValido(lrc, lrcCalculado)) {
    					// reintentos starts at 2: the first and second bad LRC send NAK and read
    					// again, the third sends EOT and throws.
    					if (reintentos <= 0) {
    						log.debug("Fin de reintentos");
                            conexionPinpad.outputStream.write(4);
    						throw new SerialConnectionException("");
    					}
    					log.debug("Reintenta");
                        conexionPinpad.outputStream.write(21);
    					if (--reintentos >= 0 && corriendo) {
    						continue;
    					}
    				} else {
                        conexionPinpad.outputStream.write(6);
    				}
    			}
    		}
    		// A timeout after the start byte throws a plain exception, not NORESP.
    		if (!corriendo) {
    			log.debug("Dio timeout");
    			throw new SerialConnectionException("");
    		}

    		if (i < 1) {
    		    log.debug("El pinpad respondi\u00f3 un maneaje vacio!!!");
    		    throw new SerialConnectionException("");
    		}
    		
    		// The end byte is dropped, so bytes 'A', 'B', ETX give "AB"; an empty count fails just
    		// above.
    		StringBuffer s = new StringBuffer(i - 1);// no copio el caracter de fin
    		for (int j = 0; j < i - 1; j++) {
    			s.append((char) respuesta[j]);
    		}
    		log.info("fin-leerRespuesta");
    		
    		return s.toString();
    	}

		if(log.isDebugEnabled())log.debug("corriendo:" + corriendo + "caracterDeInicio:" + caracterDeInicio);
		// NORESP is the message callers test for to tell "no reply" from other failures.
		throw new SerialConnectionException("NORESP");
	}

	private int lrc(int[] mensaje) {
		// XOR of all values, 0 for an empty array; 'A' (0x41), 'B' (0x42) and ETX (0x03) give
		// 0x00.
		int lrcCalculado = 0;
		if ( mensaje.length > 0 ) {
    		lrcCalculado = mensaje[0];
    		for (int i = 1; i < mensaje.length; i++) {
    			lrcCalculado = lrcCalculado ^ mensaje[i];
    		}
		}
		return lrcCalculado;
	}
	
	private boolean lrcNoEsValido(final int lrcLeido, final int lrcCalculado) {
		// Equal values pass, and a computed 0x0D received as 0x0A is also accepted.
		if (lrcCalculado == lrcLeido) {
		    return false;
		}
		
		if (lrcCalculado == 0x0D && lrcLeido == 0x0A) {
		    return false;
		}
		
		return true;
	}

	private boolean enviaElComando(int[] comando, String nombre) throws IOException, SerialConnectionException {
		// Up to two attempts: each closes and reopens the port, writes the framed bytes, waits for
		// the first reply byte and succeeds only if it is ACK (0x06). Returns false when corriendo
		// clears while waiting or when both attempts get another byte.
		log.info("inicio-enviaElComando");
		imprimirHex(comando);
		if(log.isDebugEnabled())log.debug("nombre:"+nombre);
		int reintentos = 2;
		do {
			// Siempre iniciar con el pinpad limpio si llego a dar un error en otro proceso
			closePort();
			
			openPort(nombre);
			
			Util.sleep(this.sistConfiguracion.getRetardoEspera());
			
			for (int i = 0; i < comando.length; i++) {
                conexionPinpad.outputStream.write((byte) comando[i]);
			}
			
			// Voy a leer la confirmacion
			Util.sleep(this.sistConfiguracion.getRetardoLectura());
			
			while (conexionPinpad.inputStream.available() == 0) {
				if (!corriendo) {
					log.info("fin-enviaElComando:false");
					return false;
				}
			
				Util.sleep(this.sistConfiguracion.getRetardoLectura());
			}
			
			// Reached only once bytes are available, so this second wait ends at once.
			while (conexionPinpad.inputStream.available() == 0) {
				Util.sleep(this.sistConfiguracion.getRetardoLectura());
			}
			
			int data = conexionPinpad.inputStream.read();
			if(log.isDebugEnabled())log.debug(""+data);

			// Si recibo 0x06, entonces termino la lectura
			if (data == 0x06) {
				log.info("fin-enviaElComando:true");
				return true;
			}
		} while (--reintentos > 0);
		
		log.info("fin-enviaElComando:false");
		return false;
	}

	private int[] construirComandoAPartirDe(String mensaje, int cIni, int cFin) {
		// The frame is start byte, payload characters, end byte, LRC; "AB" with STX/ETX becomes
		// 0x02 0x41 0x42 0x03 0x00. Each character's char value is written as one byte.
		int[] comandoParaCalcularLRC = new int[mensaje.length() + 1];
		
		int[] comandoCompleto = new int[mensaje.length() + 3];
		
		// El LRC se calcula sin el caracter de inicio.
		// Paso los bytes del mensaje a enviar para completar
		// el array de bytes
		
		comandoCompleto[0] = cIni; // caracter de inicio
		for (int i = 0; i < mensaje.length(); i++) {
			int data = (int) mensaje.charAt(i); // leo el caracter actual
			
			// comandoParaCalcularLRC no toma el caracter de inicio
			comandoParaCalcularLRC[i] = data;  
			
			// comandoCompleto agrega el caracter de inicio en la primera posicion
			comandoCompleto[i + 1] = data;
		}
		
		// The end byte goes into the LRC input too, so the LRC covers payload plus end byte.
		comandoParaCalcularLRC[comandoParaCalcularLRC.length - 1] = cFin; // agrego el 0x03 o 0x0E
		comandoCompleto[comandoCompleto.length - 2] = cFin; // agrego el 0x03 o 0x0E
		
		int lrcDelComando = lrc(comandoParaCalcularLRC);
		comandoCompleto[comandoCompleto.length - 1] = lrcDelComando; // agrego el byte del LRC
		return comandoCompleto;
	}
	
	private String leerTrackDeLaTarjeta() throws SerialConnectionException {
		// Sends E1A when EMV is enabled, another request otherwise, and returns the raw framed
		// reply.
		String mensaje = null;
		
		if (this.sistConfiguracion.isEMV()) {
			mensaje = E1A;
		} else {
			mensaje = "";
		}
		
		String respuesta = enviarYRecibirDelPinpadConETXySTX(mensaje, "leerTrackDeLaTarjeta");
		
		return respuesta;
	}
	
	private boolean fueLeidoPorBanda(String datosDeLaTarjeta){
		// Status "00" means a swipe; more than 5 characters are required before reading it.
		if (datosDeLaTarjeta != null && datosDeLaTarjeta.length() > 5) {
        	String estatusDeProcesamiento = datosDeLaTarjeta.substring(3, 5);
        	
        	return estatusDeProcesamiento.equals("00");
        } else {
        	return false;
        }
	}
	
	private boolean fueLeidoPorChip(String datosDeLaTarjeta){
		// Status "02" means a chip card.
		if (datosDeLaTarjeta != null && datosDeLaTarjeta.length() > 3) {
        	String estatusDeProcesamiento = datosDeLaTarjeta.substring(3, 5);
        	
        	return estatusDeProcesamiento.equals("02");
        } else {
        	return false;
        }
	}
	
	private Banda crearErrorDeObtenerDatosCon(final String datosDeLaTarjeta) {
		// Maps any remaining status to an error Banda; 70–74 and unknown codes differ only in the
		// log line. A non-numeric status throws NumberFormatException.
		int resp = Integer.parseInt(datosDeLaTarjeta.substring(3,5));
		
		switch (resp) {
		case 70:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
			return new Banda("");
		case 71:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
			return new Banda("");
		case 72:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
			return new Banda("");
		case 73:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
			return new Banda("");
		case 74:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - resp: "+resp);
			return new Banda("");
		default:
			log.info("evaluarRespuesta: fin - Respuesta del Pinpad - No registrada - resp: "+resp);
			return new Banda("");
	    }
	}
}
