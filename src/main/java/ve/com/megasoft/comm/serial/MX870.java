package ve.com.megasoft.comm.serial;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

/**
 * Clase encargada del manejo de la MX870
 */
public class MX870 extends Verifone {
  private static final Logger log = Logger.getLogger(MX870.class);
  private String vtId = "";
	private String archivoFirma = "";
	

  /**
   * @param sistConfiguracion
   * @throws SerialConnectionException
   */
  public MX870(ConfiguracionVP sistConfiguracion,String vtId)
    throws SerialConnectionException {
		super(sistConfiguracion,vtId);
		this.vtId = vtId;
	}
  
  /* (non-Javadoc)
   * @see ve.com.megasoft.comm.serial.Verifone#pinBlock(int, ve.com.megasoft.bean.Banda, java.lang.String, java.lang.String, java.lang.String)
   */
  public String pinBlock (int tipoMensaje,
                          Banda banda,
                          String montoTransacción,
                          String teclaEspañol,
                          String teclaIngles)
    throws SerialConnectionException {
    
    Util.sleep(2000);
    return super.pinBlock(tipoMensaje,
                          banda,
                          montoTransacción,
                          teclaEspañol,
                          teclaIngles);
  }
  
  /* (non-Javadoc)
   * @see ve.com.megasoft.comm.serial.Verifone#pinBlock(int, ve.com.megasoft.bean.Banda, java.lang.String, java.lang.String)
   */
  public String pinBlock (int tipoMensaje,
                          Banda banda,
                          String montoTransacción,
                          String teclaEspañol)
  throws SerialConnectionException {
    
    Util.sleep(2000);
    return super.pinBlock(tipoMensaje,
                          banda,
                          montoTransacción,
                          teclaEspañol);
  }
  
/**
 * metodo que envia comando S03 para iniciar el proceso de firma digital
 * @throws SerialConnectionException
 */
public boolean s03 ()throws SerialConnectionException ,VPosException {

	log.info("inicio");
	boolean status = false;
	NumberFormat formatter = new DecimalFormat("000");
	
	try {
		String cadena = new StringBuffer().append("\u0002").append("S03").
				append(formatter.format(sistConfiguracion.getTiempoInicio())).
				append(formatter.format(sistConfiguracion.getTiempoFin())).
				append(sistConfiguracion.getModoDespliegue()).
				append(sistConfiguracion.getModoAlmacenamiento()).
				append(formatter.format(sistConfiguracion.getResolucion())).
				append(sistConfiguracion.getFormatoImagen()).
				append(sistConfiguracion.getMemoriaFlash()).
				append(sistConfiguracion.getArchivoImagen()).
				append("\u0003").toString();					
		cadena = new StringBuffer().append(cadena).append(lrc (cadena)).toString();
		
		caracter = 6;
		
		conexionPinpad.outputStream.write(cadena.getBytes());
			
		timeOutThread = new Thread(this);
		timeOutThread.start();	
		
		readPort();
		status = true;
	}
	catch (IOException e) {
		log.fatal("error",e);
		status = false;
	}
	finally {
	  	caracter = 4;
	    Util.sleep(100);
	}
	
	if (log.isDebugEnabled ())
	  log.debug ("status:" + status);
	log.info("fin");
	
	return status;
}

/**
 * metodo que envia comando S04 para configurar tamaño del recuadro para la firma digital
 * @throws SerialConnectionException
 */
public boolean s04 ()throws SerialConnectionException ,VPosException {

	log.info("inicio");
	boolean status = false;
	NumberFormat formatter = new DecimalFormat("000");
	
	try {
		String cadena = new StringBuffer().append("\u0002").append("S04").
		append(formatter.format(this.sistConfiguracion.getInicioEjeX())).
		append(formatter.format(this.sistConfiguracion.getInicioEjeY())).
		append(formatter.format(this.sistConfiguracion.getFinEjeX())).
		append(formatter.format(this.sistConfiguracion.getFinEjeY())).
		append(this.sistConfiguracion.getLimpiarPantalla()).
		append("\u0003").toString();				
		cadena = new StringBuffer().append(cadena).append(lrc (cadena)).toString();
		
		caracter = 6;
		
		conexionPinpad.outputStream.write(cadena.getBytes());
			
		timeOutThread = new Thread(this);
		timeOutThread.start();	
		
		readPort();
		status = true;
	}
	catch (IOException e) {
		log.fatal("error",e);
		status = false;
	}
	finally {
	  	caracter = 4;
	    Util.sleep(100);
	}
	
	if (log.isDebugEnabled ())
	  log.debug ("status:" + status);
	log.info("fin");
	return status;
}

/**
 * metodo que envia comando S00 para devolver datos capturados en la firma digital
 * @throws SerialConnectionException
 */
public void s00 ()throws SerialConnectionException ,VPosException {

	log.info("inicio");
	String cadena= "";
	OutputStream salida= null;
	
	try {
		openPort ("S00");
	}
	catch (SerialConnectionException e) {
		log.fatal ("error",e);
		throw new SerialConnectionException("BD");
	}
	
	try {
		String respuesta = null;
		byte[] buffer= null;
		finTransmision = 'Y';
		
		if(!s03())
			throw new VPosException("BR");
		
		if(!s04())
			throw new VPosException("BR");
		
		cadena = new StringBuffer().append("\u0002").append("S00").
		append("\u0003").toString();				
		cadena = new StringBuffer().append(cadena).append(lrc (cadena)).toString();
		
		if (log.isDebugEnabled ())
		  log.debug ("message:" + cadena);
		
		conexionPinpad.outputStream.write(cadena.getBytes());
		log.debug ("escrito");
			
		timeOutThread = new Thread(this);
		timeOutThread.start();
		
		log.debug("leyendo");
		respuesta = readPort();
		
		if (log.isDebugEnabled ())
		  log.debug ("respuesta:" + respuesta);
		
		if(respuesta.length() <=4)	{ // hubo error en la respuesta del pinpad
			log.fatal("Error en recepción de mensaje S01");
			throw new VPosException("BR");
		}
		
		if(!respuesta.subSequence(2,5).equals("S01")) {
		    log.fatal("Error en recepción de mensaje S01");
		    throw new VPosException("BR");
		}
		
		int sizeImagen =0;
		try {
			sizeImagen =Integer.parseInt(respuesta.substring(5,10));
		}
		catch (Exception e) {
			sizeImagen =0;
		}
		
		if(sizeImagen <= 0) {
			log.fatal("Tamaño de imagen igual a 0");
			throw new SerialConnectionException("BR");
		}

		//guardo imagen en pc
		archivoFirma = sistConfiguracion.getPath();
		String voucher = this.sistConfiguracion.getVoucher();
		int seqnum;
		if(sistConfiguracion.isActivada()) {
			archivoFirma = archivoFirma + this.vtId + "\\";
			try {
				seqnum = sistConfiguracion.getSeqnum(this.vtId);
			}
			catch (VPosException vpe) {
				if(voucher.equals(""))
					throw vpe;
				seqnum = 0;
			}
		}
		else
			seqnum = sistConfiguracion.getSeqnum();
		
		if(voucher.equals(""))
			voucher = sistConfiguracion.getId() + seqnum;
		archivoFirma += "FirmasDigitales/" + voucher + ".tif";

		salida = new FileOutputStream(archivoFirma,false);
		
		timeOutThread = new Thread(this);
		timeOutThread.start();
		
		do { 
			log.debug("leyendo");
			buffer = readPortBinary();
			if (log.isDebugEnabled ())
			  log.debug ("response:" + buffer);
			salida.write(buffer);
			log.debug("escrito");
		} while ('Y' == finTransmision);
		
		salida.close();

		convertirArchivo(archivoFirma);
	}
	catch (IOException e) {
		log.fatal ("error",e);
		throw new SerialConnectionException ("BR");
	} 
	catch (SerialConnectionException e) {
		log.fatal ("error",e);
		throw new VPosException ("BR");
	}
	catch (VPosException vpe) {
		log.fatal ("error",vpe);
		throw new VPosException (vpe.getMessage ());
	}
	finally {
		closePort();
		try {
			if(null != salida)
				salida.close();
		}
		catch (IOException e) {
			log.fatal("error",e);
			e.getMessage();
		}
	}
	log.info("fin");
}


private void convertirArchivo (String archivo)  throws VPosException {

	try {
		
		File input = new File(archivo);
		if (!input.exists())
			throw new VPosException("KE");
		
		BufferedImage image = null;
		image = ImageIO.read(input.toURL());
		if(image == null)
			throw new VPosException("KC");
		
		String formato ="jpg";
		String outputFilename = archivo + "." + formato;
		File file = new File(outputFilename);
		boolean escrito = ImageIO.write(image, formato, file);
		if (!escrito)
			throw new VPosException("KD");
	}
	catch (MalformedURLException mur) {
		log.fatal("error", mur);
		throw new VPosException("KE");
	}
	catch (IOException ioe) {
		log.fatal("error", ioe);
		throw new VPosException("KF");
	}
}

/**
 * @return Returns the archivoFirma.
 */
public String getArchivoFirma() {
	return archivoFirma + ".jpg";
}
}
