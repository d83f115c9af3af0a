package ve.com.megasoft.comm.serial;

import java.io.IOException;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.BandaCheque;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

/**
 * Clase encargada de la lectura de la banda de cheques
 */
public class Olivetti extends LectorCheque {
  private static final Logger log = Logger.getLogger(Olivetti.class);

  public Olivetti(ConfiguracionVP configuracionVP, String vtId) {
  	super(configuracionVP, vtId);
  	log.info("constructor");
  	if (log.isDebugEnabled()) {
  	  log.debug ("sistConfiguracion:" + configuracionVP);
  	  log.debug ("vtId:" + vtId);
  	  log.debug ("databits:" + databits);
  	  log.debug("stopbits:" + stopbits);
  	  log.debug("paridad:" + paridad);
  	}
  }
  
  /**
   * Metodo encargado de enviar el comando correspondiente a la lectura de datos basicos de un cheque
   */
  public BandaCheque obtenerDatosCheque() throws SerialConnectionException,
                                                 VPosException {
    log.info("inicio");
    BandaCheque cheque = null;
    try {
      openPort("LecturaCheque");
      // Encabezado
      String message = "\u0002C\u0003";
      // LRC
      message = message + lrc(message);
      // write
      outputStream.write(message.getBytes());
      //time out
      timeOutThread = new Thread(this);
      timeOutThread.start();
      String respuesta = readPort();
      if (respuesta.charAt(3) > '\u0000') if (respuesta.substring(1, 3)
                                                       .equals("S0"))
        cheque = datosCheque();
      else
        cheque = new BandaCheque("SA");
    }
    catch (IOException e) {
      log.fatal("error", e);
      throw new SerialConnectionException("SA");
    }
    catch (SerialConnectionException e) {
      log.fatal("error", e);
      throw new SerialConnectionException("SA");
    }
    finally {
      try {
        resetLector();
      }
      finally {
        closePort();
      }
    }
    if (log.isDebugEnabled()) {
      log.debug ("cheque:" + cheque);
    }
    log.info("fin");
    return cheque;
  }

  /**
   * Metodo encargado de enviar el comando correspondiente a la lectura de datos basicos de un cheque
   */
  protected BandaCheque datosCheque() throws SerialConnectionException,
                                      VPosException {
    log.info("inicio");
    BandaCheque cheque = null;
    String respuesta = "";
    try {
      String message = "\u0002A\u0017I0\u0003";
      message = (message + lrc(message));
      if (log.isDebugEnabled())
        log.debug("message:" + message);
      outputStream.write(message.getBytes());
      log.debug("escrito");
      timeOutThread = new Thread(this);
      timeOutThread.start();
      log.debug("leyendo");
      respuesta = readPort();
      if (log.isDebugEnabled())
        log.debug("respuesta:" + respuesta);
      cheque = evaluarRespuesta(respuesta);
    }
    catch (SerialConnectionException e) {
      log.fatal("error", e);
      throw new VPosException("SA");
    }
    catch (IOException e) {
      log.fatal("error", e);
      throw new VPosException("SA");
    }
    catch (VPosException vpe) {
      log.fatal("error", vpe);
      throw new VPosException(vpe.getMessage());
    }
    if (log.isDebugEnabled())
      log.debug("cheque:" + cheque);
    log.info("fin");
    return cheque;
  }

  private void resetLector() throws VPosException {
    String message = "\u0002Z\u0003";
    message = message + lrc(message);
    try {
      if (log.isDebugEnabled())
        log.debug ("message:" + message);
      outputStream.write(message.getBytes());
      log.debug("escrito");
      timeOutThread = new Thread(this);
      timeOutThread.start();
      log.debug("leyendo");
      readPort();
      log.debug("leido");
    }
    catch (RuntimeException re) {
      log.fatal ("error",re);
      throw new VPosException("SG");
    }
    catch (IOException e) {
      log.fatal ("error",e);
      throw new VPosException("SG");
    }
    catch(SerialConnectionException e) {
      log.fatal("error",e);
      throw new VPosException("SG");
    }
  }
  
  private BandaCheque evaluarRespuesta (String bandaMag)throws VPosException {
	  
    BandaCheque cheque = null;
    String nroCheque = "";
    String nroCuenta = "";
    if ((bandaMag.lastIndexOf ("S0") == bandaMag.length () - 3) 
    		&& (bandaMag.indexOf ('!')  < 0)) {
    	int inicio = bandaMag.indexOf ("<");
    	int fin = bandaMag.indexOf (">");
    	nroCheque = bandaMag.substring (inicio + 1, fin); 
    	inicio = bandaMag.indexOf (":");
    	nroCuenta = bandaMag.substring (fin + 1, inicio); 
    	nroCuenta = Util.replace (nroCuenta,"<","");
    	nroCuenta = Util.replace (nroCuenta,">","");
  		cheque = new BandaCheque (nroCheque, nroCuenta);
    } else {
    	resetLector ();
    	cheque = new BandaCheque ("SA");
    }
  	return cheque;	  
  }
  
}
