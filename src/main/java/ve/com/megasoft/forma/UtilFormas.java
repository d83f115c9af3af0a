package ve.com.megasoft.forma;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.JDialog;

/**
 * Utilidades comunes de las formas.
 */
public class UtilFormas {

	/**
	 * Arma las restricciones de GridBagLayout a partir de una lista "clave=valor" separada por
	 * comas (gridx, gridy, gridwidth, gridheight, fill, ipadx, ipady, weightx, weighty).
	 * Las claves desconocidas se ignoran; insets null deja los margenes en cero.
	 */
	public static GridBagConstraints setGridContraints(String parametros, int anchor, Insets insets) {
		GridBagConstraints gbc = new GridBagConstraints();
		if (insets != null)
			gbc.insets = insets;
		gbc.anchor = anchor;
		StringTokenizer stParm = new StringTokenizer(parametros, ",");
		while (stParm.hasMoreTokens()) {
			String tmp = stParm.nextToken();
			int pos = tmp.indexOf('=');
			String propiedad = tmp.substring(0, pos);
			String valor = tmp.substring(pos + 1);
			if (propiedad.equals("gridx"))
				gbc.gridx = Integer.parseInt(valor);
			else if (propiedad.equals("gridy"))
				gbc.gridy = Integer.parseInt(valor);
			else if (propiedad.equals("ipadx"))
				gbc.ipadx = Integer.parseInt(valor);
			else if (propiedad.equals("ipady"))
				gbc.ipady = Integer.parseInt(valor);
			else if (propiedad.equals("gridwidth"))
				gbc.gridwidth = Integer.parseInt(valor);
			else if (propiedad.equals("gridheight"))
				gbc.gridheight = Integer.parseInt(valor);
			else if (propiedad.equals("fill"))
				gbc.fill = Integer.parseInt(valor);
			else if (propiedad.equals("weightx"))
				gbc.weightx = Double.parseDouble(valor);
			else if (propiedad.equals("weighty"))
				gbc.weighty = Double.parseDouble(valor);
		}
		return gbc;
	}

	/**
	 * @return el caracter repetido n veces; "" si n &lt;= 0
	 */
	public static String repeat(char caracter, int n) {
		if (n <= 0)
			return "";
		StringBuffer s = new StringBuffer(n);
		for (int i = 0; i < n; ++i)
			s.append(caracter);
		return s.toString();
	}

	/**
	 * Centra el dialogo sobre el padre, o en la pantalla si no hay padre.
	 *
	 * @return el mismo dialogo
	 */
	public static JDialog positionDialogRelativeToParent(Component parent, JDialog dialog) {
		dialog.setLocationRelativeTo(parent);
		return dialog;
	}
}
