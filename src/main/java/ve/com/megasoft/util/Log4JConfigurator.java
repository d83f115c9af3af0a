package ve.com.megasoft.util;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Configura log4j a partir del archivo log4j.xml indicado. Puede llamarse
 * varias veces: si el archivo no existe se usa la configuracion basica, una
 * sola vez.
 */
public class Log4JConfigurator {

	private static String configurado = null;

	public static synchronized void configure(String rutaLog4j) {
		File archivo = new File(rutaLog4j);
		if (archivo.isFile()) {
			String ruta = archivo.getAbsolutePath();
			if (!ruta.equals(configurado)) {
				DOMConfigurator.configure(ruta);
				configurado = ruta;
			}
		} else if (configurado == null) {
			BasicConfigurator.configure();
			configurado = "";
			Logger.getLogger(Log4JConfigurator.class).warn("No existe " + rutaLog4j + ", se usa la configuracion basica de log4j");
		}
	}
}
