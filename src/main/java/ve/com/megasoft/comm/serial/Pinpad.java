/*
 * Abstract base for a serial pinpad driver. It holds the configuration, the serial connection, the
 * transaction type and the amounts, and leaves the device commands (track, PIN block, EMV, keys)
 * to subclasses. The read methods poll the input stream while the shared flag corriendo is true.
 * The class is also the Runnable for timeOutThread, a watchdog that clears corriendo once the
 * configured seconds pass. Framed replies end in ETX plus an XOR LRC byte, and each one is
 * answered with ACK or NAK. readPort wraps readPortIn in a retry loop that restarts the watchdog
 * before each retry and always closes the port when it is done.
 */
package ve.com.megasoft.comm.serial;

import java.awt.Component;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.forma.AbstractDialogoBase;
import ve.com.megasoft.forma.DialogoSolicitudMontos;
import ve.com.megasoft.forma.DialogoSolicitudTecladoMontos;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.TimerInactividad;
import ve.com.megasoft.util.Util;

public abstract class Pinpad implements Runnable
{
	private static final Logger log = Logger.getLogger(Pinpad.class);
	/**
	 * Parent component for the amount dialogs in pedirMontosSiEsNecesario; only the second
	 * constructor sets it, otherwise it stays null.
	 */
	protected Component formDialogoBase =  null;
	
	/**
	 * readPortIn and readPortBinary stop at ETX and then read one more byte, which they treat as
	 * the LRC.
	 */
	public static final byte STX = 0x02;           //inicio de texto
	public static final byte ETX = 0x03;           //fin de texto

	//caracteres de control
	public static final byte SI = (byte) 0x0F;               //shift in
	public static final byte SO = (byte) 0x0E;               //shift out

	/**
	 * Written back after each LRC check; readIPort also ends its read when it receives ACK.
	 */
	public static final byte ACK = (byte) 0x06;           //acknowledge
	public static final byte NAK = (byte) 0x15;           //negative acknowledge

	/**
	 * Sent by readPortBinary after its third failed attempt, just before it throws "BN".
	 */
	public static final byte EOT = (byte) 0x04;           //end of transmission

	/**
	 * Thread running this object's run() as the read watchdog; the retry paths join the old one
	 * before they start a new one.
	 */
	protected volatile Thread timeOutThread;
	
	/**
	 * Shared stop flag: the read loops set it on entry and clear it in finally, and run() clears
	 * it on timeout; either side clearing it ends the other's loop.
	 */
	protected volatile boolean corriendo = true;
	protected ConfiguracionVP sistConfiguracion;
	protected ConexionPinpad conexionPinpad;
	
	protected Banda banda = null;
	 
	/**
	 * Set by readPortIn from the LRC check and read by readPort to decide whether to retry; it
	 * starts true in readPort so that the first attempt runs.
	 */
	protected boolean nak;
	

	/**
	 * Offset into the received text where the LRC input begins in readPortIn; readPort sets it to
	 * 1 for the first attempt and to 0 for retries.
	 */
	protected int pos;
	protected String mensajePantalla;
	protected String mensajeProcesando;
	protected String montoDefault;
	/**
	 * Extra stop byte for readPortIn; receiving it ends the read with an empty response.
	 */
	protected int caracter;

	/**
	 * When true, readIPort also accepts ETX, not only ACK, as the end of a reply.
	 */
	protected boolean condicionPrint=false;
	protected int lineas;
	/**
	 * Overwritten by readPortBinary with the byte at offset 4 of each binary frame.
	 */
	protected char finTransmision = 'Y';
	protected int end;
	protected int indicador = 1;
	/**
	 * Maximum number of readPortIn attempts made by readPort.
	 */
	protected int cantReintento = 3;
	SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyy HH:mm:ss:SSS");
	
	String codigoExcepcion;
	
	protected int typeTransaction;
	protected String montoRecibido;
	protected String montoAvance;
	protected String montoServicios;
	
	protected Map datosPinpad = new HashMap(); 

