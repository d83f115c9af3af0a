/*
 * Opens, closes and looks up a PIN pad's serial port through one of three drivers, chosen by
 * getDriverDeConexionSerial: 0 uses javax.comm, 1 uses RXTX through CommPortIdentifier, and 2
 * builds an RXTX port directly from RXTXCommDriver. The constructor derives the line settings from
 * ConfiguracionVP. openPort, closePort and testPort each switch on the same number to call the
 * matching driver method. The open method that ran keeps its port in its own field and puts its
 * streams in the shared public outputStream and inputStream, which closePort closes and clears.
 * With any other driver number no port is opened or closed, and testPort returns false.
 */
package ve.com.megasoft.comm.serial;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXCommDriver;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.SerialConnectionException;

public class ConexionPinpad {

	private static final Logger					 log					= Logger.getLogger( ConexionPinpad.class);
	
	/**
	 * Supplies the port name, speed, open timeout, data bits, parity and driver number. The driver
	 * number is read again on every dispatch, so it must not change between open and close, or
	 * closePort will act on a different port field.
	 */
	private ConfiguracionVP						 sistConfiguracion;
	private String								 commPort;
	private int									 paridad;
	private int									 stopbits;
	private int									 databits;
	/**
	 * comIdRXTX_2_1 and serialPortRXTX_2_1 serve driver 1, serialPortRXTX_2_0 serves driver 2, and
	 * the javax.comm pair serves driver 0. Each close method sets only its own port field to null.
	 */
	private CommPortIdentifier 					 comIdRXTX_2_1;
	private SerialPort 							 serialPortRXTX_2_1;
	private RXTXPort    						 serialPortRXTX_2_0;
	private javax.comm.CommPortIdentifier 		 comIdJavaxComm;
	private javax.comm.SerialPort 	 			 serialPortJavaxComm;
	/**
	 * Shared by all three drivers: set by whichever open method succeeded, then closed and set to
	 * null by closePort.
	 */
	public OutputStream 						 outputStream				= null;
	public InputStream  						 inputStream				= null;


	public ConexionPinpad(ConfiguracionVP sistConfiguracion) {

		this.sistConfiguracion = sistConfiguracion;
		this.commPort = this.sistConfiguracion.getPuerto();

		// E maps to even parity, O to odd, and any other character, lower case included, to none.
		// For example, 'e' gives PARITY_NONE.
		final char paridad = sistConfiguracion.getParidad();
		this.databits = sistConfiguracion.getBitsDatos();

		// All three known drivers get the same settings: one stop bit and the mapped parity, both
		// taken from gnu.io SerialPort constants. An unknown driver number leaves stopbits and
		// paridad at 0.
		switch (this.sistConfiguracion.getDriverDeConexionSerial()) {
			case 0: 
				
				this.stopbits = SerialPort.STOPBITS_1;
				this.paridad = (paridad == 'E') ? SerialPort.PARITY_EVEN : (paridad == 'O') ? SerialPort.PARITY_ODD : SerialPort.PARITY_NONE;
				
				break;

			case 1: 
				
				this.stopbits = SerialPort.STOPBITS_1;
				this.paridad = (paridad == 'E') ? SerialPort.PARITY_EVEN : (paridad == 'O') ? SerialPort.PARITY_ODD : SerialPort.PARITY_NONE;
				
				break;
				
			case 2: 

				this.stopbits = SerialPort.STOPBITS_1;
				this.paridad = (paridad == 'E') ? SerialPort.PARITY_EVEN : (paridad == 'O') ? SerialPort.PARITY_ODD : SerialPort.PARITY_NONE;
				
				break;

			default:
				break;
		}
	}

	/**
	 * app is the owner name passed to the driver's open call. Whatever code the driver method
	 * raised (NG, NF, NV or BD), the caller only sees BD.
	 */
	protected void openPort(String app) throws SerialConnectionException{
		
		log.info("inicio-openPort");
		
		if (log.isDebugEnabled()) {
			log.debug("app:" + app);
			log.info("Driver de comunicación serial: "+sistConfiguracion.getDriverDeConexionSerial());
		}
		
		try{
			switch (this.sistConfiguracion.getDriverDeConexionSerial()) {
				case 0: 
						 
						 this.openPortJavaxComm(app);
						 
					     break;
					     
				case 1: 

						 this.openPortRXTX_2_1(app);
					     
					     break;
					     
				case 2: 

						 this.openPortRXTX_2_0(app);
					     
				     break;
			
				default:
					break;
			}
		}catch(SerialConnectionException sce){
			log.fatal("error", sce);
			throw new SerialConnectionException("BD");
		}
		
		log.info("fin-openPort");
	}

