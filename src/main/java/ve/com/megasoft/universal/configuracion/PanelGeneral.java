/*
 * Builds a Swing settings panel with six titled sections: Merchant Server connection, VTerminal,
 * amount format, security, window position, and other timeouts and port. Each section shows
 * current values taken from two configuration singletons and has one save/edit button. Every
 * widget is created lazily by a get method on its first call and cached in a field. The
 * constructor calls the section builders in a fixed order and disables each section right after
 * building it. A section's button goes through windowAction, which uses the button's disabled icon
 * as the view/edit flag. Leaving edit mode calls the section's guardar method, which writes the
 * INI data and reloads or updates the in-memory configuration.
 */
package ve.com.megasoft.universal.configuracion;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.AppJButton;
import ve.com.megasoft.universal.forma.AppJFormattedTextField;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.util.IniFile;

/**
 * The ComponentListener and ItemListener methods at the end of the class have empty bodies, so
 * implementing these interfaces adds no behavior in the code shown here.
 */
public class PanelGeneral extends JPanel implements ComponentListener, ItemListener {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(PanelGeneral.class);

	/**
	 * Owner window passed to every error dialog that the guardar methods show through
	 * OwnOptionPane.
	 */
	private JFrame parent;

	/**
	 * Save icon, shown on a section button while its fields are editable. windowAction compares a
	 * button's disabled icon with this reference using ==, so it doubles as the view-mode marker.
	 * Both icons must therefore stay distinct objects.
	 */
	private static final ImageIcon IMAGEN_GUARDAR = ConfiguracionVU.iGuardar;

	/**
	 * Edit icon, shown on a section button while the section is read-only. It moves into the
	 * disabled-icon slot while the section is being edited.
	 */
	private static final ImageIcon IMAGEN_EDITAR = ConfiguracionVU.iEditar;

	/**
	 * Application-level settings singleton, supplying window position, timeouts and the VposClient
	 * port, and holding the vposuniversal INI handle.
	 */
	ConfiguracionVU configuracion;

	/**
	 * System-level settings singleton, supplying host, port, TPDU values, terminal ids, separators
	 * and security flags, and exposing the vposconf INI handle.
	 */
	ConfiguracionVP sistConfiguracion;

	/**
	 * Scratch formatter, reassigned by every text-field getter. Each field keeps the formatter
	 * installed into it, so this field only holds the most recently created one.
	 */
	MaskFormatter mascara;

	/**
	 * The four dot-separated parts of the Merchant Server host. getIpPart1 fills this array and
	 * getIpPart2 to getIpPart4 only read it. Parts missing from the host keep their initial
	 * entries.
	 */
	String[] direccionIP = {"", "", "", ""};

	/**
	 * vposconf INI data written by the Merchant Server, VTerminal, amount and security sections.
	 * Each save calls flush after its setString or setInt calls.
	 */
	IniFile vposFile;

	/**
	 * vposuniversal INI data handed to the configuracion setters when the window position is
	 * saved.
	 */
	IniFile vposUniversalFile;

	private JPanel commMS = null;

	private JPanel infoVtid1 = null;

	private JPanel infoFormato = null;

	private JPanel infoPantalla = null;

	private JPanel jpTpdu = null;

	private AppJButton saveMS = null;

	private AppJButton saveVtid = null;

	private AppJButton saveMonto = null;

	private AppJButton savePantalla = null;

	private JSpinner top = null;

	private JSpinner left = null;

	private JSpinner jsTimeOut = null;

	private JSpinner jsTimeInactividad = null;

	private JLabel jlIP = null;

	private JLabel jlPuerto = null;

	private JLabel jlTPDU = null;

	private JLabel jlOrigen = null;

	private JLabel jlDestino = null;

	private JLabel aux1 = null;

	private JLabel jLabel = null;

	private JLabel jLabel1 = null;

	private JLabel jlVtid1 = null;

	private JLabel jlIdCaja1 = null;

	private JLabel jlMiles = null;

	private JLabel jlDecimales = null;

	private JLabel jlTop = null;

	private JLabel jlLeft = null;

	private JLabel jlTimeout = null;

	private JLabel jlTimeInactividad = null;

	private AppJFormattedTextField ipPart1 = null;

	private AppJFormattedTextField ipPart2 = null;

	private AppJFormattedTextField ipPart3 = null;

	private AppJFormattedTextField ipPart4 = null;

	private AppJFormattedTextField puerto = null;

	private AppJFormattedTextField tpdu = null;

	private AppJFormattedTextField origen = null;

	private AppJFormattedTextField destino = null;

	private AppJFormattedTextField vtid = null;

	private AppJFormattedTextField idCaja = null;

	private AppJFormattedTextField miles = null;

	private AppJFormattedTextField decimales = null;

	private JPanel infoCierre = null;

	private JPanel infoSeguridad = null;

	private JCheckBox cbDatosAdicionales = null;

	private JCheckBox cbLogon = null;

	private JCheckBox cbUltDigito = null;

	private AppJButton saveSeguridad = null;

	private JLabel jlComunicacion = null;

	private AppJFormattedTextField puertoCommClient = null;

	private AppJButton saveCierre = null;

	/**
	 * Action commands set on the section buttons. windowAction matches them with equals to choose
	 * which section to toggle.
	 */
	protected String EDIT_SEGURIDAD = "editSeguridad";

	protected String EDIT_CIERRE = "editCierre";

	protected String EDIT_MS = "editMS";

	protected String EDIT_VTID = "editVtid";

	protected String EDIT_MONTO = "editMonto";

	protected String EDIT_PANTALLA = "editPantalla";

	protected String EDIT_GUI4690 = "editGui4690";

	private int logon;

	/**
	 * Metodo constructor de la clase
	 * 
	 * @param parent
	 *            El JFrame padre de la aplicación.
	 */
	public PanelGeneral(JFrame parent) {
		super(new GridBagLayout());
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("configuracion:" + configuracion);
			log.debug("sistConfiguracion:" + sistConfiguracion);
		}

		this.parent = parent;
		// Every widget getter reads these singletons. If either one fails to load, the error
		// dialog is shown and the constructor returns before any section is added, which leaves
		// the panel empty.
		try {
			configuracion = ConfiguracionVU.getInstance();
			sistConfiguracion = ConfiguracionVP.getInstance();
		} catch (Exception e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar cargar la configuración", "Configuración Vpos",
			        JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Cache the INI handles that the guardar methods write to.
		vposFile = sistConfiguracion.getVposConf();
		vposUniversalFile = configuracion.getVposUniversal();

		// Each section is built by its lazy getter and then disabled at once. The desactivar
		// methods use the field references directly, so they must only run after the matching
		// getter has created those fields.
		add(getCommMS(), UtilFormas
		        .setGridContraints("gridx=0,gridy=0,ipadx=14,fill=2", GridBagConstraints.WEST,
		                new Insets(2, 0, 2, 0)));
		desactivarCamposMS();
		add(getInfoVtid1(), UtilFormas.setGridContraints("gridx=0,gridy=1,fill=2",
		        GridBagConstraints.CENTER, new Insets(2, 0, 2, 0)));
		desactivarCamposVtid();

		add(getInfoFormato(), UtilFormas.setGridContraints("gridx=0,gridy=2,fill=2",
		        GridBagConstraints.CENTER, new Insets(2, 0, 2, 0)));
		desactivarCamposMonto();

		// The security section must be built before the window-position section. getInfoPantalla
		// adds a spacer label into infoSeguridad and would throw NullPointerException if that
		// panel were still null.
		add(getInfoSeguridad(), UtilFormas.setGridContraints("gridx=0,gridy=3,ipadx=14,fill=2",
		        GridBagConstraints.CENTER, new Insets(2, 0, 2, 0)));
		desactivarCamposSeguridad();

		add(getInfoPantalla(), UtilFormas.setGridContraints("gridx=0,gridy=4,fill=2",
		        GridBagConstraints.CENTER, new Insets(2, 0, 2, 0)));
		desactivarCamposPantalla();

		// The 130-pixel bottom inset on the last section leaves empty space below it, inside the
		// GridBagLayout.
		add(getInfoCierre(), UtilFormas.setGridContraints("gridx=0,gridy=5,ipadx=14,fill=2",
		        GridBagConstraints.CENTER, new Insets(2, 0, 130, 0)));
		desactivarCamposCierre();
		log.info("fin");
	}

