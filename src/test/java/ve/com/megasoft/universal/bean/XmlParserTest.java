/*
 * Checks both directions of the socket-mode XML conversion in one test. A request string, with its
 * trailing "\n\r", is parsed into a GenericVPOSRequest and each field is read back. Then a
 * GenericVPOSResponse with two fields set is written out and the text is checked.
 */
package ve.com.megasoft.universal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * El XML del modo socket como lo usa ServerVpos: la peticion llega con el fin "\n\r" y la
 * respuesta lleva los campos fijados.
 */
public class XmlParserTest {

	@Test
	public void leePeticionYEscribeRespuesta() {
		// The request ends with "\n\r" after the closing tag, so the parser must accept that
		// trailing text and still fill every field.
		GenericVPOSRequest peticion = XmlParser.getBeanRequest("<GenericVPOSRequest><tipoDeOperacion>3</tipoDeOperacion>"
				+ "<monto>1500</monto><modifiable>true</modifiable><numeroSecuenciaOpera>7</numeroSecuenciaOpera>"
				+ "<numeroSecuenciaOriginalMerchant>12</numeroSecuenciaOriginalMerchant><cedula>V123</cedula>"
				+ "</GenericVPOSRequest>\n\r");
		// Numeric fields come back as the same strings, while modifiable comes back as a boolean.
		assertEquals("3", peticion.getTipoDeOperacion());
		assertEquals("1500", peticion.getMonto());
		assertTrue(peticion.isModifiable());
		assertEquals("7", peticion.getNumeroSecuenciaOpera());
		assertEquals("12", peticion.getNumeroSecuenciaOriginalMerchant());
		assertEquals("V123", peticion.getCedula());

		// Only the response code and the approval number are set, and those are the two elements
		// the test looks for.
		GenericVPOSResponse respuesta = new GenericVPOSResponse();
		respuesta.setCodigoDeRespuesta("00");
		respuesta.setNumeroDeAprobacion("123456");
		String xml = XmlParser.getXMLRespose(respuesta);
		assertTrue(xml, xml.startsWith("<GenericVPOSResponse>"));
		assertTrue(xml, xml.contains("<codigoDeRespuesta>00</codigoDeRespuesta>"));
		assertTrue(xml, xml.contains("<numeroDeAprobacion>123456</numeroDeAprobacion>"));
		// The response text must not contain "cedula" anywhere, so that name appears neither as an
		// element nor as a value.
		assertFalse(xml, xml.contains("cedula"));
	}
}
