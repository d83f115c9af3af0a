/*
 * Builds a Swing panel for editing the options of the "transaccionespermitidas" configuration
 * section, with one row per option holding a label, an image path field with a browse button, a
 * one-character key field and an "active" checkbox. Rows are read from the ConfiguracionVU
 * singleton when the panel is built, and the panel starts with every row locked. One toggle button
 * switches between locked view and edit mode, and leaving edit mode writes every row back into the
 * configuration and flushes it. Five Vectors act as parallel per-row lists, and maximo, the row
 * count, bounds every loop over them.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;

public class PanelOpciones extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(PanelOpciones.class);
	private final static ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;

	private final static ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;
	
	private final static ImageIcon IMAGEN_DIR_ACTIVO = ConfiguracionVU.iDirectorioActivo;
	private final static ImageIcon IMAGEN_DIR_INACTIVO = ConfiguracionVU.iDirectorioInactivo;
	/**
	 * Shared configuration singleton; it is both the source of the row values and the target of
	 * guardarCampos.
	 */
	private ConfiguracionVU configuracion = null;
	/**
	 * Replaced with a new formatter for each row built by getTecla, so after construction it holds
	 * only the last row's mask.
	 */
	MaskFormatter mascara;
	IniFile vposFile;
	/**
	 * Number of option rows, taken from the configuration in getInfoOpciones; it stays 0 if the
	 * singleton could not be obtained, which turns the enable, disable and save loops into no-ops.
	 */
	int maximo = 0;

	private JPanel infoOpciones = null;
	private AppJButton saveOpciones = null;

	/**
	 * Parallel lists: element i of each Vector belongs to option row i, because every getter
	 * inserts at its own index and rows are built in order 0, 1, 2 and so on.
	 */
	private Vector jlEtiquetas = new Vector();
	private Vector jftfArchivos = new Vector();
	private Vector jbBusqueda = new Vector();
	private Vector jftfTecla = new Vector();
	private Vector jcbActivar = new Vector();

	/**
	 * Configuration section read and written by every call in this panel.
	 */
	protected String SECCION = "transaccionespermitidas";
	/**
	 * Action command of the toggle button; windowAction compares it for exact equality.
	 */
	protected String EDIT_OPCIONES = "editGeneral";
	/**
	 * Prefix of each browse button's action command, followed by the row index, as in
	 * "selectImagen2".
	 */
	protected String SELECT_IMAGEN = "selectImagen";

	public PanelOpciones(JFrame parent) {
		super(new GridBagLayout());
		log.info("inicio");



		try {
			// If the singleton cannot be obtained, the constructor logs and returns before adding
			// anything, leaving an empty panel.
			configuracion = ConfiguracionVU.getInstance();
		} catch (Exception e) {
			log.fatal("error", e);
			return;
		}

		add(
				getInfoOpciones(),
				UtilFormas.setGridContraints("gridx=0,gridy=0,fill="
						+ GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
						new Insets(0, 5, 0, 5)));

		// Locks every row so the panel opens in view mode, which matches the initial icons set in
		// getsaveOpciones.
		desactivarCampos();
		log.info("fin");
	}

	private JPanel getInfoOpciones() {
		log.info("inicio");
		// Built only once; later calls return the same panel without reading the configuration
		// again.
		if (infoOpciones == null) {
			JLabel jlTituloOpciones = new JLabel("Opción");
			jlTituloOpciones.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED));
			jlTituloOpciones.setFont(new java.awt.Font("Dialog", 1, 13));

			JLabel jlTituloImagen = new JLabel("Imagen");
			jlTituloImagen.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED));
			jlTituloImagen.setFont(new java.awt.Font("Dialog", 1, 13));

			JLabel jlTituloTecla = new JLabel("Tecla");
			jlTituloTecla.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED));
			jlTituloTecla.setFont(new java.awt.Font("Dialog", 1, 13));

			JLabel jlTituloActiva = new JLabel(" Activar ");
			jlTituloActiva.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED));
			jlTituloActiva.setFont(new java.awt.Font("Dialog", 1, 13));
			int index = 0;

			infoOpciones = new JPanel();
			infoOpciones.setLayout(new GridBagLayout());
			// The titled border is created and styled here but is never installed on infoOpciones.
			TitledBorder titledBorder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					"",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION,
					null, null);
			titledBorder.setTitleColor(Color.BLACK);
			titledBorder.setTitleFont(new java.awt.Font("Dialog", 1, 11));

			// Titulo de las Columnas
			jlTituloOpciones.setHorizontalAlignment(SwingConstants.CENTER);
			infoOpciones.add(jlTituloOpciones, UtilFormas.setGridContraints(
					"gridx=0,gridy=0,fill=" + GridBagConstraints.HORIZONTAL,
					GridBagConstraints.CENTER, new Insets(0, 0, 5, 5)));

			jlTituloImagen.setHorizontalAlignment(SwingConstants.CENTER);
			// The Image header spans two columns so that it covers both the path field (column 1)
			// and the browse button (column 2).
			infoOpciones.add(jlTituloImagen, UtilFormas.setGridContraints(
					"gridwidth=2,gridx=1,gridy=0,fill="
							+ GridBagConstraints.HORIZONTAL,
					GridBagConstraints.CENTER, new Insets(0, 0, 5, 5)));

			jlTituloTecla.setHorizontalAlignment(SwingConstants.CENTER);
			infoOpciones.add(jlTituloTecla, UtilFormas.setGridContraints(
					"gridx=3,gridy=0,fill=" + GridBagConstraints.HORIZONTAL,
					GridBagConstraints.CENTER, new Insets(0, 0, 5, 5)));

			jlTituloActiva.setHorizontalAlignment(SwingConstants.CENTER);
			infoOpciones.add(jlTituloActiva, UtilFormas.setGridContraints(
					"gridx=4,gridy=0,fill=" + GridBagConstraints.HORIZONTAL,
					GridBagConstraints.CENTER, new Insets(0, 0, 5, 5)));
			// Row count; for example, 3 gives a header at gridy 0, option rows at gridy 1 to 3,
			// and the button at gridy 4.
			maximo = configuracion.getNroProducto(SECCION);


			for (index = 0; index < maximo; index++) {
				// The grid row is shifted by one because gridy 0 holds the column headers.
				int id = index + 1;
				// The label text is read under the key "titulo" plus the index and gets a leading
				// space as padding inside the etched border.
				String opcion = " "
						+ configuracion.getTipoTxn(SECCION, "titulo" + index);
				JLabel tmp = new JLabel(opcion);
				tmp.setBackground(Color.WHITE);
				tmp.setPreferredSize(new Dimension(190, 23));
				tmp.setBorder(BorderFactory.createEtchedBorder(
						EtchedBorder.LOWERED));
				tmp.setFont(new java.awt.Font("Dialog", 0, 12));
				jlEtiquetas.add(index, tmp);
				infoOpciones.add((JLabel) jlEtiquetas.get(index),
						UtilFormas.setGridContraints("gridx=0,gridy=" + id
								+ ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
								new Insets(0, 0, 5, 5)));
				infoOpciones.add(getArchivoImagen(index),
						UtilFormas.setGridContraints("gridx=1,gridy=" + id
								+ ",fill=" + GridBagConstraints.HORIZONTAL,
								GridBagConstraints.CENTER, new Insets(0, 0, 5,
										0)));

				infoOpciones.add(getBusqueda(index),
						UtilFormas.setGridContraints("gridx=2,gridy=" + id
								+ ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
								new Insets(0, 0, 5, 5)));
				infoOpciones.add(getTecla(index),
						UtilFormas.setGridContraints("gridx=3,gridy=" + id
								+ ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
								new Insets(0, 0, 5, 5)));
				infoOpciones.add(getActivo(index),
						UtilFormas.setGridContraints("gridx=4,gridy=" + id
								+ ",fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
								new Insets(0, 0, 5, 5)));

			}


			// After the loop, index equals maximo, so the button lands on the row just below the
			// last option, or on gridy 1 when there are no options.
			infoOpciones.add(getsaveOpciones(), UtilFormas
					.setGridContraints("gridx=1,gridy=" + (index + 1),
							GridBagConstraints.WEST, new Insets(15, 60, 0, 0)));

		}
		if (log.isDebugEnabled())
			log.debug("infoOpciones:" + infoOpciones);
		log.info("fin");

		return infoOpciones;
	}

	private AppJFormattedTextField getArchivoImagen(int index) {
		log.info("inicio");
		if (log.isDebugEnabled())
			log.debug("index:" + index);

		AppJFormattedTextField tmp = new AppJFormattedTextField();
		tmp.setPreferredSize(new Dimension(235, 23));
		tmp.setHorizontalAlignment(SwingConstants.LEFT);
		// The initial path is read under the key "imagen" plus the row index.
		tmp.setText(configuracion.getImage(SECCION, "imagen" + index));
		tmp.setFont(new java.awt.Font("Dialog", 0, 12));
		jftfArchivos.add(index, tmp);
		((AppJFormattedTextField) jftfArchivos.get(index)).setToolTipText(
				"Seleccione el archivo de imágen que será asociada a esta opción");
		log.info("fin");
		return (AppJFormattedTextField) jftfArchivos.get(index);
	}

	private AppJButton getBusqueda(int index) {
		log.info("inicio");
		if (log.isDebugEnabled())
			log.debug("index:" + index);

		AppJButton tmp = new AppJButton();
		tmp.setPreferredSize(new Dimension(25, 23));
		tmp.setIcon(IMAGEN_DIR_ACTIVO);
		tmp.setDisabledIcon(IMAGEN_DIR_INACTIVO);
		tmp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				windowAction(event);
			}
		});
		// The row index is embedded in the command so that one shared handler can tell which row's
		// path field to fill.
		tmp.setActionCommand(SELECT_IMAGEN + index);
		jbBusqueda.add(index, tmp);
		log.info("fin");
		return (AppJButton) jbBusqueda.get(index);
	}

	private AppJFormattedTextField getTecla(int index) {
		log.info("inicio");
		if (log.isDebugEnabled())
			log.debug("index:" + index);

		try {
			// The mask "A" accepts exactly one letter or digit.
			mascara = new MaskFormatter("A");
			AppJFormattedTextField tmp = new AppJFormattedTextField();
			tmp.setPreferredSize(new Dimension(18, 23));
			mascara.install(tmp);
			tmp.setHorizontalAlignment(SwingConstants.CENTER);
			// The initial key is read under the key "tecla" plus the row index.
			tmp.setText(configuracion.getTecla(SECCION, "tecla" + index));
			tmp.setFont(new java.awt.Font("Dialog", 0, 12));
			jftfTecla.add(index, tmp);
			((AppJFormattedTextField) jftfTecla.get(index))
					.setToolTipText("Seleccione la tecla a utilizar");
		} catch (ParseException e) {
			log.fatal("error", e);
		}

		log.info("fin");
		return (AppJFormattedTextField) jftfTecla.get(index);
	}

	private JCheckBox getActivo(int index) {
		log.info("inicio");
		if (log.isDebugEnabled())
			log.debug("index:" + index);

		JCheckBox tmp = new JCheckBox();
		tmp.setHorizontalAlignment(SwingConstants.CENTER);
		// Active state is looked up by the numeric row index rather than by a string key.
		tmp.setSelected(configuracion.isOpcionActiva(SECCION, index));
		jcbActivar.add(index, tmp);
		log.info("fin");
		return (JCheckBox) jcbActivar.get(index);
	}

	private AppJButton getsaveOpciones() {
		log.info("inicio");
		if (saveOpciones == null) {
			saveOpciones = new AppJButton();
			saveOpciones.setPreferredSize(new Dimension(50, 20));
			// The disabled icon doubles as the mode flag: a disabled icon of IMAGEN_GUARDAR means
			// view mode, and windowAction swaps the two icons on every toggle.
			saveOpciones.setIcon(IMAGEN_EDITAR);
			saveOpciones.setDisabledIcon(IMAGEN_GUARDAR);
			saveOpciones.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					windowAction(event);
				}
			});
			saveOpciones.setActionCommand(EDIT_OPCIONES);
		}
		if (log.isDebugEnabled())
			log.debug("saveOpciones:" + saveOpciones);
		log.info("fin");

		return saveOpciones;
	}

	private void windowAction(Object actionCommand) {
		log.info("inicio");
		if (log.isDebugEnabled())
			log.debug("actionCommand:" + actionCommand);

		String cmd = null;
		if (actionCommand != null) {
			// Both the toggle button and the browse buttons pass the ActionEvent itself, so the
			// command string is taken from the event.
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else
				cmd = actionCommand.toString();
		}
		if (log.isDebugEnabled())
			log.debug("cmd:" + cmd);
		// The button toggles between the two modes. Entering edit mode unlocks the fields. Leaving
		// it locks the rows and saves them; a failed save unlocks them again.
		if (cmd.equals(EDIT_OPCIONES)) {
			// The mode is detected by comparing icon references, not by a separate boolean, so any
			// code that changes these icons also changes the mode.
			if (saveOpciones.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveOpciones.setDisabledIcon(IMAGEN_EDITAR);
				saveOpciones.setIcon(IMAGEN_GUARDAR);
				// The button now shows the save icon, and the next press will lock the rows and
				// save them.
				activarCampos();
			} else {
				saveOpciones.setDisabledIcon(IMAGEN_GUARDAR);
				saveOpciones.setIcon(IMAGEN_EDITAR);
				// Rows are locked before saving; if the save fails, guardarCampos unlocks them
				// again.
				desactivarCampos();
				guardarCampos();

			}
		} else if (cmd.indexOf(SELECT_IMAGEN) >= 0) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			// With a null parent, the dialog is not tied to this panel's window.
			int retval = chooser.showDialog(null, "Seleccionar");
			if (retval == JFileChooser.APPROVE_OPTION) {
				// el indice de la opcion sigue al prefijo del comando
				int indice = Integer.parseInt(cmd.substring(cmd
						.indexOf(SELECT_IMAGEN) + SELECT_IMAGEN.length()));
				((AppJFormattedTextField) jftfArchivos.get(indice))
						.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		}
		log.info("fin");
	}

	private void activarCampos() {
		log.info("inicio");
		for (int i = 0; i < maximo; i++) {
			((AppJFormattedTextField) jftfArchivos.get(i)).setEnabled(true);
			((JCheckBox) jcbActivar.get(i)).setEnabled(true);
			((AppJFormattedTextField) jftfTecla.get(i)).setEnabled(true);
			((AppJButton) jbBusqueda.get(i)).setEnabled(true);
		}
		// Focus goes to the first row's browse button, and only when at least one row exists, so
		// get(0) is never called on an empty list.
		if (maximo > 0)
			((AppJButton) jbBusqueda.get(0)).requestFocusInWindow();
		log.info("fin");
	}

	private void desactivarCampos() {

		log.info("inicio");
		// The browse buttons are disabled as well, so no file dialog can change a path while the
		// panel is locked.
		for (int i = 0; i < maximo; i++) {
			((AppJFormattedTextField) jftfArchivos.get(i)).setEnabled(false);
			((JCheckBox) jcbActivar.get(i)).setEnabled(false);
			((AppJFormattedTextField) jftfTecla.get(i)).setEnabled(false);
			((AppJButton) jbBusqueda.get(i)).setEnabled(false);
		}
		log.info("fin");
	}

	private void guardarCampos() {
		log.info("inicio");
		for (int i = 0; i < maximo; i++) {
			// Values are written under the bare row index as a string, such as "0", not under the
			// prefixed keys used for reading, and each row's checkbox is stored as 1 or 0.
			configuracion.setImage(SECCION, i + "",
					((AppJFormattedTextField) jftfArchivos.get(i)).getText());
			configuracion.setOpcionActiva(SECCION, i + "",
					((JCheckBox) jcbActivar.get(i)).isSelected() ? 1 : 0);
			configuracion.setTecla(SECCION, i + "",
					((AppJFormattedTextField) jftfTecla.get(i)).getText());
		}
		// Changes are flushed once after all rows are set. On failure the user is told and the
		// panel goes back to edit mode so the changes are kept.
		try {
			configuracion.flush();
		} catch (VposUniversalException e) {
			log.fatal("error", e);
			JOptionPane.showMessageDialog(this,
					"No se pudo guardar la configuración", "Error",
					JOptionPane.ERROR_MESSAGE);
			// Restores the edit mode icons and unlocks the rows, undoing the toggle in
			// windowAction so the user can retry without losing the values in the fields.
			saveOpciones.setDisabledIcon(IMAGEN_EDITAR);
			saveOpciones.setIcon(IMAGEN_GUARDAR);
			activarCampos();
		}
		log.info("fin");
	}
}
