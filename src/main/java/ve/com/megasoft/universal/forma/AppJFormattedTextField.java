package ve.com.megasoft.universal.forma;

/**
 * Campo con formato de las formas universales: el mismo de ve.com.megasoft.forma (Enter pasa el
 * foco al siguiente componente; al tomar el foco se selecciona el texto).
 */
public class AppJFormattedTextField extends ve.com.megasoft.forma.AppJFormattedTextField {

	private static final long serialVersionUID = 1L;

}
