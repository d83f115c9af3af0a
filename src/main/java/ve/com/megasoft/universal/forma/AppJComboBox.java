package ve.com.megasoft.universal.forma;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;

/**
 * Lista de seleccion de las formas: como en AppJFormattedTextField, Enter pasa el foco al
 * siguiente componente.
 */
public class AppJComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	public AppJComboBox() {
		super();
		keyPressedListener();
	}

	public AppJComboBox(Object[] items) {
		super(items);
		keyPressedListener();
	}

	private void keyPressedListener() {
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					transferFocus();
				}
			}
		});
	}
}