	/**
	 * Builds a pinpad with no dialog parent and no amounts; typeTransaction stays 0 and the amount
	 * fields stay null.
	 */
	public Pinpad(ConfiguracionVP sistConfiguracion,String vtId)
	{
		log.info("inicio-Pinpad");
		if(log.isDebugEnabled()){
			log.debug("sistConfiguracion:" + sistConfiguracion);
			log.debug("vtId:" + vtId);
		}
		this.sistConfiguracion = sistConfiguracion;
		conexionPinpad = new ConexionPinpad(sistConfiguracion);
		mensajePantalla = sistConfiguracion.getMensaje1();
		mensajeProcesando = sistConfiguracion.getProcMessage();
		montoDefault = "0,00";

		// 4 has the same value as EOT, so readPortIn treats an incoming EOT as an empty,
		// successful reply.
		caracter = 4;
		// The configured time divided by 1000 is the number of seconds run() waits; 30000 gives
		// 30, and a value under 1000 gives 0, so the watchdog stops at once.
		end = sistConfiguracion.getTime() / 1000;
		lineas = sistConfiguracion.getMaxLineasImpresion();
		log.info("fin-Pinpad");
	}
	
	
	/**
	 * Same setup as the first constructor, plus the transaction type, the dialog parent and the
	 * three amounts stored as bare digit strings.
	 */
	public Pinpad(ConfiguracionVP sistema, String vtId,int typeTransaction,String montoRecibido, 
			String montoAvance,String montoServicios,Component formDialogoBase)
	{
		log.info("inicio-Pinpad");
		if(log.isDebugEnabled()){
			log.debug("sistConfiguracion:" + sistema);
			log.debug("vtId:" + vtId);
			log.debug("typeTransaction:" + typeTransaction);
			log.debug("montoRecibido:" + montoRecibido);
			log.debug("montoAvance:" + montoAvance);
			log.debug("montoServicios: " + montoServicios);
		}
		this.formDialogoBase =  formDialogoBase;
		this.sistConfiguracion = sistema;
		conexionPinpad = new ConexionPinpad(sistConfiguracion);
		mensajePantalla = sistema.getMensaje1();
		mensajeProcesando = sistema.getProcMessage();
		montoDefault = "0,00";

		caracter = 4;
		end = sistema.getTime() / 1000;
		lineas = sistema.getMaxLineasImpresion();
		this.typeTransaction = typeTransaction;      
		
		// A null amount becomes "", otherwise dots and commas are stripped, so " 1.234,56" becomes
		// "123456"; pedirMontosSiEsNecesario relies on length() being 0 only for a missing amount.
		if(montoRecibido == null)
		{
			montoRecibido = "";
		}else{
			montoRecibido = Util.replace(montoRecibido.trim(), ".", "");
			montoRecibido = Util.replace(montoRecibido, ",", "");
		}
		this.montoRecibido = montoRecibido;
		
		if(montoAvance == null)
		{
			montoAvance = "";
		}else{
			montoAvance = Util.replace(montoAvance.trim(), ".", "");
			montoAvance = Util.replace(montoAvance, ",", "");
		}
		this.montoAvance = montoAvance;
		
		if(montoServicios == null)
		{
			montoServicios = "";
		}else{
			montoServicios = Util.replace(montoServicios.trim(), ".", "");
			montoServicios = Util.replace(montoServicios, ",", "");
		}
		this.montoServicios = montoServicios;
		
		log.info("fin-Pinpad");
	}
	

	/**
	 * Watchdog body: it waits up to end seconds, leaving early if a read clears corriendo, and
	 * then clears corriendo itself.
	 */
	public void run(){
		log.info("inicio-run");
		corriendo = true;
		indicador = 1;

		Calendar ahora = Calendar.getInstance();
		Calendar timeout = Calendar.getInstance();
		timeout.add(Calendar.SECOND, end);

		// Espera hasta agotar el tiempo o hasta que se detenga la lectura
		while ((ahora.before(timeout)) && (corriendo)) {
			try {
				// Checks every 100 ms, so a cleared flag is seen within about that long; an
				// interrupt is swallowed and the wait goes on.
				Thread.sleep(100);
				ahora = Calendar.getInstance();
			} catch (java.lang.InterruptedException ex) {
			}
		}

		// Clearing the flag here is what makes a read loop that is still polling give up once the
		// time has run out.
		corriendo = false;
		this.indicador = 1;
		
		log.info("fin-run");
	}

