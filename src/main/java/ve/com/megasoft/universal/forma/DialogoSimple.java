/*
 * Base for modal AWT dialogs whose subclasses add their components in agregarComponente, normally
 * through nuevoComponente on a shared GridBagLayout. showGui sets the layout, fills the dialog,
 * packs it and shows it. Closing the window sends the cancel command to windowAction, which hides
 * and disposes the dialog.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public abstract class DialogoSimple extends Dialog {

	private static final long serialVersionUID = 1L;

	protected String imagen;

	protected static JFrame principal = new JFrame();

	protected GridBagLayout gridbag = new GridBagLayout();

	protected GridBagConstraints gbc = new GridBagConstraints();

	protected static String CMD_CANCEL = "cancel";

	public DialogoSimple(Component parent, String titulo, String imagen) {

		// parent must be a Frame or null, otherwise this cast throws ClassCastException.
		super((Frame) parent, titulo, true);

		this.imagen = imagen;

		setLocationRelativeTo(parent);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				windowAction(CMD_CANCEL);
			}
		});
	}

	final void windowAction(Object actionCommand) {

		String cmd = null;

		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}

		// Commands other than cancel are ignored.
		if (cmd.equals(CMD_CANCEL)) {
			setVisible(false);
			dispose();
		}
	}

	/**
	 * The single gbc is reused on each call; GridBagLayout.setConstraints stores a copy, so later
	 * changes don't affect components already added.
	 */
	protected void nuevoComponente(Component comp, int gridx, int gridy,
			int gridw, int gridh) {

		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridw;
		gbc.gridheight = gridh;
		gridbag.setConstraints(comp, gbc);

		add(comp);
	}

	public void showGui() {
		setLayout(gridbag);

		agregarComponente();

		setResizable(false);
		pack();
		setVisible(true);
	}

	protected abstract void agregarComponente();
}
