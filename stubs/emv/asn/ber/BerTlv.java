/*
 * Stand-in for the maker's emv.asn.ber.BerTlv, not served by any registry: one EMV BER-TLV object
 * (tag of one or more bytes, short or long form length, value), as bean/Banda uses it for field 55.
 */
package emv.asn.ber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import ve.com.megasoft.util.Conversion;

public class BerTlv implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String tag;
	private final byte[] valor;

	/** Lee un TLV del flujo; datos incompletos lanzan IllegalArgumentException. */
	public BerTlv(InputStream entrada) {
		try {
			ByteArrayOutputStream t = new ByteArrayOutputStream();
			int b = leer(entrada);
			t.write(b);
			// Tag de varios bytes: los 5 bits bajos del primero en 1, siguen mientras el bit 8 este en 1
			if ((b & 0x1F) == 0x1F) {
				do {
					b = leer(entrada);
					t.write(b);
				} while ((b & 0x80) != 0);
			}
			tag = Conversion.bytes_hexStr(t.toByteArray());
			int largo = leer(entrada);
			if ((largo & 0x80) != 0) {
				int bytesLargo = largo & 0x7F;
				largo = 0;
				for (int i = 0; i < bytesLargo; i++)
					largo = (largo << 8) | leer(entrada);
			}
			valor = new byte[largo];
			for (int i = 0; i < largo; i++)
				valor[i] = (byte) leer(entrada);
		} catch (IOException e) {
			throw new IllegalArgumentException("TLV ilegible", e);
		}
	}

	private static int leer(InputStream entrada) throws IOException {
		int b = entrada.read();
		if (b < 0)
			throw new IllegalArgumentException("TLV incompleto");
		return b;
	}

	public String getTag() {
		return tag;
	}

	/** Valor en hexadecimal en mayusculas. */
	public String getString() {
		return Conversion.bytes_hexStr(valor);
	}

	/** El TLV completo en hexadecimal: tag, largo (forma corta o larga) y valor. */
	public String getTlvString() {
		String largo = Integer.toHexString(valor.length);
		if (largo.length() % 2 != 0)
			largo = "0" + largo;
		if (valor.length > 0x7F)
			largo = Integer.toHexString(0x80 + largo.length() / 2) + largo;
		return tag + largo.toUpperCase() + getString();
	}

	public String toString() {
		return tag + "[" + valor.length + "]=" + getString();
	}
}
