/*
 * Stand-in for the maker's b2b.formatters.hibrido.Formatter, not served by any registry.
 * The frame body it writes and reads is text in the character set that iso.xml names
 * (<iso charset="ISO-8859-1"/>), one field per line, "name=value", escaped as java.util.Properties
 * reads it. Every field present travels; the bitmaps (PrimaryBitmap, requestPrivateBmp) travel as
 * ordinary fields.
 */
package b2b.formatters.hibrido;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import b2b.platform.base.IsoCmdTransport;

public class Formatter {

	private Charset juegoCaracteres = Charset.forName("ISO-8859-1");

	/** Lee la definicion del formato (iso.xml); un archivo ausente o mal formado lanza la excepcion. */
	public void setXMLFile(File archivo) throws Exception {
		String nombre = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(archivo)
				.getDocumentElement().getAttribute("charset");
		if (nombre.length() > 0)
			juegoCaracteres = Charset.forName(nombre);
	}

	/** Campos a cuerpo de trama. Un campo con valor null no viaja. */
	public byte[] codificar(IsoCmdTransport iso) {
		StringBuffer cuerpo = new StringBuffer();
		for (Map.Entry<String, String> campo : iso.getCampos().entrySet()) {
			if (campo.getValue() == null)
				continue;
			escapar(cuerpo, campo.getKey());
			cuerpo.append('=');
			escapar(cuerpo, campo.getValue());
			cuerpo.append('\n');
		}
		return cuerpo.toString().getBytes(juegoCaracteres);
	}

	/** Cuerpo de trama a campos. */
	public IsoCmdTransport decodificar(byte[] trama) throws Exception {
		Properties campos = new Properties();
		campos.load(new StringReader(new String(trama, juegoCaracteres)));
		IsoCmdTransport iso = new IsoCmdTransport();
		for (String nombre : campos.stringPropertyNames())
			iso.addField(nombre, campos.getProperty(nombre));
		return iso;
	}

	private static void escapar(StringBuffer destino, String texto) {
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
			case '\n': destino.append("\\n"); break;
			case '\r': destino.append("\\r"); break;
			case '\t': destino.append("\\t"); break;
			case '\\': case '=': case ':': case ' ': case '#': case '!':
				destino.append('\\').append(c);
				break;
			default:
				if (c < 0x20 || c > 0xFF)
					destino.append(String.format("\\u%04X", (int) c));
				else
					destino.append(c);
			}
		}
	}
}