	/**
	 * Verifica que el puerto seleccionado para el pinpad sea correcto. Si no se
	 * encontro el pinpad, entonces se lanza una excepcion.
	 * 
	 * @exception Exception si no se pudo acceder al puerto.
	 */
	public void testPort() throws Exception
	{
		// A connection exception is reported as "BD" and a port that does not answer as "B20".
		log.info("inicio");
		boolean found = false;
		try{
			found = conexionPinpad.testPort();
		}catch(SerialConnectionException ex){
			log.fatal("error",ex);
			throw new SerialConnectionException("BD");
		}

		if (!found) {
			log.info("Specified serial "+sistConfiguracion.getPort()+" could not be found.");
			throw new SerialConnectionException("B20");
		}
		log.info("fin");
	}

	public abstract void idlePrompt(String mensaje) throws SerialConnectionException;

	public abstract Banda obtenerTrack() throws SerialConnectionException;
	
	public abstract Banda finishEMVTransaction(Banda banda, String montoRecibido, int typeTransaction) throws SerialConnectionException;
	
	public abstract String pinBlock(int typeTransaction,Banda banda,String montoRecibido,String cuentaConIva) throws SerialConnectionException;

	public abstract String pinBlock(int typeTransaction,Banda banda,String montoRecibido,String cuentaConIva, String montoIva) throws SerialConnectionException;
	
	public abstract String onLineCVMPinBlock(int typeTransaction,Banda banda,String montoRecibido, String cuentaConIva) throws SerialConnectionException;
	
	public abstract String onLineCVMPinBlock(int typeTransaction,Banda banda,String montoRecibido,String cuentaConIva, String montoIva) throws SerialConnectionException;
	
	public abstract void solicitarRetiroDeTarjeta() throws SerialConnectionException;
	
	public abstract Banda obtenerDatosDeLaTarjeta() throws SerialConnectionException;
	
	/**
	 * Carga las llaves publicas EMV en el PINPAD, para ser usadas
	 * durante el proceso del CHIP.
	 * @param publicKeyList  Lista de String
	 * @throws SerialConnectionException
	 */
	public abstract void cargarLlavesPublicasEMV(List publicKeyList) throws SerialConnectionException;

	/**
	 * @return the typeTransaction
	 */
	public int getTypeTransaction() {
		return typeTransaction;
	}


	/**
	 * @param typeTransaction the typeTransaction to set
	 */
	public void setTypeTransaction(int typeTransaction) {
		this.typeTransaction = typeTransaction;
	}

	/**
	 * @return the montoRecibido
	 */
	public String getMontoRecibido() {
		// montoRecibido is held as bare digits; Conversion turns it back into display form.
		return Conversion.formatMontoString(montoRecibido);
	}


	/**
	 * @param montoRecibido the montoRecibido to set
	 */
	public void setMontoRecibido(String montoRecibido) {
		// Stores the value as given, without the separator stripping the constructor applies.
		this.montoRecibido = montoRecibido;
	}


	/**
	 * @return the montoAvance
	 */
	public String getMontoAvance() {
		return Conversion.formatMontoString(montoAvance);
	}


	/**
	 * @param montoAvance the montoAvance to set
	 */
	public void setMontoAvance(String montoAvance) {
		this.montoAvance = montoAvance;
	}
	
	
	/**
	 * Setea la cant. de intentos hacia el PINPAD para que lea el puerto.
	 * @param cantReintento the cantReintento to set
	 */
	public void setCantReintento(int cantReintento) {
		// With 0 or less, readPort makes no read attempt, throws nothing and returns null.
		this.cantReintento = cantReintento;
	}
	
	protected abstract String masterKey(int isEMVMode) throws SerialConnectionException;
	
	protected void imprimirHex(int[] comando)
	{
		// Each int keeps only its low 8 bits, so 0x1FF becomes (byte) 0xFF.
		byte[] comandoBytes = new byte[comando.length];
		for (int i=0;i<comando.length;i++){
			comandoBytes[i] = (byte)comando[i];
		}
		imprimirHex(comandoBytes);
	}
	