	/**
	 * Closes the driver's port first and the shared streams afterwards in finally, so the streams
	 * are released even if closing the port fails. A port failure is rethrown as BD and a stream
	 * failure as BG. If both happen, BG replaces BD.
	 */
	public void closePort() throws SerialConnectionException{
		
		log.info("inicio-closePort");
		
		try{
			
			switch (this.sistConfiguracion.getDriverDeConexionSerial()) {
				case 0: 
						 
					this.closePortJavaxComm();
					     
					 break;
				     
				case 1: 
						this.closePortRXTX_2_1();
					     
					 break;
					 
				case 2: 
						this.closePortRXTX_2_0();
				     
			     break;
			
				default:
					break;
			}
			
		}catch(SerialConnectionException sce){
			log.fatal("error", sce);
			throw new SerialConnectionException("BD");
		}finally{
			try {
				if (this.outputStream != null) {
					this.outputStream.close();
					this.outputStream = null;
				}
				if (this.inputStream != null) {
					this.inputStream.close();
					this.inputStream = null;
				}
			} catch (IOException ioe) {
				log.fatal("error", ioe);
				throw new SerialConnectionException("BG");
			}
		}
		
		log.info("fin-closePort");		
	}
	
	/**
	 * Reports whether the configured port name is listed as a serial port by the current driver,
	 * without opening the port.
	 */
	public boolean testPort() throws SerialConnectionException{
		
		log.info("inicio");
		
		boolean found = false;
		
		try{
			
			switch (this.sistConfiguracion.getDriverDeConexionSerial()) {
				case 0: 
							found = this.buscarPortJavaxComm();
					     
					 break;
					     
				case 1: 
		 
						found = this.buscarPortRXTX_2_1();
					     
					 break;
				     
				case 2: 
					
						found = this.buscarPortRXTX_2_0();
						
				 break;
			
				default:
				
					break;
				}
				
			}catch(SerialConnectionException sce){
				log.fatal("error", sce);
				throw new SerialConnectionException("BD");
			}
		
		log.info("fin");
		
		return found;
		
	}	
	
