package ve.com.megasoft.universal.util;

import javax.swing.JFrame;

/**
 * Forma padre de las opciones y dialogos de la aplicacion: no se muestra, solo es el dueno de los
 * dialogos y el punto desde el que se posicionan.
 */
public class GenericFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	public GenericFrame() {
		super("Vpos");
		setUndecorated(true);
	}

	/**
	 * Indica si la forma (y con ella sus dialogos) queda por encima de las demas ventanas.
	 * @param valor true para ponerla encima
	 */
	public void setOnTop(boolean valor) {
		setAlwaysOnTop(valor);
	}
}