	/**
	 * Logs a hex dump with 16 bytes per line: a hex column, a tab, and the bytes that are digits,
	 * letters or spaces, with '.' standing for any other byte.
	 */
	protected void imprimirHex(byte[] comando){
		StringBuffer resultado=new StringBuffer(2000);
	    resultado.append("\n");
	    StringBuffer lineaHex=new StringBuffer(65);//16 *3 + tab + 16 chars
	    StringBuffer lineaChar=new StringBuffer(16);//16 chars
	    int i;
	    for(i=0;i<comando.length;i++){

	    	// High and low nibble as separate hex digits: byte 0x3A gives "3" and "A", appended as
	    	// " 3A".
	    	String x1 = Integer.toString((comando[i] >> 4) & 0x0F, 16).toUpperCase();
	    	String x2 = Integer.toString(comando[i] & 0x0F, 16).toUpperCase();
	    	lineaHex.append(" "+x1+x2);
	        if(Character.isDigit((char)comando[i])
	        	|| Character.isLetter((char)comando[i])
	        	|| comando[i]==' '
	          )
	            lineaChar.append(new String(new byte[]{comando[i]}));
	        else
	            lineaChar.append(".");
	        
	        // After every 16th byte the line is closed and fresh buffers start the next one.
	        if(((i+1) % 16)==0){
	            lineaHex.append("\t").append(lineaChar);
	            resultado.append(lineaHex);
	            resultado.append("\n");
	            lineaHex=new StringBuffer(65);
	            lineaChar=new StringBuffer(16);
	        }
	    }
	    // Pads a short last line: with 5 leftover bytes the hex part is 15 characters, so j runs
	    // from 4 to 15 and adds 12 blanks of three spaces each.
	    if (lineaHex.length()>0 && lineaHex.length()<48)//aun hay que imprimir un resto de la linea Hex
	        for(int j=lineaHex.length()/3 - 1; j<16; j++){
	            lineaHex.append("   ");
	        }
	    // When the byte count is a multiple of 16 the line buffers are empty here, so a line
	    // holding only the tab is appended.
	    lineaHex.append("\t").append(lineaChar);
	    resultado.append(lineaHex);
	    resultado.append("\n");
	    
	    resultado.append("Cantidad de caracteres: ");
	    resultado.append(i);
	    
	    log.info(resultado.toString());
	}

	/**
	 * Returns "OK" when the needed amounts are already present, "" after taking amounts from the
	 * dialog, "AM" on inactivity timeout, and "B10" otherwise.
	 */
	protected String pedirMontosSiEsNecesario() throws SerialConnectionException
	{
		// -1 never asks; type 1 needs only montoAvance, type 9 needs both amounts, and every other
		// type needs montoRecibido.
		if (typeTransaction == -1) return "OK";
		
		if (typeTransaction == 1)
		{ 
			if (montoAvance.length()!=0) return "OK";
		} else if(typeTransaction == 9){
			if (montoRecibido.length()!=0 && montoAvance.length()!=0) return "OK";
		}else{ 
			if (montoRecibido.length()!=0) return "OK";
		}
		
		//Acceso Teclado Virtual o Fisico
		AbstractDialogoBase dsMonto = null;
		sistConfiguracion.getDatosTeclado();
		// The static DatosTeclado flag picks between the virtual-keyboard dialog and the plain
		// amount dialog; both get the current amounts and the data timeout.
		if(DatosTeclado.isTecladoVirtual()){
			dsMonto = new DialogoSolicitudTecladoMontos( formDialogoBase, typeTransaction, montoRecibido, montoAvance,sistConfiguracion.getTimeoutDatos());
		}else{
			dsMonto = new DialogoSolicitudMontos( formDialogoBase, typeTransaction, montoRecibido, montoAvance,sistConfiguracion.getTimeoutDatos());
		}
		// The dialog's answer is used only if no inactivity timeout was flagged and its button
		// flag is set.
		if(!TimerInactividad.isIndTimeInactividad() && dsMonto.isButtonFlag())
		{
			String result[]=dsMonto.getResult();
			
			//montoRecibido es diferente de 0 si se digito el monto
			/**
			 * Si vienen el monto no se toma en cuenta el monto digitado
			 * */ 
				Double montoAux = Conversion.formatMontoDouble(montoRecibido);
				// An amount that came in with the call wins; the typed value replaces it only when
				// the stored amount parses to zero.
				if(montoAux.doubleValue() == 0){
					if(result[0] != null && result[0].length()>0){
						this.montoRecibido = result[0];
					}
				}
				
				montoAux = Conversion.formatMontoDouble(montoAvance);
				if(montoAux.doubleValue() == 0){
					// Type 0 never takes a typed advance amount.
					if(this.typeTransaction != 0 )
					{
						if(result[1] != null && result[1].length()>0){
							this.montoAvance = result[1];
						}
					}
				}
			return "";
		}else if(TimerInactividad.isIndTimeInactividad()) return "AM";
		else return "B10";
	}
	
