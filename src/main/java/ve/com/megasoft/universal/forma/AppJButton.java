package ve.com.megasoft.universal.forma;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Boton de las formas; guarda su posicion entre los botones de un menu para moverse con las
 * flechas.
 */
public class AppJButton extends JButton {

	private static final long serialVersionUID = 1L;

	private int index;

	public AppJButton() {
		super();
	}

	public AppJButton(Icon icon) {
		super(icon);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
