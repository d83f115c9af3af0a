package ve.com.megasoft.universal.forma;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * Base de los dialogos modales de la aplicacion universal (copia adaptada de
 * ve.com.megasoft.forma.AbstractDialogoBase). La subclase arma sus campos y redefine actionOK; quien
 * la llama lee isButtonFlag cuando el setVisible(true) modal retorna.
 */
public abstract class AbstractDialogoBase extends DialogoBase {

	private static final long serialVersionUID = 1L;

	//indica si el dialogo se cerro con Aceptar
	protected transient boolean buttonFlag;

	//Referencia a la forma padre, usada para posicionar el dialogo
	protected transient JFrame parent;

	protected transient ConfiguracionVU configuracion;

	/**
	 * Indica si el teclado virtual esta a la vista.
	 */
	protected static boolean isVisibleTeclado = false;

	//Botonera; la crea la subclase
	protected JPanel buttonPanel;

	//Necesario para totalizar los campos de OK
	protected JNotificacion mensajesPanel = new JNotificacion(null, 35);

	/**
	 * Campos de la forma en su orden; los JDato de la forma los recorren.
	 */
	protected Vector camposForma = new Vector();

	protected Vector buttons = new Vector();

	/**
	 * Inicializa la forma.
	 * @param parent la forma padre
	 * @param modal true si el dialogo bloquea hasta cerrarse
	 * @param configuracion la configuracion de la aplicacion
	 */
	public AbstractDialogoBase(JFrame parent, boolean modal, ConfiguracionVU configuracion) {
		super(parent, modal);
		this.parent = parent;
		this.configuracion = configuracion;
		// El dialogo queda 50 px a la derecha y abajo de la forma padre.
		if (parent != null) {
			setLocation(parent.getLocation().x + 50, parent.getLocation().y + 50);
		}
		setAlwaysOnTop(true);
		setResizable(false);
		okButton.setText("Aceptar");
		cancelButton.setText("Cancelar");
	}

	/**
	 * Raiz del dialogo; Escape cancela el dialogo.
	 */
	protected JRootPane createRootPane() {
		// JDialog la llama al construirse, antes de inicializar los campos de esta clase.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		JRootPane rootPane = new JRootPane();
		rootPane.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				windowAction("cmd.cancel");
			}
		}, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}

	/**
	 * Atiende las acciones de los botones de la forma.
	 * @param actionCommand el comando, como ActionEvent o como texto
	 */
	public void windowAction(Object actionCommand) {
		// Se detiene el contador de inactividad con cualquier comando.
		TimerInactividadUniversal.cancel();
		boolean closeWindow = false;
		try {
			String cmd = null;
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else if (actionCommand != null) {
				cmd = actionCommand.toString();
			}

			if ("cmd.cancel".equals(cmd)) {
				closeWindow = true;
				buttonFlag = false;
			} else if ("cmd.ok".equals(cmd)) {
				// Aceptar cierra solo si actionOK acepta los datos.
				closeWindow = actionOK();
				buttonFlag = closeWindow;
			} else if ("cmd.hide".equals(cmd)) {
				// Oculta sin destruir, para volver a mostrar el mismo dialogo.
				buttonFlag = false;
				setVisible(false);
			} else if ("cmd.process".equals(cmd)) {
				buttonFlag = actionOK();
				setVisible(false);
			}
			//cualquier otro comando no hace nada
			isVisibleTeclado = false;
		} finally {
			if (closeWindow) {
				removeAll();
				dispose();
			}
		}
	}

	/**
	 * @return true si el dialogo se cerro con Aceptar
	 */
	public boolean isButtonFlag() {
		return buttonFlag;
	}

	/**
	 * Procesa la accion de Aceptar.
	 * @return true si la forma se puede cerrar
	 */
	protected boolean actionOK() {
		//se implementa en la subclase
		return false;
	}

	//
	// cancela el dialogo al cumplirse el tiempo indicado
	//
	class Reminder {
		final transient Timer timer = new Timer();

		public Reminder(int miliseconds) {
			timer.schedule(new RemindTask(), miliseconds);
		}

		class RemindTask extends TimerTask {
			public void run() {
				AbstractDialogoBase.this.windowAction("cmd.cancel");
				timer.cancel(); //termina el hilo del timer
			}
		}
	}
}