	/**
	 * Any connection failure is logged and rethrown as "BD", as in closePort.
	 */
	protected void openPort(String app) throws SerialConnectionException
	{
		log.info("inicio-openPort");
		if(log.isDebugEnabled()){
			log.debug("app:" + app);
		}
		try{
			conexionPinpad.openPort(app);
		}catch(SerialConnectionException ex){
			log.fatal("error",ex);
			throw new SerialConnectionException("BD");
		}
		log.info("fin-openPort");
	}

	public void closePort() throws SerialConnectionException
	{
		log.info("inicio-closePort");
		{
			try{
				conexionPinpad.closePort();
			}catch(SerialConnectionException ex){
				log.fatal("error",ex);
				throw new SerialConnectionException("BD");
			}
		}
		log.info("fin-closePort");
	}

	/**
	 * Calcula el LRC. No incluye STX.
	 * 
	 * @param buffer
	 */
	protected char lrc(String buffer)
	{
		// XORs the characters from index 1 to the end, leaving out index 0 (the STX); for
		// STX,'A','B',ETX this gives 0x41^0x42^0x03 = 0x00. Input must be at least two characters
		// long, since index 1 is read outside the try.
		log.info("inicio-lrc");
		//Obtenemos los buffer en un char[]
		char[] bufferAux = buffer.toCharArray();
		//sacamos el LRC del pos 1
		char ret = bufferAux[1];
		
		try{
			if (bufferAux.length > 2) {
				for (int i = 2; i < bufferAux.length; i++) {
					ret = (char) (ret ^ bufferAux[i]);
				}
			}
		}catch (Exception e) {
			codigoExcepcion ="";
		}
		if(log.isDebugEnabled()){
			log.debug("ret:" + ret);
		}
		log.info("fin");
		return ret;
	}

	/**
	 * Calcula el LRC y lo compara con el enviado desde el pinpad. EL LRC no
	 * incluye '<STX>'.
	 * 
	 * @param message
	 *            un String que represnta el LRC al ser calculado.
	 * @param pinpadLrc
	 *            el valor retornado por el PINPAD.
	 * @return <code>true</code> si son iguales, <code>false</code> of no
	 *         coinciden.
	 */
	protected boolean lrcMatches(String message, int pinpadLrc){
		log.info("inicio-lrcMatches");
		if(log.isDebugEnabled()){
			log.debug("message:" + message);
			log.debug("pinpadLrc:" + pinpadLrc);
		}
		char myLrc = lrc(message);
		
		 if(log.isDebugEnabled()){
			 log.debug("myLrc:" + myLrc);
		 }
		 // Un LRC calculado de 13 se acepta si el pinpad envia 10
		 if(myLrc == '\r' && pinpadLrc==10){
			 log.debug("Caso especial LRC 13, pero vino 10 del pinpad. Retorna true");
			 return true; 
		 }
		 else{ 
			 boolean b = myLrc == pinpadLrc;
			 if(log.isDebugEnabled()){
				 log.debug("b:" + b);
			 }
			 log.info("fin-lrcMatches");
			 return b;
		 }
	
	}
	
	/**
	 * Reads from PinPad, solo lee el retorno del PINPAD.
	 * 
	 * @return the data; null si hay error
	 * @exception SerialConnectionException
	 */

