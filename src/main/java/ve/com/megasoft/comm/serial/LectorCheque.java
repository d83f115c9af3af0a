/*
 * Base class for a check reader on a serial line. It opens the port named by getPuertoLectorCheque
 * with settings taken from ConfiguracionVP, reads frames carrying an XOR checksum, answers each
 * frame with an accept or reject byte, and tries up to three times. The instance also serves as
 * its own Runnable timer: run counts elapsed time in indicador and clears corriendo once the limit
 * derived from getTime() is reached, which ends the polling loop in readPortIn. readPortIn also
 * clears corriendo when it finishes, which stops the timer thread. Subclasses supply
 * obtenerDatosCheque and datosCheque.
 */
package ve.com.megasoft.comm.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.BandaCheque;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

public abstract class LectorCheque implements Runnable{

	private static final  Logger    log    = Logger.getLogger( LectorCheque.class);
	
	/**
	 * Static, so all instances share one port handle. closePort closes the port but leaves the
	 * field set.
	 */
	public static CommPortIdentifier comId;
	public static SerialPort 		 serialPort;
	protected OutputStream 			 outputStream = null;
	protected InputStream  			 inputStream  = null;
	/**
	 * Thread running this instance's run method. corriendo and indicador are volatile because both
	 * this thread and the reading thread write them.
	 */
	protected volatile Thread  		 timeOutThread;
	
	protected volatile boolean  	 corriendo = true;
	protected int				 	 paridad;
	protected int			 		 stopbits;
	protected int 					 databits;
	protected String 				 commPort;
	protected ConfiguracionVP	 	 sistema;
	protected String 				 vtId;
	/**
	 * True after a checksum mismatch. readPort keeps retrying while it stays true.
	 */
	protected boolean 				 nak;
	protected int 					 pos;
	/**
	 * Byte value, 4 here, that ends a read as an empty response with no checksum.
	 */
	protected int 					 caracter;
	protected boolean 				 condicionPrint = false;
	protected int 					 lineas;
	protected char 					 finTransmision = 'Y';	
	protected int 					 end;
	protected volatile int 			 indicador = 1;
	SimpleDateFormat 				 sdf1 = new SimpleDateFormat("dd/MM/yyy HH:mm:ss:SSS");
	
	public  LectorCheque(ConfiguracionVP sistema,String vtId) {
		this.sistema = sistema;
		this.commPort = sistema.getPuertoLectorCheque();
		this.vtId = vtId;
		this.caracter = 4;
		// Timer limit in whole seconds. getTime() of 5000 gives 5, while 1999 gives 1, which makes
		// run finish at once.
		this.end = sistema.getTime()/1000;
		this.setParametros();
	}
	
	public void openPort(String app) throws SerialConnectionException {
		
		log.info("inicio");
		
		try {
			comId = CommPortIdentifier.getPortIdentifier(this.commPort);
			serialPort = (SerialPort) comId.open(app, this.sistema.getTime());
			
			serialPort.setSerialPortParams(this.sistema.getVelocidadLectorCheque(),
										   this.databits,
										   this.stopbits,
										   this.paridad);
			
			try {
				this.outputStream = serialPort.getOutputStream();
				this.inputStream = serialPort.getInputStream();
			} catch (IOException exc) {
				log.fatal("error", exc);
				serialPort.close();
				throw new SerialConnectionException("BD");
			}
			
		} catch (NoSuchPortException nspe) {
			log.fatal("error", nspe);
			throw new SerialConnectionException("NG");
		} catch (PortInUseException piue) {
			log.fatal("error", piue);
			throw new SerialConnectionException("NF");
		} catch (UnsupportedCommOperationException ucoe) {
			log.fatal("error", ucoe);
			// The settings were rejected, so the port is closed before the failure is thrown. The
			// static serialPort field still holds the reference.
			serialPort.close();
			throw new SerialConnectionException("NV");
		} catch (Exception e) {
			log.fatal("error", e);
			throw new SerialConnectionException("BD");
		}
		
		log.info("fin");
		
	}
	
	/**
	 * Port close failures and stream close failures both surface as BG. The streams are closed but
	 * their fields are not set to null.
	 */
	public void closePort() throws SerialConnectionException{
		
		log.info("inicio");
		
		try {
			if (serialPort != null) {
				serialPort.close();
			}
		} catch (Exception exc) {
			log.fatal("error", exc);
			throw new SerialConnectionException("BG");
		} finally {
			try 
			{
				if (this.outputStream != null) 
					this.outputStream.close();
				
				if (this.inputStream != null) 
					this.inputStream.close();
			} catch (IOException ioe) {
				log.fatal("error", ioe);
				throw new SerialConnectionException("BG");
			}
		}
		
		log.info("fin");
	}
	