	/**
	 * Lazily builds the second row of the Merchant Server section: the TPDU, origen and destino
	 * fields plus the section's save/edit button. Each label is created before its field getter
	 * runs, because those getters call setLabelFor on the label and would hit null otherwise.
	 */
	private JPanel getPanelTpdu() {
		log.info("inicio");
		if (jpTpdu == null) {
			jpTpdu = new JPanel();
			jpTpdu.setLayout(new GridBagLayout());

			jlTPDU = new JLabel();
			jlTPDU.setText("TPDU:");
			jlTPDU.setToolTipText("Introduzca el TPDU de comunicación");
			// The mnemonic works with setLabelFor in getTPDU, so pressing Alt+U moves focus into
			// the TPDU field.
			jlTPDU.setDisplayedMnemonic(KeyEvent.VK_U);
			jlTPDU.setFont(new Font("Dialog", Font.PLAIN, 12));
			jpTpdu.add(jlTPDU, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER, new Insets(5, 80,
			        5, 12)));
			jpTpdu.add(getTPDU(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(5,
			        0, 5, 27)));

			jlOrigen = new JLabel();
			jlOrigen.setText("Origen:");
			jlOrigen.setToolTipText("Introduzca el Origen de comunicación");
			jlOrigen.setDisplayedMnemonic(KeyEvent.VK_O);
			jlOrigen.setFont(new Font("Dialog", Font.PLAIN, 12));
			jpTpdu.add(jlOrigen, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.CENTER, new Insets(5, 0,
			        5, 10)));
			jpTpdu.add(getOrigen(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(
			        5, 0, 5, 27)));

			jlDestino = new JLabel();
			jlDestino.setText("Destino:");
			jlDestino.setToolTipText("Introduzca el Destino de comunicación");
			jlDestino.setDisplayedMnemonic(KeyEvent.VK_S);
			jlDestino.setFont(new Font("Dialog", Font.PLAIN, 12));
			jpTpdu.add(jlDestino, UtilFormas.setGridContraints("gridx=4,gridy=0", GridBagConstraints.CENTER, new Insets(5, 0,
			        5, 10)));
			jpTpdu.add(getDestino(), UtilFormas.setGridContraints("gridx=5,gridy=0", GridBagConstraints.WEST, new Insets(
			        5, 0, 5, 25)));

