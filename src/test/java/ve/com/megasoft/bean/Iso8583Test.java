/*
 * Exercises the ISO 8583 layer with the definitions in conf/iso.xml. It builds a credit request,
 * checks its two-byte length header, and decodes the body with the hybrid Formatter to compare it
 * field by field. It then encodes a response and checks what Iso8583 extracts from it. It also
 * checks the error for an unknown transaction code and the XMLMessage rules for setting and
 * clearing bitmap bits.
 */
package ve.com.megasoft.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import b2b.formatters.hibrido.Formatter;
import b2b.platform.base.IsoCmdTransport;
import ve.com.megasoft.error.VPosException;
import xmlIso.XMLMessage;

public class Iso8583Test {

	private static final String CONF = "conf/";

	@Test
	public void pedidoYRespuestaPasanPorElCodec() throws Exception {
		Iso8583 mensaje = new Iso8583(CONF + "iso.xml");
		// Transcode 141 selects the credit message definition; the fields added below fill that
		// message before it is encoded.
		IsoCmdTransport iso = mensaje.agregarInfoTranscode(141, mensaje.getIsoCmd(), "Credito", CONF, "1.0");
		iso.addField("Dest Add", "0182");
		iso.addField("SeqNum", 7);
		iso.addField("vtid", "CAJA01");
		iso.addField("b004", "12345");
		iso.addField("b045", "B4111111111111111^PEREZ/JUAN ^2512");
		byte[] trama = mensaje.getRequest();

		// The first two bytes hold the body length, high byte first; for example 0x01 and 0x2C
		// give 300, so exactly 300 bytes must follow.
		assertEquals(trama.length - 2, ((trama[0] & 0xFF) << 8) | (trama[1] & 0xFF));
		Formatter formato = new Formatter();
		formato.setXMLFile(new File(CONF + "iso.xml"));
		// The two header bytes are skipped so the Formatter decodes only the message body.
		IsoCmdTransport visto = formato.decodificar(Arrays.copyOfRange(trama, 2, trama.length));
		assertEquals(iso.toString(), visto.toString());
		assertEquals("1000000020080004", visto.getString("PrimaryBitmap"));
		assertEquals("0200", visto.getString("msgId"));

		IsoCmdTransport respuesta = new IsoCmdTransport();
		respuesta.addField("b039", "00");
		// The sequence arrives padded with a space; getSecuencia trims it to "7".
		respuesta.addField("SEQNUM", " 7");
		respuesta.addField("vtid", "CAJA01");
		respuesta.addField("b013", "315");
		// A time of 93005 and a date of 315 come back padded with a leading zero to six and four
		// digits, as 093005 and 0315.
		respuesta.addField("b012", "93005");
		respuesta.addField("b038", "123456");
		respuesta.addField("voucher", "<P1>LINEA 1\nA=B</P1>");
		// un campo de ancho fijo que llega en blanco
		respuesta.addField("IndicadorSoloCopia", " ");
		mensaje.getResponse(formato.codificar(respuesta));

		assertEquals("00", mensaje.getRespCode());
		assertEquals("7", mensaje.getSecuencia());
		assertEquals("CAJA01", mensaje.getVtId());
		assertEquals("093005", mensaje.getHora());
		assertEquals("0315", mensaje.getFecha().substring(4));
		assertEquals("123456", mensaje.getAuthid());
		assertEquals("<P1>LINEA 1\nA=B</P1>", mensaje.getVoucher());
		// The response carries no batch field, so the batch number falls back to "0".
		assertEquals("0", mensaje.getBatchNum());
	}

	@Test
	public void transcodeDesconocidoDaEJ() {
		Iso8583 mensaje = new Iso8583(CONF + "iso.xml");
		try {
			// Code 999 has no definition in iso.xml, so the call throws a VPosException with the
			// code EJ.
			mensaje.agregarInfoTranscode(999, mensaje.getIsoCmd(), "", CONF, "1.0");
			fail();
		} catch (VPosException e) {
			assertEquals("EJ", e.getMessage());
		}
	}

	@Test
	public void reglasDelBitmap() throws Exception {
		String credito = bitmap(141);
		// Debito = Credito + bit 52 (PIN); add is idempotent
		String conPin = XMLMessage.addBitmapField(XMLMessage.addBitmapField(credito, 52), 52);
		assertEquals(bitmap(145), conPin);
		assertEquals(credito, XMLMessage.removeBitmapField(conPin, 52));
		// Clearing bit 52 restores the credit bitmap exactly, and clearing it where it is already
		// clear changes nothing.
		assertEquals(credito, XMLMessage.removeBitmapField(credito, 52));
		// entrada manual: +2 +14 -35 -45
		String manual = XMLMessage.removeBitmapField(XMLMessage.removeBitmapField(
				XMLMessage.addBitmapField(XMLMessage.addBitmapField(credito, 2), 14), 35), 45);
		assertEquals("5004000000000004", manual);
		// A null bitmap counts as all zeros, so setting bit 1 sets only the most significant bit:
		// hex 8 followed by fifteen zeros.
		assertEquals("8000000000000000", XMLMessage.addBitmapField(null, 1));
		// An empty bitmap also comes back as sixteen zero hex digits after clearing a bit.
		assertEquals("0000000000000000", XMLMessage.removeBitmapField("", 62));
	}

	/**
	 * Looks up the bitmap of a transaction code in the XML definitions under conf/.
	 */
	private static String bitmap(int transcode) throws Exception {
		XMLMessage xml = new XMLMessage();
		xml.setRuta(CONF);
		return xml.getMessTranscode(transcode).getMsgBmp();
	}
}
