package ve.com.megasoft.universal.util;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Carga los archivos de recursos de las formas (ve.com.megasoft.universal.resources.bundles.*).
 */
public class IntelligentResourceBundle {

	private static final Logger log = Logger.getLogger(IntelligentResourceBundle.class);

	private IntelligentResourceBundle() {
	}

	/**
	 * @param baseName nombre completo del archivo de recursos
	 * @param locale idioma
	 * @return el archivo de recursos
	 * @throws java.util.MissingResourceException si no existe
	 */
	public static ResourceBundle getIntelligentBundle(String baseName, Locale locale) {
		if (log.isDebugEnabled()) {
			log.debug("baseName:" + baseName);
		}
		return ResourceBundle.getBundle(baseName, locale);
	}
}
