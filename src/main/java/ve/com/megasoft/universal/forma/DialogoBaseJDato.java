/*
 * Builds and shows a dialog whose title, description, field count and button labels are read from
 * a resource bundle named by the caller, for the default locale. The constructor runs
 * initResources, initValues and initComponents in that order, because building the components
 * reads the bundle. One JDato is placed per GridBag row starting at row 1, with the OK/Cancel
 * panel at row 9. The OK button, the Cancel button and the window close all go through
 * windowAction, which closes the dialog only for the two known commands.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DialogoBaseJDato extends JDialog {
	/**
	 * 
	 */
	private static final long serialVersionUID = 1L;

	private ResourceBundle resources = null;

	String CMD_CANCEL = "cmd.cancel";

	private String CMD_OK = "cmd.ok";

	private String resourceFile;

	private int max;

	// campos de la forma definidos en el archivo de recursos
	private Vector camposForma = new Vector();

	public DialogoBaseJDato(Frame parent, boolean modal, String resourceFile) {
		// The order matters: the bundle must be loaded before initComponents reads keys from it,
		// and pack runs after the components exist. With modal true, setVisible(true) blocks until
		// the dialog is disposed.
		super(parent, modal);
		this.resourceFile = resourceFile;
		initResources();
		initValues();
		initComponents();
		setLocationRelativeTo(parent);
		setResizable(false);
		pack();
		setVisible(true);
	}

	private void initResources() {
		Locale locale = Locale.getDefault();
		// ResourceBundle.getBundle throws MissingResourceException when no bundle matches
		// resourceFile, and the constructor does not catch it.
		resources = ResourceBundle.getBundle(resourceFile, locale);
	}

	// here we can set the initial values
	private void initValues() {
	}

	private void initComponents() {
		setTitle(resources.getString("window.title"));
		Container contents = getContentPane();
		GridBagLayout grid = new GridBagLayout();
		contents.setLayout(grid);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// Closing the window is handled like pressing Cancel, so it reaches the branch
				// that disposes the dialog.
				windowAction(CMD_CANCEL);
			}
		});
		getAccessibleContext().setAccessibleDescription(
				resources.getString("window.description"));

		try {
			// "window.campos" must parse as an int. Otherwise an error box is shown and the method
			// returns without adding fields or buttons, but the constructor still packs and shows
			// the dialog.
			max = Integer.parseInt(resources.getString("window.campos"));
		} catch (NumberFormatException mie) {
			JOptionPane.showMessageDialog(null,
					"Datos no definidos en archivo de recursos", "Vpos",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Each field gets the 1-based index i + 1, used both for JDato and as its grid row. For
		// example, max = 3 gives rows 1, 2 and 3.
		for (int i = 0; i < max; i++) {

			camposForma.add(i, new JDato(resources, i + 1));
			contents.add(setGridContraints(new StringBuffer("gridx=0,gridy=")
					.append(i + 1).toString(), GridBagConstraints.WEST,
					new Insets(12, 12, 0, 12), grid, (Component) camposForma
							.get(i)));
		}
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		JButton okButton = new JButton();
		okButton.setText(resources.getString("okButton.label"));
		okButton.setActionCommand(CMD_OK);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		JButton cancelButton = new JButton();
		cancelButton.setText(resources.getString("cancelButton.label"));
		cancelButton.setActionCommand(CMD_CANCEL);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}
		});
		buttonPanel.add(cancelButton);
		// The button panel is fixed at row 9. With max of 8 or fewer, it lands below the last
		// field row.
		contents.add(setGridContraints("gridx=0,gridy=9,gridwidth=7",
				GridBagConstraints.CENTER, new Insets(25, 12, 11, 11), grid,
				buttonPanel));
		// Pressing Enter anywhere in the dialog fires the OK button.
		getRootPane().setDefaultButton(okButton);
		Vector buttons = new Vector();
		buttons.add(okButton);
		equalizeComponentSizes(buttons);
		buttons.removeAllElements();
	}

	// utility method to make buttons line up nicely
	private void equalizeComponentSizes(List components) {
		// Makes two passes. The first takes the largest preferred width and height across all
		// components. The second applies that size as preferred and maximum. Each component gets
		// its own clone, so none share one mutable Dimension. An empty list changes nothing.
		int i = 0;
		Dimension maxPreferred = new Dimension(0, 0);
		JComponent oneComponent = null;
		Dimension thisPreferred = null;
		for (i = 0; i < components.size(); i++) {
			oneComponent = (JComponent) components.get(i);
			thisPreferred = oneComponent.getPreferredSize();
			maxPreferred.width = Math.max(maxPreferred.width, (int) thisPreferred
					.getWidth());
			maxPreferred.height = Math.max(maxPreferred.height, (int) thisPreferred
					.getHeight());
		}
		for (i = 0; i < components.size(); i++) {
			oneComponent = (JComponent) components.get(i);
			oneComponent.setPreferredSize((Dimension) maxPreferred.clone());
			oneComponent.setMaximumSize((Dimension) maxPreferred.clone());
		}
	}

	// whatever..put your own code in here
	final void windowAction(Object actionCommand) {
		// Accepts either an ActionEvent, whose action command is used, or any object whose
		// toString is the command. Null or an unrecognised command leaves the window open.
		boolean closeWindow = false;
		String cmd = null;
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}
		if (cmd != null) {
			if (cmd.equals(CMD_CANCEL)) { 
				System.out.println("your 'cancel' code here...");
				closeWindow = true;
			} else if (cmd.equals(CMD_OK)) {
				System.out.println("your 'OK' code here...");
				closeWindow = true;
			} else {
				System.out.println(new StringBuffer("Command invoked: ")
						.append(cmd).toString());
			}
		}
		if (closeWindow) {
			setVisible(false);
			dispose();
		}
	}

	/**
	 * parametros is a comma-separated list of key=value pairs. For example, "gridx=0,gridy=3" sets
	 * gridx 0 and gridy 3. Unknown keys are ignored, and weights stay 0.0 unless given. The
	 * constraints are registered on grid, and comp is returned so the call can be passed straight
	 * to add.
	 */
	Component setGridContraints(String parametros, int anchor, Insets insets,
			GridBagLayout grid, Component comp) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = insets;
		gbc.anchor = anchor;
		StringTokenizer stParm = new StringTokenizer(parametros, ",");
		while (stParm.hasMoreElements()) {
			String tmp = stParm.nextToken();
			// Every token must contain '='. Otherwise pos is -1 and substring throws
			// StringIndexOutOfBoundsException. A non-numeric value throws NumberFormatException.
			final int pos = tmp.indexOf('=');
			final String propiedad = tmp.substring(0, pos);
			final String valor = tmp.substring(pos + 1);
			if (propiedad.equals("gridx")) {
				gbc.gridx = Integer.parseInt(valor);
			} else if (propiedad.equals("gridy")) {
				gbc.gridy = Integer.parseInt(valor);
			} else if (propiedad.equals("ipadx")) {
				gbc.ipadx = Integer.parseInt(valor);
			} else if (propiedad.equals("ipady")) {
				gbc.ipady = Integer.parseInt(valor);
			} else if (propiedad.equals("gridwidth")) {
				gbc.gridwidth = Integer.parseInt(valor);
			} else if (propiedad.equals("gridheight")) {
				gbc.gridheight = Integer.parseInt(valor);
			}
			// double
			if (propiedad.equals("weightx")) {
				gbc.weightx = Double.parseDouble(valor);
			}
			if (propiedad.equals("weighty")) {
				gbc.weighty = Double.parseDouble(valor);
			}
		}
		grid.setConstraints(comp, gbc);
		return comp;
	}

}
