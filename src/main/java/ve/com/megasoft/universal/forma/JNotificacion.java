package ve.com.megasoft.universal.forma;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * @description Esta clase proporciona un reemplazo para la etiqueta en las
 *              notificaciones.
 */

public class JNotificacion extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Motivo de la Notificaci&oacute;n.
     */
    private JTextField tf1;

    /**
     * Color por defecto.
     */
    private Color defaultColor;

    /**
     * Indica si esta notificacion puede cambiar de color.
     */
    private boolean customizable = false;

    /**
     * Constructor.
     * 
     * @param color
     *            El color de la notificacion.
     * @param longitud
     *            La longitud de la notificacion.
     */
    public JNotificacion(Color color, int longitud) {
        // Width is given in columns here and in pixels in the other constructor.
        tf1 = new JTextField("", longitud);
        initNotificacion(color);
    }

    /**
     * Constructor.
     * 
     * @param color
     *            El color de la notificacion.
     * @param longitud
     *            La longitud de la notificacion.
     * @param altura
     *            La altura de la notificacion.
     */
    public JNotificacion(Color color, int longitud, int altura) {
        tf1 = new JTextField("");
        tf1.setPreferredSize(new Dimension(longitud, altura));
        initNotificacion(color);
    }

    /**
     * Establece el texto de la notificacion.
     * 
     * @param text
     *            El texto de la notificacion.
     */
    public void setNotificacion(String text) {
        tf1.setText(text);
        // A customizable notification keeps whatever colors the caller set. Otherwise showing text
        // turns it black and deleting the text restores the default color.
        if (!customizable) {
            tf1.setBackground(Color.BLACK);
            setBackground(Color.BLACK);
        }
    }

    /**
     * Elimina el texto de la notificacion.
     */
    public void deleteNotificacion() {
        tf1.setText("");

        if (!customizable) {
            tf1.setBackground(defaultColor);
            setBackground(defaultColor);
        }
    }

    /**
     * Inicia la notificacion.
     */
    private void initNotificacion(Color color) {
        if (color == null) {
            // With no color, the background follows the current look and feel's label background.
            defaultColor = new JLabel().getBackground();
        } else {
            defaultColor = color;
        }
        tf1.setEditable(false);
        // The field is disabled, so the text is drawn in the disabled text color, light gray, set
        // below.
        tf1.setEnabled(false);
        tf1.setBackground(defaultColor);
        tf1.setDisabledTextColor(Color.LIGHT_GRAY);
        tf1.setBorder(null);
        this.setBounds(new Rectangle(0, 0, 500, 2));
        this.setLayout(new BorderLayout());
        this.add(tf1, BorderLayout.WEST);
    }

    /**
     * Obtiene el campo de texto de la notificacion.
     */
    public JTextField getInputText() {
        return tf1;

    }

    /**
     * Obtiene el estado de este objeto, si es modificable en color.
     */
    public boolean isCustomizable() {
        return customizable;
    }

    /**
     * Asigna al estado de eeste objeto, si es o no modificable en color.
     * 
     * @param customizable
     *            <code>true</code>
     */
    public void setCustomizable(boolean customizable) {
        this.customizable = customizable;
    }
}
