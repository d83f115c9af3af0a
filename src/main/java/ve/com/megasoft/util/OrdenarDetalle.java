package ve.com.megasoft.util;

import java.util.Comparator;

/**
 * Ordena los registros del archivo de control (lineas de etiquetas numeradas &lt;n&gt;...&lt;/n&gt;)
 * por hasta cinco etiquetas, en el orden dado. La etiqueta 0 no existe: significa sin clave.
 * Por ejemplo (2,12,13,0,0) ordena por banco, fecha y hora.
 */
public class OrdenarDetalle implements Comparator {

	private String[] etiquetas;

	public OrdenarDetalle(int t1, int t2, int t3, int t4, int t5) {
		etiquetas = new String[] {"" + t1, "" + t2, "" + t3, "" + t4, "" + t5};
	}

	public int compare(Object o1, Object o2) {
		String r1 = (String) o1;
		String r2 = (String) o2;
		for (int i = 0; i < etiquetas.length; i++) {
			int comparacion = Util.tagMessage(r1, etiquetas[i]).compareTo(Util.tagMessage(r2, etiquetas[i]));
			if (comparacion != 0) return comparacion;
		}
		return 0;
	}
}
