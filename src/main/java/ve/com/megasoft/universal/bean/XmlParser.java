package ve.com.megasoft.universal.bean;

import org.apache.log4j.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * XML del modo socket (ServerVpos): la peticion <GenericVPOSRequest> y la respuesta
 * <GenericVPOSResponse>, con un elemento por campo del bean.
 */
public class XmlParser {

	private static final Logger log = Logger.getLogger(XmlParser.class);

	private static XStream crearXStream() {
		XStream xstream = new XStream(new DomDriver());
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { String.class, GenericVPOSRequest.class });
		xstream.alias("GenericVPOSRequest", GenericVPOSRequest.class);
		xstream.alias("GenericVPOSResponse", GenericVPOSResponse.class);
		return xstream;
	}

	/**
	 * Construye la peticion desde el XML recibido (puede traer el fin "\n\r" del mensaje).
	 */
	public static GenericVPOSRequest getBeanRequest(String xml) {
		if (log.isDebugEnabled()) {
			log.debug("xml:" + xml);
		}
		return (GenericVPOSRequest) crearXStream().fromXML(xml.trim());
	}

	public static String getXMLRespose(GenericVPOSResponse respuesta) {
		String xml = crearXStream().toXML(respuesta);
		if (log.isDebugEnabled()) {
			log.debug("xml:" + xml);
		}
		return xml;
	}
}
