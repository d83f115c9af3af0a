/*
 * Stand-in for the maker's emv.asn.ber.BerTlvChain, not served by any registry: EMV field 55 as a
 * chain of BER-TLV objects keyed by tag (hex, upper case), in arrival order.
 * The pinpad hands field 55 over as hex text of the TLVs; getFinishField55 gives it back the same
 * way the pinpad sends it: a 3-digit length of the hex text, then the text.
 */
package emv.asn.ber;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ve.com.megasoft.util.Conversion;

public class BerTlvChain extends LinkedHashMap<String, BerTlv> {

	private static final long serialVersionUID = 1L;

	public static BerTlvChain emptyField55() {
		return new BerTlvChain();
	}

	/** Texto del pinpad (TLVs en hex, quizas con espacios) a TLVs en hex; otro caracter lanza la excepcion. */
	public String parserStream(String texto) {
		String hex = texto.replaceAll("\\s", "").toUpperCase();
		if (!hex.matches("[0-9A-F]*"))
			throw new IllegalArgumentException("Campo 55 no hexadecimal: " + texto);
		return hex;
	}

	/** Agrega a la cadena los TLVs de un texto hexadecimal. */
	public void createChain(String hex) {
		ByteArrayInputStream entrada = new ByteArrayInputStream(Conversion.hexStr_bytes(hex));
		while (entrada.available() > 0)
			addTlv(new BerTlv(entrada));
	}

	/** El TLV del tag, o null. */
	public BerTlv getTlv(String tag) {
		return get(tag.toUpperCase());
	}

	/** Agrega el TLV, o reemplaza el del mismo tag. */
	public void addTlv(BerTlv tlv) {
		put(tlv.getTag(), tlv);
	}

	/** La cadena en hexadecimal (valor del campo 55). */
	public String getString() {
		StringBuffer hex = new StringBuffer();
		for (Iterator<BerTlv> i = values().iterator(); i.hasNext();)
			hex.append(i.next().getTlvString());
		return hex.toString();
	}

	/** Largo de 3 digitos y la cadena en hexadecimal, para devolverla al pinpad. */
	public String getFinishField55() {
		String hex = getString();
		return Conversion.ajustaNum(String.valueOf(hex.length()), 3) + hex;
	}

	public String toString() {
		StringBuffer texto = new StringBuffer();
		for (Iterator<BerTlv> i = values().iterator(); i.hasNext();)
			texto.append(i.next()).append('\n');
		return texto.toString();
	}
}
