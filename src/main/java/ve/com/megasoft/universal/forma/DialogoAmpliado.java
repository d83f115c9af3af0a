/*
 * Builds and shows a data-entry dialog whose input fields come from resource bundles, with a side
 * help panel and OK/Cancel buttons. The constructor loads the transaction's bundle and an optional
 * reference bundle, then, if mostrarDialogo() allows it, lays out the panels, builds the fields
 * through initComponentes() and shows the dialog. Fields from the reference bundle come first,
 * then those from the main bundle, all kept in camposForma. On OK, actionOK() walks camposForma in
 * that order, validates visible enabled inputs and writes each value into datosExternos or
 * parametrosAdicionales by its position. Help images read from the VPOS configuration are shared
 * with every field through one map and one label.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.IntelligentResourceBundle;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.FocusHack;

public class DialogoAmpliado extends DialogoSolicitudBase {

	private static final Logger log = Logger.getLogger(DialogoAmpliado.class);

	protected JPanel ayudaPanel;
	/**
	 * Help images keyed by field name, filled by cargaImagenesAyuda() and handed by reference to
	 * every JDatoAmpliado.
	 */
	private HashMap listaImagenesAsistente = new HashMap();

	/**
	 * One label is shared by all fields, so whichever field updates it decides what help is shown.
	 */
	private JLabel helpLabel;

	private boolean emv;

	private static final long serialVersionUID = 7008806651030352022L;

	public DialogoAmpliado(JFrame parent, boolean modal, String resourceFile,
			Map validacion, String[] datos, ConfiguracionVU configuracion,
			boolean isEMV) {
		super(parent, modal, resourceFile, validacion, datos, configuracion);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("modal:" + modal);
			log.debug("resourceFile:" + resourceFile);
			if (datos != null) {
				for (int i = 0; i < datos.length; i++) {
					log.debug("datos[" + i + "]:" + datos[i]);
				}
			}
			log.debug("isEMV:" + isEMV);
		}
		// The Reminder is only created when the configured data timeout is positive; zero or
		// negative means none.
		if (configuracion.getTimeoutDatos() > 0)
			new Reminder(configuracion.getTimeoutDatos());

		this.resourceFile = resourceFile;
		this.validacion = validacion;
		this.datosExternos = datos;
		this.emv = isEMV;
		// Added before the modal show, so closing the window goes through "cmd.cancel".
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				windowAction("cmd.cancel");
			}
		});

		Locale locale = Locale.getDefault();
		try {
			// Inicializa el resource bundle a utilizar
			resources = IntelligentResourceBundle.getIntelligentBundle(
					resourceFile, locale);
			try {
				// Se busca el recurso referencial
				refFile = resources.getString("txn.referencia");
				refFile = "ve.com.megasoft.universal.resources.bundles."
						+ refFile;
				// Este recurso contiene el nombre, tipo y ubicacion de los
				// atributos de la forma para la referencia
				resourceReferencia = IntelligentResourceBundle
						.getIntelligentBundle(refFile, locale);
			} catch (Exception e) {
				// A missing key or bundle is expected and not logged as fatal; any other failure
				// is logged and then handled the same way.
				if (!(e instanceof MissingResourceException)) {
					log.fatal("error", e);
				}
				// When refFile is already non-null here, the form is treated as undefined: the
				// message is set and the throw reaches the outer catch, which shows it instead of
				// the default text.
				if (refFile != null) {
					log.debug("resFile != null");
					mensajeError = "Transacción no definida. Favor verificar archivo referencial de recursos .";
					throw new Exception();
				}
			}

			// When mostrarDialogo() returns false, nothing is built or shown and only buttonFlag
			// is set.
			if (mostrarDialogo()) {
				log.debug("mostrar dialogo");
				GridBagLayout grid1 = new GridBagLayout();
				buttonPanel = new JPanel();
				buttonPanel.setLayout(grid1);

				// Initializa el panel de la ayuda:
				GridBagLayout grid2 = new GridBagLayout();
				ayudaPanel = new JPanel();
				ayudaPanel.setLayout(grid2);

				construirPanelAyuda();

				initComponentes();
				pack();
				// setVisible(true) on a modal dialog blocks until it closes, so the constructor
				// returns only after the user has answered.
				FocusHack fh = new FocusHack(this);
				fh.start();
				setVisible(true);
			} else {
				log.debug("NO inicializar");
				buttonFlag = true;
			}
		} catch (Exception e) {
			log.error("error", e);
			// A message set earlier, such as the reference-file one, is kept; only an empty one
			// gets the generic text.
			if (mensajeError.equals(""))
				mensajeError = "Transacción no definida. Favor verificar archivo de recursos correspondiente.";
			OwnOptionPane.showMessageDialog(this, mensajeError,
					configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
		}
		log.debug("DialogoSolicitud: Salida");
	}

	private void construirPanelAyuda() {
		log.info("inicio");
		helpLabel = new JLabel();
		// The fixed 185x420 size keeps the help column the same width whatever image or text it
		// holds.
		helpLabel.setPreferredSize(new Dimension(185, 420));
		helpLabel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		ayudaPanel.add(helpLabel);
		log.info("fin");
	}

	/**
	 * Builds all fields, buttons and panels and places them in a grid. Row 0 holds the messages
	 * across both columns, row 1 holds the fields on the left and the help panel on the right, and
	 * row 2 holds the buttons. It expects resources, resourceReferencia, maxRef and maxOrig to be
	 * set already. It throws if the okButton.label or cancelButton.label key is missing.
	 */
	protected void initComponentes() throws Exception {
		log.info("inicio");
		String title;
		GridBagLayout grid = new GridBagLayout();
		JPanel jpCampos = new JPanel();

		JPanel jContentPane = new JPanel();
		jContentPane.setLayout(new GridBagLayout());

		jpCampos.setLayout(grid);
		mensajesPanel.setBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED));

		try {
			title = resources.getString("window.title");

		} catch (Exception e1) {
			title = "";
		}
		// datosExternos must have at least 13 entries, since index 12 is appended to the window
		// title.
		title += datosExternos[12];
		setTitle(title);

		JDatoAmpliado tmp;
		int i;
		try {
			int subcampos = Integer.parseInt(resources
					.getString("window.subcampos"));
			// The subfield array is only created when window.subcampos parses as an integer;
			// otherwise it is left as it was.
			parametrosAdicionales = new String[subcampos];
		} catch (Exception e) {
			// no se asignara el arreglo de subcampos
		}

		// The image map is filled before any field is built, so every field receives the populated
		// map.
		cargaImagenesAyuda();

		if (maxRef > 0) {
			// Inicializar componentes de input en base al archivo de referencia
			for (i = 0; i < maxRef; i++) {
				tmp = new JDatoAmpliado(parent, resourceReferencia, i + 1,
						jpCampos, validacion, datosExternos, mensajesPanel,
						configuracion, emv, helpLabel,listaImagenesAsistente);
				camposForma.add(i, tmp);
			}
		}
		// Inicializar componentes de input en base al archivo original
		for (i = maxRef; i < maxRef + maxOrig; i++) {
			tmp = new JDatoAmpliado(parent, resources, i + 1, jpCampos,
					validacion, datosExternos, mensajesPanel, configuracion,
					emv, helpLabel,listaImagenesAsistente);
			camposForma.add(i, tmp);
		}

		// Botones
		buttonPanel
				.add(Box.createRigidArea(new Dimension(0, 18)), UtilFormas
						.setGridContraints("gridx=0,gridy=0",GridBagConstraints.WEST, null));
		buttonPanel.setBorder(BorderFactory
				.createEtchedBorder(EtchedBorder.LOWERED));

		okButton = new AppJButton();
		okButton.setPreferredSize(new Dimension(ThemeMetal.jBottonWidth,
				ThemeMetal.jBottonHeight));
		okButton.setText(resources.getString("okButton.label"));
		okButton.setActionCommand("cmd.ok");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});
		// OK runs the focused field's InputVerifier before taking focus, and Cancel (below) skips
		// it, so the user can cancel with invalid input.
		okButton.setVerifyInputWhenFocusTarget(true);
		buttonPanel
				.add(okButton, UtilFormas.setGridContraints("gridx=0,gridy=1",GridBagConstraints.WEST, null));
		buttonPanel.add(Box.createRigidArea(new Dimension(8, 0)), UtilFormas
				.setGridContraints("gridx=1,gridy=1",GridBagConstraints.CENTER, null));

		cancelButton.setText(resources.getString("cancelButton.label"));
		cancelButton.setVerifyInputWhenFocusTarget(false);
		buttonPanel
				.add(cancelButton, UtilFormas.setGridContraints("gridx=2,gridy=1",GridBagConstraints.EAST, null));

		buttonPanel.add(Box.createRigidArea(new Dimension(0, 15)), UtilFormas
				.setGridContraints("gridx=0,gridy=2",GridBagConstraints.CENTER, null));

		// Interconectar campos
		for (i = 0; i < camposForma.size(); i++) {
			tmp = (JDatoAmpliado) camposForma.get(i);
			tmp.setParent(this);
			// Fields marked condicional == 1 start hidden: their label and either the combo panel
			// or the single input.
			if (tmp.condicional == 1) {
				tmp.etiqueta.setVisible(false);
				if (tmp.panelCombos != null) {
					tmp.panelCombos.setVisible(false);
				} else {
					tmp.jCampo.setVisible(false);
				}
			}
		}

		jContentPane.add(mensajesPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=0,gridwidth=2,fill=2",
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		jContentPane.add(jpCampos, UtilFormas.setGridContraints("gridx=0,gridy=1",
				GridBagConstraints.NORTH, new Insets(10, 0, 0, 0)));
		jContentPane.add(ayudaPanel, UtilFormas.setGridContraints("gridx=1,gridy=1",
				GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
		jContentPane.add(buttonPanel, UtilFormas.setGridContraints(
				"gridx=0,gridy=2,gridwidth=2,fill=2",
				GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
		setContentPane(jContentPane);
		// The inactivity timer runs for every dialog except those whose resource file name
		// contains "SeleccionarPrinter".
		if (resourceFile.indexOf("SeleccionarPrinter") == -1) {
			TimerInactividadUniversal.start(this);
			TimerInactividadUniversal.init();
		}
		log.info("fin");
	} // initComponentes

	/**
	 * Collects every field's value into the output arrays. It returns false at the first visible,
	 * enabled input whose verifier fails, after painting it cyan and focusing it. Fields before it
	 * have already written their values by then.
	 */
	protected boolean actionOK() {
		String dato = "";
		String datoAux = "";
		String datoAux2 = "";
		JComponent ftf = null;
		JComponent ftfAux = null;
		JComponent ftfAux2 = null;

		JDatoAmpliado tmp;

		for (int i = 0; i < camposForma.size(); i++) {
			tmp = (JDatoAmpliado) camposForma.get(i);
			ftfAux = null;
			// Notification fields carry no value and are skipped entirely.
			if (tmp.tipo.equals("notificacion"))
				continue;
			if (!tmp.visible) {
				// Hidden fields write their default value. A posicion of -1 means the field has no
				// output slot, and posicion is 1-based within datosExternos.
				if (tmp.posicion != -1)
					if (tmp.adicional)
						parametrosAdicionales[tmp.subPosicion] = tmp.valorDefecto;
					else
						datosExternos[tmp.posicion - 1] = tmp.valorDefecto;
				continue;
			}
			if (tmp.jCampo instanceof AppJFormattedTextField) {
				ftf = (AppJFormattedTextField) tmp.jCampo;
				dato = ((AppJFormattedTextField) ftf).getText().trim();
			} else if (tmp.jCampo instanceof JComboBox) {
				ftf = (JComboBox) tmp.jCampo;
				if (tmp.jCampoAuxiliar != null) {
					ftfAux = (JComboBox) tmp.jCampoAuxiliar;
					datoAux = ((JComboBox) ftfAux).getSelectedItem() + "";
					// The first two characters of the auxiliary selection are dropped. For
					// example, an auxiliary "X-12" with main "07" gives "0712", and with a second
					// auxiliary "A" it gives "A0712".
					datoAux = datoAux.substring(2);
					if (tmp.jCampoAuxiliar2 != null) {
						ftfAux2 = (JComboBox) tmp.jCampoAuxiliar2;
						datoAux2 = ((JComboBox) ftfAux2).getSelectedItem() + "";
						dato = datoAux2
								+ ((JComboBox) ftf).getSelectedItem() + datoAux;
					} else {
						dato = ((JComboBox) ftf).getSelectedItem() + datoAux;
					}
				} else { // es otro combo
					try {
						Object objAux = ((JComboBox) ftf).getSelectedItem();
						// A plain combo holds strings, and a dynamic combo holds InfoCombo items
						// whose getValor() is the value. Any failure, such as an empty selection,
						// yields "".
						if (objAux instanceof String) {
							// For simple combo
							dato = (String) objAux;
						} else {
							// For dynamic combo
							dato = ((InfoCombo) ((JComboBox) ftf)
									.getSelectedItem()).getValor();
						}
					} catch (Exception e) {
						dato = "";
					}
					
				}
			} else if (tmp.jCampo instanceof JPasswordField) {
				ftf = (JPasswordField) tmp.jCampo;
				dato = new String(((JPasswordField) ftf).getPassword());
			} else {
				dato = "";
			}
			// An enabled field must pass its own verifier and its auxiliary combo's verifier. A
			// disabled field with an empty value falls back to valValue.
			if (tmp.visible && ftf.isEnabled()) {
				if (ftf.getInputVerifier() != null) {
					if (!ftf.getInputVerifier().verify(ftf)) {
						ftf.setBackground(Color.CYAN);
						ftf.requestFocusInWindow();
						return false;
					}
				}

				if (ftfAux != null) {
					if (ftfAux.getInputVerifier() != null) {
						if (!ftfAux.getInputVerifier().verify(ftfAux)) {
							ftfAux.setBackground(Color.CYAN);
							ftfAux.requestFocusInWindow();
							return false;
						}
					}
				}
			} else {
				if ((dato == null) || "".equals(dato)) {
					dato = tmp.valValue;
				}
			}
			if (tmp.posicion != -1)
				if (tmp.adicional)
					parametrosAdicionales[tmp.subPosicion] = dato;
				else {
				// Amounts of type moneda or moneda0 are normalised by Conversion.formatMontoString
				// before storage; every other type is stored as typed.
				if  (tmp.tipo.equals("moneda") || tmp.tipo.equals("moneda0"))
					datosExternos[tmp.posicion - 1] = Conversion.formatMontoString(dato);
				else 
				datosExternos[tmp.posicion - 1] = dato;
				}
		}
		return true;
	}

	/**
	 * Reads the camposAsistente section, where cantCampos gives the count (default 0) and each
	 * campoN entry is "name,imagePath". It maps each name to an ImageIcon loaded from the path.
	 */
	private void cargaImagenesAyuda() {
		/*
		 * La seccion 'camposAsistente' indica la cantidad de campos con imagen
		 * de ayuda; cada campo viene como "nombre,rutaImagen"
		 */
		int cantCampos = new Integer(configuracion.getVposAmpliado()
				.getString("camposAsistente", "cantCampos", "0")).intValue();

		for (int i = 0; i < cantCampos; i++) {
			String campo = configuracion.getVposAmpliado().getString(
					"camposAsistente", "campo" + String.valueOf(i + 1), "0");
			String[] tokens = campo.split(",");
			// Se agregan dicha imagen a la lista de imagenes, para
			// luego ser consultadas
			ImageIcon imagenAux = new ImageIcon(tokens[1]);
			listaImagenesAsistente.put(tokens[0], imagenAux);
		}
	}
}// fin
