package ve.com.megasoft.universal.forma;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Ventana de espera: muestra un titulo y una imagen mientras la clase indicada ejecuta su accion
 * (lectura de tarjeta, envio, impresion). El constructor retorna cuando la accion termina o cuando
 * vence el tiempo de inactividad; el error de la accion queda en getExcepcionActivacion().
 */
public class ImagenAccion extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(ImagenAccion.class);

	private transient AbstractClaseGenerica clase;

	private transient volatile Exception excepcionActivacion = null;

	/**
	 * @param parent forma padre
	 * @param titulo titulo de la ventana
	 * @param imagen imagen que se muestra mientras se ejecuta la accion
	 * @param clase accion a ejecutar
	 * @param top posicion horizontal
	 * @param left posicion vertical
	 */
	public ImagenAccion(JFrame parent, String titulo, ImageIcon imagen, AbstractClaseGenerica clase, int top, int left) {
		super(parent, titulo, true);
		log.info("inicio");
		this.clase = clase;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop(true);
		setResizable(false);
		getContentPane().add(new JLabel(titulo, imagen, SwingConstants.CENTER), BorderLayout.CENTER);
		pack();
		// top es la posicion en x y left la posicion en y (como en AbstractVPosUniversal).
		setLocation(top, left);

		clase.setFormDialogoBase(parent);
		// La accion empieza cuando la ventana ya esta a la vista, de modo que su fin siempre
		// encuentra la ventana abierta para cerrarla.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				new Thread(new Runnable() {
					public void run() {
						activar();
					}
				}, "ImagenAccion").start();
			}
		});

		TimerInactividadUniversal.start(this);
		TimerInactividadUniversal.initDialogo();
		setVisible(true);
		TimerInactividadUniversal.cancelDialogo();
		log.info("fin");
	}

	private void activar() {
		try {
			clase.activar();
		} catch (Exception e) {
			log.fatal("error", e);
			excepcionActivacion = e;
		} finally {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dispose();
				}
			});
		}
	}

	/**
	 * @return el error de la accion, o null si termino bien
	 */
	public Exception getExcepcionActivacion() {
		return excepcionActivacion;
	}

	/**
	 * @return la clase que ejecuto la accion
	 */
	public AbstractClaseGenerica getClase() {
		return clase;
	}
}
