/*
 * Runs a file-driven daemon for VPosUniversal: it polls for a request properties file, reads an
 * "accion" name plus parameters, and invokes the public no-argument method of that name on itself
 * by reflection. Each action method reads its parameters from the shared request, checks the
 * numeric ones, and calls the matching VPosUniversal operation; on failure it writes CodRespuesta
 * "99" and a message into the shared response, then throws. ejecutar then copies the public
 * getters of VPosUniversal into the response, keeping any code and message a handler already set.
 * guardarResponse writes the result to a temporary file and renames it to the configured response
 * file.
 */
package ve.com.megasoft.universal.app;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

public class DemonioDeIntegracionPorArchivos extends Thread{
	
	private static final Logger log =  Logger.getLogger(DemonioDeIntegracionPorArchivos.class);
	
	/**
	 * Holds the public methods of VPosUniversal; it is refilled on every cargarResultado call.
	 */
	private Object metodos[]=null;
	private String rutaConf="./conf/";
	/**
	 * Rebuilt by ejecutar for each request and filled by the action methods and cargarResultado;
	 * guardarResponse writes it out.
	 */
	private Properties response=null;
	private VPosUniversal vposUniversal=null;
	/**
	 * Loaded by chequearYejecutar before each dispatch and cleared afterwards; the action methods
	 * read their parameters from it.
	 */
	private Properties request=null;
	/**
	 * Set by cargarConfiguracion and shared by all instances; the constructor ends the process if
	 * either path is missing or empty.
	 */
	private static String archivo_request;
	private static String archivo_response;
	/**
	 * Wait passed to Util.sleep before each check for the request file; the default is replaced by
	 * the configured value at startup.
	 */
	private static int intervalo_para_revisar_request = 1000;
	
	/**
	 * Inicia el demonio: args[0] = carpeta de configuracion con integracionArchivos.properties
	 * (por defecto ./conf/).
	 */
	public static void main(String[] args) {
		// start() calls run() on a new thread, so main returns at once.
		new DemonioDeIntegracionPorArchivos(args.length > 0 ? args[0] : "./conf/").start();
	}

	/**
	 * Configuration must load before VPosUniversal is built from the same folder, and any failure
	 * in either step ends the process.
	 */
	public DemonioDeIntegracionPorArchivos(String ruta){
		try {
			cargarConfiguracion(ruta);
			// The assignment inside the argument also stores the folder in rutaConf, so
			// getRutaConf reflects the folder actually used.
			vposUniversal = new VPosUniversal(rutaConf = ruta);
			vposUniversal.cancelTimer();
		} catch (Exception e) {
			log.error("Configuracion inválida, revisar 'integracionArchivos.properties'", e);
			// Any failure ends the process with status 0, whether the configuration is invalid or
			// VPosUniversal cannot be built.
			System.exit(0);
		}
	}

	@Override
	public void run(){
		log.debug("inicio");
		// The polling loop is posted to the Swing event dispatch thread, so this thread logs "fin"
		// and ends right away while polling goes on there.
		SwingUtilities.invokeLater(new Runnable() {
		  public void run() {
		    chequearYejecutar();
		  }
		});
		log.debug("fin");
	}
	
	/**
	 * Dispatches one request: a fresh response is created, the action is invoked, and the getters
	 * are copied in; every Exception is caught here, so chequearYejecutar always gets a filled
	 * response.
	 */
	public void ejecutar(){
		response = new Properties();
		String metodoEjecutar = request.getProperty("accion");
		log.info("-------------------"+ metodoEjecutar);
		try {
			// Invoca por reflexión el método de esta clase indicado en la propiedad "accion"
			Method metodoVposUniversal = this.getClass().getMethod(metodoEjecutar,(Class[]) null);
			// Method.invoke wraps an exception thrown by the action in InvocationTargetException,
			// which the catch below handles like any other failure.
			metodoVposUniversal.invoke(this, (Object[])null);
			
			cargarResultado();
		}catch (Exception e) {
			// An empty response means no handler recorded an error, for example an unknown
			// "accion" that makes getMethod throw NoSuchMethodException or an exception a handler
			// does not catch; the getters are copied first and then overridden with 99 and "Metodo
			// inválido".
			if (response.isEmpty()){
				cargarResultado();
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Metodo inválido");
			}
			else{
				// The handler already set CodRespuesta and MensajeRespuesta, and cargarResultado
				// restores them after copying the getters, so its 99 and message reach the file.
				cargarResultado();
			}
		}
	}
	

