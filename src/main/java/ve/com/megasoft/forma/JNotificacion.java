/*
 * Shows one-line messages in a non-editable text field inside an AWT panel: setNotificacion paints
 * the field and panel black with the message, and deleteNotificacion empties it and restores the
 * default color chosen at construction.
 */
package ve.com.megasoft.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class JNotificacion extends Panel {

	private static final long serialVersionUID = 1L;
	private JTextField tf1;
	private Color defaultColor;
	
	public JNotificacion(Color color, int longitud) {
		tf1 = new JTextField("", longitud);
		initNotificacion(color);
	}
	
	public JNotificacion(Color color, int ancho, int alto) {
		tf1 = new JTextField("");
		tf1.setPreferredSize(new Dimension(ancho, alto));
		initNotificacion(color);
	}
	
	public void setNotificacion(String texto) {
		tf1.setText(texto);
		tf1.setBackground(Color.BLACK);
		this.setBackground(Color.BLACK);
	}
	
	public void deleteNotificacion() {
		tf1.setText("");
		tf1.setBackground(defaultColor);
		this.setBackground(defaultColor);
	}
	
	/**
	 * A null color falls back to a JLabel's default background; disabled text is light gray, which
	 * is how messages appear on black.
	 */
	private void initNotificacion(Color color) {
		if (color == null)
			defaultColor = new JLabel().getBackground();
		else
			defaultColor = color;
		
		tf1.setEditable(false);
		tf1.setEnabled(false);
		tf1.setBackground(defaultColor);
		tf1.setDisabledTextColor(Color.LIGHT_GRAY);
		tf1.setBorder(null);
		add(tf1);
	}

}
