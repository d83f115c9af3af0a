/*
 * Runs a request against the point-of-sale server by reflection and turns the server's state into
 * a ResponseAction. The constructor only stores the RequestAction; startService builds parameter
 * types and values from the same ParamAction array, looks up the named public method on
 * VPosUniversalServer, invokes it on the instance from InstanciaVPosUniversal, and then copies the
 * instance's getters into the response. Failures from method lookup, the invoked method or access
 * checks become error responses through createResponseForError, which parses a response code out
 * of the message. The instance field is assigned in startService and read by both response
 * builders, so they only see server data after that assignment.
 */
package ve.com.megasoft.service.workflow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VposUniversalException;
import ve.com.megasoft.service.InstanciaVPosUniversal;
import ve.com.megasoft.service.bean.ParamAction;
import ve.com.megasoft.service.bean.RequestAction;
import ve.com.megasoft.service.bean.ResponseAction;
import ve.com.megasoft.universal.VPosUniversalServer;

public class VposActionBuilder {
	/** Logger */
	public static final Logger log = Logger.getLogger(VposActionBuilder.class);
	/** Request */
	private RequestAction request;
	/** Response */
	private ResponseAction response;
	/** Vposuniversal */
	private VPosUniversalServer instance;

	/**
	 * Only stores the request and makes no service call; request must not be null when debug
	 * logging is on, because its class name is read for the log.
	 */
	public VposActionBuilder(RequestAction request) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("request:" + request.getClassName());
		}
		this.request = request;
		log.info("fin");
	}

	/**
	 * Permite hacer el llamado al core de la aplicacion
	 * 
	 * @return
	 * @throws Throwable
	 */
	public ResponseAction startService() throws Throwable {
		log.info("inicio");
		// Exceptions not caught below, such as the VposUniversalException from createParamTypes or
		// createParams or a NumberFormatException from a bad numeric value, leave this method
		// unchanged and reach the caller.
		try {
			if (log.isDebugEnabled()) {
				log.debug("request.getClassName():" + request.getClassName());
				log.debug("request.getMethod():" + request.getMethod());
				log.debug("ParÃ¡metros del mÃ©todo:");
				ParamAction[] params = request.getParams();
				for (int i = 0; i < params.length; i++) {
					log.debug("param[" + i + "].name:" + params[i].getName());
					log.debug("param[" + i + "].value:" + params[i].getValue());
					log.debug("param[" + i + "].getClassNameType:"
							+ params[i].getClassNameType());
				}
				log.debug("parÃ¡metros del constructor de la clase:");
				params = request.getConstructorParams();
				for (int i = 0; i < params.length; i++) {
					log.debug("param[" + i + "].name:" + params[i].getName());
					log.debug("param[" + i + "].value:" + params[i].getValue());
					log.debug("param[" + i + "].getClassNameType:"
							+ params[i].getClassNameType());
				}
			}
			// The method is always looked up on VPosUniversalServer; request.getClassName() is
			// used only in log lines and error messages.
			Class action = VPosUniversalServer.class;
			instance = InstanciaVPosUniversal.getVposUniversalServer();
			// Types and values come from the same array, so position i in both describes the same
			// argument, which getMethod and invoke need to line up.
			Class[] classParametros = createParamTypes(request.getParams());
			Object[] parametros = createParams(request.getParams());
			Method method = action.getMethod(request.getMethod(),
					classParametros);
			// The return value is only logged by createResponse; the response content comes from
			// the server instance's getters after the call.
			Object result = method.invoke(instance, parametros);
			createResponse(result);
		} catch (NoSuchMethodException e) {
			log.error("Metodo " + request.getMethod() + " de la clase "
					+ request.getClassName() + " no existe", e); 
			response = createResponseForError("Metodo " + request.getMethod()
					+ " de la clase " + request.getClassName() + " no existe");
		} catch (InvocationTargetException e) {
			log.error("error", e);
			// The cause holds what the invoked method itself threw, so its message is preferred;
			// the wrapper's message is the fallback.
			if (e != null && e.getCause() != null
					&& e.getCause().getLocalizedMessage() != null) {
				response = createResponseForError(e.getCause()
						.getLocalizedMessage());
			} else if (e.getMessage() != null) {
				response = createResponseForError(e.getLocalizedMessage());
			} else {
				// With no message to turn into a response, the original exception is rethrown to
				// the caller.
				throw e;
			}
		} catch (IllegalStateException e) {
			log.error("La clase invocada " + request.getClassName()
					+ ", fallo por estar en un estado o estatus errado ", e); 
			response = createResponseForError("La clase invocada "
					+ request.getClassName()
					+ ", produjo un falla en su creacion ");
		} catch (IllegalAccessException e) {
			log.error("La clase invocada " + request.getClassName()
					+ ", produjo un falla en su creacion ", e); 
			response = createResponseForError("La clase invocada "
					+ request.getClassName()
					+ ", produjo un falla en su creacion ");
		}
		log.info("fin");
		// Every path that returns normally has set response, either in createResponse or in one of
		// the catch blocks.
		return response;
	}

	/**
	 * Método que construye las clases dado los parametros del request action.
	 * 
	 * @param constructorParams
	 * @return
	 * @throws VposUniversalException
	 */
	private Class[] createParamTypes(ParamAction[] constructorParams)
			throws VposUniversalException {
		log.info("inicio");
		// Declared outside the try so the catch block can name the parameter whose class failed to
		// load.
		int i = 0;
		try {
			Class[] paramTypes = new Class[constructorParams.length];
			for (; i < paramTypes.length; i++) {
				// "int" is mapped by hand because Class.forName cannot load primitive types; any
				// other name, such as "java.lang.String", must be a loadable class name or a
				// ClassNotFoundException is thrown.
				paramTypes[i] = constructorParams[i].getClassNameType().equals(
						int.class.getName()) ? int.class : Class
						.forName(constructorParams[i].getClassNameType());
			}
			log.info("fin");
			return paramTypes;
		} catch (ClassNotFoundException e) {
			log.error(
					"Clase " + constructorParams[i].getClassNameType()
							+ " no encontrada", e); 
			throw new VposUniversalException("Clase "
					+ constructorParams[i].getClassNameType()
					+ " no encontrada", e);
		}
	}

	/**
	 * Método que construye los valores dado los parametros del request action.
	 * 
	 * @param constructorParams
	 * @return
	 * @throws VposUniversalException
	 */
	private Object[] createParams(ParamAction[] constructorParams)
			throws VposUniversalException {
		// Only String, Integer, int, Double and Float are converted; any other type name throws
		// here even if createParamTypes could load the class. For example "java.lang.Double" with
		// value "2.5" yields a Double of 2.5.
		Object[] paramTypes = new Object[constructorParams.length];
		for (int i = 0; i < constructorParams.length; i++) {
			if (constructorParams[i].getClassNameType().equals(
					String.class.getName())) {
				paramTypes[i] = new String(constructorParams[i].getValue());
			} else if (constructorParams[i].getClassNameType().equals(
					Integer.class.getName())) {
				paramTypes[i] = new Integer(constructorParams[i].getValue());
			} else if (constructorParams[i].getClassNameType().equals(
					int.class.getName())) {
				// A primitive int parameter is also built as an Integer; Method.invoke unboxes it
				// to match the int.class type from createParamTypes.
				paramTypes[i] = new Integer(constructorParams[i].getValue());
			} else if (constructorParams[i].getClassNameType().equals(
					Double.class.getName())) {
				paramTypes[i] = new Double(constructorParams[i].getValue());
			} else if (constructorParams[i].getClassNameType().equals(
					Float.class.getName())) {
				paramTypes[i] = new Float(constructorParams[i].getValue());
			} else {
				log.error("El tipo de dato "
						+ constructorParams[i].getClassNameType()
						+ " no es manejado actualmente.");
				throw new VposUniversalException("El tipo de dato "
						+ constructorParams[i].getClassNameType()
						+ " no es manejado actualmente.");
			}
		}
		log.info("fin");
		return paramTypes;
	}

	/**
	 * Genera la respuesta de la operacion.
	 * 
	 * @param result
	 * @throws VposUniversalException
	 */
	private void createResponse(Object result) throws VposUniversalException {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("result:" + result);
			log.debug("request.getActionType():" + request.getActionType());
		}
		response = new ResponseAction();
		// An empty or null code becomes "99" and an empty or null message becomes "CANCELADO POR
		// EL USUARIO", the same defaults createResponseForError uses.
		String codigoDeRespuesta = instance.getCodRespuesta();
		String mensajeDeRespuesta = instance.getMensajeRespuesta();
		if (codigoDeRespuesta == null || codigoDeRespuesta.equals("")) {
			codigoDeRespuesta = "99";
		}
		if (mensajeDeRespuesta == null || mensajeDeRespuesta.equals("")) {
			mensajeDeRespuesta = "CANCELADO POR EL USUARIO";
		}
		// One attribute per server getter, keyed by a fixed name; the keys are the contract read
		// by whoever consumes the ResponseAction.
		response.addAtributoRespuesta("ArchivoCierre",
				instance.getArchivoCierre());
		response.addAtributoRespuesta("BancoEmisorCheque",
				instance.getBancoEmisorCheque());
		response.addAtributoRespuesta("Bin", instance.getBin());
		response.addAtributoRespuesta("CodigoAdquiriente",
				instance.getCodigoAdquiriente());
		response.addAtributoRespuesta("CodigoAfiliacion",
				instance.getCodigoAfiliacion());
		response.addAtributoRespuesta("CodRespuesta", codigoDeRespuesta);
		response.addAtributoRespuesta("CodRespuestaAvance",
				instance.getCodRespuestaAvance());
		response.addAtributoRespuesta("FechaExpiracion",
				instance.getFechaExpiracion());
		response.addAtributoRespuesta("FechaTransaccion",
				instance.getFechaTransaccion());
		response.addAtributoRespuesta("HoraTransaccion",
				instance.getHoraTransaccion());
		response.addAtributoRespuesta("MensajeRespuesta", mensajeDeRespuesta);
		response.addAtributoRespuesta("MontoTransaccion",
				instance.getMontoTransaccion());
		response.addAtributoRespuesta("NombreAutorizador",
				instance.getNombreAutorizador());
		response.addAtributoRespuesta("NombreVoucher",
				instance.getNombreVoucher());
		response.addAtributoRespuesta("NumeroAutorizacion",
				instance.getNumeroAutorizacion());
		response.addAtributoRespuesta("NumeroCedula",
				instance.getNumeroCedula());
		response.addAtributoRespuesta("NumeroCheque",
				instance.getNumeroCheque());
		response.addAtributoRespuesta("NumeroCuenta",
				instance.getNumeroCuenta());
		response.addAtributoRespuesta("NumeroLote", instance.getNumeroLote());
		response.addAtributoRespuesta("NumeroReferencia",
				instance.getNumeroReferencia());
		response.addAtributoRespuesta("NumeroTarjeta",
				instance.getNumeroTarjeta());
		response.addAtributoRespuesta("TerminalVirtual",
				instance.getTerminalVirtual());
		response.addAtributoRespuesta("TID", instance.getTID());
		response.addAtributoRespuesta("TipoCuenta", instance.getTipoCuenta());
		response.addAtributoRespuesta("TipoProducto",
				instance.getTipoProducto());
		response.addAtributoRespuesta("UltimaTransaccionProc",
				instance.getUltimaTransaccionProc());
		response.addAtributoRespuesta("UltimaTransaccion",
				instance.getUltimaTransaccion());
		response.addAtributoRespuesta("Version", instance.getVersion());
		// Appending "" turns each value into its string form, so a number 7 is stored as "7".
		response.addAtributoRespuesta("NumeroSecuenciaApp",
				instance.getNumeroSecuenciaApp() + "");
		response.addAtributoRespuesta("NumSeq", instance.getNumSeq() + "");
		response.addAtributoRespuesta("TipoTarjeta", instance.getTipoTarjeta()
				+ "");
		response.addAtributoRespuesta("TipoTransaccion",
				instance.getTipoTransaccion() + "");
		// The boolean is stored as "1" for true and "0" for false.
		response.addAtributoRespuesta("existeCopiaVoucher",
				(instance.existeCopiaVoucher() ? "1" : "0"));
		// existeCopiaVoucher, NroContrato and TipoRecarga appear only in this success response,
		// not in the error response.
		response.addAtributoRespuesta("NroContrato",
				instance.getNroContrato() + "");
		response.addAtributoRespuesta("TipoRecarga",
				instance.getTipoRecarga() + "");
	}

	/**
	 * Genera la respuesta al producirse un error de excepcion en la operacion.
	 * 
	 * @param mensaje
	 * @return
	 */
	private ResponseAction createResponseForError(String mensaje) {
		log.info("inicio");
		ResponseAction response = new ResponseAction();
		// Used when the message is null or does not match the pattern.
		String codigo = "99";
		if (mensaje != null) {
			log.debug(mensaje);
			// Accepts either "VPOS_ERROR_<code>:<text>" or "<code>:<text>", with a code of two or
			// three non-blank characters. For "VPOS_ERROR_05:Tarjeta invalida" group 1 is "05" and
			// group 2 "Tarjeta invalida"; for "51: Sin fondos" groups 1 and 2 are null, so groups
			// 3 and 4 give "51" and " Sin fondos". Since "." does not match a line break, a
			// multi-line message is kept whole with code 99.
			Pattern p = Pattern
					.compile("^VPOS_ERROR_(\\S{2,3}):(.*)$|^(\\S{2,3}):(.*)$");
			Matcher m = p.matcher(mensaje);
			if (m.matches()) {
				codigo = m.group(1);
				if (codigo == null) {
					codigo = m.group(3);
				}
				mensaje = m.group(2);
				if (mensaje == null) {
					mensaje = m.group(4);
				}
				// Removes the space that usually follows the colon, as in " Sin fondos" above.
				mensaje = mensaje.trim();
			}
		}
		try {

			// Code and message are added before any getter call, so they stay in the response even
			// if a later getter throws, for example when instance was never assigned.
			response.addAtributoRespuesta("CodRespuesta", codigo);

			// A message like "05:" matches with an empty text part, which gets the default wording
			// here.
			if (mensaje == null || mensaje.length() == 0) {
				mensaje = "CANCELADO POR EL USUARIO";
			}
			response.addAtributoRespuesta("MensajeRespuesta",
					mensaje);
			response.addAtributoRespuesta("ArchivoCierre",
					instance.getArchivoCierre());
			response.addAtributoRespuesta("BancoEmisorCheque",
					instance.getBancoEmisorCheque());
			response.addAtributoRespuesta("Bin", instance.getBin());
			response.addAtributoRespuesta("CodigoAdquiriente",
					instance.getCodigoAdquiriente());
			response.addAtributoRespuesta("CodigoAfiliacion",
					instance.getCodigoAfiliacion());
			response.addAtributoRespuesta("CodRespuestaAvance",
					instance.getCodRespuestaAvance());
			response.addAtributoRespuesta("FechaExpiracion",
					instance.getFechaExpiracion());
			response.addAtributoRespuesta("FechaTransaccion",
					instance.getFechaTransaccion());
			response.addAtributoRespuesta("HoraTransaccion",
					instance.getHoraTransaccion());
			response.addAtributoRespuesta("MontoTransaccion",
					instance.getMontoTransaccion());
			response.addAtributoRespuesta("NombreAutorizador",
					instance.getNombreAutorizador());
			response.addAtributoRespuesta("NombreVoucher",
					instance.getNombreVoucher());
			response.addAtributoRespuesta("NumeroAutorizacion",
					instance.getNumeroAutorizacion());
			response.addAtributoRespuesta("NumeroCedula",
					instance.getNumeroCedula());
			response.addAtributoRespuesta("NumeroCheque",
					instance.getNumeroCheque());
			response.addAtributoRespuesta("NumeroCuenta",
					instance.getNumeroCuenta());
			response.addAtributoRespuesta("NumeroLote",
					instance.getNumeroLote());
			response.addAtributoRespuesta("NumeroReferencia",
					instance.getNumeroReferencia());
			response.addAtributoRespuesta("NumeroTarjeta",
					instance.getNumeroTarjeta());
			response.addAtributoRespuesta("TerminalVirtual",
					instance.getTerminalVirtual());
			response.addAtributoRespuesta("TID", instance.getTID());
			response.addAtributoRespuesta("TipoCuenta",
					instance.getTipoCuenta());
			response.addAtributoRespuesta("TipoProducto",
					instance.getTipoProducto());
			response.addAtributoRespuesta("UltimaTransaccionProc",
					instance.getUltimaTransaccionProc());
			response.addAtributoRespuesta("UltimaTransaccion",
					instance.getUltimaTransaccion());
			response.addAtributoRespuesta("Version", instance.getVersion());
			response.addAtributoRespuesta("NumeroSecuenciaApp",
					instance.getNumeroSecuenciaApp() + "");
			response.addAtributoRespuesta("NumSeq", instance.getNumSeq() + "");
			response.addAtributoRespuesta("TipoTarjeta",
					instance.getTipoTarjeta() + "");
			response.addAtributoRespuesta("TipoTransaccion",
					instance.getTipoTransaccion() + "");
		} catch (Exception e) {
			// The failure is only logged; the response is returned with whatever attributes were
			// added before the exception.
			log.error("error", e); 
		}
		log.info("fin");
		return response;
	}
}