	/**
	 * Loops until a Throwable escapes; each pass sleeps, then handles one request file if one
	 * exists. Only non-empty requests produce a response file.
	 */
	public void chequearYejecutar() {

		try {

			while (true) {
								
				Util.sleep(intervalo_para_revisar_request);

				if (UtilFile.existeArchivo(archivo_request)){
					
					// An empty result means the file could not be read, had no "accion", or was
					// malformed.
					request=getMetodoYParametros();
					
					if (!request.isEmpty()) {
						
						try {
							ejecutar();
						}
						catch (Exception e) {							
							// Replaces whatever ejecutar left with a bare 99 and the exception
							// text.
							response = new Properties();
							response.setProperty("CodRespuesta", "99");
							response.setProperty("MensajeRespuesta", e.getMessage());
							log.error("Error ejecutando método:" + e.getMessage());
						} 
						finally {
							// The request file is deleted before the response is written, so a
							// client waiting for the response does not find the old request still
							// in place; clearing request keeps stale parameters from leaking into
							// the next pass.
							UtilFile.eliminarArchivo(archivo_request);
							request.clear();
							guardarResponse(response);
						}
					}
					else{
						// A rejected file is deleted without writing any response, so the caller
						// gets no reply for it.
						log.error("Error ejecutando archivo vacio o con formato incorrecto ");
						UtilFile.eliminarArchivo(archivo_request);
					}
				}
			}
		} catch (Throwable t) {
			// Reached only by a Throwable outside the inner handling, such as an Error; logging it
			// ends the loop and polling stops for good.
			log.fatal("error", t);
		}
	}
	