			// The Merchant Server button sits in this row, so getSaveMS is first called from here
			// rather than from getCommMS.
			jpTpdu.add(getSaveMS(), UtilFormas.setGridContraints("gridx=6,gridy=0", GridBagConstraints.WEST, new Insets(5,
			        85, 5, 0)));
		}
		if (log.isDebugEnabled()) {
			log.debug("jpTpdu:" + jpTpdu);
		}
		log.info("fin");
		return jpTpdu;
	}

	/**
	 * Panel para acceso al merchant server
	 */
	private JPanel getCommMS() {
		log.info("inicio");
		// Every getter in this class follows the same pattern: build on the first call, store in
		// the field, and return the cached instance afterwards. Calling a getter again therefore
		// never duplicates or re-adds components.
		if (commMS == null) {
			commMS = new JPanel();
			commMS.setLayout(new GridBagLayout());

			TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			        "Merchant Server", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
			titledBorder.setTitle(" Merchant Server ");
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			commMS.setBorder(titledBorder);

			// informacion para la conexión con el MS
			jlIP = new JLabel();
			// jlIP must exist before getIpPart1 runs, because that getter links the first octet
			// field to this label.
			jlIP.setText("IP Merchant Server: ");
			jlIP.setFont(new java.awt.Font("Dialog", 1, 12));
			jlIP.setToolTipText("");
			jlIP.setDisplayedMnemonic(KeyEvent.VK_I);
			jlIP.setHorizontalAlignment(SwingConstants.LEFT);
			jlIP.setFont(new Font("Dialog", Font.PLAIN, 12));
			commMS.add(jlIP, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 10, 5,
			        10)));

			// getIpPart1 must be called before the other three parts. It splits the configured
			// host into direccionIP, and getIpPart2 to getIpPart4 only read from that array.
			commMS.add(getIpPart1(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.CENTER, new Insets(0,
			        0, 5, 0)));

			// Dot separators between the octet fields. A fixed 15x20 preferred size keeps all
			// three separators the same width.
			aux1 = new JLabel(".");
			aux1.setHorizontalAlignment(SwingConstants.CENTER);
			aux1.setHorizontalTextPosition(SwingConstants.CENTER);
			aux1.setPreferredSize(new Dimension(15, 20));
			aux1.setFont(new java.awt.Font("Dialog", 1, 12));
			commMS.add(aux1, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.CENTER, new Insets(0, 0, 5, 0)));
			commMS.add(getIpPart2(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.CENTER, new Insets(0,
			        0, 5, 0)));

			jLabel = new JLabel(".");
			jLabel.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			jLabel.setFont(new java.awt.Font("Dialog", 1, 12));
			jLabel.setPreferredSize(new Dimension(15, 20));
			commMS.add(jLabel, UtilFormas.setGridContraints("gridx=4,gridy=0", GridBagConstraints.CENTER, new Insets(0, 0, 5,
			        0)));
			commMS.add(getIpPart3(), UtilFormas.setGridContraints("gridx=5,gridy=0", GridBagConstraints.CENTER, new Insets(0,
			        0, 5, 0)));

			jLabel1 = new JLabel(".");
			jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
			jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
			jLabel1.setFont(new java.awt.Font("Dialog", 1, 12));
			jLabel1.setPreferredSize(new Dimension(15, 20));
			commMS.add(jLabel1, UtilFormas.setGridContraints("gridx=6,gridy=0", GridBagConstraints.CENTER, new Insets(0, 0, 5,
			        0)));

			commMS.add(getIpPart4(), UtilFormas.setGridContraints("gridx=7,gridy=0", GridBagConstraints.CENTER, new Insets(0,
			        0, 5, 21)));

			jlPuerto = new JLabel();
			jlPuerto.setText("Puerto:");
			jlPuerto.setToolTipText("Introduzca el puerto de comunicación");
			jlPuerto.setDisplayedMnemonic(KeyEvent.VK_P);
			jlPuerto.setFont(new java.awt.Font("Dialog", 0, 12));
			commMS.add(jlPuerto, UtilFormas.setGridContraints("gridx=8,gridy=0", GridBagConstraints.CENTER, new Insets(0, 10,
			        5, 10)));

			commMS.add(getPuerto(), UtilFormas.setGridContraints("gridx=9,gridy=0", GridBagConstraints.WEST, new Insets(0,
			        0, 5, 15)));

			// The TPDU row spans all ten columns of the first row, so its inner GridBagLayout
			// places its fields independently of the IP columns above.
			commMS.add(getPanelTpdu(), UtilFormas.setGridContraints("gridx=0,gridy=1,,gridwidth=10",
			        GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

		}
		if (log.isDebugEnabled()) {
			log.debug("commMS:" + commMS);
		}
		log.info("fin");
		return commMS;
	}

	/**
	 * Direccion IP parte 1 (izquierda a derecha)
	 * 
	 * @return
	 */
	private AppJFormattedTextField getIpPart1() {
		log.info("inicio");
		if (ipPart1 == null) {
			try {
				// The mask ### gives three digit positions. MaskFormatter rejects letters and the
				// dot, which is why the address is entered across four separate fields.
				mascara = new MaskFormatter("###");
				ipPart1 = new AppJFormattedTextField();
				mascara.install(ipPart1);
				ipPart1.setColumns(3);
				ipPart1.setToolTipText("Indique la dirección IP del Merchant Server");
				ipPart1.setHorizontalAlignment(SwingConstants.CENTER);
				ipPart1.setFont(new Font("Dialog", Font.PLAIN, 12));

				StringTokenizer partes = new StringTokenizer(sistConfiguracion.getHost(), ".");
				int indice = 0;
				while (partes.hasMoreTokens()) {
					direccionIP[indice] = partes.nextToken();
					indice++;
				}
				// Only the first part is shown here. The other parts are set by their own getters
				// from the same array.
				ipPart1.setText(direccionIP[0]);
				jlIP.setLabelFor(ipPart1);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("ipPart1:" + ipPart1);
		}
		log.info("fin");
		return ipPart1;
	}

	/**
	 * Direccion IP parte 2 (izquierda a derecha)
	 * 
	 * @return
	 */
	private AppJFormattedTextField getIpPart2() {
		log.info("inicio");
		if (ipPart2 == null) {
			try {
				mascara = new MaskFormatter("###");
				ipPart2 = new AppJFormattedTextField();
				mascara.install(ipPart2);
				ipPart2.setColumns(3);
				ipPart2.setToolTipText("Indique la dirección IP del Merchant Server");
				ipPart2.setHorizontalAlignment(SwingConstants.CENTER);
				// Reads the entry that getIpPart1 stored. If this getter ran first, the field
				// would show the array's initial entry instead of the host part.
				ipPart2.setText(direccionIP[1]);
				ipPart2.setFont(new Font("Dialog", Font.PLAIN, 12));
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("ipPart2:" + ipPart2);
		}
		log.info("fin");
		return ipPart2;
	}

	/**
	 * Direccion IP parte 3 (izquierda a derecha)
	 * 
	 * @return
	 */
	private AppJFormattedTextField getIpPart3() {
		log.info("inicio");
		if (ipPart3 == null) {
			try {
				mascara = new MaskFormatter("###");
				ipPart3 = new AppJFormattedTextField();
				mascara.install(ipPart3);
				ipPart3.setColumns(3);
				ipPart3.setToolTipText("Indique la dirección IP del Merchant Server");
				ipPart3.setHorizontalAlignment(SwingConstants.CENTER);
				ipPart3.setText(direccionIP[2]);
				ipPart3.setFont(new Font("Dialog", Font.PLAIN, 12));
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("ipPart3:" + ipPart3);
		}
		log.info("fin");
		return ipPart3;
	}

	/**
	 * Direccion IP parte 4 (izquierda a derecha)
	 * 
	 * @return
	 */
	private AppJFormattedTextField getIpPart4() {
		log.info("inicio");
		if (ipPart4 == null) {
			try {
				mascara = new MaskFormatter("###");
				ipPart4 = new AppJFormattedTextField();
				mascara.install(ipPart4);
				ipPart4.setColumns(3);
				ipPart4.setToolTipText("Indique la dirección IP del Merchant Server");
				ipPart4.setHorizontalAlignment(SwingConstants.CENTER);
				ipPart4.setText(direccionIP[3]);
				ipPart4.setFont(new Font("Dialog", Font.PLAIN, 12));
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("ipPart4:" + ipPart4);
		}
		log.info("fin");
		return ipPart4;
	}

	/**
	 * Puerto
	 * 
	 * @return
	 */
	private AppJFormattedTextField getPuerto() {
		log.info("inicio");
		if (puerto == null) {
			try {
				// Ten digit positions. guardarCamposMS saves the trimmed text, so unfilled
				// placeholder spaces do not reach the INI file.
				mascara = new MaskFormatter("##########");
				puerto = new AppJFormattedTextField();
				mascara.install(puerto);
				puerto.setColumns(7);
				puerto.setToolTipText("Indique el número de puerto de comunicación");
				// Concatenating with an empty string turns whatever getPort returns into text for
				// the field.
				puerto.setText(sistConfiguracion.getPort() + "");
				puerto.setFont(new Font("Dialog", Font.PLAIN, 12));
				// Links Alt+P on jlPuerto to this field. getCommMS creates jlPuerto just before
				// calling this getter.
				jlPuerto.setLabelFor(puerto);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("puerto:" + puerto);
		}
		log.info("fin");
		return puerto;
	}

	/**
	 * TPDU
	 * 
	 * @return
	 */
	private AppJFormattedTextField getTPDU() {
		log.info("inicio");
		if (tpdu == null) {
			try {
				// Two digit positions. guardarCamposMS saves the trimmed text under key tmessage
				// of section TPDU.
				mascara = new MaskFormatter("##");
				tpdu = new AppJFormattedTextField();
				mascara.install(tpdu);
				tpdu.setColumns(2);
				tpdu.setToolTipText("Indique el número de TPDU de comunicación");
				tpdu.setText(sistConfiguracion.getTPDU() + "");
				tpdu.setFont(new Font("Dialog", Font.PLAIN, 12));
				jlTPDU.setLabelFor(tpdu);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("tpdu:" + tpdu);
		}
		log.info("fin");
		return tpdu;
	}

	/**
	 * Origen
	 * 
	 * @return
	 */
	private AppJFormattedTextField getOrigen() {
		log.info("inicio");
		if (origen == null) {
			try {
				// Four digit positions in a field sized for three columns. The trimmed text is
				// saved under TPDU/origen.
				mascara = new MaskFormatter("####");
				origen = new AppJFormattedTextField();
				mascara.install(origen);
				origen.setColumns(3);
				origen.setToolTipText("Indique el número de TPDU de comunicación");
				origen.setText(sistConfiguracion.getOrigen() + "");
				origen.setFont(new Font("Dialog", Font.PLAIN, 12));
				jlOrigen.setLabelFor(origen);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("origen:" + origen);
		}
		log.info("fin");
		return origen;
	}

	/**
	 * Destino
	 * 
	 * @return
	 */
	private AppJFormattedTextField getDestino() {
		log.info("inicio");
		if (destino == null) {
			try {
				// Same four-digit mask as origen. The trimmed text is saved under TPDU/destino.
				mascara = new MaskFormatter("####");
				destino = new AppJFormattedTextField();
				mascara.install(destino);
				destino.setColumns(3);
				destino.setToolTipText("Indique el número de Destino de comunicación");
				destino.setText(sistConfiguracion.getDestino() + "");
				destino.setFont(new Font("Dialog", Font.PLAIN, 12));
				jlDestino.setLabelFor(destino);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("destino:" + destino);
		}
		log.info("fin");
		return destino;
	}

	/**
	 * Boton para guardar o editar los cambios realizados en el host para el MS
	 * 
	 * @return
	 */
	private AppJButton getSaveMS() {
		log.info("inicio");
		if (saveMS == null) {
			saveMS = new AppJButton();
			saveMS.setPreferredSize(new Dimension(25, 20));
			// Starts in view mode, with the edit icon visible and the save icon parked as the
			// disabled icon. That is exactly the state windowAction tests for to decide the next
			// step.
			saveMS.setIcon(IMAGEN_EDITAR);
			saveMS.setDisabledIcon(IMAGEN_GUARDAR);
			// Every section button routes to windowAction, which tells them apart only by the
			// action command set below.
			saveMS.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent event) {
					windowAction(event);
				}
			});
			saveMS.setActionCommand(EDIT_MS);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveMS:" + saveMS);
		}
		log.info("fin");
		return saveMS;
	}

	/**
	 * VTerminal
	 * 
	 * @return
	 */
	private JPanel getInfoVtid1() {
		log.info("inicio");
		if (infoVtid1 == null) {
			infoVtid1 = new JPanel();
			infoVtid1.setLayout(new GridBagLayout());
			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			        " VTerminal ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
			titledBorder1.setTitleColor(Color.BLACK);
			titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));

			infoVtid1.setBorder(titledBorder1);

			// VtId - identificador de caja
			jlVtid1 = new JLabel();
			jlVtid1.setText("VTID: ");
			jlVtid1.setToolTipText("");
			jlVtid1.setDisplayedMnemonic(KeyEvent.VK_V);
			jlVtid1.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoVtid1.add(jlVtid1, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
			        8, 5, 2)));
			// gridx 2 is never used in this row, so the id label starts in column 3. GridBagLayout
			// gives an empty column no width.
			infoVtid1.add(getVtid(), UtilFormas.setGridContraints("gridx=1,gridy=0,fill=2",
			        GridBagConstraints.WEST, new Insets(0, 0, 5, 12)));

			// Agregando IdCaja
			jlIdCaja1 = new JLabel();
			jlIdCaja1.setText("Identificador de Caja: ");
			jlIdCaja1.setDisplayedMnemonic(KeyEvent.VK_C);
			jlIdCaja1.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoVtid1.add(jlIdCaja1, UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(0,
			        5, 5, 2)));
			infoVtid1.add(getIdCaja(), UtilFormas.setGridContraints("gridx=4,gridy=0,fill=2",
			        GridBagConstraints.WEST, new Insets(0, 0, 5, 15)));

			// The button spans two columns at the end of the VTerminal row.
			infoVtid1.add(getSaveVtid(), UtilFormas.setGridContraints("gridx=5,gridy=0,gridwidth=2", GridBagConstraints.WEST,
			        new Insets(0, 0, 5, 0)));
		}
		if (log.isDebugEnabled()) {
			log.debug("infoVtid1:" + infoVtid1);
		}
		log.info("fin");
		return infoVtid1;
	}

	/**
	 * vtid
	 * 
	 * @return
	 */
	private AppJFormattedTextField getVtid() {
		log.info("inicio");
		if (vtid == null) {
			try {
				// Twenty positions that accept any character, so the terminal id may mix letters,
				// digits and symbols. Only 18 columns are visible at once.
				mascara = new MaskFormatter("********************");
				vtid = new AppJFormattedTextField();
				mascara.install(vtid);
				vtid.setToolTipText("Indique el VTID de la caja");
				vtid.setColumns(18);
				// Pre-filled from the system configuration. guardarCamposVtid writes the trimmed
				// text back under vtid/vtid.
				vtid.setText(sistConfiguracion.getVtId());
				vtid.setFont(new Font("Dialog", Font.PLAIN, 12));
				jlVtid1.setLabelFor(vtid);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("vtid:" + vtid);
		}
		log.info("fin");
		return vtid;
	}

	/**
	 * idcaja
	 * 
	 * @return
	 */
	private AppJFormattedTextField getIdCaja() {
		log.info("inicio");
		if (idCaja == null) {
			try {
				// Twenty positions where MaskFormatter's A accepts only letters or digits.
				// Punctuation and spaces typed by the user are rejected. The value is saved under
				// vtid/id.
				mascara = new MaskFormatter("AAAAAAAAAAAAAAAAAAAA");
				idCaja = new AppJFormattedTextField();
				mascara.install(idCaja);
				idCaja.setToolTipText("Indique el número o Id. de la caja");
				idCaja.setColumns(9);
				idCaja.setText(sistConfiguracion.getId());
				idCaja.setFont(new Font("Dialog", Font.PLAIN, 12));
				jlIdCaja1.setLabelFor(idCaja);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("idCaja:" + idCaja);
		}
		log.info("fin");
		return idCaja;
	}

	/**
	 * Boton guardar campos vtid
	 * 
	 * @return
	 */
	private AppJButton getSaveVtid() {
		log.info("inicio");
		if (saveVtid == null) {
			// Same view-mode start as the other section buttons. EDIT_VTID routes presses to the
			// VTerminal branch of windowAction.
			saveVtid = new AppJButton();
			saveVtid.setPreferredSize(new Dimension(25, 20));
			saveVtid.setHorizontalTextPosition(SwingConstants.CENTER);
			saveVtid.setIcon(IMAGEN_EDITAR);
			saveVtid.setDisabledIcon(IMAGEN_GUARDAR);
			saveVtid.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent event) {
					windowAction(event);
				}
			});
			saveVtid.setActionCommand(EDIT_VTID);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveVtid:" + saveVtid);
		}
		log.info("fin");
		return saveVtid;
	}

	/**
	 * Formato
	 * 
	 * @return
	 */
	private JPanel getInfoFormato() {
		log.info("inicio");
		if (infoFormato == null) {
			infoFormato = new JPanel();
			infoFormato.setLayout(new GridBagLayout());
			infoFormato.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			        " Formato Monto ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
			                Font.BOLD, 11), Color.BLACK));

			// Separador de Miles
			jlMiles = new JLabel();
			jlMiles.setText("Separador de Miles: ");
			jlMiles.setDisplayedMnemonic(KeyEvent.VK_M);
			jlMiles.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoFormato.add(jlMiles, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(
			        0, 8, 5, 8)));
			// fill=0 keeps the one-character fields at their preferred six-column width instead of
			// stretching them across the cell.
			infoFormato.add(getMiles(), UtilFormas.setGridContraints("gridx=1,gridy=0,fill=0",
			        GridBagConstraints.WEST, new Insets(0, 0, 5, 60)));

			// separador de decimales
			jlDecimales = new JLabel();
			jlDecimales.setText("Separador de Decimales: ");
			jlDecimales.setDisplayedMnemonic(KeyEvent.VK_D);
			jlDecimales.setFont(new Font("Dialog", Font.PLAIN, 12));

			infoFormato.add(jlDecimales, UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(
			        0, 0, 5, 10)));
			infoFormato
			        .add(getDecimales(), UtilFormas.setGridContraints("gridx=4,gridy=0,fill=0",
			                GridBagConstraints.WEST, new Insets(0, 0, 5, 15)));

			infoFormato.add(getSaveMonto(), UtilFormas.setGridContraints("gridx=5,gridy=0", GridBagConstraints.WEST,
			        new Insets(0, 0, 5, 0)));
		}
		if (log.isDebugEnabled()) {
			log.debug("infoFormato:" + infoFormato);
		}
		log.info("fin");
		return infoFormato;
	}

	/**
	 * miles
	 * 
	 * @return
	 */
	private AppJFormattedTextField getMiles() {
		log.info("inicio");
		if (miles == null) {
			try {
				// A single position that accepts any character, so the thousands separator may be
				// a dot, comma, space or other symbol. It is saved under moneda/miles.
				mascara = new MaskFormatter("*");
				miles = new AppJFormattedTextField();
				mascara.install(miles);
				miles.setHorizontalAlignment(SwingConstants.CENTER);
				miles.setToolTipText("Indique el caracter delimitador de miles");
				miles.setColumns(6);
				miles.setText(sistConfiguracion.getMiles());
				miles.setFont(new Font("Dialog", Font.PLAIN, 12));
				jlMiles.setLabelFor(miles);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("miles:" + miles);
		}
		log.info("fin");
		return miles;
	}

	/**
	 * decimales
	 * 
	 * @return
	 */
	private AppJFormattedTextField getDecimales() {
		log.info("inicio");
		if (decimales == null) {
			try {
				// The same one-character mask as miles. The value is saved under moneda/decimales.
				mascara = new MaskFormatter("*");
				decimales = new AppJFormattedTextField();
				mascara.install(decimales);
				decimales.setColumns(6);
				decimales.setToolTipText("Indique el caracter delimitador de decimales");
				decimales.setHorizontalAlignment(SwingConstants.CENTER);
				decimales.setText(sistConfiguracion.getDecimales());
				decimales.setFont(new Font("Dialog", Font.PLAIN, 12));
				jlDecimales.setLabelFor(decimales);
			} catch (ParseException e) {
				log.fatal("error", e);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("decimales:" + decimales);
		}
		log.info("fin");
		return decimales;
	}

	/**
	 * Boton guardar informacion de montos
	 * 
	 * @return
	 */
	private AppJButton getSaveMonto() {
		log.info("inicio");
		if (saveMonto == null) {
			// Starts in view mode like the other buttons. EDIT_MONTO selects the amount-format
			// branch of windowAction.
			saveMonto = new AppJButton();
			saveMonto.setPreferredSize(new Dimension(25, 20));
			saveMonto.setIcon(IMAGEN_EDITAR);
			saveMonto.setDisabledIcon(IMAGEN_GUARDAR);
			saveMonto.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent event) {
					windowAction(event);
				}
			});
			saveMonto.setActionCommand(EDIT_MONTO);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveMonto:" + saveMonto);
		}
		log.info("fin");
		return saveMonto;
	}

	/**
	 * Procesa un evento en este formulario
	 */
	private void windowAction(Object actionCommand) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("actionCommand:" + actionCommand);
		}
		// Accepts either an ActionEvent, whose command string is used, or any other object, whose
		// toString becomes the command.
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

		// Each branch toggles one section. A button whose disabled icon is still IMAGEN_GUARDAR is
		// in view mode: the icons swap and the fields are enabled. Otherwise the icons swap back,
		// the values are saved and the fields are disabled. A command that matches no constant
		// falls through every branch and does nothing.
		if (cmd.equals(EDIT_MS)) {
			if (saveMS.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveMS.setDisabledIcon(IMAGEN_EDITAR);
				saveMS.setIcon(IMAGEN_GUARDAR);
				activarCamposMS();
			} else {
				saveMS.setDisabledIcon(IMAGEN_GUARDAR);
				saveMS.setIcon(IMAGEN_EDITAR);
				guardarCamposMS();
				desactivarCamposMS();
			}
		} else if (cmd.equals(EDIT_VTID)) {
			if (saveVtid.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveVtid.setDisabledIcon(IMAGEN_EDITAR);
				saveVtid.setIcon(IMAGEN_GUARDAR);
				activarCamposVtid();
			} else {
				saveVtid.setDisabledIcon(IMAGEN_GUARDAR);
				saveVtid.setIcon(IMAGEN_EDITAR);
				guardarCamposVtid();
				desactivarCamposVtid();
			}
		} else if (cmd.equals(EDIT_MONTO)) {
			if (saveMonto.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveMonto.setDisabledIcon(IMAGEN_EDITAR);
				saveMonto.setIcon(IMAGEN_GUARDAR);
				activarCamposMonto();
			} else {
				saveMonto.setDisabledIcon(IMAGEN_GUARDAR);
				saveMonto.setIcon(IMAGEN_EDITAR);
				guardarCamposMonto();
				desactivarCamposMonto();
			}
		} else if (cmd.equals(EDIT_PANTALLA)) {
			if (savePantalla.getDisabledIcon() == IMAGEN_GUARDAR) {
				savePantalla.setDisabledIcon(IMAGEN_EDITAR);
				savePantalla.setIcon(IMAGEN_GUARDAR);
				activarCamposPantalla();
			} else {
				savePantalla.setDisabledIcon(IMAGEN_GUARDAR);
				savePantalla.setIcon(IMAGEN_EDITAR);
				guardarCamposPantalla();
				desactivarCamposPantalla();
			}
		} else if (cmd.equals(EDIT_SEGURIDAD)) {
			if (saveSeguridad.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveSeguridad.setDisabledIcon(IMAGEN_EDITAR);
				saveSeguridad.setIcon(IMAGEN_GUARDAR);
				activarCamposSeguridad();
			} else {
				saveSeguridad.setDisabledIcon(IMAGEN_GUARDAR);
				saveSeguridad.setIcon(IMAGEN_EDITAR);
				guardarCamposSeguridad();
				desactivarCamposSeguridad();
			}
		} else if (cmd.equals(EDIT_CIERRE)) {
			if (saveCierre.getDisabledIcon() == IMAGEN_GUARDAR) {
				saveCierre.setDisabledIcon(IMAGEN_EDITAR);
				saveCierre.setIcon(IMAGEN_GUARDAR);
				activarCamposCierre();
			} else {
				// The Otros section stays in edit mode when guardarCamposCierre returns false, so
				// the user can correct the rejected value. Every other section returns to view
				// mode even after its save has shown an error dialog.
				if (guardarCamposCierre()) {
					saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
					saveCierre.setIcon(IMAGEN_EDITAR);
					desactivarCamposCierre();
				}
			}
		}
		log.info("fin");
	}

	/**
	 * Enables all eight Merchant Server fields and puts focus on the first octet, so typing can
	 * start immediately.
	 */
	private void activarCamposMS() {
		log.info("inicio");

		ipPart1.setEnabled(true);
		ipPart2.setEnabled(true);
		ipPart3.setEnabled(true);
		ipPart4.setEnabled(true);
		puerto.setEnabled(true);
		tpdu.setEnabled(true);
		origen.setEnabled(true);
		destino.setEnabled(true);

		ipPart1.requestFocusInWindow();

		log.info("fin");
	}

	/**
	 * Disables the same eight fields without resetting their text. What the user typed stays
	 * visible after saving, and there is no path that restores earlier values.
	 */
	private void desactivarCamposMS() {
		log.info("inicio");

		ipPart1.setEnabled(false);
		ipPart2.setEnabled(false);
		ipPart3.setEnabled(false);
		ipPart4.setEnabled(false);
		puerto.setEnabled(false);
		tpdu.setEnabled(false);
		origen.setEnabled(false);
		destino.setEnabled(false);

		log.info("fin");
	}

	/**
	 * Joins the four octets and writes host, port, tmessage, origen and destino to vposconf. It
	 * then flushes and reloads ConfiguracionVP so that code reading the singleton sees the new
	 * values.
	 */
	private void guardarCamposMS() {
		log.info("inicio");
		String ip = "";
		try {
			// Example: parts 10, 0, 0 and 5 give 10.0.0.5. Trimming removes the mask's placeholder
			// spaces. An empty part produces two dots in a row, and that text is written
			// unchanged.
			ip = ipPart1.getText().trim() + "." + ipPart2.getText().trim() + "." + ipPart3.getText().trim() + "."
			        + ipPart4.getText().trim();
			vposFile.setString("server", "host", ip);
			vposFile.setString("server", "port", puerto.getText().trim());
			vposFile.setString("TPDU", "tmessage", tpdu.getText().trim());
			vposFile.setString("TPDU", "origen", origen.getText().trim());
			vposFile.setString("TPDU", "destino", destino.getText().trim());
			// flush persists the setString calls. reloadData runs only if no earlier call threw,
			// so a write failure skips the reload and leaves the loaded configuration as it was.
			vposFile.flush();
			ConfiguracionVP.reloadData();
		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini",
			        "Configuración Vpos", JOptionPane.ERROR_MESSAGE);
		}
		log.info("fin");
	}

	/**
	 * Enables the VTerminal fields and focuses the VTID field first.
	 */
	private void activarCamposVtid() {
		log.info("inicio");

		vtid.setEnabled(true);
		idCaja.setEnabled(true);

		vtid.requestFocusInWindow();

		log.info("fin");
	}

	private void desactivarCamposVtid() {
		log.info("inicio");

		vtid.setEnabled(false);
		idCaja.setEnabled(false);

		log.info("fin");
	}

	/**
	 * Writes the trimmed VTID and box id to section vtid, then flushes and reloads
	 * ConfiguracionVP, in the same order as guardarCamposMS.
	 */
	private void guardarCamposVtid() {
		log.info("inicio");
		try {
			vposFile.setString("vtid", "vtid", vtid.getText().trim());
			vposFile.setString("vtid", "id", idCaja.getText().trim());
			vposFile.flush();
			ConfiguracionVP.reloadData();
		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini",
			        "Configuración Vpos", JOptionPane.ERROR_MESSAGE);
		}
		log.info("fin");
	}

	/**
	 * Enables both separator fields and focuses the thousands separator.
	 */
	private void activarCamposMonto() {
		log.info("inicio");

		miles.setEnabled(true);
		decimales.setEnabled(true);
		miles.requestFocusInWindow();

		log.info("fin");
	}

	private void desactivarCamposMonto() {
		log.info("inicio");

		miles.setEnabled(false);
		decimales.setEnabled(false);

		log.info("fin");
	}

	/**
	 * Persists both separators under section moneda. Unlike the other vposconf saves, it does not
	 * call reloadData.
	 */
	private void guardarCamposMonto() {
		log.info("inicio");
		try {
			vposFile.setString("moneda", "miles", miles.getText().trim());
			vposFile.setString("moneda", "decimales", decimales.getText().trim());
			vposFile.flush();

			// The in-memory configuration is updated directly with the same trimmed values. These
			// setters run only after flush has succeeded, because an exception jumps straight to
			// the handler.
			sistConfiguracion.setDecimales(decimales.getText().trim());
			sistConfiguracion.setMiles(miles.getText().trim());
		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini",
			        "Configuración Vpos", JOptionPane.ERROR_MESSAGE);
		}
		log.info("fin");
	}

	/*
	 * Informacion de la pantalla
	 */
	private JPanel getInfoPantalla() {
		log.info("inicio");
		if (infoPantalla == null) {
			infoPantalla = new JPanel();
			infoPantalla.setLayout(new GridBagLayout());

			TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			        " Coordenada de ubicación de las ventanas de la aplicación ", TitledBorder.DEFAULT_JUSTIFICATION,
			        TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			infoPantalla.setBorder(titledBorder);
			// left
			jlLeft = new JLabel();
			jlLeft.setText("Eje X: ");
			jlLeft.setFont(new java.awt.Font("Dialog", 1, 12));
			jlLeft.setDisplayedMnemonic(KeyEvent.VK_X);
			jlLeft.setHorizontalAlignment(SwingConstants.LEFT);
			jlLeft.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoPantalla.add(jlLeft, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
			        8, 5, 20)));
			infoPantalla.add(getLeft(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(
			        0, 0, 5, 110)));

			jlTop = new JLabel();
			jlTop.setText("Eje Y: ");
			jlTop.setDisplayedMnemonic(KeyEvent.VK_Y);
			jlTop.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoPantalla.add(jlTop, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0,
			        0, 5, 10)));
			infoPantalla.add(getTop(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST, new Insets(
			        0, 0, 5, 120)));

			// This spacer is added to infoSeguridad at gridx 1, gridy 1 of the security grid, not
			// to infoPantalla. It requires getInfoSeguridad to have run already.
			JLabel jlAux15 = new JLabel();
			jlAux15.setText("   ");
			infoSeguridad.add(jlAux15, UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(
			        0, 0, 5, 15)));

			// The save/edit button closes the single row of the window-position section.
			infoPantalla.add(getSavePantalla(), UtilFormas.setGridContraints("gridx=4,gridy=0", GridBagConstraints.WEST,
			        new Insets(0, 0, 5, 0)));
		}

		if (log.isDebugEnabled()) {
			log.debug("infoPantalla:" + infoPantalla);
		}
		log.info("fin");
		return infoPantalla;
	}

	/**
	 * Posicion vertical
	 * 
	 * @return
	 */
	private JSpinner getTop() {
		log.info("inicio");
		if (top == null) {

			int min = 0;
			int max = 1440;
			int step = 1;

			// The initial value comes from configuracion.getLeft, and guardarCamposPantalla writes
			// this spinner back through setLeft. Load and save use the same pairing, and changing
			// one side alone would swap the axes. SpinnerNumberModel throws
			// IllegalArgumentException if the stored value lies outside 0 to 1440.
			int initValue = configuracion.getLeft();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			top = new JSpinner(model);
			top.setPreferredSize(new Dimension(80, 21));
			top.setToolTipText("Indique el tiempo máximo de espera para que el usuario comience a firmar");
			top.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlTop.setLabelFor(top);
		}
		if (log.isDebugEnabled()) {
			log.debug("top:" + top);
		}
		log.info("fin");
		return top;
	}

	/**
	 * Posicion Horizontal
	 * 
	 * @return
	 */
	private JSpinner getLeft() {
		log.info("inicio");
		if (left == null) {
			int min = 0;
			int max = 900;
			int step = 1;

			// Loaded from configuracion.getTop and saved back through setTop, mirroring getTop. A
			// stored value outside 0 to 900 makes SpinnerNumberModel throw
			// IllegalArgumentException while the panel is being built.
			int initValue = configuracion.getTop();

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			left = new JSpinner(model);
			left.setPreferredSize(new Dimension(80, 21));
			left
			        .setToolTipText("Indique el tiempo máximo que la aplicación esperará después que el usuario termine de firmar");
			left.setFont(new Font("Dialog", Font.PLAIN, 12));
			jlLeft.setLabelFor(left);
		}
		if (log.isDebugEnabled()) {
			log.debug("left:" + left);
		}
		log.info("fin");
		return left;
	}

	/**
	 * Boton guardar informacion de ventana
	 * 
	 * @return
	 */
	private AppJButton getSavePantalla() {
		log.info("inicio");
		if (savePantalla == null) {
			// Starts in view mode. EDIT_PANTALLA selects the window-position branch of
			// windowAction.
			savePantalla = new AppJButton();
			savePantalla.setPreferredSize(new Dimension(25, 20));
			savePantalla.setIcon(IMAGEN_EDITAR);
			savePantalla.setDisabledIcon(IMAGEN_GUARDAR);
			savePantalla.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent event) {
					windowAction(event);
				}
			});
			savePantalla.setActionCommand(EDIT_PANTALLA);
		}
		if (log.isDebugEnabled()) {
			log.debug("savePantalla:" + savePantalla);
		}
		log.info("fin");
		return savePantalla;
	}

	/**
	 * Enables both position spinners and focuses the horizontal one.
	 */
	private void activarCamposPantalla() {
		log.info("inicio");

		left.setEnabled(true);
		top.setEnabled(true);

		left.requestFocusInWindow();

		log.info("fin");
	}

	private void desactivarCamposPantalla() {
		log.info("inicio");

		left.setEnabled(false);
		top.setEnabled(false);

		log.info("fin");
	}

	/**
	 * Spinner values are Integer objects. Their text is parsed back to int and passed to
	 * configuracion together with vposUniversalFile, and those setters do the writing.
	 */
	private void guardarCamposPantalla() {
		log.info("inicio");
		try {
			// setLeft receives the top spinner's value and setTop the left spinner's value,
			// matching how getTop and getLeft load them.
			configuracion.setLeft(vposUniversalFile, Integer.parseInt(top.getValue().toString()));
			configuracion.setTop(vposUniversalFile, Integer.parseInt(left.getValue().toString()));
		} catch (NumberFormatException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent,
			        "Error al intentar actualizar archivo de configuración vposuniversal.ini", "Configuración Vpos",
			        JOptionPane.ERROR_MESSAGE);
		} catch (VposUniversalException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent,
			        "Error al intentar actualizar archivo de configuración vposuniversal.ini", "Configuración Vpos",
			        JOptionPane.ERROR_MESSAGE);
		}
		log.info("fin");
	}

	/*
	 * Informacion de Otros
	 */
	private JPanel getInfoCierre() {
		log.info("inicio");
		if (infoCierre == null) {
			infoCierre = new JPanel();
			infoCierre.setLayout(new GridBagLayout());
			TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			        " Otros ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD,
			                11), Color.BLACK);
			infoCierre.setBorder(titledBorder);

			// timeout
			jlTimeout = new JLabel();
			jlTimeout.setText(" Timeout Entrada Datos: ");
			jlTimeout.setFont(new java.awt.Font("Dialog", 1, 12));
			jlTimeout.setDisplayedMnemonic(KeyEvent.VK_T);
			jlTimeout.setHorizontalAlignment(SwingConstants.LEFT);
			jlTimeout.setFont(new Font("Dialog", Font.PLAIN, 12));
			// Row 0 holds the data-entry timeout, the VposClient port, a spacer and the button.
			// Row 1 holds only the inactivity timeout.
			infoCierre.add(jlTimeout, UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
			        2, 5, 5)));
			infoCierre.add(getTimeOut(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(
			        0, 2, 5, 43)));

			jlComunicacion = new JLabel();
			jlComunicacion.setText("Puerto VposClient:");
			jlComunicacion.setToolTipText("");
			jlComunicacion.setDisplayedMnemonic(KeyEvent.VK_A);
			jlComunicacion.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoCierre.add(jlComunicacion, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST,
			        new Insets(5, 2, 5, 5)));
			infoCierre.add(getComunicacion(), UtilFormas.setGridContraints("gridx=3,gridy=0", GridBagConstraints.WEST,
			        new Insets(5, 2, 5, 30)));

			// A three-space label that separates the port field from the save/edit button.
			JLabel jlAux14 = new JLabel();
			jlAux14.setText("   ");
			infoCierre.add(jlAux14, UtilFormas.setGridContraints("gridx=4,gridy=0", GridBagConstraints.WEST, new Insets(0,
			        2, 5, 5)));

			infoCierre.add(getSaveCierre(), UtilFormas.setGridContraints("gridx=5,gridy=0", GridBagConstraints.WEST,
			        new Insets(5, 2, 5, 0)));

			// timeout de inactividad
			jlTimeInactividad = new JLabel();
			jlTimeInactividad.setText(" Timeout Inactividad Ley: ");
			jlTimeInactividad.setFont(new java.awt.Font("Dialog", 1, 12));
			jlTimeInactividad.setDisplayedMnemonic(KeyEvent.VK_T);
			jlTimeInactividad.setHorizontalAlignment(SwingConstants.LEFT);
			jlTimeInactividad.setFont(new Font("Dialog", Font.PLAIN, 12));
			infoCierre.add(jlTimeInactividad, UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
			        new Insets(0, 2, 5, 5)));
			infoCierre.add(getTimeInactividad(), UtilFormas.setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST,
			        new Insets(0, 2, 5, 43)));

		}

		if (log.isDebugEnabled()) {
			log.debug("infoCierre:" + infoCierre);
		}
		log.info("fin");
		return infoCierre;
	}

	/*
	 * Informacion de Seguridad
	 */
	private JPanel getInfoSeguridad() {
		log.info("inicio");
		if (infoSeguridad == null) {
			infoSeguridad = new JPanel();
			infoSeguridad.setLayout(new GridBagLayout());
			TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			        " Seguridad ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog",
			                Font.BOLD, 11), Color.BLACK);
			infoSeguridad.setBorder(titledBorder);

			// Row 0 holds the void-data and logon checkboxes. Row 1 holds the last-digit checkbox
			// and the button.
			infoSeguridad.add(getCbDatosAdicionales(), UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST,
			        new Insets(0, 0, 2, 10)));

			infoSeguridad.add(getCbLogon(), UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST,
			        new Insets(0, 0, 2, 0)));

			JLabel jlAux11 = new JLabel();
			jlAux11.setText("   ");
			infoSeguridad.add(jlAux11, UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0,
			        0, 5, 10)));
			infoSeguridad.add(getCbUltDigito(), UtilFormas.setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST,
			        new Insets(0, 0, 2, 10)));

			JLabel jlAux13 = new JLabel();
			jlAux13.setText("                          ");
			// A wide blank label spanning two columns, combined with the button's EAST anchor,
			// pushes the button toward the right edge of row 1.
			infoSeguridad.add(jlAux13, UtilFormas.setGridContraints("gridx=1,gridy=1,gridwidth=2",
			        GridBagConstraints.WEST, new Insets(0, 0, 5, 130)));

			infoSeguridad.add(getSaveSeguridad(), UtilFormas.setGridContraints("gridx=2,gridy=1,gridwidth=2",
			        GridBagConstraints.EAST, new Insets(0, 0, 2, 0)));
		}
		if (log.isDebugEnabled()) {
			log.debug("infoSeguridad:" + infoSeguridad);
		}
		log.info("fin");
		return infoSeguridad;
	}

	/**
	 * Disables the three security checkboxes. Their selection is left unchanged.
	 */
	private void desactivarCamposSeguridad() {
		log.info("inicio");

		cbDatosAdicionales.setEnabled(false);
		cbLogon.setEnabled(false);
		cbUltDigito.setEnabled(false);

		log.info("fin");
	}

	/**
	 * Enables the three checkboxes and focuses the first one.
	 */
	private void activarCamposSeguridad() {
		log.info("inicio");

		cbDatosAdicionales.setEnabled(true);
		cbLogon.setEnabled(true);
		cbUltDigito.setEnabled(true);

		cbDatosAdicionales.requestFocusInWindow();
		log.info("fin");
	}

	private void guardarCamposSeguridad() {
		log.info("inicio");

		try {
			// Checkbox states are stored as 1 for selected and 0 for cleared.
			int datosAdicionales = cbDatosAdicionales.isSelected() ? 1 : 0;
			int ultDigito = cbUltDigito.isSelected() ? 1 : 0;

			vposFile.setInt("anulacion", "datosAdicionales", datosAdicionales);
			vposFile.setInt("ultdigito", "ultdigito", ultDigito);

			// The logon flag is compared with the value currently in the file, which defaults to 1
			// when absent. Example: the file holds 1 and the box is cleared, so auxP 0 differs
			// from auxA 1, the file gets 0, and reloadDataLogon runs after the reload. If both are
			// 1, nothing about logon is written or reloaded.
			int auxP = cbLogon.isSelected() ? 1 : 0;
			int auxA = vposFile.getInt("logon", "logon", 1);
			if (auxP != auxA) {
				vposFile.setInt("logon", "logon", cbLogon.isSelected() ? 1 : 0);
			}

			// A single flush covers all three settings. reloadData must follow it so the singleton
			// picks up what was just written.
			vposFile.flush();
			ConfiguracionVP.reloadData();

			// reloadDataLogon runs only after reloadData and only when the logon flag actually
			// changed.
			if (auxP != auxA) {
				ConfiguracionVP.reloadDataLogon("");
			}

		} catch (VPosException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "Error al intentar actualizar archivo de configuración vposconf.ini",
			        "Configuración Vpos", JOptionPane.ERROR_MESSAGE);
		}
		log.info("fin");
	}

	/**
	 * Segundos de espera que la Aplicación esperará por datos provenientes de la interfaz.
	 * 
	 * @return
	 */
	private JSpinner getTimeOut() {
		log.info("inicio");
		if (jsTimeOut == null) {
			int min = 0;
			// The upper bound is element 1 of the configured data-entry timeout range. The lower
			// bound, element 0, is not used here, so the spinner also offers 0.
			// guardarCamposCierre accepts 0 and checks the lower bound for other values.
			int max = configuracion.getRangoEntDatosTimeout()[1];
			int step = 1;

			// The stored value is divided by 1000 with integer division: 30000 shows as 30, and
			// 30500 also shows as 30. A result above the range maximum makes SpinnerNumberModel
			// throw IllegalArgumentException.
			int initValue = configuracion.getTimeoutDatos() / 1000;

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			jsTimeOut = new JSpinner(model);

			jsTimeOut.setToolTipText("Indique el tiempo máximo de espera para el ingreso de datos");
			jlTimeout.setLabelFor(jsTimeOut);

			jsTimeOut.setPreferredSize(new Dimension(65, 20));
			jsTimeOut.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("jsTimeOut:" + jsTimeOut);
		}
		log.info("fin");
		return jsTimeOut;
	}

	/**
	 * Segundos de espera de inactividad.
	 * 
	 * @return
	 */
	private JSpinner getTimeInactividad() {
		log.info("inicio");
		if (jsTimeInactividad == null) {
			int min = 0;
			// A fixed range of 0 to 20 that does not depend on configuration.
			int max = 20;
			int step = 1;

			// Read through a static getter and divided by 1000 like the data-entry timeout, so
			// 15000 shows as 15.
			int initValue = ConfiguracionVU.getTimeoutInactividad() / 1000;

			SpinnerModel model = new SpinnerNumberModel(initValue, min, max, step);

			jsTimeInactividad = new JSpinner(model);

			jsTimeInactividad.setToolTipText("Indique el tiempo máximo de inactividad");
			jlTimeInactividad.setLabelFor(jsTimeInactividad);

			jsTimeInactividad.setPreferredSize(new Dimension(65, 20));
			jsTimeInactividad.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("jsTimeInactividad:" + jsTimeInactividad);
		}
		log.info("fin");
		return jsTimeInactividad;
	}

	/**
	 * Lazily builds the VposClient port field with ten digit positions, pre-filled from
	 * configuracion.getPuerto. guardarCamposCierre parses it back to an int.
	 */
	private AppJFormattedTextField getComunicacion() {
		log.info("inicio");
		if (puertoCommClient == null) {
			try {
				mascara = new MaskFormatter("##########");
				puertoCommClient = new AppJFormattedTextField();
				mascara.install(puertoCommClient);
				puertoCommClient.setColumns(7);
				puertoCommClient.setToolTipText("Indique el número de puerto de comunicación con el VposClient");
				puertoCommClient.setText(configuracion.getPuerto() + "");
				puertoCommClient.setFont(new Font("Dialog", Font.PLAIN, 12));
				jlComunicacion.setLabelFor(puertoCommClient);
			} catch (ParseException e) {
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("puertoCommClient:" + puertoCommClient);
		}
		log.info("fin");
		return puertoCommClient;
	}

	private AppJButton getSaveCierre() {
		log.info("inicio");
		if (saveCierre == null) {
			// Starts in view mode. EDIT_CIERRE routes presses to the only windowAction branch that
			// checks the save result before leaving edit mode.
			saveCierre = new AppJButton();
			saveCierre.setPreferredSize(new Dimension(25, 20));
			saveCierre.setIcon(IMAGEN_EDITAR);
			saveCierre.setDisabledIcon(IMAGEN_GUARDAR);
			saveCierre.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent event) {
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
	 * Disables the data-entry timeout, the VposClient port and the inactivity timeout.
	 */
	private void desactivarCamposCierre() {
		log.info("inicio");

		jsTimeOut.setEnabled(false);
		puertoCommClient.setEnabled(false);
		jsTimeInactividad.setEnabled(false);

		log.info("fin");
	}

	/**
	 * Enables the same three controls and focuses the data-entry timeout spinner.
	 */
	private void activarCamposCierre() {
		log.info("inicio");

		jsTimeOut.setEnabled(true);
		puertoCommClient.setEnabled(true);
		jsTimeInactividad.setEnabled(true);

		jsTimeOut.requestFocusInWindow();
		log.info("fin");
	}

	/**
	 * Validates and saves the Otros section. It returns false when the data-entry timeout is
	 * non-zero and below the configured minimum, when the VposClient port is not a valid number, or
	 * when writing fails.
	 */
	private boolean guardarCamposCierre() {
		log.info("inicio");
		boolean retorno = true;
		try {
			int timeout = Integer.parseInt(jsTimeOut.getValue().toString());
			// A timeout of 0 is always accepted; any other value must be at least element 0 of the
			// range. Example with a range starting at 5: 0 and 10 pass, while 3 is rejected and
			// focus returns to the spinner with no message.
			if (timeout != 0 && timeout < configuracion.getRangoEntDatosTimeout()[0]) {
				jsTimeOut.requestFocusInWindow();
				retorno = false;
			} else {
				// The port text is trimmed and parsed here. A blank port throws
				// NumberFormatException, which the NumberFormatException handler below reports.
				configuracion.setPuerto(Integer.parseInt(puertoCommClient.getText().trim()));
				// The port is stored before the timeout, so if the port text fails to parse,
				// neither value is stored.
				configuracion.setTimeoutDatos(Integer.parseInt(jsTimeOut.getValue().toString()));
				retorno = true;
			}

			// The inactivity timeout is handled even when the data-entry timeout was rejected. It
			// is written only if it differs from the current value, and retorno does not change in
			// this step.
			timeout = Integer.parseInt(jsTimeInactividad.getValue().toString());
			if (timeout != ConfiguracionVU.getTimeoutInactividad()) {
				configuracion.setTimeInactividad(Integer.parseInt(jsTimeInactividad.getValue().toString()));
			}

		} catch (NumberFormatException e) {
			log.fatal("error", e);
			OwnOptionPane.showMessageDialog(parent, "El puerto del VposClient no es válido", "Configuración Vpos",
			        JOptionPane.ERROR_MESSAGE);
			puertoCommClient.requestFocusInWindow();
			retorno = false;
		} catch (VposUniversalException e) {
			log.fatal("error", e);
			retorno = false;
			OwnOptionPane.showMessageDialog(parent,
			        "Error al intentar actualizar archivo de configuración vposuniversal.ini", "Configuración Vpos",
			        JOptionPane.ERROR_MESSAGE);
		}
		if (log.isDebugEnabled()) {
			log.debug("retorno:" + retorno);
		}
		log.info("fin");
		return retorno;
	}

	/*
	 * Checks para anulacion
	 */
	private JCheckBox getCbDatosAdicionales() {
		log.info("inicio");
		if (cbDatosAdicionales == null) {
			cbDatosAdicionales = new JCheckBox("Solicitar PIN y Dígitos de Chequeo en Anulaciones");
			// The initial state comes from the system configuration. guardarCamposSeguridad saves
			// it as 1 or 0 under anulacion/datosAdicionales.
			cbDatosAdicionales.setSelected(sistConfiguracion.isDatosAdicionales());
			cbDatosAdicionales.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbDatosAdicionales:" + cbDatosAdicionales);
		}
		log.info("fin");
		return cbDatosAdicionales;
	}

	/*
	 * CheckBox para indicar si hace o no logon
	 */
	private JCheckBox getCbLogon() {
		log.info("inicio");
		if (cbLogon == null) {
			cbLogon = new JCheckBox("Logon");
			// Checked only when the configured logon value is exactly 1. Any other number leaves
			// the box cleared.
			cbLogon.setSelected(sistConfiguracion.getLogon() == 1 ? true : false);
			logon = sistConfiguracion.getLogon();
			cbLogon.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbLogon" + cbLogon);
		}
		log.info("fin");
		return cbLogon;
	}

	/*
	 * CheckBox para ult. digitos
	 */
	private JCheckBox getCbUltDigito() {
		log.info("inicio");
		if (cbUltDigito == null) {
			cbUltDigito = new JCheckBox("Solicitar Dígitos de Chequeo en Compras");
			// The initial state comes from the system configuration. It is saved as 1 or 0 under
			// ultdigito/ultdigito.
			cbUltDigito.setSelected(sistConfiguracion.isUltDigito());
			cbUltDigito.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		if (log.isDebugEnabled()) {
			log.debug("cbUltDigito:" + cbUltDigito);
		}
		log.info("fin");
		return cbUltDigito;
	}

	/**
	 * Boton guardar informacion de seguridad
	 * 
	 * @return
	 */
	private AppJButton getSaveSeguridad() {
		log.info("inicio");
		if (saveSeguridad == null) {
			// Starts in view mode. EDIT_SEGURIDAD selects the security branch of windowAction.
			saveSeguridad = new AppJButton();
			saveSeguridad.setPreferredSize(new Dimension(25, 20));
			saveSeguridad.setIcon(IMAGEN_EDITAR);
			saveSeguridad.setDisabledIcon(IMAGEN_GUARDAR);
			saveSeguridad.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent event) {
					windowAction(event);
				}
			});
			saveSeguridad.setActionCommand(EDIT_SEGURIDAD);
		}
		if (log.isDebugEnabled()) {
			log.debug("saveSeguridad:" + saveSeguridad);
		}
		log.info("fin");
		return saveSeguridad;
	}

	/**
	 * The ComponentListener callbacks have empty bodies, so hiding, moving, resizing or showing
	 * the panel triggers nothing here.
	 */
	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Checkbox changes trigger nothing here. The security values are read only when the section is
	 * saved.
	 */
	public void itemStateChanged(ItemEvent e) {
	}
}
