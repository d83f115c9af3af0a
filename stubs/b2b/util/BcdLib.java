/*
 * Stand-in for the maker's b2b.util.BcdLib (hex/BCD helpers), not served by any registry.
 * Only the members the project calls; the conversions are those of ve.com.megasoft.util.Conversion.
 */
package b2b.util;

import ve.com.megasoft.util.Conversion;

public class BcdLib {

	/** Bytes a texto hexadecimal en mayusculas, dos digitos por byte. */
	public static String bytes_hexStr(byte[] datos) {
		return Conversion.bytes_hexStr(datos);
	}

	/** Texto hexadecimal a bytes; un largo impar lleva un 0 a la izquierda. */
	public static byte[] hexStr_bytes(String hex) {
		return Conversion.hexStr_bytes(hex);
	}

	/** Texto hexadecimal a texto ASCII, p.e. "4E50" da "NP". */
	public static String hexStr_ascii(String hex) {
		byte[] datos = Conversion.hexStr_bytes(hex);
		StringBuffer texto = new StringBuffer(datos.length);
		for (int i = 0; i < datos.length; i++)
			texto.append((char) (datos[i] & 0xFF));
		return texto.toString();
	}
}
