/*
 * Builds a Swing configuration panel with three titled sections (voucher header and printing, file
 * paths, and closing-report options), whose fields start from the ConfiguracionVP singleton and
 * the ini settings object it exposes. The constructor builds each section lazily through its
 * getter and then locks it. One edit/save button per section toggles, through windowAction,
 * between unlocking the fields and saving them. Saving writes the section's values into the ini
 * object and flushes it, then either mirrors them into ConfiguracionVP with setters or calls
 * ConfiguracionVP.reloadData. Each section must be built before it is locked, because the lock
 * methods dereference the components the getters create.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.UtilFile;

public class PanelVouchers extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(PanelVouchers.class);

	/**
	 * Owner window used as the parent of the error and notice dialogs that the three save methods
	 * show.
	 */
	private JFrame parent;

	/**
	 * These two icons double as each edit/save button's mode flag: windowAction compares the
	 * disabled icon by reference with IMAGEN_GUARDAR to decide whether a click starts editing or
	 * saves.
	 */
	private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;
	private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;
	/**
	 * Folder-chooser buttons show the active icon while enabled and the inactive one while the
	 * routes section is locked.
	 */
	private static final ImageIcon IMAGEN_DIR_ACTIVO = ConfiguracionVU.iDirectorioActivo;
	private static final ImageIcon IMAGEN_DIR_INACTIVO = ConfiguracionVU.iDirectorioInactivo;

	/**
	 * configuracion is read only for the OLB services path when routes are saved, while
	 * sistConfiguracion supplies most of the initial field values.
	 */
	ConfiguracionVU configuracion;
	ConfiguracionVP sistConfiguracion;
	MaskFormatter mascara;
	/**
	 * Ini settings object taken from sistConfiguracion; all three save methods write their keys
	 * here and flush it, and the bank-header checkbox reads its initial state straight from it.
	 */
	IniFile vposFile;

	/**
	 * infoGeneral stacks the two aux rows vertically; infoRutas and infoCierre hold their controls
	 * directly.
	 */
	private JPanel infoGeneral = null;
	private JPanel infoGeneralAux1 = null;
	private JPanel infoGeneralAux2 = null;
	private JPanel infoRutas = null;
	private JPanel infoCierre = null;

	private AppJButton saveGeneral = null;
	private AppJButton saveRutas = null;
	private AppJButton saveCierre = null;
	private AppJButton directorioVouchers = null;
	private AppJButton directorioTimer = null;

	private JCheckBox cbPrinterFiscal = null;
	private JCheckBox cbIgualCero = null;
	private JCheckBox cbDetalle = null;
	private JCheckBox cbLealtadDebito = null;
	private JCheckBox cbLealtadCredito = null;
	private JCheckBox cbSaltoLinea = null;
	private JCheckBox cbMarca = null;
	private JCheckBox cbEncabezadoBanco = null;
	private JCheckBox cbResumenBanco = null;
	private JCheckBox cbDetalleBanco = null;
	private JCheckBox cbConsolidado = null;
	private JComboBox cbCopias = null;
	private JCheckBox cbDetalleMesero  = null;
	private JCheckBox cbImpresionTransacciones = null;
	
	private JLabel jlComercio = null;
	private JLabel jlLocalidad = null;
	private JLabel jlRif = null;
	private JLabel jlcopias = null;

	private JLabel jlRutaVouchers = null;
	private JLabel jlRutaTimer = null;
	private JLabel jlAux1 = null;
	private JLabel jlAux2 = null;

	private AppJFormattedTextField comercio = null;
	private AppJFormattedTextField localidad = null;
	private AppJFormattedTextField rif = null;
	private AppJFormattedTextField rutaVouchers = null;
	private AppJFormattedTextField rutaTimer = null;

	/**
	 * Action commands are assigned to the buttons when they are created and compared again in
	 * windowAction at click time; because these fields are mutable, both reads must see the same
	 * value or a click matches no branch.
	 */
	protected String EDIT_GENERAL = "editGeneral";
	protected String EDIT_RUTAS = "editRutas";
	protected String EDIT_CIERRE = "editCierre";
	protected String SELECT_VOUCHER = "selectVoucher";
	protected String SELECT_TIMER = "selectTimer";

	public PanelVouchers(JFrame parent) {
		super(new GridBagLayout());
		log.info("inicio");
		this.parent = parent;

		// If either singleton lookup throws, the constructor logs and returns with an empty panel,
		// leaving every component field null.
		try {
			configuracion = ConfiguracionVU.getInstance();
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			log.fatal("error", e);
			return;
		}

		vposFile = sistConfiguracion.getVposConf();

		// Each section is added and then locked at once; the lock call must follow the getter
		// because it dereferences the lazily created components, and swapping the pair would throw
		// a NullPointerException.
		this.add(this.getinfoGeneral(), UtilFormas.setGridContraints("gridx=0,gridy=0,ipadx=14,fill=2", GridBagConstraints.CENTER,
				new Insets(4, 5, 0, 5)));
		this.desactivarCamposGeneral();
		this.add(this.getInfoRutas(), UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2", GridBagConstraints.CENTER, new Insets(6, 5, 0, 5)));
		this.desactivarCamposRutas();
		// The 150-pixel bottom inset on the last section leaves empty space below the
		// closing-report block.
		this.add(this.getInfoCierre(), UtilFormas.setGridContraints("gridx=0,gridy=2,fill=2", GridBagConstraints.CENTER, new Insets(6, 5, 150, 5)));
		this.desactivarCamposCierre();

		log.info("fin");
	}

	/**
	 * Builds the header/printing section once and returns the cached panel on later calls. Each
	 * label is created before its field getter runs, because the getter links the label with
	 * setLabelFor; calling a getter before its label exists would dereference null.
	 */
	private JPanel getinfoGeneral() {
		log.info("inicio");
		if (infoGeneral == null) {
			infoGeneral = new JPanel();
			infoGeneral.setLayout(new GridBagLayout());

			infoGeneralAux1 = new JPanel();
			infoGeneralAux1.setLayout(new GridBagLayout());

			infoGeneralAux2 = new JPanel();
			infoGeneralAux2.setLayout(new GridBagLayout());

			TitledBorder titledBorder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Encabezado / Impresi\u00f3n ",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoGeneral.setBorder(titledBorder);

			jlComercio = new JLabel();
			jlComercio.setText("Nombre del comercio: ");
			jlComercio.setFont(new Font("Dialog", Font.BOLD, 12));
			// The displayed mnemonic works together with the setLabelFor call in getComercio:
			// pressing the mnemonic key moves focus to the linked field.
			jlComercio.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_C);
			jlComercio.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			// This PLAIN font replaces the BOLD one set three lines above, so the label renders
			// plain like the other labels.
			jlComercio.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoGeneralAux1.add(jlComercio, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoGeneralAux1.add(this.getComercio(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));

			jlLocalidad = new JLabel();
			jlLocalidad.setText("Localidad: ");
			jlLocalidad.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_L);
			jlLocalidad.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoGeneralAux1.add(jlLocalidad, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoGeneralAux1.add(this.getLocalidad(), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 2, 20)));

			jlRif = new JLabel();
			jlRif.setText("R.I.F.: ");
			jlRif.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_R);
			jlRif.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoGeneralAux1.add(jlRif, UtilFormas.setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoGeneralAux1.add(this.getRif(), UtilFormas.setGridContraints("gridx=1,gridy=2", GridBagConstraints.WEST, new Insets(0, 0, 2, 20)));

			// Spacer label holding one space with a fixed 7x20 preferred size; it only pads column
			// 3 of the first row, and its 50-pixel right inset adds width.
			jlAux2 = new JLabel();
			jlAux2.setFont(new Font("Dialog", Font.BOLD, 24));
			jlAux2.setPreferredSize(new Dimension(7, 20));
			jlAux2.setText(" ");
			infoGeneralAux1.add(jlAux2, UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 2, 50)));

			jlcopias = new JLabel();
			jlcopias.setText("N\u00famero de copias: ");
			jlcopias.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_N);
			jlcopias.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoGeneralAux2.add(jlcopias, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 28)));
			infoGeneralAux2.add(this.getCbCopias(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 5)));
		
			// Second-row spacer whose 110-pixel right inset pushes the fiscal-printer checkbox and
			// the save button toward the right edge.
			jlAux1 = new JLabel();
			jlAux1.setFont(new Font("Dialog", Font.BOLD, 24));
			jlAux1.setPreferredSize(new Dimension(7, 20));
			jlAux1.setText(" ");
			infoGeneralAux2.add(jlAux1, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 110)));
			infoGeneralAux2.add(this.getCbPrinterFiscal(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 40)));
			infoGeneralAux2.add(this.getsaveGeneral(), UtilFormas.setGridContraints("gridx=4,gridy=0", GridBagConstraints.EAST, new Insets(0, 0, 2, 1)));
			
			// The two aux rows sit in one column as separate panels, so the grid columns of one
			// row do not constrain the other.
			infoGeneral.add(infoGeneralAux1,
					UtilFormas.setGridContraints("gridx=0,gridy=0,fill=2", GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
			infoGeneral.add(infoGeneralAux2,
					UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2", GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
			
		}
		if (log.isDebugEnabled()) {
			log.debug("infoGeneral:" + infoGeneral);
		}
		log.info("fin");

		return infoGeneral;
	}

	/**
	 * Text starts from getEncabezado1, the same value guardarCamposGeneral later stores under the
	 * voucher/encabezado key and sets back with setEncabezado1.
	 */
	private AppJFormattedTextField getComercio() {
		log.info("inicio");
		if (comercio == null) {
			comercio = new AppJFormattedTextField();
			comercio.setColumns(28);
			comercio.setToolTipText("Indique el nombre del comercio");
			comercio.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			comercio.setText(sistConfiguracion.getEncabezado1());
			comercio.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlComercio.setLabelFor(comercio);
		}
		if (log.isDebugEnabled()) {
			log.debug("comercio:" + comercio);
		}
		log.info("fin");

		return comercio;
	}

	private AppJFormattedTextField getLocalidad() {
		log.info("inicio");
		if (localidad == null) {
			localidad = new AppJFormattedTextField();
			localidad.setColumns(28);
			localidad.setToolTipText("Indique la localidad del comercio");
			localidad.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			localidad.setText(sistConfiguracion.getLocalidad());
			localidad.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlLocalidad.setLabelFor(localidad);
		}
		if (log.isDebugEnabled()) {
			log.debug("localidad:" + localidad);
		}
		log.info("fin");

		return localidad;
	}

	private AppJFormattedTextField getRif() {
		log.info("inicio");
		if (rif == null) {
			rif = new AppJFormattedTextField();
			rif.setColumns(28);
			rif.setToolTipText("Indique la localidad del comercio");
			rif.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			rif.setText(sistConfiguracion.getRif());
			rif.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlRif.setLabelFor(rif);
		}
		if (log.isDebugEnabled()) {
			log.debug("rif:" + rif);
		}
		log.info("fin");

		return rif;
	}

	/**
	 * Offers only the strings "1" and "2", so the saved copy count is always one of those two
	 * numbers.
	 */
	private JComboBox getCbCopias() {
		log.info("inicio");
		if (cbCopias == null) {
			String[] stCopias = { "1", "2" };
			cbCopias = new JComboBox(stCopias);
			cbCopias.setToolTipText("Indique el n\u00famero de copias de vouchers a imprimir");
			// Any stored count other than 1 is shown as 2. A stored 1 gives index 0 and selects
			// "1"; a stored 0, 3 or any other value becomes 2 and selects index 1, so
			// setSelectedIndex always gets 0 or 1.
			int index = sistConfiguracion.getCopias();
			index = (index == 1) ? index : 2;
			cbCopias.setSelectedIndex(index - 1);
			cbCopias.setFont(new Font("Dialog", Font.PLAIN, 12));
			cbCopias.setPreferredSize(new Dimension(40, 21));
			jlcopias.setLabelFor(cbCopias);
		}

		if (log.isDebugEnabled()) {
			log.debug("cbCopias:" + cbCopias);
		}
		log.info("fin");

		return cbCopias;
	}

	private JCheckBox getCbPrinterFiscal() {
		log.info("inicio");
		if (cbPrinterFiscal == null) {
			cbPrinterFiscal = new JCheckBox("Uso de Impresora Fiscal");
			// Checked only when the stored flag is exactly 1; any other number shows unchecked and
			// is saved back as 0.
			cbPrinterFiscal.setSelected(sistConfiguracion.getPrinterfiscal() == 1);
			cbPrinterFiscal.setToolTipText("Indique si ser\u00e1 empleada una impresora fiscal");
			cbPrinterFiscal.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbPrinterFiscal:" + cbPrinterFiscal);
		}
		log.info("fin");

		return cbPrinterFiscal;
	}

	/**
	 * The button starts in view mode, with the edit icon as its normal icon and the save icon as
	 * its disabled icon. Since the button is left enabled, the disabled icon is not what the user
	 * sees; it is the state marker windowAction inspects and swaps.
	 */
	private AppJButton getsaveGeneral() {
		log.info("inicio");
		if (saveGeneral == null) {
			saveGeneral = new AppJButton();
			saveGeneral.setPreferredSize(new Dimension(25, 20));
			saveGeneral.setIcon(IMAGEN_EDITAR);
			saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
			saveGeneral.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent event) {
					windowAction(event);
				}
			});
			saveGeneral.setActionCommand(EDIT_GENERAL);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveGeneral:" + saveGeneral);
		}
		log.info("fin");

		return saveGeneral;
	}

	/**
	 * Builds the routes section: two path rows, each with a text field and a folder-chooser
	 * button, plus the save button at the end of the second row.
	 */
	private JPanel getInfoRutas() {
		log.info("inicio");
		if (infoRutas == null) {
			infoRutas = new JPanel();
			infoRutas.setLayout(new GridBagLayout());

			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Rutas ",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null);
			titledBorder1.setTitleColor(Color.BLACK);
			titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoRutas.setBorder(titledBorder1);

			jlRutaVouchers = new JLabel();
			jlRutaVouchers.setText("Vouchers: ");
			jlRutaVouchers.setToolTipText("");
			jlRutaVouchers.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_H);
			jlRutaVouchers.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoRutas.add(jlRutaVouchers, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoRutas.add(this.getRutaVouchers(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoRutas.add(this.getDirectorioVouchers(),
					UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));

			jlRutaTimer = new JLabel();
			jlRutaTimer.setText("Timer Tracking:             ");
			jlRutaTimer.setDisplayedMnemonic(java.awt.event.KeyEvent.VK_T);
			jlRutaTimer.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoRutas.add(jlRutaTimer, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
			infoRutas.add(this.getRutaTimer(), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoRutas.add(this.getDirectorioTimer(),
					UtilFormas.setGridContraints("gridx=2,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 2, 52)));
			// The save button is placed in column 4 while column 3 holds nothing; GridBagLayout
			// gives an empty column no width, so the 52-pixel right inset on the timer chooser
			// provides the gap.
			infoRutas.add(this.getsaveRutas(), UtilFormas.setGridContraints("gridx=4,gridy=1", GridBagConstraints.EAST, new Insets(0, 0, 2, 1)));
		}

		if (log.isDebugEnabled()) {
			log.debug("infoRutas:" + infoRutas);
		}
		log.info("fin");

		return infoRutas;
	}

	private AppJFormattedTextField getRutaVouchers() {
		log.info("inicio");
		if (rutaVouchers == null) {
			rutaVouchers = new AppJFormattedTextField();
			rutaVouchers.setColumns(26);
			rutaVouchers.setToolTipText("Indique la ruta donde ser\u00e1n ubicados los vouchers");
			rutaVouchers.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			// Shows getPath as loaded; if an earlier save normalized it, it already ends with a
			// separator.
			rutaVouchers.setText(sistConfiguracion.getPath());
			rutaVouchers.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlRutaVouchers.setLabelFor(rutaVouchers);
		}
		if (log.isDebugEnabled()) {
			log.debug("rutaVouchers:" + rutaVouchers);
		}
		log.info("fin");

		return rutaVouchers;
	}

	private AppJFormattedTextField getRutaTimer() {
		log.info("inicio");
		if (rutaTimer == null) {
			rutaTimer = new AppJFormattedTextField();
			rutaTimer.setColumns(26);
			rutaTimer.setToolTipText("Indique la ruta donde ser\u00e1n ubicados los archivos de timer tracking");
			rutaTimer.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			rutaTimer.setText(sistConfiguracion.getPathtimer());
			rutaTimer.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlRutaTimer.setLabelFor(rutaTimer);
		}
		if (log.isDebugEnabled()) {
			log.debug("rutaTimer:" + rutaTimer);
		}
		log.info("fin");

		return rutaTimer;
	}

	/**
	 * Routes its click to windowAction under SELECT_VOUCHER; a chosen folder only fills the text
	 * field, and nothing is written until the routes save button is pressed in edit mode.
	 */
	private AppJButton getDirectorioVouchers() {
		log.info("inicio");
		if (directorioVouchers == null) {
			directorioVouchers = new AppJButton();
			directorioVouchers.setPreferredSize(new Dimension(25, 21));
			directorioVouchers.setIcon(IMAGEN_DIR_ACTIVO);
			directorioVouchers.setDisabledIcon(IMAGEN_DIR_INACTIVO);
			directorioVouchers.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent event) {
					windowAction(event);
				}
			});
			directorioVouchers.setActionCommand(SELECT_VOUCHER);
		}
		if (log.isDebugEnabled()) {
			log.debug("directorioVouchers:" + directorioVouchers);
		}
		log.info("fin");

		return directorioVouchers;
	}

	/**
	 * Same as the vouchers chooser, but fills the timer-tracking field under SELECT_TIMER.
	 */
	private AppJButton getDirectorioTimer() {
		log.info("inicio");
		if (directorioTimer == null) {
			directorioTimer = new AppJButton();
			directorioTimer.setPreferredSize(new Dimension(25, 21));
			directorioTimer.setIcon(IMAGEN_DIR_ACTIVO);
			directorioTimer.setDisabledIcon(IMAGEN_DIR_INACTIVO);
			directorioTimer.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent event) {
					windowAction(event);
				}
			});
			directorioTimer.setActionCommand(SELECT_TIMER);
		}
		if (log.isDebugEnabled()) {
			log.debug("directorioTimer:" + directorioTimer);
		}
		log.info("fin");

		return directorioTimer;
	}

	/**
	 * Toggle button for the routes section, with the same icon pairing as the header button.
	 */
	private AppJButton getsaveRutas() {
		log.info("inicio");
		if (saveRutas == null) {
			saveRutas = new AppJButton();
			saveRutas.setPreferredSize(new Dimension(25, 20));
			saveRutas.setIcon(IMAGEN_EDITAR);
			saveRutas.setDisabledIcon(IMAGEN_GUARDAR);
			saveRutas.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent event) {
					windowAction(event);
				}
			});
			saveRutas.setActionCommand(EDIT_RUTAS);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveRutas:" + saveRutas);
		}
		log.info("fin");

		return saveRutas;
	}

	/**
	 * Places twelve checkboxes in two columns on rows 0, 1 and 3 to 7; row 0 holds a single box,
	 * and row 2 stays empty so GridBagLayout gives it no height. The save button sits in column 2
	 * of the last row.
	 */
	private JPanel getInfoCierre() {
		log.info("inicio");
		if (infoCierre == null) {
			infoCierre = new JPanel();
			infoCierre.setLayout(new GridBagLayout());

			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), " Reporte de Cierre ",
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
					javax.swing.border.TitledBorder.DEFAULT_POSITION, null, null);
			titledBorder1.setTitleColor(Color.BLACK);
			titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoCierre.setBorder(titledBorder1);

			infoCierre.add(this.getCbDetalle(), UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbConsolidado(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbMarca(), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbIgualCero(), UtilFormas.setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbSaltoLinea(), UtilFormas.setGridContraints("gridx=1,gridy=3", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbLealtadCredito(), UtilFormas.setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbLealtadDebito(), UtilFormas.setGridContraints("gridx=1,gridy=4", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbEncabezadoBanco(), UtilFormas.setGridContraints("gridx=0,gridy=5", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbResumenBanco(), UtilFormas.setGridContraints("gridx=1,gridy=5", GridBagConstraints.WEST, new Insets(0, 0, 2, 35)));
			infoCierre.add(this.getCbDetalleBanco(), UtilFormas.setGridContraints("gridx=0,gridy=6", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbDetalleMesero(), UtilFormas.setGridContraints("gridx=1,gridy=6", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getCbImprimeTransacciones(), UtilFormas.setGridContraints("gridx=0,gridy=7", GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
			infoCierre.add(this.getSaveCierre(), UtilFormas.setGridContraints("gridx=2,gridy=7", GridBagConstraints.EAST, new Insets(0, 0, 2, 0)));
		}

		if (log.isDebugEnabled()) {
			log.debug("infoCierre:" + infoCierre);
		}
		log.info("fin");

		return infoCierre;
	}

	private JCheckBox getCbDetalle() {
		log.info("inicio");
		if (cbDetalle == null) {
			cbDetalle = new JCheckBox("Mostrar fecha y hora en detalle de transacciones");
			// Integer flags loaded here use 1 for checked; any other stored number shows unchecked
			// and is saved as 0.
			cbDetalle.setSelected(sistConfiguracion.getImprimeFechaTrx() == 1);
			cbDetalle.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDetalle:" + cbDetalle);
		}
		log.info("fin");

		return cbDetalle;
	}
	
	private JCheckBox getCbImprimeTransacciones() {
		log.info("inicio");
		if (cbImpresionTransacciones == null) {
			cbImpresionTransacciones = new JCheckBox("Imprimir detalle de transacciones");
			// Loaded from getImprimeTransacciones and saved under
			// cierrevoucher/imprimirTransacciones, with 1 for checked.
			cbImpresionTransacciones.setSelected(sistConfiguracion.getImprimeTransacciones() == 1);
			cbImpresionTransacciones.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDetalle:" + cbImpresionTransacciones);
		}
		log.info("fin");

		return cbImpresionTransacciones;
	}

	private JCheckBox getCbConsolidado() {
		log.info("inicio");
		if (cbConsolidado == null) {
			cbConsolidado = new JCheckBox("Mostrar resumen consolidado");
			// Boolean getters feed this box and the next several directly, and the save writes
			// each one as 1 or 0.
			cbConsolidado.setSelected(sistConfiguracion.isConsolidado());
			cbConsolidado.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbConsolidado:" + cbConsolidado);
		}
		log.info("fin");

		return cbConsolidado;
	}

	private JCheckBox getCbMarca() {
		log.info("inicio");
		if (cbMarca == null) {
			cbMarca = new JCheckBox("Mostrar detalle por marca");
			cbMarca.setSelected(sistConfiguracion.isTotalMarca());
			cbMarca.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbMarca:" + cbMarca);
		}
		log.info("fin");

		return cbMarca;
	}

	private JCheckBox getCbIgualCero() {
		log.info("inicio");
		if (cbIgualCero == null) {
			cbIgualCero = new JCheckBox("Mostrar secciones de totales en cero");
			cbIgualCero.setSelected(sistConfiguracion.isTotalCero());
			cbIgualCero.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbIgualCero:" + cbIgualCero);
		}
		log.info("fin");

		return cbIgualCero;
	}

	private JCheckBox getCbLealtadCredito() {
		log.info("inicio");
		if (cbLealtadCredito == null) {
			cbLealtadCredito = new JCheckBox("Detallar lealtad Cr\u00e9dito");
			// Inverted mapping: the box is checked when isImprimeLealtadCredito is false, and
			// guardarCamposCierre writes 0 for a checked box. A stored 0 therefore comes back as
			// checked and a stored 1 as unchecked; when changing either side, change both.
			cbLealtadCredito.setSelected(!sistConfiguracion.isImprimeLealtadCredito());
			cbLealtadCredito.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbLealtadCredito:" + cbLealtadCredito);
		}
		log.info("fin");

		return cbLealtadCredito;
	}

	private JCheckBox getCbLealtadDebito() {
		log.info("inicio");
		if (cbLealtadDebito == null) {
			cbLealtadDebito = new JCheckBox("Detallar lealtad D\u00e9bito");
			// Same inversion as the credit box: checked here corresponds to imprimeLealtadDebito
			// being saved as 0.
			cbLealtadDebito.setSelected(!sistConfiguracion.isImprimeLealtadDebito());
			cbLealtadDebito.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbLealtadDebito:" + cbLealtadDebito);
		}
		log.info("fin");

		return cbLealtadDebito;
	}

	private JCheckBox getCbSaltoLinea() {
		log.info("inicio");
		if (cbSaltoLinea == null) {
			cbSaltoLinea = new JCheckBox("Incluir l\u00edneas en blanco");
			cbSaltoLinea.setSelected(sistConfiguracion.isEspacio());
			cbSaltoLinea.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbSaltoLinea:" + cbSaltoLinea);
		}
		log.info("fin");

		return cbSaltoLinea;
	}

	private JCheckBox getCbEncabezadoBanco() {
		log.info("inicio");
		if (cbEncabezadoBanco == null) {
			cbEncabezadoBanco = new JCheckBox("Mostrar encabezado por banco");
			// Unlike its neighbours, this box reads the cierrevoucher/encabezado1 key directly
			// from the ini object, defaulting to 0 (unchecked) when the key is absent;
			// guardarCamposCierre writes to the same key.
			cbEncabezadoBanco.setSelected(vposFile.getInt("cierrevoucher", "encabezado1", 0) == 1);
			cbEncabezadoBanco.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbEncabezadoBanco:" + cbEncabezadoBanco);
		}
		log.info("fin");

		return cbEncabezadoBanco;
	}

	private JCheckBox getCbResumenBanco() {
		log.info("inicio");
		if (cbResumenBanco == null) {
			cbResumenBanco = new JCheckBox("Mostrar resumen por banco");
			cbResumenBanco.setSelected(sistConfiguracion.isResumenBanco());
			cbResumenBanco.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbResumenBanco:" + cbResumenBanco);
		}
		log.info("fin");

		return cbResumenBanco;
	}

	private JCheckBox getCbDetalleBanco() {
		log.info("inicio");
		if (cbDetalleBanco == null) {
			cbDetalleBanco = new JCheckBox("Mostrar detalle por banco");
			// Checked only when getEnc2 returns exactly 1; saved under cierrevoucher/encabezado2.
			cbDetalleBanco.setSelected(sistConfiguracion.getEnc2() == 1);
			cbDetalleBanco.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDetalleBanco:" + cbDetalleBanco);
		}
		log.info("fin");

		return cbDetalleBanco;
	}
	
	private JCheckBox getCbDetalleMesero() {
		log.info("inicio");
		if (cbDetalleMesero == null) {
			cbDetalleMesero = new JCheckBox("Mostrar detalle por mesero");
			cbDetalleMesero.setSelected(sistConfiguracion.isReporteDetalladoMesero());
			cbDetalleMesero.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDetalleMesero:" + cbDetalleMesero);
		}
		log.info("fin");

		return cbDetalleMesero;
	}
	
	/**
	 * Toggle button for the closing-report section, with the same icon pairing as the other save
	 * buttons.
	 */
	private AppJButton getSaveCierre() {
		log.info("inicio");
		if (saveCierre == null) {
			saveCierre = new AppJButton();
			saveCierre.setPreferredSize(new Dimension(25, 20));
			saveCierre.setIcon(IMAGEN_EDITAR);
			saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
			saveCierre.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent event) {
					windowAction(event);
				}
			});
			saveCierre.setActionCommand(EDIT_CIERRE);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveCierre:" + saveCierre);
		}
		log.info("fin");

		return saveCierre;
	}

	/**
	 * Shared handler for all five buttons. It accepts either an ActionEvent, using its action
	 * command, or any other object, using its toString, and compares the result with the five
	 * command strings. A command that matches none of them does nothing.
	 */
	private void windowAction(Object actionCommand) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("actionCommand:" + actionCommand);
		}

		String cmd = null;
		if (actionCommand != null) {
			if (actionCommand instanceof ActionEvent) {
				cmd = ((ActionEvent) actionCommand).getActionCommand();
			} else {
				cmd = actionCommand.toString();
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("cmd:" + cmd);
		}

		// Toggle trace: on the first click the disabled icon is IMAGEN_GUARDAR, so the icons swap
		// and the fields unlock. On the second click the disabled icon is IMAGEN_EDITAR, so the
		// icons swap back, the values are saved and the fields lock. Locking follows the save even
		// when the save reports a VPosException in its dialog, so the section returns to view mode
		// either way.
		if (cmd.equals(EDIT_GENERAL)) {
			if (saveGeneral.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveGeneral.setDisabledIcon(IMAGEN_EDITAR);
				saveGeneral.setIcon(IMAGEN_GUARDAR);
				this.activarCamposGeneral();
			} else {
				saveGeneral.setDisabledIcon(IMAGEN_GUARDAR);
				saveGeneral.setIcon(IMAGEN_EDITAR);
				this.guardarCamposGeneral();
				this.desactivarCamposGeneral();
			}
		} else if (cmd.equals(EDIT_RUTAS)) {
			if (saveRutas.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveRutas.setDisabledIcon(IMAGEN_EDITAR);
				saveRutas.setIcon(IMAGEN_GUARDAR);
				this.activarCamposRutas();
			} else {
				saveRutas.setDisabledIcon(IMAGEN_GUARDAR);
				saveRutas.setIcon(IMAGEN_EDITAR);
				this.guardarCamposRutas();
				this.desactivarCamposRutas();
			}
		} else if (cmd.equals(EDIT_CIERRE)) {
			if (saveCierre.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveCierre.setDisabledIcon(IMAGEN_EDITAR);
				saveCierre.setIcon(IMAGEN_GUARDAR);
				this.activarCamposCierre();
			} else {
				saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
				saveCierre.setIcon(IMAGEN_EDITAR);
				this.guardarCamposCierre();
				this.desactivarCamposCierre();
			}
		} else if (cmd.equals(SELECT_VOUCHER)) {
			// The chooser is limited to directories and parented to the routes panel. On approve,
			// the absolute path goes into the vouchers field; on cancel or close, the field is
			// left unchanged.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int retval = chooser.showDialog(infoRutas, "Seleccionar");
			if (retval == JFileChooser.APPROVE_OPTION) {
				rutaVouchers.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		} else if (cmd.equals(SELECT_TIMER)) {
			// Same flow as the vouchers chooser, but the approved folder fills the timer-tracking
			// field.
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int retval = chooser.showDialog(infoRutas, "Seleccionar");
			if (retval == JFileChooser.APPROVE_OPTION) {
				rutaTimer.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		}
		log.info("fin");
	}

	/**
	 * Unlocks the header fields and requests focus for the merchant name, so typing can start at
	 * once.
	 */
	private void activarCamposGeneral() {
		log.info("inicio");
		comercio.setEnabled(true);
		localidad.setEnabled(true);
		rif.setEnabled(true);
		cbCopias.setEnabled(true);
		cbPrinterFiscal.setEnabled(true);
		comercio.requestFocusInWindow();
		log.info("fin");
	}

	/**
	 * Locks every header input except the save button, which has to stay clickable to switch back
	 * to edit mode.
	 */
	private void desactivarCamposGeneral() {
		log.info("inicio");
		comercio.setEnabled(false);
		localidad.setEnabled(false);
		rif.setEnabled(false);
		cbCopias.setEnabled(false);
		cbPrinterFiscal.setEnabled(false);
		log.info("fin");
	}

	/**
	 * Writes to the ini object and flushes first, then mirrors the same values into
	 * ConfiguracionVP. If any ini call throws VPosException, control jumps to the catch, the
	 * in-memory setters are skipped, and the running configuration keeps its old values.
	 */
	private void guardarCamposGeneral() {
		log.info("inicio");
		try {
			// Text values are trimmed before storing. The merchant name goes under
			// voucher/encabezado, while the fiscal flag goes to its own printerfiscal section as 1
			// or 0.
			vposFile.setString("voucher", "encabezado", comercio.getText().trim());
			vposFile.setString("voucher", "localidad", localidad.getText().trim());
			vposFile.setInt("printerfiscal", "printerfiscal", cbPrinterFiscal.isSelected() ? 1 : 0);
			vposFile.setString("voucher", "rif", rif.getText().trim());
			// The combo is not editable and holds only "1" and "2", so parseInt receives one of
			// those two strings.
			vposFile.setInt("voucher", "copias", Integer.parseInt((String) cbCopias.getSelectedItem()));
			vposFile.flush();

			// Actualizar parametros en memoria
			sistConfiguracion.setEncabezado1(comercio.getText().trim());
			sistConfiguracion.setLocalidad(localidad.getText().trim());
			sistConfiguracion.setPrinterfiscal(cbPrinterFiscal.isSelected() ? 1 : 0);
			sistConfiguracion.setRif(rif.getText().trim());
			sistConfiguracion.setCopias(Integer.parseInt((String) cbCopias.getSelectedItem()));

		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent,
					"Error al intentar actualizar archivo de configuraci\u00f3n vposconf.ini", "Configuraci\u00f3n Vpos",
					JOptionPane.ERROR_MESSAGE);
		}

		log.info("fin");
	}

	/**
	 * Unlocks both path fields and both chooser buttons, and requests focus for the vouchers
	 * chooser button.
	 */
	private void activarCamposRutas() {
		log.info("inicio");
		directorioVouchers.setEnabled(true);
		directorioTimer.setEnabled(true);
		rutaVouchers.setEnabled(true);
		rutaTimer.setEnabled(true);
		directorioVouchers.requestFocusInWindow();
		log.info("fin");
	}

	/**
	 * Locks the path fields and chooser buttons; the routes save button stays enabled so it can
	 * toggle back to editing.
	 */
	private void desactivarCamposRutas() {
		log.info("inicio");
		directorioVouchers.setEnabled(false);
		directorioTimer.setEnabled(false);
		rutaVouchers.setEnabled(false);
		rutaTimer.setEnabled(false);
		log.info("fin");
	}

	/**
	 * Normalizes both paths, writes them under the path section, flushes, reloads ConfiguracionVP,
	 * and then may warn that the OLBPos configuration must be updated as well.
	 */
	private void guardarCamposRutas() {
		log.info("inicio");

		try {
			int len = 0;
			String path = rutaVouchers.getText().trim();
			len = path.length();
			// A non-empty path that does not end in / or \ gets a backslash appended:
			// C:\vpos\vouchers becomes C:\vpos\vouchers\, while /opt/vouchers/ is kept as is. An
			// empty field is stored empty, which also avoids charAt(-1).
			if (len > 0) {
				char separador = path.charAt(len - 1);
				path = (separador == '/' || separador == '\\') ? path : path + "\\";
			}
			vposFile.setString("path", "path", path);
			// path is reused for the timer route, so from here on it holds the normalized timer
			// value rather than the vouchers value.
			path = rutaTimer.getText().trim();
			len = path.length();
			if (path.length() > 0) {
				char separador = path.charAt(len - 1);
				path = (separador == '/' || separador == '\\') ? path : path + "\\";
			}
			vposFile.setString("path", "pathtimer", path);
			vposFile.flush();

			// Unlike the header section, this save calls no per-field setters; it calls
			// ConfiguracionVP.reloadData after the flush.
			ConfiguracionVP.reloadData();

			String pathOLB = configuracion.getPathApplServiciosOLB();
			// The comparison uses the normalized timer path. When it equals the OLB services path,
			// ignoring case, the method returns before the notice and before the closing log line.
			if (path.equalsIgnoreCase(pathOLB)) {
				return;
			}
			// The parameters file path is built by plain concatenation, so a services path of
			// C:\olb\ gives C:\olb\db/OLBP_001_PARAMETROS. The notice appears only if that file
			// exists.
			String pathOLBParametros = configuracion.getPathApplServiciosOLB() + "db/OLBP_001_PARAMETROS";
			if (UtilFile.existeArchivo(pathOLBParametros)) {
				OwnOptionPane.showMessageDialog(parent, "Debe actualizar la configuraci\u00f3n del OLBPos",
						"Configuraci\u00f3n Vpos", JOptionPane.ERROR_MESSAGE);
			}
		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent,
					"Error al intentar actualizar archivo de configuraci\u00f3n vposconf.ini", "Configuraci\u00f3n Vpos",
					JOptionPane.ERROR_MESSAGE);
		}
		log.info("fin");
	}

	/**
	 * Unlocks all twelve closing-report boxes and requests focus for the first one.
	 */
	private void activarCamposCierre() {
		log.info("inicio");
		cbDetalle.setEnabled(true);
		cbConsolidado.setEnabled(true);
		cbMarca.setEnabled(true);
		cbIgualCero.setEnabled(true);
		cbSaltoLinea.setEnabled(true);
		cbLealtadCredito.setEnabled(true);
		cbLealtadDebito.setEnabled(true);
		cbEncabezadoBanco.setEnabled(true);
		cbResumenBanco.setEnabled(true);
		cbDetalleBanco.setEnabled(true);
		cbDetalleMesero.setEnabled(true);
		cbImpresionTransacciones.setEnabled(true);
		cbDetalle.requestFocusInWindow();
		log.info("fin");
	}

	/**
	 * Must list the same twelve boxes as activarCamposCierre; a box added to the section but
	 * missing here would stay editable in view mode.
	 */
	private void desactivarCamposCierre() {
		log.info("inicio");
		cbDetalle.setEnabled(false);
		cbConsolidado.setEnabled(false);
		cbMarca.setEnabled(false);
		cbIgualCero.setEnabled(false);
		cbSaltoLinea.setEnabled(false);
		cbLealtadCredito.setEnabled(false);
		cbLealtadDebito.setEnabled(false);
		cbEncabezadoBanco.setEnabled(false);
		cbResumenBanco.setEnabled(false);
		cbDetalleBanco.setEnabled(false);
		cbDetalleMesero.setEnabled(false);
		cbImpresionTransacciones.setEnabled(false);
		log.info("fin");
	}

	/**
	 * Writes each checkbox as 1 or 0 under cierrevoucher, except the two loyalty keys, which are
	 * inverted. All twelve keys are set before the single flush, so a VPosException from any of
	 * them skips the flush and the reload.
	 */
	private void guardarCamposCierre() {
		log.info("inicio");
		try {
			vposFile.setInt("cierrevoucher", "detalle", cbDetalle.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "consolidado", cbConsolidado.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "totalMarca", cbMarca.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "transaccionigualcero", cbIgualCero.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "saltolinea", cbSaltoLinea.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "imprimeLealtadCredito", cbLealtadCredito.isSelected() ? 0 : 1);
			vposFile.setInt("cierrevoucher", "imprimeLealtadDebito", cbLealtadDebito.isSelected() ? 0 : 1);
			vposFile.setInt("cierrevoucher", "encabezado1", cbEncabezadoBanco.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "imprimetotalesbanco", cbResumenBanco.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "encabezado2", cbDetalleBanco.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "reporteDetalladoMesero", cbDetalleMesero.isSelected() ? 1 : 0);
			vposFile.setInt("cierrevoucher", "imprimirTransacciones", cbImpresionTransacciones.isSelected() ? 1 : 0);
			vposFile.flush();

			// As in the routes save, the running configuration is refreshed through reloadData
			// instead of per-field setters.
			ConfiguracionVP.reloadData();

		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent,
					"Error al intentar actualizar archivo de configuraci\u00f3n vposconf.ini", "Configuraci\u00f3n Vpos",
					JOptionPane.ERROR_MESSAGE);
		}

		log.info("fin");
	}
}