	protected String readPortIn() throws SerialConnectionException
	{
		log.info("inicio-readPortIn");
		String response = null;

		try {
			// The flag is raised here, so a watchdog has to be running for a silent line to end by
			// time.
			corriendo = true;
			indicador = 1;
			try {
				int newData = 0;
				StringBuffer inputBuffer = new StringBuffer();
				// Stops at ETX, at the caracter byte, or when the watchdog clears corriendo.
				while (newData != ETX && corriendo && newData != caracter) {
					if (conexionPinpad.inputStream.available() != 0) {
						newData = conexionPinpad.inputStream.read();
						inputBuffer.append((char) newData);
					}
					// Waits the configured read delay between polls, whether or not a byte
					// arrived.
					Util.sleep(sistConfiguracion.getRetardoLectura());
				}

				if (corriendo && newData == ETX) {
					// El byte siguiente al ETX es el LRC
					newData = conexionPinpad.inputStream.read();
					response = new String(inputBuffer);
					if(log.isDebugEnabled()){
						log.debug("response:" + response);
						log.debug("newData:" + newData);
					}
					// With pos 1 the substring drops the first character and lrc skips the next,
					// so the first two characters are left out; with pos 0 only the first one is.
					if (lrcMatches(response.substring(pos, response.length()), newData)) {
						log.debug("readPortIn: LRC coincide (ACK)");
						conexionPinpad.outputStream.write(ACK);
						nak = false;
					} else {
						log.debug("readPortIn: LRC no coincide (NAK)");
						conexionPinpad.outputStream.write(NAK);
						nak = true;
					}
				} else {
					// Reaching here means corriendo was cleared or the stop byte came; only the
					// stop byte counts as success.
					if(newData==caracter){
						response = "";
						nak=false;
					}else
						throw new SerialConnectionException("BN");
				}
			} catch (IOException ex) {
				log.fatal("Salida abrupta: Error de E/S", ex);
				throw new SerialConnectionException("BN");
			} finally {
				corriendo = false;
				indicador = 1;
			}
		} catch (Exception ex) {
			// Catches the "BN" and any I/O failure above, so the caller gets null instead of an
			// exception, and nak keeps its earlier value.
			log.fatal("error",ex);
		} finally {
			corriendo = false;
			indicador = 1;
		}
		if(log.isDebugEnabled()){
			log.debug("response:" + response);
		}
		log.info("fin-readPortIn");
		return response;
	}

	
	//Read port var into a Binary format.
	protected byte[] readPortBinary() throws SerialConnectionException{
		log.info("inicio-readPortBinary");
		String response = "";
		byte[] datos = null;
		int intentos = 0;
		boolean control = true;
		// Up to three attempts; control turns false once a frame passes its LRC check.
		try{while(intentos < 3 && control){
			int newData = 0,cont = 0,maxBytes = 10,j = 0;
			String maximo = "";
			// Clears corriendo so that the running watchdog exits, waits for it, and starts a new
			// one for this attempt; the first attempt starts none and depends on one already
			// running.
			if (intentos > 0) {
				corriendo = false;
				if (timeOutThread != null) timeOutThread.join();
				timeOutThread = new Thread(this);
				timeOutThread.start();
			}
		corriendo = true;
		this.indicador = 1;
		StringBuffer inputBuffer = new StringBuffer();
		datos = null;
		
		while (corriendo && cont < maxBytes) {
			if (conexionPinpad.inputStream.available() != 0) {
				newData = conexionPinpad.inputStream.read();
				inputBuffer.append((char) newData);
				// Frame layout: offset 4 is finTransmision, offsets 5–8 are four ASCII digits
				// giving the payload length, the payload follows from offset 9, and the last byte
				// should be ETX.
				if(cont == 4)
					this.finTransmision = (char) newData;
				else if(cont > 4 && cont < 9){
					maximo+=(char)newData;
					if(cont == 8){
						// A length field of "0003" makes maxBytes 13, so offsets 9–11 fill the
						// three-byte datos and offset 12 is the ETX.
						maxBytes += Integer.parseInt(maximo);
						datos = new byte[maxBytes - 10];
					}
				}else if(cont >= 9 && cont < (maxBytes-1)){
					datos[j] = (byte) newData;j++;
				}
				cont++;
			}
			Util.sleep(sistConfiguracion.getRetardoLectura());
		}
		
				//LRC
		if (corriendo && newData == ETX) {
					// Here the LRC covers the whole buffer, unlike readPortIn's pos offset.
					newData = conexionPinpad.inputStream.read();
					response = new String(inputBuffer);
				 if (lrcMatches(response, newData)) {
					conexionPinpad.outputStream.write(ACK);
					control = false;
				}else {
					conexionPinpad.outputStream.write(NAK);
					intentos++;
				}
			
				
				
			} else {
				// A timeout or a last byte that is not ETX counts as a failed attempt, just like
				// an LRC mismatch.
				conexionPinpad.outputStream.write(NAK);intentos++;
			}
		}
		if(intentos == 3){
			conexionPinpad.outputStream.write(EOT);
			throw new SerialConnectionException("BN");
		}

		
			} catch (SerialConnectionException sce) {
				throw sce;
			} catch (IOException ioe) {
				log.fatal("error",ioe);
			throw new SerialConnectionException("BN");
			} catch (Exception e) {
				// Failures such as a non-numeric length field end here, and the method returns
				// whatever datos holds (null after a retry reset).
				log.fatal("error",e);
			e.getMessage();
			} finally {
				corriendo = false;
				this.indicador = 1;
			}
		if(log.isDebugEnabled()){
			log.debug("datos:" + datos);
		}
		log.info("fin-readPortBinary");
		return datos;
	}