	public void openPortRXTX_2_1(String app) throws SerialConnectionException{
		
		log.info("inicio-openPortRXTX_2_1");
		
		if (log.isDebugEnabled()) {
			log.debug("app:" + app);
		}

		try {
			this.comIdRXTX_2_1 = CommPortIdentifier.getPortIdentifier(this.commPort);

			// Claims the port under the owner name app, waiting up to getTime() milliseconds if
			// another owner holds it.
			this.serialPortRXTX_2_1 = (SerialPort) this.comIdRXTX_2_1.open(app, this.sistConfiguracion.getTime());

			this.serialPortRXTX_2_1.setSerialPortParams(this.sistConfiguracion.getVelocidad(), this.databits, this.stopbits, this.paridad);

			if (log.isDebugEnabled()) {
				log.debug("instanciar los stream");
			}

			// If the streams cannot be obtained, the port just opened is closed before the failure
			// is thrown, so it is not left claimed.
			try {
				this.outputStream = this.serialPortRXTX_2_1.getOutputStream();
				this.inputStream = this.serialPortRXTX_2_1.getInputStream();
			} catch (IOException ioe) {
				log.fatal("error", ioe);
				this.serialPortRXTX_2_1.close();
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
			this.serialPortRXTX_2_1.close();
			this.serialPortRXTX_2_1 = null;
			throw new SerialConnectionException("NV");
		} catch (Exception e) {
			log.fatal("error", e);
			throw new SerialConnectionException("BD");
		}
		
		log.info("fin-openPortRXTX_2_1");
		
	}

	/**
	 * Does nothing when no driver-1 port is held. Any failure while closing becomes BG.
	 */
	public void closePortRXTX_2_1() throws SerialConnectionException{
		
		log.info("inicio-closePort");

		try {
			if (this.serialPortRXTX_2_1 != null) {
				this.serialPortRXTX_2_1.close();
				this.serialPortRXTX_2_1 = null;
			}
		} catch (Exception exc) {
			log.fatal("error", exc);
			throw new SerialConnectionException("BG");
		}

		log.info("fin-closePort");
		
	}
	
	public boolean buscarPortRXTX_2_1() throws SerialConnectionException{
		
		boolean found = false;
			
			// Walks every port the RXTX library lists and stops at the first serial port whose
			// name equals commPort, logging its current owner. Ports of other types with the same
			// name are skipped.
			Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
			
			CommPortIdentifier portId = null;
			
			while(portList.hasMoreElements()){
				
				portId = portList.nextElement();
				
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {

					if(portId.getName().equals(this.commPort)){
						
						log.info(portId.getCurrentOwner());
						
						found = true;
						
						break;
						
					}
				}
			}
		return found;
		
	}
	
	/**
	 * Same steps and error codes as openPortRXTX_2_1, but through the javax.comm classes and the
	 * serialPortJavaxComm field.
	 */
	public void openPortJavaxComm(String app) throws SerialConnectionException{
		
		log.info("inicio-openPortJavaxComm");
		
		if (log.isDebugEnabled()) {
			log.debug("app:" + app);
		}

		try {
			this.comIdJavaxComm = javax.comm.CommPortIdentifier.getPortIdentifier(this.commPort);

			this.serialPortJavaxComm = (javax.comm.SerialPort) this.comIdJavaxComm.open(app, this.sistConfiguracion.getTime());

			this.serialPortJavaxComm.setSerialPortParams(this.sistConfiguracion.getVelocidad(), this.databits, this.stopbits, this.paridad);
					  
			if (log.isDebugEnabled()) {
				log.debug("instanciar los stream");
			}

			try {
				this.outputStream = this.serialPortJavaxComm.getOutputStream();
				this.inputStream = this.serialPortJavaxComm.getInputStream();
			} catch (IOException ioe) {
				log.fatal("error", ioe);
				this.serialPortJavaxComm.close();
				throw new SerialConnectionException("BD");
			}
		} catch (javax.comm.NoSuchPortException nspe) {
			log.fatal("error", nspe);
			throw new SerialConnectionException("NG");
		} catch (javax.comm.PortInUseException piue) {
			log.fatal("error", piue);
			throw new SerialConnectionException("NF");
		} catch (javax.comm.UnsupportedCommOperationException ucoe) {
			log.fatal("error", ucoe);
			this.serialPortJavaxComm.close();
			this.serialPortJavaxComm = null;
			throw new SerialConnectionException("NV");
		} catch (Exception e) {
			log.fatal("error", e);
			throw new SerialConnectionException("BD");
		}
		
		log.info("fin-openPortJavaxComm");
		
	}

	/**
	 * Does nothing when no javax.comm port is held. Any failure while closing becomes BG.
	 */
	public void closePortJavaxComm() throws SerialConnectionException{
		
		log.info("inicio-closePortJavaxComm");

		try {
			if (this.serialPortJavaxComm != null) {
				this.serialPortJavaxComm.close();
				this.serialPortJavaxComm = null;
			}
		} catch (Exception exc) {
			log.fatal("error", exc);
			throw new SerialConnectionException("BG");
		}

		log.info("fin-closePortJavaxComm");
		
	}
	
	/**
	 * Same search as buscarPortRXTX_2_1, run over the javax.comm port list.
	 */
	public boolean buscarPortJavaxComm() throws SerialConnectionException{

		boolean found = false;
			
			Enumeration<javax.comm.CommPortIdentifier> portList = javax.comm.CommPortIdentifier.getPortIdentifiers();
			
			javax.comm.CommPortIdentifier portId = null;
			
			while(portList.hasMoreElements()){
				
				portId = portList.nextElement();
				
				if (portId.getPortType() == javax.comm.CommPortIdentifier.PORT_SERIAL) {

					if(portId.getName().equals(this.commPort)){
						
						log.info(portId.getCurrentOwner());
						
						found = true;
						
						break;
						
					}
				}
			}
		return found;
	}
	
	/**
	 * Gets the port directly from a new RXTXCommDriver rather than through CommPortIdentifier, so
	 * app is only logged and getTime() is not used. There are no separate codes for a port in use
	 * or bad settings: every failure closes any port already obtained and becomes NG.
	 */
	public void openPortRXTX_2_0(String app) throws SerialConnectionException{
		
		log.info("inicio-openPortRXTX_2_0");
		
		if (log.isDebugEnabled()) {
			log.debug("app:" + app);
		}
		
		try {
			
			RXTXCommDriver driver = new RXTXCommDriver();
			
			gnu.io.CommPort PortRXTX = driver.getCommPort(this.commPort, CommPortIdentifier.PORT_SERIAL);
			
			// A result of another type fails on this cast, and a null result fails on the next
			// line. Both cases reach the handler below.
			this.serialPortRXTX_2_0 = (RXTXPort) PortRXTX;
			
			this.serialPortRXTX_2_0.setSerialPortParams(this.sistConfiguracion.getVelocidad(), this.databits, this.stopbits, this.paridad);
			
			if (log.isDebugEnabled()) {
				log.debug("instanciar los stream");
			}
			
			
			this.outputStream = this.serialPortRXTX_2_0.getOutputStream();
			this.inputStream = this.serialPortRXTX_2_0.getInputStream();
		
			
		} catch (Exception e) {
			log.fatal("error", e);
			if (this.serialPortRXTX_2_0 != null) {
				this.serialPortRXTX_2_0.close();
				this.serialPortRXTX_2_0 = null;
			}
			throw new SerialConnectionException("NG");
		}
		
		log.info("fin-openPortRXTX_2_0");
		
	}
	
	
	
	public void closePortRXTX_2_0() throws SerialConnectionException{
		
		log.info("inicio-closePort");

		try {
			if (this.serialPortRXTX_2_0 != null) {
				this.serialPortRXTX_2_0.close();
				this.serialPortRXTX_2_0 = null;
			}
		} catch (Exception exc) {
			log.fatal("error", exc);
			throw new SerialConnectionException("BG");
		}

		log.info("fin-closePort");
		
	}
	
	/**
	 * Driver 2 has no lookup of its own. It checks against the javax.comm port list, exactly as
	 * driver 0 does.
	 */
	public boolean buscarPortRXTX_2_0() throws SerialConnectionException{
		
		return this.buscarPortJavaxComm();
		
	}
	
	
	

}
