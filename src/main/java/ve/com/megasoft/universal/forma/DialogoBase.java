package ve.com.megasoft.universal.forma;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Dialogo con los botones Aceptar y Cancelar: los botones y el cierre de la ventana llegan a
 * windowAction. Cerrar la ventana envia actionCommand; sin comando (null) nada se hace aqui y cada
 * dialogo atiende el cierre con su propio listener.
 */
public abstract class DialogoBase extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Comando que se envia a windowAction al cerrar la ventana (null: ninguno).
	 */
	Object actionCommand = null;

	protected AppJButton okButton = new AppJButton();

	protected AppJButton cancelButton = new AppJButton();

	public DialogoBase(Frame owner, boolean modal) {
		super(owner, modal);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(new DialogoBaseAccion(this));
		okButton.setVerifyInputWhenFocusTarget(true);

		cancelButton.setActionCommand("cmd.cancel");
		cancelButton.addActionListener(new DialogoBaseAccion(this));
		// Cancelar no espera a que el campo con el foco pase su validacion.
		cancelButton.setVerifyInputWhenFocusTarget(false);

		addWindowListener(new DialogoBaseCierreVentana(this));
	}

	/**
	 * Atiende los comandos de los botones y de la ventana.
	 * @param actionCommand un ActionEvent o el texto del comando
	 */
	public abstract void windowAction(Object actionCommand);
}
