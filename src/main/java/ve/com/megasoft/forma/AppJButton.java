package ve.com.megasoft.forma;

/**
 * Boton de las formas; es el mismo de ve.com.megasoft.universal.forma.AppJButton.
 */
public class AppJButton extends ve.com.megasoft.universal.forma.AppJButton {

	private static final long serialVersionUID = 1L;
}
