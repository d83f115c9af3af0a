package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.util.FocusHack;

/**
 * Dialogo para mostrar la firma del usuario.
 * 
 */
public class DialogoFirma extends AbstractDialogoBase {

	/**
	 * 
	 */
	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(DialogoFirma.class);

	private final transient String archivo;

	private transient Exception excepcion = null;

	private transient ImageIcon thumbnail = null;

	private final transient JLabel firma = new JLabel();

	/**
	 * Constructor de la clase.
	 * 
	 * @param parent
	 *            the parent frame.
	 * @param modal
	 *            if this window is modal.
	 * @param archivo
	 *            imagen de la firma
	 * @param titulo
	 *            the frame title
	 * @param configuracion
	 *            the configuration parameters
	 */
	public DialogoFirma(final JFrame parent, final boolean modal, final String archivo,
			final String titulo, final ConfiguracionVU configuracion) {
		super(parent, modal, configuracion);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("archivo:" + archivo);
			log.debug("titulo:" + titulo);
		}
		this.archivo = archivo;
		setTitle(titulo);
		// Construction errors are logged and stored instead of thrown, so callers must check
		// getExcepcion after the constructor returns.
		try {
			jbInit();
			// SE REQUIERE PARA MANTENER EL FOCO EN EL JFRAME MIENTRAS ESTE JDIALOG
			// SE OCULTA y luego pasa el foco a quien lo pida
			final FocusHack fh = new FocusHack(this);
			fh.start();
			setVisible(true);
		} catch (final Exception e) {
			log.fatal("error", e);
			excepcion = e;
		}
		log.info("fin");
	}

	/**
	 * Permite el procesamiento de los datos.
	 */
	@Override
	protected boolean actionOK() {
		return true;
	}

	private void jbInit() {
		log.info("inicio");
		// With a null layout every component is placed by setBounds, and the dialog size is fixed
		// at 375x300.
		getContentPane().setLayout(null);
		setSize(new Dimension(375, 300));
		cancelButton.setText("Cancelar");
		cancelButton.setBounds(new Rectangle(210, 230, 85, 25));

		firma.setBackground(Color.WHITE);
		firma.setPreferredSize(new Dimension(350, 200));
		final ImageIcon tmpIcon = new ImageIcon(archivo);
		if (tmpIcon != null) {
			// The image is stretched to 350x200 whatever its aspect ratio, matching the label's
			// preferred size. The scroll pane is 355x205, 5 px larger each way.
			thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(350, 200,
					java.awt.Image.SCALE_AREA_AVERAGING));
		}
		firma.setIcon(thumbnail);
		final JScrollPane scrollPane1 = new JScrollPane(firma);
		scrollPane1.setBounds(new Rectangle(7, 7, 355, 205));
		scrollPane1.setAutoscrolls(false);

		final AppJButton okButton = new AppJButton();
		okButton.setText("Aceptar");
		okButton.setActionCommand("cmd.ok");
		okButton.setBounds(new Rectangle(150, 230, 85, 25));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				windowAction(event);
			}
		});
		getContentPane().add(okButton);
		getContentPane().add(scrollPane1);
		log.info("fin");
	}

	/**
	 * Null unless building or showing the dialog threw.
	 */
	public Exception getExcepcion() {
		return excepcion;
	}

}
