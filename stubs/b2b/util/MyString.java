/*
 * Stand-in for the maker's b2b.util.MyString, not served by any registry.
 * Only ajustaNum, which is ve.com.megasoft.util.Conversion.ajustaNum.
 */
package b2b.util;

import ve.com.megasoft.util.Conversion;

public class MyString {

	/** Rellena con ceros a la izquierda hasta el largo indicado. */
	public static String ajustaNum(String cadena, int largo) {
		return Conversion.ajustaNum(cadena, largo);
	}
}
