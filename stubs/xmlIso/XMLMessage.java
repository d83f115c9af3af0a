/*
 * Stand-in for the maker's xmlIso.XMLMessage, not served by any registry.
 * Reads the transcode definitions, <ruta>transcodes.xml:
 *   <transcodes><transcode code="141" msgId="0200" msgName="Credito" msgType="0200"
 *                          msgBmp="1000000020080004" reqBmp="0100000000000000" procCode="003000"/>...
 * and sets or clears bits of a bitmap written as hex text (bit 1 = high bit of the first byte).
 */
package xmlIso;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import beans.Message;
import beans.Transaction;

public class XMLMessage {

	public static final String ARCHIVO_TRANSCODES = "transcodes.xml";

	private String ruta = "";

	/** Carpeta de configuracion, terminada en separador. */
	public void setRuta(String ruta) {
		this.ruta = ruta;
	}

	public Message getMessTranscode(int transcode) throws Exception {
		Element e = buscar(transcode);
		return new Message(e.getAttribute("msgId"), e.getAttribute("msgName"), e.getAttribute("msgBmp"), e.getAttribute("msgType"));
	}

	public Transaction getTranscodeInfo(int transcode) throws Exception {
		Element e = buscar(transcode);
		return new Transaction(e.getAttribute("reqBmp"), e.getAttribute("procCode"));
	}

	// Un transcode que no esta definido lanza la excepcion.
	private Element buscar(int transcode) throws Exception {
		NodeList lista = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(ruta + ARCHIVO_TRANSCODES)).getElementsByTagName("transcode");
		for (int i = 0; i < lista.getLength(); i++) {
			Element e = (Element) lista.item(i);
			if (Integer.parseInt(e.getAttribute("code").trim()) == transcode)
				return e;
		}
		throw new Exception("Transcode no definido: " + transcode);
	}

	/** Enciende el bit campo del bitmap; null o "" es un bitmap sin bits. */
	public static String addBitmapField(String bitmap, int campo) {
		return cambiarBit(bitmap, campo, true);
	}

	/** Apaga el bit campo del bitmap; null o "" es un bitmap sin bits. */
	public static String removeBitmapField(String bitmap, int campo) {
		return cambiarBit(bitmap, campo, false);
	}

	// 16 digitos hex (64 bits), 32 si el campo pasa de 64.
	private static String cambiarBit(String bitmap, int campo, boolean encender) {
		if (campo < 1 || campo > 128)
			throw new IllegalArgumentException("Campo fuera del bitmap: " + campo);
		StringBuffer hex = new StringBuffer(bitmap == null ? "" : bitmap.trim().toUpperCase());
		int largo = campo > 64 ? 32 : 16;
		while (hex.length() < largo)
			hex.append('0');
		int pos = (campo - 1) / 4;
		int mascara = 8 >> ((campo - 1) % 4);
		int digito = Character.digit(hex.charAt(pos), 16);
		if (digito < 0)
			throw new IllegalArgumentException("Bitmap no hexadecimal: " + bitmap);
		digito = encender ? digito | mascara : digito & ~mascara;
		hex.setCharAt(pos, Character.toUpperCase(Character.forDigit(digito, 16)));
		return hex.toString();
	}
}