	/**
	 * Three forms: with no "numeroSecuencia" it calls anulacion() with no arguments; with one it
	 * parses it to int and adds "vtId" when present. For example numeroSecuencia=15 and no vtId
	 * gives anulacion(15).
	 */
	public void anulacion() throws Exception{
		String numeroSecuencia = request.getProperty("numeroSecuencia")== null? "":request.getProperty("numeroSecuencia");
		String vtid = request.getProperty("vtId")== null? "":request.getProperty("vtId");

		// valido accepts an empty string, so a missing sequence number passes and selects the
		// no-argument call.
		if (valido(numeroSecuencia)) {
			try {
				// Integer.parseInt throws NumberFormatException for text it cannot read, such as a
				// value beyond int range, and that is reported as a parameter format error.
				if (!numeroSecuencia.equals(""))
					if (!vtid.equals(""))
						vposUniversal.anulacion(Integer.parseInt(numeroSecuencia), vtid);
					else
						vposUniversal.anulacion(Integer.parseInt(numeroSecuencia));
				else
					vposUniversal.anulacion();
			} 
			catch (NumberFormatException e) {
				// Writing the code and message before throwing makes the response non-empty, so
				// ejecutar keeps this error instead of replacing it with "Metodo inválido".
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	/**
	 * Both amounts must pass valido, but either may be empty; "cedula" is passed through without
	 * checks.
	 */
	public void avanceEfectivo() throws Exception{
		String montoCompra = request.getProperty("montoCompra")== null? "":request.getProperty("montoCompra");
		String montoAvance = request.getProperty("montoAvance")== null? "":request.getProperty("montoAvance");
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		
		if (valido(montoCompra) && valido(montoAvance)) {
			try {
				vposUniversal.avanceEfectivo(montoCompra, montoAvance, cedula);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	/**
	 * "monto", "cuenta" and "cheque" must each be numeric or empty; "cedula" is not checked.
	 */
	public void cheque() throws Exception{
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");
		String cuenta = request.getProperty("cuenta")== null? "":request.getProperty("cuenta");
		String cheque = request.getProperty("cheque")== null? "":request.getProperty("cheque");

		if (valido(monto) && valido(cuenta) && valido(cheque)) {
			try {
				// The short form is used only when both account and cheque number are empty; if
				// just one is given, the four-argument form receives an empty string for the
				// other.
				if (cuenta.equals("") && cheque.equals(""))
					vposUniversal.cheque(monto, cedula);
				else
					vposUniversal.cheque(monto, cedula, cuenta, cheque);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	/**
	 * Only VposUniversalException is mapped to a 99 response here; any other exception leaves
	 * response empty and ejecutar reports it as "Metodo inválido".
	 */
	public void compraFinanciamiento() throws Exception{
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		if (valido(monto)) {
			try {
				vposUniversal.compraFinanciamiento(monto, cedula);
			} 
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	public void consumoAjuste() throws Exception{
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");

		if (valido(monto)) {
			try {
				vposUniversal.consumoAjuste(monto, cedula);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	public void devolucion() throws Exception{
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");

		if (valido(monto)) {
			try {
				vposUniversal.devolucion(monto, cedula);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	/**
	 * Only "monto" is validated; "vtId", "referencia" and "tipo" are passed as given.
	 */
	public void pagoOtrosMedios() throws Exception{
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");
		String vtid = request.getProperty("vtId")== null? "":request.getProperty("vtId");
		String reference = request.getProperty("referencia")== null? "":request.getProperty("referencia");
		String type = request.getProperty("tipo")== null? "":request.getProperty("tipo");

		if (valido(monto)) {
			try {
				// Any one of the three optional fields selects the five-argument call, with empty
				// strings standing in for the others; for example tipo=2 alone gives
				// pagoOtrosMedios("", monto, cedula, "", "2").
				if (vtid.length() > 0 || reference.length() > 0 || type.length() > 0)
					vposUniversal.pagoOtrosMedios(vtid, monto, cedula, reference, type);
				else
					vposUniversal.pagoOtrosMedios(monto, cedula);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	public void preautorizacionCompletitud() throws Exception{
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");

		if (valido(monto)) {
			try {
				vposUniversal.preautorizacionCompletitud(monto, cedula);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	public void recargaServicios() throws Exception{
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");

		if (valido(monto)) {
			try {
				vposUniversal.recargaServicios(monto, cedula);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	/**
	 * Unlike anulacion there is no form without a sequence number; "vtId" may be empty and is
	 * passed as is.
	 */
	public void reverso() throws Exception{
		String secuencia = request.getProperty("numeroSecuencia")== null? "":request.getProperty("numeroSecuencia");
		String vtid = request.getProperty("vtId")== null? "":request.getProperty("vtId");

		if (valido(secuencia)) {
			try {
				// An empty "numeroSecuencia" passes valido, but Integer.parseInt("") throws
				// NumberFormatException, so the request ends as a parameter format error.
				vposUniversal.reverso(Integer.parseInt(secuencia), vtid);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	/**
	 * A non-empty "vtId" selects the three-argument call; as in compraFinanciamiento, only
	 * VposUniversalException is mapped here.
	 */
	public void tarjeta() throws Exception{
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String vtid = request.getProperty("vtId")== null? "":request.getProperty("vtId");

		if (valido(monto)) {
			try {
				if (vtid.length() > 0)
					vposUniversal.tarjeta(monto, cedula, vtid);
				else
					vposUniversal.tarjeta(monto, cedula);
			} 
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
			log.debug("fin tarjeta");
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	public void tecladoAbierto() throws Exception{
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");

		if (valido(monto)) {
			try {
				vposUniversal.tecladoAbierto(monto, cedula);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}

	/**
	 * Takes no parameters from the request; only a VposUniversalException is written into the
	 * response before it is rethrown.
	 */
	public void menu() throws VposUniversalException{
		try {
			vposUniversal.menu();
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	public void miscelaneos() throws VposUniversalException{
		try {
			vposUniversal.miscelaneos();
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}

	public void ultimaTransaccion() throws VposUniversalException{
		try {
			vposUniversal.ultimaTransaccion();
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	public void ultimaTransaccionRealizada() throws VposUniversalException{
		try {
			vposUniversal.ultimaTransaccionRealizada();
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	/**
	 * "vtId" is passed through, as an empty string when absent.
	 */
	public void ultimoCierre() throws VposUniversalException{
		String vtid = request.getProperty("vtId")== null? "":request.getProperty("vtId");		
		try {
			vposUniversal.ultimoCierre(vtid);
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	public void precierre() throws VposUniversalException{
		try {
			vposUniversal.precierre();
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	public void cierre() throws Exception{
		try {
			vposUniversal.cierre();
		} 
		catch (NumberFormatException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto", e);
		}
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}

	/**
	 * Requires "monto" and "numeroTarjeta" to be numeric or empty; "fechaExpiracion" and "cedula"
	 * are passed unchecked.
	 */
	public void compraModoCliente() throws Exception{
		String cedula = request.getProperty("cedula")== null? "":request.getProperty("cedula");
		String monto = request.getProperty("monto")== null? "":request.getProperty("monto");
		String fechaExpiracion = request.getProperty("fechaExpiracion")== null? "":request.getProperty("fechaExpiracion");
		String numeroTarjeta = request.getProperty("numeroTarjeta")== null? "":request.getProperty("numeroTarjeta");
	
		if (valido(monto) && valido(numeroTarjeta)) {
			try {
				vposUniversal.compraModoCliente(cedula, fechaExpiracion, numeroTarjeta, monto, 0);
			} 
			catch (NumberFormatException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
				throw new Exception("Formato de parametros incorrecto", e);
			}
			catch (VposUniversalException e) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", e.getMessage());
				throw e;
			}
		} else {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", "Formato de parametros incorrecto");
			throw new Exception("Formato de parametros incorrecto");
		}
	}
	
	/**
	 * Same pattern as ultimoCierre: "vtId" is forwarded, empty when missing.
	 */
	public void consultaUltimaTransaccionProcesada() throws VposUniversalException{
		String vtid = request.getProperty("vtId")== null? "":request.getProperty("vtId");
		try {
			vposUniversal.consultaUltimaTransaccionProcesada(vtid);
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	public void cargarLlavesPublicasEMV() throws VposUniversalException{
		try {
			vposUniversal.cargarLlavesPublicasEMV();
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	public void obtenerDatosDeLaBanda() throws VposUniversalException{
		try {
			vposUniversal.obtenerDatosDeLaBanda();
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	public void obtenerDatosDeLaBandaNoEnmascarado() throws VposUniversalException{
		try {
			vposUniversal.obtenerDatosDeLaBandaNoEnmascarado();
		} 
		catch (VposUniversalException e) {
			response.setProperty("CodRespuesta", "99");
			response.setProperty("MensajeRespuesta", e.getMessage());
			throw e;
		}
	}
	
	public String getRutaConf() {
		return rutaConf;
	}

	public void setRutaConf(String rutaConf) {
		this.rutaConf = rutaConf;
	}
	
	/**
	 * Accepts strings that Util.isNumber accepts and the empty string, so optional numeric fields
	 * may be omitted; a non-numeric value such as "12a" is rejected only if Util.isNumber rejects
	 * it.
	 */
	private boolean valido(String cadena) {

		if ((Util.isNumber(cadena)) || cadena.equals(""))
			return true;
		else
			return false;
	}
	
	/**
	 * Loads the file names and the polling interval into static fields; the caller's folder must
	 * end with a separator, e.g. "./conf/" gives "./conf/integracionArchivos.properties".
	 */
	private static void cargarConfiguracion(String rutaConf) throws FileNotFoundException, IOException{
		
			Properties p = new Properties();
			FileInputStream conf = new FileInputStream(rutaConf +"integracionArchivos.properties");
			try {
				p.load(conf);
			} finally {
				conf.close();
			}
			archivo_request = p.getProperty("archivo_peticion");
			archivo_response = p.getProperty("archivo_respuesta");
			// A missing or non-numeric interval makes Integer.parseInt throw
			// NumberFormatException, which the constructor treats as invalid configuration.
			intervalo_para_revisar_request = Integer.parseInt(p.getProperty("intervalo_para_revisar_peticion"));
			
			// The NullPointerException is only a signal of missing file names; the constructor
			// catches it, logs it and exits.
			if (archivo_request == null || archivo_response == null || archivo_request.length() == 0 || archivo_response.length() == 0 )
				throw new NullPointerException();
	}
	
	/**
	 * Returns the request as Properties, or an empty set when it cannot be used; callers treat
	 * empty as "reject and delete".
	 */
	private Properties getMetodoYParametros(){
		log.debug("Inicio - getMetodoYParametros");
		Properties p = new Properties();
		FileInputStream req = null;
		try {
			req = new FileInputStream(archivo_request);
			p.load(req);
			req.close();
			
			// A request without "accion" is emptied and reported through the IOException branch,
			// so it cannot reach ejecutar.
			if (p.getProperty("accion")==null){
				p.clear();
				throw new IOException("Metodo nulo.");
			}

			if (log.isDebugEnabled()) {
				log.debug("Archivo a ejecutar: ");
				Enumeration e = p.keys();
				while (e.hasMoreElements()) {
					Object obj = e.nextElement();
					log.debug(obj.toString() + ": "	+ p.getProperty(obj.toString()));
				}
			}
		} catch (FileNotFoundException e) {
				// The file can disappear between the existence check and this open; the empty
				// Properties that are returned lead to deletion with no response.
				log.error("No existe el archivo a ejecutar: " + e.getStackTrace());
		} catch (IllegalArgumentException e) {
			// Properties.load throws IllegalArgumentException on a malformed escape; partly loaded
			// keys are cleared so the request is rejected.
			p.clear();
			log.error("Formato de archivo incorrecto: " + e.getMessage());
		} catch (IOException e) {
			log.error("Formato de archivo incorrecto: " + e.getMessage());
			// The file is reread only to log its length at debug level; its content is
			// deliberately not logged.
			String archivo = UtilFile.archivoToString(archivo_request);
			if (log.isDebugEnabled())
				log.debug("Longitud del archivo: " + (archivo == null ? 0 : archivo.length()));
			log.error("Contenido del archivo omitido");
		}finally{
			try {
				if (req != null)
					req.close();
			} catch (IOException e) {}
		}
		
		log.debug("Fin - getMetodoYParametros");
		return p;
	}
	
	/**
	 * Writes one "key=value" line per property, appending to a ".tmp" file next to the response
	 * file, then moves it into place. Line order follows the Properties key enumeration, which is
	 * not sorted.
	 */
	private static void guardarResponse(Properties response) {
		try{
			String registro = "";
			Enumeration e = response.keys();
			while (e.hasMoreElements()) {
				Object obj = e.nextElement();
				registro = obj.toString() + "="	+ response.getProperty(obj.toString()) + "\n";
				// With the append flag set, each property adds one line; for CodRespuesta=00 the
				// line written is "CodRespuesta=00".
				UtilFile.writeFile(archivo_response + ".tmp", true, registro,"Escribir response");
			}
		}catch (VPosException ve){
			log.fatal("No se generó el archivo de respuesta " + ve);
			ve.printStackTrace();
		}
		
		// The previous response file is removed first so the rename can put the new one in place.
		if (UtilFile.existeArchivo(archivo_response))
				UtilFile.eliminarArchivo(archivo_response);
		
		// Renaming the finished temporary file means a reader of the response path sees the full
		// content at once, not a half-written file; this step runs even if writing failed and was
		// only logged.
		UtilFile.renameFile(archivo_response+".tmp", archivo_response);
	}
	
	
	/**
	 * Decides which VPosUniversal getters are copied into the response: two named ones are
	 * excluded, existeCopiaVoucher is included despite its prefix, and otherwise any name starting
	 * with "get" or "is" qualifies. Being protected, a subclass can change the selection.
	 */
	protected boolean esMetodoPermitidoEnResultado(String nombreMetodo) {
		
		if (nombreMetodo.equals("getSistConfiguracion"))
			return false;
		if (nombreMetodo.equals("isEjecutando"))
			return false;
		
		if (nombreMetodo.equals("existeCopiaVoucher"))
			return true;
		
		// getClass also matches the prefix, but cargarResultado drops it because it returns a
		// Class, which is neither String nor primitive.
		return nombreMetodo.startsWith("get") || nombreMetodo.startsWith("is");
	}
	
	// Copia en la respuesta el valor de los getters permitidos de VPosUniversal
private void cargarResultado(){
		
		try{
			Class classVposUniversal=Class.forName("ve.com.megasoft.universal.VPosUniversal");
			// getMethods returns public methods, inherited ones included, so the name and type
			// filters below do the selection.
			metodos = classVposUniversal.getMethods();
			String nombreDePropiedad = "";
			String valor = "";
			
			// The handler's code and message are saved before the loop because getCodRespuesta and
			// getMensajeRespuesta are also copied and would overwrite them.
			String codRespuesta = response.getProperty("CodRespuesta");
			String mensajeRespuesta = response.getProperty("MensajeRespuesta");
						
			for(int i=0;i<metodos.length;i++){
				Method metodo	 = (Method)metodos[i];
				String nombreDeMetodo = metodo.getName();
				// Only parameterless getters returning String or a non-void primitive are invoked,
				// so each call needs no arguments and yields a printable value.
				if (esMetodoPermitidoEnResultado(nombreDeMetodo) && metodo.getParameterTypes().length == 0
						&& (metodo.getReturnType() == String.class || metodo.getReturnType().isPrimitive() && metodo.getReturnType() != void.class)) {
					Class clazz = metodo.getReturnType();
			    	if (clazz.equals(String.class)) {
			    		valor = (String)metodo.invoke(vposUniversal, (Object[])null);
			    	}
			        else if (clazz.equals(Boolean.class) || clazz.getName().equals("boolean")) {
			        	Boolean v = (Boolean) metodo.invoke(vposUniversal, (Object[])null);
			        	// Boolean values are written as "si" or "no" rather than true or false.
			        	valor = v.booleanValue() ? "si" : "no" ;
			        }
			    	else if (clazz.equals(Integer.class) || clazz.getName().equals("int")) {
			    		Integer j = (Integer) metodo.invoke(vposUniversal, (Object[])null);
			    		valor = j.toString();
			    	}
			    	else if (clazz.equals(Character.class) || clazz.getName().equals("char") ) {
			    		Character c = (Character) metodo.invoke(vposUniversal, (Object[])null);
			    		valor = c.toString();
			    	}
			    	else {
			        	log.error("Clase no manejada: " + clazz.toString());
			    	}
			    	
			    	// The prefix is stripped to form the key, so getCodRespuesta becomes
			    	// "CodRespuesta" and isX becomes "X"; existeCopiaVoucher keeps its full name.
			    	if (nombreDeMetodo.startsWith("get"))
			    		nombreDePropiedad = nombreDeMetodo.substring(3);
			    	else if (nombreDeMetodo.startsWith("is"))
			    		nombreDePropiedad = nombreDeMetodo.substring(2); 
			    	else
			    		nombreDePropiedad = nombreDeMetodo;
			    			    	
			    	if (valor == null)
			    		valor = "";
			    	response.setProperty(nombreDePropiedad, valor);
				}
			}			
		
			// Code 99 with an empty message from VPosUniversal is reported as cancelled by the
			// user; a handler's own message, restored below, still takes precedence.
			if (vposUniversal.getCodRespuesta().equals( "99") && vposUniversal.getMensajeRespuesta().length() == 0)
				response.setProperty("MensajeRespuesta", "Cancelado por el usuario");

			// Restoring the saved values gives the handler's error priority over the copied getter
			// values.
			if ((codRespuesta !=null) && (codRespuesta.length()>0))
				response.setProperty("CodRespuesta", codRespuesta);
			
			if ((mensajeRespuesta !=null) && (mensajeRespuesta.length()>0))
				response.setProperty("MensajeRespuesta", mensajeRespuesta);
						
			// An empty code after all copies is turned into 99 with "Proceso cancelado", so the
			// caller never receives an empty CodRespuesta.
			if (((String)response.get("CodRespuesta")).equals("")) {
				response.setProperty("CodRespuesta", "99");
				response.setProperty("MensajeRespuesta", "Proceso cancelado");
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
