package ve.com.megasoft.universal.bean;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ve.com.megasoft.util.IniFile;

/**
 * Precarga las imagenes de los menus: por cada seccion de vposuniversal.ini con nroproducto, un
 * arreglo con la imagen (llave imagen<i>) de cada opcion.
 */
public class Precarga {

	private static final Logger log = Logger.getLogger(Precarga.class);

	public static Map getImagenes(IniFile vposUniversal) {
		log.info("inicio");
		// Las secciones del ini se buscan sin distinguir mayusculas, igual que en IniFile
		Map imagenes = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		Vector lineas = vposUniversal.getLinesFile();
		for (int i = 0; i < lineas.size(); i++) {
			String linea = ((String) lineas.elementAt(i)).trim();
			if (!linea.startsWith("[") || !linea.endsWith("]")) {
				continue;
			}
			String seccion = linea.substring(1, linea.length() - 1);
			int nroProducto = vposUniversal.getInt(seccion, "nroproducto", 0);
			if (nroProducto > 0) {
				ImageIcon[] iconos = new ImageIcon[nroProducto];
				for (int j = 0; j < nroProducto; j++) {
					iconos[j] = new ImageIcon(vposUniversal.getString(seccion, "imagen" + j, ""));
				}
				imagenes.put(seccion, iconos);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("secciones:" + imagenes.keySet());
		}
		log.info("fin");
		return imagenes;
	}
}