	/**
	 * Reads from PinPad.
	 * 
	 * @return the data; null si hay error
	 * @exception SerialConnectionException
	 */

	protected String readPort() throws SerialConnectionException
	{
		log.info("inicio-readPort");
		String retorno = null;

		int count = 0;
		// The first attempt starts its LRC input one character later than retries do.
		pos = 1;//CENTINELA
		
		try {
			nak = true;
			// Stops at the first reply readPortIn accepts (nak false) or after cantReintento
			// attempts; a null return leaves nak true, so it retries.
			while( nak && count < this.cantReintento)
			{
				log.info("Transmisión: ["+(count+1)+"]");
				// La lectura anterior detuvo su temporizador: cada reintento arranca el suyo
				if (count > 0)
				{
					// The previous readPortIn cleared corriendo, so the old watchdog ends within
					// about 100 ms and the join returns.
					if (timeOutThread != null) timeOutThread.join();
					timeOutThread = new Thread(this);
					timeOutThread.start();
				}
				count++;
				retorno = readPortIn();
				pos = 0;
			}
		}catch (Exception ex) {
			log.fatal("error",ex);
		} finally {
			// The port is closed on every path, so a caller must open it again before the next
			// exchange.
			closePort();
			Util.sleep(sistConfiguracion.getRetardoEspera());
		}
		// After a single attempt pos is restored to 1 for the next call; after retries it stays 0.
		if(count == 1) pos = 1;
		// Reached with nak still true only when every attempt failed; with cantReintento 3, three
		// failed checks in a row throw "BN".
		if(count==this.cantReintento && nak){
			throw new SerialConnectionException("BN");
		}
		if(log.isDebugEnabled()){
			log.debug("retorno:" + retorno);
		}
		log.info("fin-readPort");
		return retorno;
	}

	
	/**
	 * Turns a bare digit amount into one with a decimal point; "0" and "" come back unchanged, and
	 * any other value needs at least two characters.
	 */
	protected String formatMonto(String monto)
	{
		log.info("inicio-formatMonto");
		if(log.isDebugEnabled()){
			log.debug("monto:" + monto);
		}
		String montoTxn = monto;
		if (!monto.equals("0")&&!monto.equals(""))
		{
			int len = monto.length();
			// Puts the point before the last two digits: "12345" becomes "123.45" and "05" becomes
			// ".05".
			montoTxn = monto.substring(0,len-2) + '.' + monto.substring(len-2);
		}
		if(log.isDebugEnabled()){
			log.debug("montoTxn:" + montoTxn);
		}
		log.info("fin-formatMonto");
		return montoTxn;
	}


	/**
	 * Reads from PinPad.
	 * 
	 * @return the data
	 * 
	 * @exception SerialConnectionException
	 */

	protected String readIPort() throws SerialConnectionException
	{
		// Reads an acknowledgement reply: it collects bytes until ACK, or until ETX when
		// condicionPrint is set, and returns everything read, terminator included.
		log.info("inicio-readIPort");
		String retorno = null;
		corriendo = true;
		try {

			int newData = 0;

			StringBuffer inputBuffer = new StringBuffer();
			corriendo = true;
			indicador = 1;
			//tambien se atrapa un ETX por el print
			while (newData != ACK && corriendo && (!condicionPrint || newData != ETX)) {
				if (conexionPinpad.inputStream.available() != 0) {
					newData = conexionPinpad.inputStream.read();
					inputBuffer.append((char)newData);
				}
				Util.sleep(sistConfiguracion.getRetardoLectura());
			}
			if (corriendo) {
				if (newData == ACK || (newData == ETX && condicionPrint)) {
					retorno = new String(inputBuffer);
				} else {
					throw new SerialConnectionException("BN");
				}
			} else {
				throw new SerialConnectionException("BN");
			}
		} catch (IOException ex) {
			log.fatal("error",ex);
			// An I/O failure is reported as "OA"; a timeout or a wrong terminator comes out as
			// "BN" through the catch below.
			throw new SerialConnectionException("OA");
		} catch (SerialConnectionException ex) {
			log.fatal("error",ex);
			throw new SerialConnectionException("BN");
		} finally {
			corriendo = false;
			indicador = 1;
		}
		if(log.isDebugEnabled()){
			log.debug("retorno:" + retorno);
		}
		log.info("fin-readIPort");
		return retorno;
	}
	

}
