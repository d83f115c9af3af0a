package ve.com.megasoft.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Lee valores de texto del registro de Windows con el comando "reg query".
 * Fuera de Windows el comando no existe y readString lanza IOException.
 */
public class WinRegistry {

	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;
	public static final int KEY_WOW64_64KEY = 0x0100;
	public static final int KEY_WOW64_32KEY = 0x0200;

	/**
	 * @param hkey HKEY_LOCAL_MACHINE o HKEY_CURRENT_USER
	 * @param key ruta de la llave, p.ej. "SOFTWARE\\Empresa"
	 * @param valueName nombre del valor
	 * @param wow64 0, KEY_WOW64_64KEY o KEY_WOW64_32KEY (vista del registro)
	 * @return el valor, o null si no existe
	 */
	public static String readString(int hkey, String key, String valueName, int wow64)
			throws IOException, InterruptedException {
		String raiz = (hkey == HKEY_LOCAL_MACHINE) ? "HKLM" : "HKCU";
		String vista = (wow64 == KEY_WOW64_64KEY) ? "/reg:64" : (wow64 == KEY_WOW64_32KEY) ? "/reg:32" : null;
		String[] comando = vista == null
				? new String[] {"reg", "query", raiz + "\\" + key, "/v", valueName}
				: new String[] {"reg", "query", raiz + "\\" + key, "/v", valueName, vista};
		Process proceso = Runtime.getRuntime().exec(comando);
		BufferedReader salida = new BufferedReader(new InputStreamReader(proceso.getInputStream()));
		String valor = null;
		try {
			String linea;
			// Linea del valor: "    <nombre>    REG_SZ    <valor>"
			while ((linea = salida.readLine()) != null) {
				int pos = linea.indexOf("REG_SZ");
				if (pos > -1 && linea.trim().startsWith(valueName)) valor = linea.substring(pos + 6).trim();
			}
		} finally {
			salida.close();
		}
		proceso.waitFor();
		return valor;
	}
}
