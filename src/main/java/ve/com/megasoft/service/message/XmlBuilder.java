package ve.com.megasoft.service.message;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VposUniversalException;
import ve.com.megasoft.service.bean.RequestAction;
import ve.com.megasoft.service.bean.ResponseAction;

/**
 * Clase que da metodos para controlar las entradas y las salidas de los
 * stream's in y out, asi como traer a un objeto una secuencia xml.
 * 
 */
public class XmlBuilder implements MessageHandler {
	/** Logger log4j para registro. */
	private static final Logger log = Logger.getLogger(XmlBuilder.class);
	/** Contenido XML de entrada. */
	private String contentIn;
	/** Stream de entrada. */
	private InputStream sIn;
	/** Stream de salida. */
	private OutputStream sOut;
	/** Objeto que se convertira a xml y se escribira en el stream de salida. */
	private Object contentOut;

	/**
	 * Constructor para entrada de StreamIn. Este debe utilizarse para entrada.
	 * 
	 * @param contenidoEntrada
	 *            String con la representacion en XML del objeto a construir
	 * @param streamEntrada
	 *            stream de entrada para obtener la descripcion XML del objeto
	 */
	public XmlBuilder(String contenidoEntrada, InputStream streamEntrada) {
		this.contentIn = contenidoEntrada;
		this.sIn = streamEntrada;
	}

	/**
	 * Constructor para entrada en xml de un string. Este debe utilizarse para
	 * entrada.
	 * 
	 * @param contenidoEntrada
	 *            String con la representacion en XML del objeto a construir
	 */
	public XmlBuilder(String contenidoEntrada) {
		this.contentIn = contenidoEntrada;
	}

	/**
	 * Constructor para entrada en xml de un byte. Este debe utilizarse para
	 * entrada.
	 * 
	 * @param contenidoEntrada
	 *            bytes con representacion en XML del objeto a construir
	 */
	public XmlBuilder(byte[] contenidoEntrada) {
		this.contentIn = new String(contenidoEntrada);
	}
	
	/**
	 * Constructor para entrada en StreamIn. Este debe utilizarse para
	 * entrada.
	 * 
	 * @param streamEntrada
	 *            stream de entrada para obtener la descripcion XML del objeto
	 */
	public XmlBuilder(InputStream streamEntrada) {
		this.sIn = streamEntrada;
	}
	

	/**
	 * Cosntructor para Salida en Xml de un objeto. Este debe utilizarse para
	 * salida
	 * 
	 * @param objetoRespuesta
	 *            el cual debe ser serializado con la respuesta en XML de un
	 *            objeto
	 */
	public XmlBuilder(Object objetoRespuesta) {
		this.contentOut = objetoRespuesta;
	}

	/**
	 * Constructor para Salida en Xml de un objeto y conectado a un stream de
	 * salida. Este debe utilizarse para salida
	 * 
	 * @param objetoRespuesta
	 *            el cual debe ser serializado con la respuesta en XML de un
	 *            objeto
	 * @param out
	 *            stream de salida
	 */
	public XmlBuilder(Object objetoRespuesta, OutputStream out) {
		this.contentOut = objetoRespuesta;
		this.sOut = out;
	}

	/**
	 * Transforma una serie de stream en objetos RequestAction
	 * 
	 * @return
	 * @throws VposUniversalException
	 */
	public Object toObject() throws VposUniversalException {
		try {
			XStream xstream = new XStream(new DomDriver());
			configurePermissions(xstream);
			xstream.alias("RequestAction", RequestAction.class);
			if (contentIn != null) {
				contentIn = contentIn.trim();
				return xstream.fromXML(contentIn);
			} else {
				if (sIn != null) {
					return (xstream.fromXML(sIn));
				} else {
					log.error("No existen Stream's que transformar.");
					throw new VposUniversalException(
							"No existen Stream's que transformar.");
				}
			}

		} catch (Throwable e) {
			log.error("error", e); 
			throw new VposUniversalException(
					"Error interpretando accion enviada.", e);
		}
	}

	/**
	 * Sale hasta el stream contectado por constructor, un objeto
	 * serializado en XStream.
	 * 
	 * @throws VposUniversalException
	 */
	public void toOutputStream() throws VposUniversalException {
		try {
			if (contentOut == null) {
				log.error("No se puede convertir un objeto null");
				throw new VposUniversalException(
						"No se puede convertir un objeto null");
			}
			XStream xstream = new XStream(new DomDriver());
			xstream.alias("ResponseAction", ResponseAction.class);
			xstream.toXML(contentOut, sOut);
		} catch (Throwable e) {
			log.error("Error transformando respuesta de accion enviada ", e); 
			throw new VposUniversalException(
					"Error interpretando accion enviada "
							+ contentOut, e);
		}
	}

	/**
	 * Obtiene el stream del xml procesado.
	 * 
	 * @return
	 */
	public OutputStream getOutputStream() {
		return sOut;
	}

	/**
	 * Prueba.
	 * 
	 * @param classObj
	 * @param alias
	 * @return
	 * @throws VposUniversalException
	 */
	public String toStringTest(Class classObj, String alias)
			throws VposUniversalException {
		try {
			if (contentOut == null) {
				log.error("No se puede convertir un objeto null");
				throw new VposUniversalException(
						"No se puede convertir un objeto null");
			}
			XStream xstream = new XStream(new DomDriver());
			xstream.alias(alias, classObj);
			return xstream.toXML(contentOut);
		} catch (Throwable e) {
			log.error("Error transformando respuesta de accion enviada ", e); 
			throw new VposUniversalException(
					"Error interpretando accion enviada "
							+ contentOut, e);
		}
	}

	/**
	 * Prueba.
	 * 
	 * @param classObj
	 * @param alias
	 * @throws VposUniversalException
	 */
	public void toOutputStreamTest(Class classObj, String alias)
			throws VposUniversalException {
		try {
			if (contentOut == null) {
				log.error("No se puede convertir un objeto null");
				throw new VposUniversalException(
						"No se puede convertir un objeto null");
			}
			XStream xstream = new XStream(new DomDriver());
			xstream.alias(alias, classObj);
			xstream.toXML(contentOut, sOut);
		} catch (Throwable e) {
			log.error("Error transformando respuesta de accion enviada ", e);
			throw new VposUniversalException(
					"Error interpretando accion enviada "
							+ contentOut, e);
		}
	}

	/**
	 * Prueba.
	 * 
	 * @param classObj
	 * @param alias
	 * @return
	 * @throws VposUniversalException
	 */
	public Object toObjectTest(Class classObj, String alias)
			throws VposUniversalException {
		try {
			XStream xstream = new XStream(new DomDriver());
			configurePermissions(xstream);
			xstream.allowTypeHierarchy(classObj);
			xstream.alias(alias, classObj);
			if (contentIn != null) {
				return (xstream.fromXML(new String(contentIn)));
			} else {
				if (sIn != null) {
					return (xstream.fromXML(sIn));					
				} else {
					log.fatal("No existen Stream's que transformar.");
					throw new VposUniversalException(
							"No existen Stream's que transformar.");
				}
			}
			
		} catch (Throwable e) {
			log.fatal("Error interpretando accion enviada.", e);
			throw new VposUniversalException(
					"Error interpretando accion enviada.", e);
		}
	}

	@Override
	public String toStream() throws VposUniversalException {
		return null;
	}

	/**
	 * Limita los tipos que XStream puede construir al leer XML.
	 * 
	 * @param xstream
	 */
	private static void configurePermissions(XStream xstream) {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypesByWildcard(new String[] { RequestAction.class
				.getPackage().getName() + ".**" });
	}
}