	/**
	 * Returns the XOR of every character in buffer. For example, "AC" gives 0x41 ^ 0x43 = 0x02. An
	 * empty string fails at bufferAux[0] with an index exception.
	 */
	public char lrc(String buffer) {

		log.info("inicio");

		char ret;
		char[] bufferAux = buffer.toCharArray();

		ret = bufferAux[0];

		if (bufferAux.length > 1) {
			for (int i = 1; i < bufferAux.length; i++) {
				ret = (char) (ret ^ bufferAux[i]);
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("ret:" + (int)ret);
		}

		log.info("fin");

		return ret;
	}
	
	/**
	 * Sleeps in 100 ms steps. indicador goes up after the 10th step and then every 9 steps, and
	 * the loop stops once indicador reaches end or corriendo is cleared. With end 5 that takes
	 * about 37 steps, roughly 3.7 s. An interrupt is only logged, and the loop continues.
	 */
	public void run() {
		
		int contador = 0;
		
		this.corriendo = true;
		this.indicador = 1;
		
		while ( (indicador < this.end) && this.corriendo ){
			try {
				Thread.sleep(100);
				if (contador == 9){
					indicador++;
					contador = 0;
				}
				contador++;
			} catch (InterruptedException e) {
				log.fatal("error", e);
			}
		}
		
		// Clearing corriendo here ends any readPortIn loop that is still waiting for data.
		this.corriendo = false;
		this.indicador = 1;
	}
	
	/**
	 * Polls inputStream until it sees byte 3, the caracter byte, or the timer clears corriendo,
	 * pausing getRetardoLectura between polls. Every byte read, the terminator included, goes into
	 * the response. Any Exception raised inside, including the SB thrown on a timeout, is only
	 * logged, so the caller gets null and nak keeps its previous value.
	 */
	public String readPortIn() throws SerialConnectionException {
		
		log.info("inicio");
		
		String response = null;

		try {
			// Resets the count of a timer thread that is already running, so each read gets the
			// full time limit.
			this.corriendo = true;
			this.indicador = 1;
			
			try {

				int newData = 0;
				StringBuffer inputBuffer = new StringBuffer();

				while (newData != 3 && this.corriendo && newData != this.caracter) {

					if (this.inputStream.available() != 0) {
						newData = inputStream.read();
						inputBuffer.append((char) newData);
					}

					Util.sleep(this.sistema.getRetardoLectura());
				}

				if (this.corriendo && newData == 3) {
						// The byte after byte 3 is the checksum. It is compared with lrc computed
						// over everything read, the 3 included, and the reader answers 6 on a
						// match or 21 on a mismatch.
						newData = inputStream.read();
						response = new String(inputBuffer);

						if (lrc(response) == newData) {
							log.debug("LRC coincide (ACK)");
							this.outputStream.write(6);
							this.nak = false;
						} else {
							log.debug("LRC no coincide (NAK)");
							this.outputStream.write(21);
							this.nak = true;
						}
					} else
						 
					if (newData == this.caracter) { 
						 response = "";
						 this.nak = false;
					} else {
					 throw new SerialConnectionException("SB");
				}
			} catch (IOException e){
				log.fatal("error de E/S", e);
				throw new SerialConnectionException("SB");	
			}finally{
				this.corriendo = false;
				this.indicador = 1;
			}
		} catch (Exception e) {
			log.fatal("error", e);
		}finally{
			this.corriendo = false;
			this.indicador = 1;
		}

		if (log.isDebugEnabled()) {
			log.debug("response:" + response);
		}

		log.info("fin");

		return response;
	}
	
	/**
	 * Loops while nak is true, for at most three attempts. A timed-out attempt returns null and
	 * leaves nak true, so it counts toward the three like a checksum mismatch. If all three
	 * attempts end with nak still true, the method throws SB; otherwise it returns the last
	 * response.
	 */
	protected String readPort() throws SerialConnectionException {
		String retorno = null;
		int count = 0;

		this.pos = 1;
		this.nak = true;

		while (this.nak && count < 3) {

			if (log.isDebugEnabled()) {
				log.debug("Transmisión:count + 1:" + (count + 1));
			}

			// La lectura anterior detuvo su temporizador: cada reintento arranca el suyo
			if (count > 0) {
				if (this.timeOutThread != null) {
					try {
						this.timeOutThread.join();
					} catch (InterruptedException e) {
						log.fatal("error", e);
					}
				}
				this.timeOutThread = new Thread(this);
				this.timeOutThread.start();
			}

			count++;
			retorno = readPortIn();
			this.pos = 0;
		}

		// pos ends as 1 when the first attempt was accepted and as 0 when a retry was needed.
		if (count == 1) {
			this.pos = 1;
		}

		if (count == 3 && this.nak) {
			throw new SerialConnectionException("SB");
		}

		return retorno;

	}
	
	/**
	 * Applies the same parity mapping (E even, O odd, anything else none) to the check reader's
	 * own parity and data bits. Stop bits are always one.
	 */
	private void setParametros() {

		final char paridad = this.sistema.getParidadLectorCheque();
		this.databits = this.sistema.getBitsDatosLectorCheque();

		this.stopbits = SerialPort.STOPBITS_1;
		this.paridad = (paridad == 'E') ? SerialPort.PARITY_EVEN : (paridad == 'O') ? SerialPort.PARITY_ODD
				: SerialPort.PARITY_NONE;
	}
	
	public abstract BandaCheque obtenerDatosCheque() throws SerialConnectionException, VPosException;
	protected abstract BandaCheque datosCheque() throws SerialConnectionException, VPosException; 
	
}
