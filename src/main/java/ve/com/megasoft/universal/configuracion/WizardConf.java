/*
 * Builds a configuration dialog with one tab per settings panel and shows it from the constructor
 * itself. The Cerrar button and the window's close box both go to cerrar. cerrar disposes the
 * dialog and then reloads the shared ConfiguracionVU, so every way out ends with a refresh
 * attempt.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;

/**
 * Asistente de configuracion: muestra en pestanas los paneles de configuracion. Cada panel guarda
 * sus propios valores con su boton editar/guardar; al cerrar el asistente se recarga la
 * configuracion.
 */
public class WizardConf extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(WizardConf.class);

	/**
	 * Kept only so cerrar can refresh it; transient keeps it out of the dialog's serialized form.
	 */
	private transient ConfiguracionVU configuracion;

	public WizardConf(JFrame parent, boolean modal, ConfiguracionVU configuracion) {
		super(parent, "Configuraci\u00f3n Vpos", modal);
		log.info("inicio");
		this.configuracion = configuracion;

		JTabbedPane pestanas = new JTabbedPane();
		// Each panel receives the parent frame, not this dialog.
		pestanas.addTab("General", new PanelGeneral(parent));
		pestanas.addTab("Dispositivos", new PanelDispositivos(parent));
		pestanas.addTab("Vouchers", new PanelVouchers(parent));
		pestanas.addTab("Firma", new PanelFirma(parent));
		pestanas.addTab("Multiempresa", new PanelMultiempresa(parent));
		pestanas.addTab("Transacciones", new PanelTransacciones(parent));
		pestanas.addTab("Opciones", new PanelOpciones(parent));
		pestanas.addTab("Campos especiales", new PanelCamposEspeciales(parent));

		AppJButton cerrar = new AppJButton();
		cerrar.setText("Cerrar");
		cerrar.setActionCommand("cerrar");
		cerrar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cerrar();
			}
		});
		JPanel botones = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		botones.add(cerrar);

		getContentPane().add(pestanas, BorderLayout.CENTER);
		getContentPane().add(botones, BorderLayout.SOUTH);
		// DO_NOTHING_ON_CLOSE leaves closing entirely to the listener below, so the window is
		// disposed only through cerrar.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cerrar();
			}
		});
		pack();
		setLocationRelativeTo(parent);
		// When modal, this call blocks until the dialog is disposed, so the constructor returns
		// only once the user has closed it.
		setVisible(true);
		log.info("fin");
	}

	private void cerrar() {
		// The dialog is disposed before the refresh, so a refresh failure cannot keep it open.
		dispose();
		try {
			configuracion.refresh();
		} catch (VposUniversalException e) {
			// A failed refresh is only logged; the caller is not told, and the dialog is already
			// gone.
			log.fatal("error", e);
		}
	}
}
