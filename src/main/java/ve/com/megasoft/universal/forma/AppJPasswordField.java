package ve.com.megasoft.universal.forma;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;

/**
 * Campo de clave de las formas: como en AppJFormattedTextField, Enter pasa el foco al siguiente
 * componente.
 */
public class AppJPasswordField extends JPasswordField {

	private static final long serialVersionUID = 1L;

	public AppJPasswordField(int columnas) {
		super(columnas);
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
					transferFocus();
				}
			}
		});
	}
}
