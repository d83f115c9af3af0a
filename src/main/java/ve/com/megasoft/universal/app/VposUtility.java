/*
 * Runs a Swing window for trying VPosUniversal operations by hand. main stores the configuration
 * path from the first argument or a default, then builds the window on the event dispatch thread.
 * Every radio button and the Procesar and Limpiar buttons feed windowAction, which keeps a radio
 * button's command in cmd and, on Procesar, dispatches by cmd to one of four processing methods.
 * Except for the ePago check, these build a fresh VPosUniversal from the static path, call one
 * operation with values from the text fields, format its getters into logBuffer and show that text
 * in the result area.
 */
package ve.com.megasoft.universal.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.olbpos.transacciones.TransaccionServicio;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.forma.UtilFormas;
import ve.com.megasoft.universal.util.Util;

/**
 * <p>
 * Esta clase provee una interfaz (GUI) para ejecutar los llamados y aplicar
 * transacciones desde un POS virtual. Para iniciar la clase debe suministrar la
 * ruta exacta donde se encuentran los archivos de configuracion.
 * </p>
 * 
 * <b>Uso</b>
 * 
 * <pre>
 * java ve.com.megasoft.universal.app.VposUtility ruta_configuracion/
 * </pre>
 * 
 */
public class VposUtility extends JPanel {

	private static final long serialVersionUID = 4700237786926758323L;

	/**
	 * Used only to log the configuration path each time a new VPosUniversal is built in
	 * setVPosUniversalInstance.
	 */
	private final static Logger log = Logger.getLogger(VposUtility.class);

	/**
	 * Configuration directory shared by every window; main sets it through setRuta before the GUI
	 * exists, and both setVPosUniversalInstance and mostrarInfoApp pass it to the library
	 * constructors.
	 */
	private static String ruta;
	
	//////////////////////////////////
	//   Menu de botones de acción. //
	//////////////////////////////////
	private static String PROCESAR_COMMAND = "procesar";

	/**
	 * The two push-button commands are checked first in windowAction; any other command string
	 * that arrives there is taken as a radio-button selection and stored in cmd.
	 */
	private static String LIMPIAR_COMMAND = "limpiar";

	///////////////////////////////////////////////////////////
	// Conjunto de Comandos y acciones para los botones. //
	///////////////////////////////////////////////////////////

	private static final String MISCELANEOS_COMMAND = "miscelaneos";
	/**
	 * Each of these strings is the action command of one radio button; windowAction copies it into
	 * cmd, and the processing methods compare cmd against the same constants, so a value changed
	 * here must stay distinct from all the others.
	 */
	private static final String INTERCAMBIO_LLAVES = "intercambioLLaves";
	private static final String TEST_MS = "testMS";
	private static final String SINCRONIZAR_ARCHIVOS = "sincronizarArchivos";
	private static final String TARJETA_COMMAND = "tarjeta";
	private static final String TECLADO_COMMAND = "tecladoAbierto";
	private static final String CHEQUE_COMMAND = "cheque";
	private static final String PREA_COMPL_COMMAND = "preautorizacionCompletitud";
	private static final String AVANCE_COMMAND = "avanceEfectivo";
	private static final String CONSUMO_COMMAND = "consumoAjuste";
	private static final String COMPRA_FINANCIADA = "compraFinanciada";
	private static final String RECARGA_COMMAND = "recargaServicios";
	private static final String SERVICIOSOLB_COMPRA_COMMAND = "serviciosOLBCompras";
	private static final String PROCESO_EPAGO = "procesoEPago";
	private static final String SERVICIOSOLB_PAGO_COMMAND = "serviciosOLBPagos";
	private static final String OTROS_MEDIOS_COMMAND = "pagoOtrosMedios";
	private static final String ANULACION_COMMAND = "anulacion";
	private static final String DEVOLUCION_COMMAND = "devolucion";
	private static final String CIERRE_COMMAND = "cierre";
	private static final String PRECIERRE_COMMAND = "precierre";
	private static final String ULTIMO_CIERRE = "ultimoCierre";
	private static final String ULTTXN_COMMAND = "ultimaTransaccion";
	private static final String ULTIMA_PROC_COMMAND = "ultimaTransaccionProcesada";
	private static final String MANUALES_COMMAND = "operacionesManuales";
	private static final String CONSULTAS_COMMAND = "consultas";
	private static final String CONSULTA_RECARGA_MOVISTAR = "consultaMovistar";
	private static final String OBTENER_DATOSDELABANDA = "obtenerDatosDeLaBanda";
	private static final String OBTENER_DATOSDELABANDA_NOENMASCARADO = "obtenerDatosDeLaBandaNoEnmascarado";
	private static final String LISTA_TRANSACCIONES_OLB = "getListaTransaccionesServicio";
	private static final String MEDIO_PAGO_OLB = "getMedioPago";
	private static final String MONTO_SERVICIOS_OLB = "getMontoServicios";
	private static final String VOUCHER_SERVICIOS_OLB = "getVoucherServicios";
	private static final String CONFIGURACION_OLB = "mostrarPantallaConfiguracion";
	private static final String CIERRE_OLB = "cierreCaja";
	private static final String MONTO_SERVICIO_APROBADOS_OLB = "getMontoAprobado";
	private static final String OBTENER_DATOSDEGIFTCARD_NOENMASCARADO = "getDatosGiftcard";
	///////////////////////////////////////////////////////////
	//   Panel principales de la aplicacion (componentes).   //
	///////////////////////////////////////////////////////////

	private JPanel generalPanel = null;

	/**
	 * Lazily built by their getters; getGeneralPanel lays them out as three columns over a button
	 * row, and each getter builds its panel only while the field is still null.
	 */
	private JPanel parametrosPanel = null;

	private JPanel metodosPanel = null;

	private JPanel resultPanel = null;

	private JPanel buttonPanel = null;

	/**
	 * Holds the seven tabs of method radio buttons; each tab has its own ButtonGroup, so a
	 * selection in one tab does not clear the selection shown in another.
	 */
	private JTabbedPane tabbedPaneMetodos = new JTabbedPane();

	/**
	 * Holds the per-operation data tabs (cheques, anulacion, recarga, otros medios) under the
	 * always-visible base fields.
	 */
	private JTabbedPane tabbedPaneDatos = new JTabbedPane();

	private JPanel compras = new JPanel();

	private JPanel pagos = new JPanel();

	private JPanel anulacion = new JPanel();

	private JPanel cierre = new JPanel();

	private JPanel reportes = new JPanel();

	private JPanel otrosMetodos = new JPanel();
	
	/**
	 * The initial panels assigned to these fields are replaced in getMetodosPanel by the panels
	 * the tab builders return.
	 */
	private JPanel metodosyReportesOLB = new JPanel();
	
	///////////////////////////////////////////////////////////////////////
	//   Paneles para el ingreso de los datos de la transaccion (parametros).  //
	///////////////////////////////////////////////////////////////////////
	
	private JPanel dCheques = null;

	/**
	 * Tab panels for operation-specific inputs, all created in getParametrosPanel with a
	 * GridBagLayout before their labels and fields are added.
	 */
	private JPanel dAnulacion = null;

	private JPanel dRecarga = null;

	private JPanel dOtrosMedios = null;

	//////////////////////////////////////////////////////////////////////////////
	//   Componentes para el panel de Metodos (radio butons de las compras).//
	//////////////////////////////////////////////////////////////////////////////

	private JRadioButton tarjetaButton;

	/**
	 * Radio buttons are kept as fields so the panel builders can group and place them after
	 * creation, and so Limpiar can reselect tarjetaButton.
	 */
	private JRadioButton tecladoAbiertoButton;

	private JRadioButton chequeButton;

	private JRadioButton preautComplButton;

	private JRadioButton avanceEfectivoButton;

	private JRadioButton consumoAjusteButton;

	private JRadioButton compraFinanciadaButton;

	private JRadioButton recargaButton;

	private JRadioButton otrosMediosButton;

	private JRadioButton olbPosCompraButton;

	private JRadioButton olbPosPagoButton;

	private JRadioButton epagoButton;

	private JRadioButton anulacionButton;

	private JRadioButton devolucionButton;

	private JRadioButton cierreButton;

	private JRadioButton preCierreButton;
	
	/**
	 * Selects the ultimoCierre command; procesarOpcion passes the VTID field to that call.
	 */
	private JRadioButton ultimoCierre;

	private JRadioButton ultTxnAprobButton;

	private JRadioButton ultTxnProcButton;

	private JRadioButton opManualesButton;

	private JRadioButton consultasButton;

	/**
	 * Selects the Movistar recharge, which reads the cedula and contract fields.
	 */
	private JRadioButton consultaRecargaMovistar;
	
	private JRadioButton obtenerDatosDeLaBanda;
	
	private JRadioButton obtenerDatosDeLaBandaNoEnmascarado;

	private JRadioButton obtenerDatosDeLaGiftcardNoEnmascarado;
	
	private JRadioButton listaTransaccionesOLBRadio;
	
	private JRadioButton medioPagoOLBRadio;
	
	private JRadioButton montoServiciosOLBRadio;
	
	private JRadioButton voucherServiciosOLBRadio;
	
	private JRadioButton configuracionOLBRadio;
	
	private JRadioButton cierreOLBRadio;
	
	private JRadioButton montoServiciosAprobadoOLBRadio; 
	
	/**
	 * These four sit below the tabs in their own ButtonGroup, so one of them can appear selected
	 * at the same time as a button in a tab; cmd follows only the last one clicked.
	 */
	private JRadioButton miscelaneosButton;

	private JRadioButton intercambioLlavesButton;
	
	private JRadioButton testMS;
	
	private JRadioButton sincronizarArchivos;

	////////////////////////////////////////////////////////////////////////////////
	//  Componentes para el panel parametros (aqui va toda la labels y campos de texto //
	//  para ingresar los datos para el procesamientos de las opciones).                //
	////////////////////////////////////////////////////////////////////////////////

	private JLabel jlMonto;

	/**
	 * Labels are created in getParametrosPanel before their fields, because each field getter
	 * calls setLabelFor on its label.
	 */
	private JLabel jlCedula;
	
	private JLabel jlNumSeq;

	private JLabel jlMontoAvance;

	private JLabel jlNumCheque;

	private JLabel jlNumCuenta;

	private JLabel jlVtid;

	private JLabel jlReference;

	private JLabel jlType;
	
	private JLabel jlTipoTarjeta;

	private JLabel jlNroContrato;

	/**
	 * Amount of the transaction; procesarOpcion trims it and passes it to most operations, and
	 * Limpiar empties it.
	 */
	private JFormattedTextField monto;

	/**
	 * Customer id passed, trimmed, to most card, cheque and service operations, and used to pick
	 * the servicio variant for OLB payments.
	 */
	private JTextField cedula;

	private JTextField numSeq;

	private JFormattedTextField montoAvance;

	private JTextField numCheque;

	private JTextField numCuenta;

	/**
	 * Virtual terminal id shared by several commands: tarjeta, pago otros medios, anulacion,
	 * ultimo cierre, test MS, the OLB purchase and payment, and the ePago check.
	 */
	private JTextField vtId;

	private JTextField reference;

	private JTextField type;
	
	private JTextField nroContrato;

	/**
	 * Holds InfoCombo items from initComboTCta; the selected item's value is sent as the received
	 * card type unless it is the placeholder "0".
	 */
	private JComboBox tipoTarjeta;
	
	/////////////////
	// E-Pago
	/////////////////
	
	private JLabel jlTransCodeEPago;
	private JLabel jlPanEPago;
	private JLabel jlPinEPago;
	private JLabel jlNumCuentaEPago;
	private JLabel jlModeEPago;
	
	/**
	 * Created lazily by getTransCode the first time the ePago command is processed; its selected
	 * value chooses which fields procesarOpcionVPos requires.
	 */
	private JComboBox transCodeEPago;
	private JTextField panEPago;
	private JTextField pinEPago;
	private JTextField numCuentaEPago;
	private JTextField modeEPago;
	
	/**
	 * Read-only output area; each processing method ends by replacing its text with logBuffer,
	 * except procesarOpcionVPos, which appends.
	 */
	private JTextArea resultado;

	/**
	 * Both buttons route through windowAction with their own action commands.
	 */
	private JButton procesarButton;

	private JButton limpiarButton;

	/////////////////////////////////////////////////////////
	//  Elementos internos necesarios para el procesamiento   //
	/////////////////////////////////////////////////////////

	private String cmd = "";

	/**
	 * Text being built for the result area; each processing method resets it to empty before the
	 * imprimir helpers fill it.
	 */
	private String logBuffer;

	/**
	 * Compared against the trimmed amount fields; when they are equal the amount is sent as empty.
	 * Being empty, it turns an empty or blank field into an empty amount.
	 */
	private String montoAux = "";
	
	///////////////////////////
	//  Instancia de VPosUniversal. //
	///////////////////////////
	
	VPosUniversal vposU;

	/**
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		
		// The path must be stored before the window is created, since later button actions read it
		// from the static field.
		VposUtility.setRuta(VposUtility.definirRuta(args));

		//Schedule a job for the event dispatch thread:
		//creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Swing components must be built on the event dispatch thread, which invokeLater
				// provides.
				createAndShowGUI();
			}
		});
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event dispatch thread.
	 */
	private static void createAndShowGUI() {

		// Create and set up the window.
		JFrame.setDefaultLookAndFeelDecorated(true);
		// Decorations must be requested before the frame is created for the look-and-feel window
		// decorations to apply.
		JFrame frame = new JFrame(
				"VPOS Utility - Prueba de Metodos Universales");

		// Closing the window ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// The menu bar is set before pack so its height is part of the computed frame size.
		VposUtility.addMenu(frame);

		// Create and set up the content pane.
		JComponent newContentPane = new VposUtility();
		// A new VposUtility builds all panels in its constructor; the content pane must be opaque
		// to paint its background.
		newContentPane.setOpaque(true); // content panes must be opaque
		frame.setContentPane(newContentPane);

		// Display the window.

		frame.pack();

		// Centrado...
		Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame using its packed size, with 10 extra pixels taken from the height: on
		// a 1366x768 screen a 1200x700 window goes to x=(1366-1200)/2=83 and y=(768-710)/2=29.
		Dimension ventana = frame.getSize();
		frame.setLocation((pantalla.width - ventana.width) / 2,
				(pantalla.height - (ventana.height + 10)) / 2);
		// The layout relies on fixed insets and rigid areas, so the window stays at the packed
		// size.
		frame.setResizable(false);
		frame.setVisible(true);
	}

	/**
	 * Agrega al frame un menu con el boton ayuda.
	 * 
	 * @param frame
	 */
	private static void addMenu(JFrame frame) {

		// A single Ayuda menu with one item that opens the about dialog.
		JMenu jmHelp = new JMenu("Ayuda");

		JMenuItem jmiAbout = new JMenuItem("Acerca de...");
		jmHelp.add(jmiAbout);

		JMenuBar jmb = new JMenuBar();
		jmb.add(jmHelp);

		// Add listeners to the menu items.
		jmiAbout.addActionListener(new ActionListener() {
			// Runs on the event dispatch thread like any menu listener, so the dialog below is
			// shown from there.
			public void actionPerformed(ActionEvent e) {
				VposUtility.mostrarInfoApp();
			}
		});

		// Attaching the bar to the frame makes it appear above the content pane.
		frame.setJMenuBar(jmb);
	}

	/**
	 * Despliega las caracteristicas de la presente aplicacion.
	 * 
	 */
	private static void mostrarInfoApp() {

		JLabel jlAcerca = new JLabel();

		try {
			// A VPos is constructed from the configuration path before the static version is read;
			// if that construction throws VPosException, the dialog shows the error text instead
			// of version data.
			new VPos(ruta);

			jlAcerca.setFont(new Font("Verdana", Font.PLAIN, 12));
			// The label uses HTML so the version and the running JVM version appear on two
			// bold-titled lines.
			jlAcerca.setText("<html><b>VPOS Version: </b>" + VPos.getVersion()
					+ "<br>" + "<b>JDK Compilación: </b>"
					+ System.getProperty("java.version") + "<br></html>");

		} catch (VPosException e) {
			// Any VPosException falls through to the same dialog with this message, so the about
			// box always opens.
			jlAcerca.setText("Error obteniendo información");

		}

		// A null parent centers the dialog on the screen rather than on the frame.
		JOptionPane.showMessageDialog(null, jlAcerca, "Acerca de...",
				JOptionPane.PLAIN_MESSAGE);

	}

	/**
	 * Constructor
	 */
	public VposUtility() {
		// The general panel goes in a single GridBagLayout cell spanning the window width with
		// small margins.
		super(new GridBagLayout());
		add(getGeneralPanel(), UtilFormas.setGridContraints(
				"gridx=0,gridy=1,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
				new Insets(5, 5, 0, 5)));
		// Matches the Compras radio button, which getCompras selects by default, so pressing
		// Procesar first runs the card purchase.
		cmd = VposUtility.TARJETA_COMMAND;
	}

	/**
	 * 
	 * @param actionCommand
	 */
	private void windowAction(Object actionCommand) {

		// Stays empty when the argument is null, so a null call falls into the last branch and
		// clears cmd.
		String cmdSeleccionado = "";

		if (actionCommand != null) {
			// determina si el parametro contiene un comando
			// desde los botones...
			if (actionCommand instanceof ActionEvent) {

				// Buttons and radio buttons deliver ActionEvents; any other object is read through
				// toString.
				cmdSeleccionado = ((ActionEvent) actionCommand)
						.getActionCommand();
			} else {
				cmdSeleccionado = actionCommand.toString();
			}
		}

		// Procesar runs the current cmd, Limpiar resets the window, and every other command is a
		// radio selection stored for the next Procesar.
		if (cmdSeleccionado.equals(VposUtility.PROCESAR_COMMAND)) {

			// The four commands below the tabs go to procesarOpcionBasicas, which calls
			// setup-style operations without reading amounts or cards.
			if (cmd.equals(VposUtility.MISCELANEOS_COMMAND) || 
					cmd.equals(VposUtility.INTERCAMBIO_LLAVES) ||
					cmd.equals(VposUtility.TEST_MS) ||
					cmd.equals(VposUtility.SINCRONIZAR_ARCHIVOS)) {

				procesarOpcionBasicas();

			} else if (cmd.equals(VposUtility.PROCESO_EPAGO)) {
				
				// The ePago command only validates its inputs and never builds a VPosUniversal.
				procesarOpcionVPos();
			
			} else if (cmd.equals(VposUtility.LISTA_TRANSACCIONES_OLB) || 
					cmd.equals(VposUtility.MEDIO_PAGO_OLB) ||
					cmd.equals(VposUtility.MONTO_SERVICIOS_OLB) ||
					cmd.equals(VposUtility.VOUCHER_SERVICIOS_OLB) ||
					cmd.equals(VposUtility.CONFIGURACION_OLB) ||
					cmd.equals(VposUtility.CIERRE_OLB) ||
					cmd.equals(VposUtility.MONTO_SERVICIO_APROBADOS_OLB)) {

				// The OLB tab commands mostly read results from the current vposU, so they need
				// their own handler.
				procesarOpcionOLB();
				
			} else {

				// All remaining commands, including any unknown one, go through procesarOpcion's
				// chain of comparisons.
				procesarOpcion();
			}

		} else if (cmdSeleccionado.equals(VposUtility.LIMPIAR_COMMAND)) {

			// Only the result and the amount are cleared; the other fields keep their values.
			resultado.setText("");
			monto.setText(""); // por defecto..
			cmd = VposUtility.TARJETA_COMMAND;
			// setSelected fires no ActionEvent, which is why cmd is reset explicitly on the line
			// before.
			tarjetaButton.setSelected(true);

		} else {
			//establece el comando recibido...
			cmd = cmdSeleccionado;
		}

	}

	/**
	 * 
	 * @return
	 */
	private JPanel getGeneralPanel() {
		// Built once; later calls return the same panel.
		if (generalPanel == null) {
			generalPanel = new JPanel();
			generalPanel.setLayout(new GridBagLayout());

			// Column 0 holds data fields, column 1 the method tabs and column 3 the results; the
			// large bottom insets pad the two shorter columns toward the result area's height.
			generalPanel.add(getParametrosPanel(), UtilFormas
					.setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER,
							new Insets(5, 0, 220, 0)));

			generalPanel.add(getMetodosPanel(), UtilFormas.setGridContraints(
					"gridx=1,gridy=0", GridBagConstraints.CENTER,
					new Insets(5, 0, 73, 0)));

			generalPanel.add(getResultPanel(), UtilFormas.setGridContraints(
					"gridx=3,gridy=0", GridBagConstraints.CENTER,
					new Insets(5, 0, 0, 0)));

			// The button row spans all four columns under the three panels.
			generalPanel.add(getButtonPanel(), UtilFormas.setGridContraints(
					"gridx=0,gridy=1,gridwidth=4", GridBagConstraints.CENTER,
					new Insets(0, 0, 0, 0)));
		}

		return generalPanel;
	}

	/**
	 * 
	 * @return el panel de texto que contiene los parametros.
	 */
	private JPanel getParametrosPanel() {
		// Labels are created immediately before each field getter, since every getter calls
		// setLabelFor on its label and would fail on a null one.
		if (parametrosPanel == null) {

			parametrosPanel = new JPanel();
			parametrosPanel.setLayout(new GridBagLayout());

			// Lowered etched border titled " Datos " in bold 11-point Dialog, the same style as
			// the other top-level panels.
			TitledBorder titledBorder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					" Datos ", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null);

			titledBorder.setTitleColor(Color.BLACK);
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));

			parametrosPanel.setBorder(titledBorder);

			/////////////////////////////////////////
			//   Panel: Datos Base de la transaccion	   //
			/////////////////////////////////////////

			JPanel basePanel = initPanel("Base");

			// jlMonto must be assigned here, before getMonto runs, because getMonto links the
			// field to it.
			jlMonto = initLabel("Monto: ");
			basePanel.add(jlMonto, UtilFormas.setGridContraints(
					"gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));
			// The extra right inset of 15 on the amount fields widens the column compared with the
			// other base rows.
			basePanel.add(getMonto(), UtilFormas.setGridContraints(
					"gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,
							0, 5, 15)));

			jlCedula = initLabel("Cédula: ");
			basePanel.add(jlCedula, UtilFormas.setGridContraints(
					"gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));
			basePanel.add(getCedula(), UtilFormas.setGridContraints(
					"gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));
			
			jlVtid = initLabel("VTID: ");
			basePanel.add(jlVtid, UtilFormas.setGridContraints(
					"gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));			
			basePanel.add(getVtId(), UtilFormas.setGridContraints(
					"gridx=1,gridy=2", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));
			
			// The combo gets its items from initComboTCta, with the "0" placeholder selected
			// first.
			jlTipoTarjeta = initLabel("Tipo Tarjeta: ");
			basePanel.add(jlTipoTarjeta, UtilFormas.setGridContraints(
					"gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));			
			basePanel.add(getTipoTarjeta(), UtilFormas.setGridContraints(
					"gridx=1,gridy=3", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));

			jlMontoAvance = initLabel("Monto Avance: ");
			basePanel.add(jlMontoAvance, UtilFormas.setGridContraints(
					"gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));
			basePanel.add(getMontoAvance(), UtilFormas.setGridContraints(
					"gridx=1,gridy=4", GridBagConstraints.WEST, new Insets(0,
							0, 5, 15)));
			
			//////////////////////////////
			//  Definir componentes de los tabs.
			/////////////////////////////

			dCheques = new JPanel();
			dCheques.setLayout(new GridBagLayout());

			dAnulacion = new JPanel();
			dAnulacion.setLayout(new GridBagLayout());

			dRecarga = new JPanel();
			dRecarga.setLayout(new GridBagLayout());

			dOtrosMedios = new JPanel();
			dOtrosMedios.setLayout(new GridBagLayout());

			tabbedPaneDatos.setBounds(new Rectangle(20, 100, 600, 500));
			// Tab order here is the order shown, not tied to which command is selected; the fields
			// are read whatever tab is visible.
			tabbedPaneDatos.addTab("Cheques", dCheques);
			tabbedPaneDatos.addTab("Anulacion", dAnulacion);
			tabbedPaneDatos.addTab("Recarga", dRecarga);
			tabbedPaneDatos.addTab("Otros Medios", dOtrosMedios);

			tabbedPaneDatos.setFont(new Font("Dialog", Font.BOLD, 11));

			//////////////////////////////////////
			//    Panel Datos de la opcion: Cheques      //
			//////////////////////////////////////

			jlNumCuenta = initLabel("# Cuenta: ");
			dCheques.add(jlNumCuenta, UtilFormas.setGridContraints(
					"gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
							5, 5, 0)));
			dCheques.add(getNumeroCuenta(), UtilFormas.setGridContraints(
					"gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,
							0, 5, 25)));

			jlNumCheque = initLabel("# Cheque: ");
			dCheques.add(jlNumCheque, UtilFormas.setGridContraints(
					"gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0,
							5, 5, 0)));
			dCheques.add(getNumeroCheque(), UtilFormas.setGridContraints(
					"gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0,
							0, 5, 25)));

			// The rigid area spanning both columns keeps each tab at a height comparable to the
			// others; the following tabs use the same trick with different heights.
			dCheques.add(Box.createRigidArea(new Dimension(45, 30)),
					UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2",
							GridBagConstraints.WEST, new Insets(0, 0, 5, 25)));

			////////////////////////////////////////////////////
			//   Panel de Datos de la opcion: Anulaciones   //
			////////////////////////////////////////////////////

			jlNumSeq = initLabel("# Secuencia: ");
			dAnulacion.add(jlNumSeq, UtilFormas.setGridContraints(
					"gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));
			// A right inset of 120 keeps this short tab as wide as the cheques tab.
			dAnulacion.add(getNumSeq(), UtilFormas.setGridContraints(
					"gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,
							0, 5, 120)));

			dAnulacion.add(Box.createRigidArea(new Dimension(45, 70)),
					UtilFormas.setGridContraints("gridx=0,gridy=1,gridwidth=2",
							GridBagConstraints.WEST, new Insets(0, 0, 5, 120)));

			//////////////////////////////////////////
			//   Panel de Datos de la opcion: Recargas      //
			//////////////////////////////////////////

			jlNroContrato = initLabel("Contrato Movistar: ");
			dRecarga.add(jlNroContrato, UtilFormas.setGridContraints(
					"gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));
			// Contract number read only by the Movistar recharge command.
			dRecarga.add(getNroContrato(), UtilFormas.setGridContraints(
					"gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,
							0, 5, 80)));

			dRecarga.add(Box.createRigidArea(new Dimension(45, 70)),
					UtilFormas.setGridContraints("gridx=0,gridy=1,gridwidth=2",
							GridBagConstraints.WEST, new Insets(0, 0, 5, 80)));
			
			//////////////////////////////
			//   Panel de Datos de la opcion: Otros Medios   //
			//////////////////////////////

			jlReference = initLabel("Reference: ");
			dOtrosMedios.add(jlReference, UtilFormas.setGridContraints(
					"gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0,
							5, 5, 0)));
			// Reference and type are sent only through the longer pagoOtrosMedios call, chosen
			// when any of VTID, reference or type is filled.
			dOtrosMedios.add(getReference(), UtilFormas.setGridContraints(
					"gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0,
							0, 5, 130)));

			jlType = initLabel("Type: ");
			dOtrosMedios.add(jlType, UtilFormas.setGridContraints(
					"gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0,
							5, 5, 0)));
			dOtrosMedios.add(getType(), UtilFormas.setGridContraints(
					"gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0,
							0, 5, 130)));

			dOtrosMedios.add(Box.createRigidArea(new Dimension(45, 50)),
					UtilFormas.setGridContraints("gridx=0,gridy=2,gridwidth=2",
							GridBagConstraints.WEST, new Insets(0, 0, 5, 130)));


			/////////////////
			// E-Pago
			/////////////////

			jlTransCodeEPago = initLabel("Transaccion: ");
			
			///////////////////////////////////////////

			parametrosPanel.add(basePanel, UtilFormas.setGridContraints(
					"gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(0,
							0, 5, 0)));

			// The data tabs stretch horizontally under the base fields and anchor to the top of
			// their cell.
			parametrosPanel.add(tabbedPaneDatos, UtilFormas
					.setGridContraints("gridx=0,gridy=2,fill="
							+ GridBagConstraints.HORIZONTAL,
							GridBagConstraints.NORTH, new Insets(10, 10,
									57, 10)));

		}

		return parametrosPanel;
	}

	/**
	 * Genera y obtiene el panel de opciones.
	 * 
	 * @return el panel de las opciones a ejecutar.
	 */
	private JPanel getMetodosPanel() {

		// Built once; also calls the tab builders, which assign all the tab radio-button fields.
		if (metodosPanel == null) {

			metodosPanel = new JPanel();
			metodosPanel.setLayout(new GridBagLayout());

			TitledBorder titledBorder = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					" Métodos Universales ",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null);

			titledBorder.setTitleColor(Color.BLACK);
			titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 11));

			metodosPanel.setBorder(titledBorder);

			///////////////////////////////////////////////
			//         Opciones de Miscelaneos y Vpos         //
			///////////////////////////////////////////////

			miscelaneosButton = initRadioButton("Misceláneos",
					VposUtility.MISCELANEOS_COMMAND);
			// These four use bold text, set after initRadioButton applies its plain default font.
			miscelaneosButton.setFont(new Font("Arial", Font.BOLD, 11));
			
			intercambioLlavesButton = initRadioButton("Intercambio de LLaves",
					VposUtility.INTERCAMBIO_LLAVES);
			intercambioLlavesButton.setFont(new Font("Arial", Font.BOLD, 11));

			testMS = initRadioButton("Test MS", VposUtility.TEST_MS);
			testMS.setFont(new Font("Arial", Font.BOLD, 11));
			
			sincronizarArchivos = initRadioButton("Sincronizar Configuracion", VposUtility.SINCRONIZAR_ARCHIVOS);
			sincronizarArchivos.setFont(new Font("Arial", Font.BOLD, 11));
						
			// A separate group from the tab groups, so choosing one of these does not clear a
			// tab's visible selection.
			ButtonGroup group1 = new ButtonGroup();

			group1.add(miscelaneosButton);
			group1.add(intercambioLlavesButton);
			group1.add(testMS);
			group1.add(sincronizarArchivos);
			
			//////////////////////////////////////////////////
			//   Definir componentes como pestañas menores.       //
			//////////////////////////////////////////////////

			compras = getCompras();
			pagos = getPagos();
			anulacion = getAnulaciones();
			cierre = getCierre();
			reportes = getReportes();
			otrosMetodos = getOtrosMetodos();
			metodosyReportesOLB = getMetodosyReportesOLB();

			tabbedPaneMetodos.setBounds(new Rectangle(20, 100, 600, 500));
			
			// Tab titles and order as the user sees them; the commands come from the buttons
			// inside each tab.
			tabbedPaneMetodos.addTab("Compras", compras);
			tabbedPaneMetodos.addTab("Pagos", pagos);
			tabbedPaneMetodos.addTab("Anulacion", anulacion);
			tabbedPaneMetodos.addTab("Cierre", cierre);
			tabbedPaneMetodos.addTab("Reportes", reportes);
			tabbedPaneMetodos.addTab("Otros Metodos", otrosMetodos);
			tabbedPaneMetodos.addTab("Otros OLB", metodosyReportesOLB);
			
			tabbedPaneMetodos.setFont(new Font("Dialog", Font.BOLD, 11));
			///////////////////////////////////////////
			//       Ubicar los componentes en el grid.       //
			///////////////////////////////////////////

			int pos = 0;
						
			// pos counts grid rows so each element lands in the next row below the tabs.
			metodosPanel.add(tabbedPaneMetodos, UtilFormas.setGridContraints(
					"gridx=0,gridy=" + pos + ",fill=" + GridBagConstraints.HORIZONTAL,
					GridBagConstraints.NORTH, new Insets(10, 10, 5, 0)));

			pos += 1;
			
			// The extra top inset of 5 separates the first of these buttons from the tab pane.
			metodosPanel.add(miscelaneosButton, UtilFormas.setGridContraints(
					"gridx=0,gridy=" + pos + ",fill=" + GridBagConstraints.HORIZONTAL,
					GridBagConstraints.NORTH, new Insets(5, 0, 5, 0)));
			
			pos += 1;

			metodosPanel.add(intercambioLlavesButton, UtilFormas.setGridContraints(
					"gridx=0,gridy=" + pos + ",fill=" + GridBagConstraints.HORIZONTAL,
					GridBagConstraints.NORTH, new Insets(0, 0, 5, 0)));
			 
			pos += 1;
			
			metodosPanel.add(testMS, UtilFormas.setGridContraints(
					"gridx=0,gridy=" + pos + ",fill=" + GridBagConstraints.HORIZONTAL,
					GridBagConstraints.NORTH, new Insets(0, 0, 5, 0)));

			pos += 1;
			
			metodosPanel.add(sincronizarArchivos, UtilFormas.setGridContraints(
					"gridx=0,gridy=" + pos + ",fill=" + GridBagConstraints.HORIZONTAL,
					GridBagConstraints.NORTH, new Insets(0, 0, 5, 0)));
		}
			
		return metodosPanel;
	}

	/**
	 * Definición del panel de Resultados.
	 * 
	 * @return
	 */
	private JPanel getResultPanel() {
		// Built once around the scroll pane returned by getResultado.
		if (resultPanel == null) {
			resultPanel = new JPanel();

			resultPanel.setLayout(new GridBagLayout());

			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					" Resultado ", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null);

			titledBorder1.setTitleColor(Color.BLACK);
			titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
			// The bottom inset of 32 aligns the result area with the neighboring columns' bottom
			// edge.
			resultPanel.setBorder(titledBorder1);

			//por defecto coloca el area donde se despliega el resultado.

			resultPanel
					.add(
							getResultado(),
							UtilFormas.setGridContraints("gridx=0,gridy=0",
									GridBagConstraints.WEST, new Insets(5, 5,
											32, 5)));
		}

		return resultPanel;
	}

	/**
	 * 
	 * @return
	 */
	private JPanel getButtonPanel() {

		// Built once; Procesar sits in column 0 and Limpiar in column 1.
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());

			buttonPanel.add(getProcesar(), UtilFormas.setGridContraints(
					"gridx=0,gridy=0", GridBagConstraints.CENTER, new Insets(0,
							0, 10, 10)));

			buttonPanel.add(getLimpiar(), UtilFormas.setGridContraints(
					"gridx=1,gridy=0", GridBagConstraints.CENTER, new Insets(0,
							0, 10, 10)));
		}

		return buttonPanel;
	}
	
	/**
	 * Inicializa un panel con el titulo por medio de un titleBorder.
	 * 
	 * @param titulo
	 * 						Define el titulo del borde.
	 * @return El panel con el titulo del borde.
	 */
	private JPanel initPanel(String titulo) {

		// Returns a new panel on every call, titled with the given text padded by a space on each
		// side.
		JPanel panelRetorno = new JPanel();
		panelRetorno.setLayout(new GridBagLayout());

		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
				" " + titulo + " ", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null);

		titledBorder.setTitleColor(Color.BLACK);
		// Titles of these inner panels use 10-point bold Verdana, smaller than the 11-point Dialog
		// of the outer panels.
		titledBorder.setTitleFont(new Font("Verdana", Font.BOLD, 10));

		panelRetorno.setBorder(titledBorder);

		return panelRetorno;
	}

	/**
	 * 
	 * @return
	 */
	private JPanel getCompras() {

		// Creates new radio buttons on each call and stores them in the fields, so calling it
		// twice would replace the fields.
		JPanel metodosCompraPanel = new JPanel();
		metodosCompraPanel.setLayout(new GridBagLayout());

		tarjetaButton = initRadioButton("Compras", VposUtility.TARJETA_COMMAND);

		// Preselected to match the tarjeta command the constructor puts in cmd.
		tarjetaButton.setSelected(true);

		tecladoAbiertoButton = initRadioButton("Teclado Abierto",
				VposUtility.TECLADO_COMMAND);

		chequeButton = initRadioButton("Conformación Cheque",
				VposUtility.CHEQUE_COMMAND);

		preautComplButton = initRadioButton("Preautorización/Completitud",
				VposUtility.PREA_COMPL_COMMAND);

		avanceEfectivoButton = initRadioButton("Avance/Retiro",
				VposUtility.AVANCE_COMMAND);

		consumoAjusteButton = initRadioButton("Consumo/Ajuste",
				VposUtility.CONSUMO_COMMAND);

		compraFinanciadaButton = initRadioButton("Compra Financiada",
				VposUtility.COMPRA_FINANCIADA);

		recargaButton = initRadioButton("Recarga Servicios",
				VposUtility.RECARGA_COMMAND);
		
		olbPosCompraButton = initRadioButton("Compra y ServiciosOLB",
				VposUtility.SERVICIOSOLB_COMPRA_COMMAND);
		
		epagoButton = initRadioButton("Proceso ePago BM",
				VposUtility.PROCESO_EPAGO);

		// Groups the ten purchase buttons so only one in this tab can be selected.
		ButtonGroup groupCompra = new ButtonGroup();

		groupCompra.add(tarjetaButton);
		groupCompra.add(tecladoAbiertoButton);
		groupCompra.add(chequeButton);
		groupCompra.add(preautComplButton);
		groupCompra.add(avanceEfectivoButton);

		groupCompra.add(consumoAjusteButton);
		groupCompra.add(compraFinanciadaButton);
		
		groupCompra.add(recargaButton);
		groupCompra.add(olbPosCompraButton);
		groupCompra.add(epagoButton);
				
		// pos advances one row per button; the placement order differs from the group order, which
		// does not affect selection.
		int pos = 0;

		metodosCompraPanel.add(tarjetaButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(2,
						0, 2, 95)));

		pos += 1;

		metodosCompraPanel.add(tecladoAbiertoButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 95)));

		pos += 1;

		metodosCompraPanel.add(chequeButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(
						2, 0, 2, 95)));

		pos += 1;

		metodosCompraPanel.add(preautComplButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 95)));

		pos += 1;

		metodosCompraPanel.add(avanceEfectivoButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 95)));

		pos += 1;

		metodosCompraPanel.add(consumoAjusteButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 95)));

		pos += 1;

		metodosCompraPanel.add(compraFinanciadaButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 95)));

		pos += 1;

		// The OLB purchase button is placed before the recharge button in this tab.
		metodosCompraPanel.add(olbPosCompraButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 95)));

		pos += 1;

		metodosCompraPanel.add(recargaButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(
						2, 0, 2, 95)));

		pos += 1;

		metodosCompraPanel.add(epagoButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(
						2, 0, 2, 95)));

		pos += 1;

		// The trailing rigid area keeps this tab at its width and height.
		metodosCompraPanel.add(Box.createRigidArea(new Dimension(150, 10)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(0, 0, 10, 0)));

		return metodosCompraPanel;
	}

	/**
	 * 
	 * @return
	 */
	private JPanel getPagos() {

		JPanel metodosPagosPanel = new JPanel();
		metodosPagosPanel.setLayout(new GridBagLayout());

		// Pago otros medios goes to procesarOpcion; Pago ServiciosOLB is also handled there, not
		// by the OLB tab handler.
		otrosMediosButton = initRadioButton("Pago Otros Medios",
				VposUtility.OTROS_MEDIOS_COMMAND);

		olbPosPagoButton = initRadioButton("Pago ServiciosOLB",
				VposUtility.SERVICIOSOLB_PAGO_COMMAND);

		// Groups only the two payment buttons in this tab.
		ButtonGroup groupPagos = new ButtonGroup();

		groupPagos.add(otrosMediosButton);
		groupPagos.add(olbPosPagoButton);		
		
		///////////////////////////////////////////
		//       Ubicar los componentes en el grid.       //
		///////////////////////////////////////////

		int pos = 0;

		metodosPagosPanel.add(otrosMediosButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 140)));

		pos += 1;

		metodosPagosPanel.add(olbPosPagoButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(
						2, 0, 2, 140)));

		pos += 1;

		// The tall rigid area pads the short tab to the height of the Compras tab.
		metodosPagosPanel.add(Box.createRigidArea(new Dimension(150, 220)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
		
        return metodosPagosPanel;
    }

	/**
	 * 
	 * @return
	 */
	private JPanel getAnulaciones() {

        JPanel metodoAnulacionPanel = new JPanel();
        metodoAnulacionPanel.setLayout(new GridBagLayout());

        // Anulacion chooses among three call forms in procesarOpcion depending on the sequence and
        // VTID fields.
        anulacionButton = initRadioButton("Anulacion", VposUtility.ANULACION_COMMAND);

		devolucionButton = initRadioButton("Devolucion",
				VposUtility.DEVOLUCION_COMMAND);

		// Named like the purchase group but holds only the two buttons of this tab.
		ButtonGroup groupCompra = new ButtonGroup();

		groupCompra.add(anulacionButton);
		groupCompra.add(devolucionButton);

        ///////////////////////////////////////////
		//       .Ubicar los componentes en el grid.       //
		///////////////////////////////////////////

		int pos = 0;

		metodoAnulacionPanel.add(anulacionButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 180)));

		pos += 1;

		metodoAnulacionPanel.add(devolucionButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 180)));

		pos += 1;

		// Pads the tab's height; the right inset of 180 on the buttons sets its width.
		metodoAnulacionPanel.add(Box.createRigidArea(new Dimension(150, 220)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));

        return metodoAnulacionPanel;
    }
	
	/**
	 * 
	 * @return
	 */
	private JPanel getCierre() {

        JPanel metodoCierrePanel = new JPanel();
        metodoCierrePanel.setLayout(new GridBagLayout());

		// Cierre and Precierre take no inputs; Ultimo Cierre reads the VTID field.
		cierreButton = initRadioButton("Cierre", VposUtility.CIERRE_COMMAND);

		preCierreButton = initRadioButton("Precierre",
				VposUtility.PRECIERRE_COMMAND);

		ultimoCierre = initRadioButton("Ultimo Cierre",
				VposUtility.ULTIMO_CIERRE);

		// Groups the three closing buttons of this tab.
		ButtonGroup groupCompra = new ButtonGroup();

		groupCompra.add(cierreButton);
		groupCompra.add(preCierreButton);
		groupCompra.add(ultimoCierre);

        ///////////////////////////////////////////
		//       Ubicar los componentes en el grid.       //
		///////////////////////////////////////////
				
		int pos = 0;

		metodoCierrePanel.add(cierreButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(2,
						0, 2, 172)));

		pos += 1;

		metodoCierrePanel.add(preCierreButton, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(
						2, 0, 2, 172)));

		pos += 1;

		metodoCierrePanel.add(ultimoCierre, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(2,
						0, 2, 172)));

		pos += 1;

		// The extra right inset of 10 on the filler differs from the other tabs' fillers.
		metodoCierrePanel.add(Box.createRigidArea(new Dimension(150, 195)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(0, 0, 2, 10)));
		 
		return metodoCierrePanel;

	}
	
	/**
	 * 
	 * @return
	 */
	private JPanel getReportes() {

        JPanel metodoReportesPanel = new JPanel();
        metodoReportesPanel.setLayout(new GridBagLayout());
      
		// Both reports take no inputs and show the voucher text the library returns.
		ultTxnAprobButton = initRadioButton("Voucher Ult Trx Aprobada",
				VposUtility.ULTTXN_COMMAND);

		ultTxnProcButton = initRadioButton("Voucher Ult Trx Procesada",
				VposUtility.ULTIMA_PROC_COMMAND);

		ButtonGroup groupCompra = new ButtonGroup();

		groupCompra.add(ultTxnAprobButton);
		groupCompra.add(ultTxnProcButton);

        ///////////////////////////////////////////
		//       Ubicar los componentes en el grid.       //
		///////////////////////////////////////////
				
		int pos = 0;

		metodoReportesPanel.add(ultTxnAprobButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 105)));

		pos += 1;

		metodoReportesPanel.add(ultTxnProcButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 105)));
		pos += 1;

		// Pads the tab to a height close to the others.
		metodoReportesPanel.add(Box.createRigidArea(new Dimension(150, 218)),
			UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
          
		return metodoReportesPanel;
	}
    
	/**
	 * 
	 * @return
	 */
	private JPanel getOtrosMetodos() {

		JPanel metodosOtrosMetodosPanel = new JPanel();
		metodosOtrosMetodosPanel.setLayout(new GridBagLayout());

		// These six commands all run through procesarOpcion.
		opManualesButton = initRadioButton("Operaciones Manuales",
				VposUtility.MANUALES_COMMAND);

		consultasButton = initRadioButton("Consultas",
				VposUtility.CONSULTAS_COMMAND);

		consultaRecargaMovistar = initRadioButton("Recarga Efectivo Movistar",
				VposUtility.CONSULTA_RECARGA_MOVISTAR);

        obtenerDatosDeLaBanda = initRadioButton("Obtener Datos de la Banda",
				VposUtility.OBTENER_DATOSDELABANDA);
		
        obtenerDatosDeLaBandaNoEnmascarado = initRadioButton("Obtener Datos de la Banda PAN NoEnmascarado",
				VposUtility.OBTENER_DATOSDELABANDA_NOENMASCARADO);    
        
        obtenerDatosDeLaGiftcardNoEnmascarado = initRadioButton("Leer PAN de una Giftcard",
				VposUtility.OBTENER_DATOSDEGIFTCARD_NOENMASCARADO);     
		
		// Groups the six buttons of this tab so only one shows selected.
		ButtonGroup groupCompra = new ButtonGroup();

		groupCompra.add(opManualesButton);
		groupCompra.add(consultasButton);
		groupCompra.add(consultaRecargaMovistar);
		groupCompra.add(obtenerDatosDeLaBanda);
		groupCompra.add(obtenerDatosDeLaBandaNoEnmascarado);
		groupCompra.add(obtenerDatosDeLaGiftcardNoEnmascarado);

		///////////////////////////////////////////
		// 	       Ubicar los componentes en el grid.	//
		///////////////////////////////////////////				
		
		int pos = 0;

		metodosOtrosMetodosPanel.add(opManualesButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
		pos += 1;

		metodosOtrosMetodosPanel.add(consultasButton, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
		pos += 1;

		metodosOtrosMetodosPanel.add(consultaRecargaMovistar, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));

		pos += 1;
		
		metodosOtrosMetodosPanel.add(obtenerDatosDeLaBanda, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));

		pos += 1;
		
		metodosOtrosMetodosPanel.add(obtenerDatosDeLaBandaNoEnmascarado, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));

		pos += 1;

		metodosOtrosMetodosPanel.add(obtenerDatosDeLaGiftcardNoEnmascarado, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));

		pos += 1;

		// A shorter filler than the other tabs because this tab already has six rows.
		metodosOtrosMetodosPanel.add(Box.createRigidArea(new Dimension(150, 140)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
		return metodosOtrosMetodosPanel;
	}
	
	
	/**
	 * 
	 * @return
	 */
	private JPanel getMetodosyReportesOLB() {

		JPanel metodosOLB = new JPanel();
		metodosOLB.setLayout(new GridBagLayout());

		// These seven commands go to procesarOpcionOLB; five of them only read the current vposU.
		listaTransaccionesOLBRadio = initRadioButton("Lista de Transacciones",
				VposUtility.LISTA_TRANSACCIONES_OLB);

		medioPagoOLBRadio = initRadioButton("Medio de Pago",
				VposUtility.MEDIO_PAGO_OLB);

		montoServiciosOLBRadio = initRadioButton("Monto Servicio",
				VposUtility.MONTO_SERVICIOS_OLB);
		
		montoServiciosAprobadoOLBRadio = initRadioButton("Monto Servicio Aprobado",
				VposUtility.MONTO_SERVICIO_APROBADOS_OLB);

		voucherServiciosOLBRadio      = initRadioButton("Voucher Servicio",
				VposUtility.VOUCHER_SERVICIOS_OLB);

		configuracionOLBRadio     = initRadioButton("Configuración",
				VposUtility.CONFIGURACION_OLB);

		cierreOLBRadio     = initRadioButton("Cierre",
				VposUtility.CIERRE_OLB);		

		// Groups the seven OLB buttons.
		ButtonGroup groupCompra = new ButtonGroup();

		groupCompra.add(listaTransaccionesOLBRadio);
		groupCompra.add(medioPagoOLBRadio);
		groupCompra.add(montoServiciosOLBRadio);
		groupCompra.add(montoServiciosAprobadoOLBRadio);
		groupCompra.add(voucherServiciosOLBRadio);
		groupCompra.add(configuracionOLBRadio);
		groupCompra.add(cierreOLBRadio);

		///////////////////////////////////////////
		// 	       Ubicar los componentes en el grid.	//
		///////////////////////////////////////////				
		
		int pos = 0;

		metodosOLB.add(listaTransaccionesOLBRadio, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 100)));
		pos += 1;

		metodosOLB.add(medioPagoOLBRadio, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 100)));
		pos += 1;

		metodosOLB.add(montoServiciosOLBRadio, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 100)));
		pos += 1;
		
		// From this row on the right inset grows from 100 to 110.
		metodosOLB.add(montoServiciosAprobadoOLBRadio, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 110)));

		pos += 1;

		metodosOLB.add(voucherServiciosOLBRadio, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 110)));
		pos += 1;

		metodosOLB.add(configuracionOLBRadio, UtilFormas
				.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(2, 0, 2, 110)));
		pos += 1;

		metodosOLB.add(cierreOLBRadio, UtilFormas.setGridContraints(
				"gridx=0,gridy=" + pos, GridBagConstraints.WEST, new Insets(2,
						0, 2, 110)));

		pos += 1;

		// The filler is shortest here since this tab has the most rows.
		metodosOLB.add(Box.createRigidArea(new Dimension(150, 90)),
				UtilFormas.setGridContraints("gridx=0,gridy=" + pos,
						GridBagConstraints.WEST, new Insets(0, 0, 2, 0)));
		return metodosOLB;
	}
	
	/**
	 * Obtiene el componente que contiene la informacion y variable 
	 * resultado despues de procesar la informacion.
	 * 
	 * @return JScrollPanel obtenido y decorado con los scrollbars.
	 */
	private JScrollPane getResultado() {

		// Starts null; the scroll pane is created only in the branch where the text area is first
		// built.
		JScrollPane scrollPane = null;

		if (resultado == null) {
			// 41 rows by 35 columns sets the preferred size of the result column.
			resultado = new JTextArea(41, 35);

			resultado
					.setToolTipText("Muestra el resultado de la operación realizada");

			// Read-only so results cannot be edited, while text can still be selected and copied.
			resultado.setEditable(false);
			// A monospaced font keeps the padded labels of the imprimir helpers aligned.
			resultado.setFont(new Font("Courier New", Font.PLAIN, 10));

			scrollPane = new JScrollPane(resultado);
			// Both scrollbars are always shown so long voucher lines can be read.
			scrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			scrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		}

		return scrollPane;
	}

	/**
	 * 
	 * @return
	 */
	private JButton getProcesar() {
		// Built once; clicks reach windowAction with the procesar command.
		if (procesarButton == null) {

			procesarButton = new JButton("Procesar");

			procesarButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					windowAction(e);
				}
			});

			// windowAction compares this command, not the button's label.
			procesarButton.setActionCommand(VposUtility.PROCESAR_COMMAND);

		}

		return procesarButton;
	}

	/**
	 * 
	 * @return JButton obtenido.
	 */
	private JButton getLimpiar() {
		// Built once; clicks reach windowAction with the limpiar command.
		if (limpiarButton == null) {

			limpiarButton = new JButton("Limpiar");

			limpiarButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					windowAction(e);
				}
			});

			limpiarButton.setActionCommand(VposUtility.LIMPIAR_COMMAND);
		}

		return limpiarButton;
	}
	
	/**
	 * Agrega el componente Monto.
	 * 
	 * @return Retorna el TextField Monto.
	 */
	private JFormattedTextField getMonto() {

		// Built once, 10 columns wide and left-aligned; needs jlMonto already assigned.
		if (monto == null) {

			// No formatter is set, so the field accepts any text and procesarOpcion sends it as
			// typed, trimmed.
			monto = new JFormattedTextField();

			monto.setColumns(10);

			monto
					.setToolTipText("Ingrese el monto de la transacción");

			monto.setHorizontalAlignment(JTextField.LEFT);

			monto.setFont(new Font("Verdana", Font.PLAIN, 10));

			// Links the label to the field for accessibility and mnemonic focus.
			jlMonto.setLabelFor(monto);
		}
		return monto;
	}

	/**
	 * Agrega el componente Cedula.
	 * 
	 * @return Retorna el textField Cedula.
	 */
	private JTextField getCedula() {

		// Built once; requires jlCedula to exist for setLabelFor.
		if (cedula == null) {

			cedula = new JTextField();

			cedula.setColumns(10);

			cedula.setToolTipText("Ingrese el número de cédula");

			cedula.setHorizontalAlignment(JTextField.LEFT);

			cedula.setFont(new Font("Verdana", Font.PLAIN, 10));

			jlCedula.setLabelFor(cedula);
		}
		return cedula;
	}
	
	/**
	 * Agrega el componnete VTID.
	 * 
	 * @return Retorna el textField VTID.
	 */
	private JTextField getVtId() {
		// Built once; requires jlVtid to exist for setLabelFor.
		if (vtId == null) {
			vtId = new JTextField();
			vtId.setColumns(10);
			vtId
					.setToolTipText("Ingrese la identificación de VTID");
			vtId.setHorizontalAlignment(JTextField.LEFT);
			vtId.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlVtid.setLabelFor(vtId);
		}
		return vtId;
	}

	/**
	 * Agrega el componente ingreso Número de Cheque.
	 * 
	 * @return Retorna el textField Número de Cheque.
	 */
	private JTextField getNumeroCheque() {
		// Built once; requires jlNumCheque to exist for setLabelFor.
		if (numCheque == null) {
			numCheque = new JTextField();
			numCheque.setColumns(10);
			numCheque
					.setToolTipText("Ingrese el número de cheque");
			numCheque.setHorizontalAlignment(JTextField.LEFT);
			numCheque.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlNumCheque.setLabelFor(numCheque);
		}
		return numCheque;
	}
	
	/**
	 * Agrega el componente Numero de Cuenta.
	 * 
	 * @return Retorna el textField Numero de Cuenta.
	 */
	private JTextField getNumeroCuenta() {
		if (numCuenta == null) {
			numCuenta = new JTextField();
			// Twenty columns, wider than the other fields, for account numbers.
			numCuenta.setColumns(20);
			numCuenta
					.setToolTipText("Ingrese el número de cuenta");
			numCuenta.setHorizontalAlignment(JTextField.LEFT);
			numCuenta.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlNumCuenta.setLabelFor(numCuenta);
		}
		return numCuenta;
	}
	
	/**
	 * Agrega el componente Numero Secuencia Original.
	 * @return Retorna el componente Numero Secuencia Original.
	 */
	private JTextField getNumSeq() {
		
		// Built once; procesarOpcion parses its trimmed text as an integer when it is not empty.
		if (numSeq == null) {
			numSeq = new JTextField();
			numSeq.setColumns(10);
			numSeq
					.setToolTipText("Ingrese el número de secuencia de transacción original");
			numSeq.setHorizontalAlignment(JTextField.LEFT);
			numSeq.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlNumSeq.setLabelFor(numSeq);
		}
		
		return numSeq;
	}
	
	/**
	 * Agrega el componente Monto Avance.
	 * @return Retorna el componente textField Monto Avance.
	 */	
	private JFormattedTextField getMontoAvance() {
		// Built once; read only when the avance command is processed.
		if (montoAvance == null) {
			
			montoAvance = new JFormattedTextField();
			montoAvance.setColumns(10);
			montoAvance.setToolTipText("Ingrese el monto de avance");
			montoAvance.setHorizontalAlignment(JTextField.LEFT);
			montoAvance.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlMontoAvance.setLabelFor(montoAvance);
		}

		return montoAvance;
	}
	
	/**
	 * 
	 * @return
	 */
	private JComboBox getTipoTarjeta() {
		if (tipoTarjeta == null) {
			// initComboTCta supplies the items; the label must exist for setLabelFor.
			tipoTarjeta = initComboTCta();
			tipoTarjeta
					.setToolTipText("Ingrese el tipo de tarjeta empleada para realizar la transacción");
			jlTipoTarjeta.setLabelFor(tipoTarjeta);
		}

		return tipoTarjeta;
	}

	/**
	 * 
	 * @return
	 */
	private JTextField getReference() {
	
		// Built once; requires jlReference to exist for setLabelFor.
		if (reference == null) {
			reference = new JTextField();
			reference.setColumns(10);
			reference
					.setToolTipText("Ingrese el número de reference");
			reference.setHorizontalAlignment(JTextField.LEFT);
			reference.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlReference.setLabelFor(reference);
		}

		return reference;
	}

	/**
	 * 
	 * @return
	 */
	private JTextField getType() {
		// Built once; requires jlType to exist for setLabelFor.
		if (type == null) {
			type = new JTextField();
			type.setColumns(10);
			type
					.setToolTipText("Ingrese el valor del campo type");
			type.setHorizontalAlignment(JTextField.LEFT);
			type.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlType.setLabelFor(type);
		}

		return type;
	}
	
	/**
	 * 
	 * @return
	 */
	private JTextField getNroContrato() {
		// Built once; requires jlNroContrato to exist for setLabelFor.
		if (nroContrato == null) {
			nroContrato = new JTextField();
			nroContrato.setColumns(10);
			nroContrato
					.setToolTipText("Ingrese el número del Contrato");
			nroContrato.setHorizontalAlignment(JTextField.LEFT);
			nroContrato.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlNroContrato.setLabelFor(nroContrato);
		}

		return nroContrato;
	}
	
	/**
	 * 
	 * @return
	 */
	private JComboBox getTransCode() {
		// Created on the first ePago processing call; jlTransCodeEPago is assigned in
		// getParametrosPanel, so it exists by then.
		if (transCodeEPago == null) {
			transCodeEPago = initComboTransCode();
			transCodeEPago
					.setToolTipText("Ingrese el codigo de Transaccion para realizar la transacción");
			jlTransCodeEPago.setLabelFor(transCodeEPago);
		}	
		return transCodeEPago;
		
	}
	/**
	 * 
	 * @return
	 */
	private JTextField getPanEPago() {
		// Lazily builds a 20-column field for the card number.
		if (panEPago == null) {
			panEPago = new JTextField();
			panEPago.setColumns(20);
			panEPago
					.setToolTipText("Ingrese el número de tarjeta a utilizar");
			panEPago.setHorizontalAlignment(JTextField.LEFT);
			panEPago.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlPanEPago.setLabelFor(panEPago);
		}
		return panEPago;
	}

	/**
	 * 
	 * @return
	 */
	private JTextField getPinEPago() {
	
		// Lazily builds a 10-column field for the card PIN.
		if (pinEPago == null) {
			pinEPago = new JTextField();
			pinEPago.setColumns(10);
			pinEPago
					.setToolTipText("Ingrese el pin de la tarjeta a utilizar");
			pinEPago.setHorizontalAlignment(JTextField.LEFT);
			pinEPago.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlPinEPago.setLabelFor(pinEPago);
		}

		return pinEPago;
	}
	
	/**
	 * 
	 * @return
	 */
	private JTextField getNumCuentaEPago() {
		// Lazily builds a 20-column field for the account number.
		if (numCuentaEPago == null) {
			numCuentaEPago = new JTextField();
			numCuentaEPago.setColumns(20);
			numCuentaEPago
					.setToolTipText("Ingrese el nro de Cuenta a utilizar");
			numCuentaEPago.setHorizontalAlignment(JTextField.LEFT);
			numCuentaEPago.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlNumCuentaEPago.setLabelFor(numCuentaEPago);
		}
		return numCuentaEPago;
	}	
	
	/**
	 * 
	 * @return
	 */
	private JTextField getModeEPago() {
		// Lazily builds a 5-column field for the card reading mode.
		if (modeEPago == null) {
			modeEPago = new JTextField();
			modeEPago.setColumns(5);
			modeEPago
					.setToolTipText("Ingrese el modo de Lectura de la tarjeta");
			modeEPago.setHorizontalAlignment(JTextField.LEFT);
			modeEPago.setFont(new Font("Verdana", Font.PLAIN, 10));
			jlModeEPago.setLabelFor(modeEPago);
		}
		return modeEPago;
	}
	
	
	
	
	/**
	 * Inicializa el Label por defecto con todas las caracteristicas deseadas.
	 * 
	 * @param String
	 *                 el texto con el tag del label.
	 * @return retorna el label creado con todas las caracteristicas y el texto.
	 */
	private JLabel initLabel(String texto) {

		// Every data label shares 10-point plain Verdana.
		JLabel jlResultado = new JLabel(texto);

		jlResultado.setFont(new Font("Verdana", Font.PLAIN, 10));

		return jlResultado;
	}

	/**
	 * Crea y monta el combo con las opciones de tarjetas.
	 * 
	 * @return El combo con la opciones de tarjetas.
	 */
	private JComboBox initComboTCta() {
		
		// Each row is value then visible text; "0" marks the Seleccione placeholder that
		// procesarOpcion does not send.
		String[][] contenido = { { "0", "Seleccione..." },
				{ "C", "Crédito" }, { "D", "Débito" },
				{ "P", "Crédito Privado" }, { "M", "Cesta Ticket" },
				{ "S", "Sodexo" }, { "T", "Visa Electron (PIN)" },
				{ "V", "Visa Electron" }};

		JComboBox jcResultado = new JComboBox();

		jcResultado.setFont(new Font("Verdana", Font.PLAIN, 10));

		// InfoCombo is built with the visible text first and the value second, the reverse of the
		// row order.
		for (int i = 0; i < contenido.length; i++) {
			jcResultado
					.addItem(new InfoCombo(contenido[i][1], contenido[i][0]));
		}

		return jcResultado;
	}
	
	/**
	 * Crea y monta el combo con las opciones de TransCode para el Epago.
	 * 
	 * @return El combo con la opciones de TransCode.
	 */
	private JComboBox initComboTransCode() {
		
		// The values 155 and 138 are the two transaction codes procesarOpcionVPos switches on; "0"
		// means none chosen.
		String[][] contenido = { { "0", "Seleccione..." },
				{ "155", "Autenticacion" }, { "138", "Pago" }};

		JComboBox jcResultado = new JComboBox();

		jcResultado.setFont(new Font("Verdana", Font.PLAIN, 10));

		for (int i = 0; i < contenido.length; i++) {
			jcResultado
					.addItem(new InfoCombo(contenido[i][1], contenido[i][0]));
		}

		return jcResultado;
	}

	/**
	 * Crea y manda el radio button iniciado con las caracteristicas comunes.
	 * 
	 * @param String
	 *                 el texto con la etiqueta del button.
	 * @param String
	 *                 el texto con el comando respectivo para cada button.
	 * @return Retorna el usado montado con las caracteristicas comunes.
	 */
	private JRadioButton initRadioButton(String etiqueta, String command) {
		// Every radio button in the window is created here, so all share the plain 11-point font
		// and the same listener.
		JRadioButton jrResultado = new JRadioButton(etiqueta);
		jrResultado.setFont(new Font("Arial", Font.PLAIN, 11));
		// The command, not the label, is what windowAction stores in cmd.
		jrResultado.setActionCommand(command);
		// Clicking a radio button only records its command; nothing runs until Procesar is
		// pressed.
		jrResultado.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				windowAction(e);
			}
		});
		return jrResultado;
	}

	/**
	 * Metodo que procesa la opciones interiores.
	 */
	private void procesarOpcionBasicas() {
		// Reset so a path that sets no text leaves the result area empty.
		this.logBuffer = "";
		
		try {
		
			// A fresh instance for each run; if construction throws, the exception text is shown
			// and no operation runs.
			setVPosUniversalInstance();

			if (this.cmd.equals(VposUtility.MISCELANEOS_COMMAND)) {

				// After miscelaneos, the closing file, response code and message are shown.
				vposU.miscelaneos();
				imprimirMiscelaneos(vposU);
			
			} else if (this.cmd.equals(VposUtility.INTERCAMBIO_LLAVES)) {
				
				// Key exchange shows only the response code.
				vposU.cargarLlavesPublicasEMV();
				this.logBuffer = Util.NEWLINE + "   Cod. Resp.: " + 
					vposU.getCodRespuesta() + Util.NEWLINE;
				
			} else if (this.cmd.equals(VposUtility.TEST_MS)) {
				
				// The VTID is passed untrimmed here, unlike the other commands.
				vposU.testMerchant(this.vtId.getText());
				imprimirMiscelaneos(vposU);
				
			} else if (this.cmd.equals(VposUtility.SINCRONIZAR_ARCHIVOS)) {
				
				// File synchronization also shows only the response code.
				vposU.sicronizarArchivosConf();
				this.logBuffer = Util.NEWLINE + "   Cod. Resp.: " + 
				vposU.getCodRespuesta() + Util.NEWLINE;
				
			}
			
		} catch(VposUniversalException e) {
		
			// Any library failure replaces the output with the exception message surrounded by
			// newlines.
			logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;	
		}

		// Runs on success and on failure, so the area always reflects this run.
		resultado.setText(logBuffer);
	}

	/**
	 * Procesa las consultas y operaciones de servicios OLB.
	 */
	private void procesarOpcionOLB() {
		// Reset so each branch starts from empty; the configuration branch adds nothing when it
		// succeeds, so the area is cleared.
		this.logBuffer = "";
		
		// These first branches read from the current vposU without building a new one. They show
		// what the last processed operation left there; before any Procesar has set vposU, they
		// show the no-transaction message.
		if (vposU == null && !this.cmd.equals(VposUtility.CONFIGURACION_OLB)
				&& !this.cmd.equals(VposUtility.CIERRE_OLB)) {
			
			imprimirParametro("", null);
		
		} else if (this.cmd.equals(VposUtility.LISTA_TRANSACCIONES_OLB)) {
			
			// The list's null-or-empty case prints the no-transaction message instead of entries.
			imprimirListaTransaccionesOLB(vposU.getListaTransaccionesServicio());
		
		} else if (this.cmd.equals(VposUtility.MEDIO_PAGO_OLB)) {
			
			// The payment-method number becomes text, so this value is never empty and always
			// prints with its label, including 0.
			imprimirParametro("Medio de Pago",vposU.getMedioPago() + "");
		
		} else if (this.cmd.equals(VposUtility.MONTO_SERVICIOS_OLB)) {
			
			// An empty amount string prints the no-transaction message instead of a labeled line.
			imprimirParametro("Monto Servicio",vposU.getMontoServicios());
		
		} else if (this.cmd.equals(VposUtility.MONTO_SERVICIO_APROBADOS_OLB)) {
			
			imprimirParametro("Monto Servicio Aprobado",vposU.getMontoServiciosAprobado());
		
		} else if (this.cmd.equals(VposUtility.VOUCHER_SERVICIOS_OLB)) {
		
			imprimirParametro("voucher",vposU.getVoucherServicios());

		} else if (this.cmd.equals(VposUtility.CONFIGURACION_OLB)) {
		
			try {
				
				// Configuration and closing build a new instance first, so they work before any
				// other Procesar.
				setVPosUniversalInstance();
				// Only failures write text here; a successful configuration leaves the area empty.
				vposU.configuracionOLB();
				
			} catch (VposUniversalException e) {
				logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;	
			}
									
		} else if (this.cmd.equals(VposUtility.CIERRE_OLB)) {
			
			try {
				
				setVPosUniversalInstance();
				// The closing file and the service voucher are shown one after the other.
				vposU.cierreOLB();
				logBuffer = Util.NEWLINE + vposU.getArchivoCierre() + Util.NEWLINE;
				logBuffer += Util.NEWLINE + vposU.getVoucherServicios() + Util.NEWLINE;
				
			} catch (VposUniversalException e) {
				logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;	
			}
		}

		resultado.setText(logBuffer);
	}
	
	/**
	 * Metodo que procesa la opcion segun el comando.
	 *
	 */
	private void procesarOpcion() {		
		String montoTxn = "";
		String montoCash = "";
		this.logBuffer = "";

		// Trims the amount and sends empty when it equals montoAux; with montoAux empty, "  150 "
		// becomes "150" and a blank field becomes "".
		montoTxn = this.montoAux.equals(this.monto.getText().trim()) ? "" : this.monto.getText().trim();
		
		// The cash amount is read only for the avance command, the one call that takes two
		// amounts.
		if(this.cmd.equals(VposUtility.AVANCE_COMMAND)) {
		    montoCash = this.montoAux.equals(this.montoAvance.getText().trim()) ? "" : this.montoAvance.getText().trim();
		}
		
		String valor = "";

		try {
		
			// Built before the branches, so even a command that matches no branch constructs a new
			// instance.
			setVPosUniversalInstance();
			
			if (this.cmd.equals(VposUtility.TARJETA_COMMAND)) {
				// The selected combo item is read as InfoCombo to get its value code.
				valor = ((InfoCombo) this.tipoTarjeta
						.getSelectedItem()).getValor();

				// The placeholder "0" is skipped, leaving the card type unset; "C" would be sent
				// as the received type.
				if (!"0".equals(valor)) {
					this.vposU.setTipoTarjetaRecibido(valor);
				}
				
				String valorVtdId = this.vtId.getText().trim(); 
				// An empty VTID uses the two-argument tarjeta; otherwise the VTID is passed as a
				// third argument.
				if (valorVtdId.length() == 0) {
					vposU.tarjeta(montoTxn, this.cedula.getText().trim());	
				} else {
					vposU.tarjeta(montoTxn, this.cedula.getText().trim(), valorVtdId);
				}
				imprimirResultTarjeta(vposU);

			} else if (this.cmd.equals(VposUtility.TECLADO_COMMAND)) {
				vposU.tecladoAbierto(montoTxn, this.cedula.getText().trim());
				imprimirResultTeclado(vposU);

			} else if (this.cmd.equals(VposUtility.CHEQUE_COMMAND)) {
				String cuenta = this.numCuenta.getText().trim();
				String cheque = this.numCheque.getText().trim();
			
				// The short form is used only when both account and cheque are empty; if just one
				// is filled, the long form gets the other as an empty string.
				if ("".equals(cuenta) && "".equals(cheque)) {
					vposU.cheque(montoTxn, this.cedula.getText().trim());

				} else {
					vposU.cheque(montoTxn, this.cedula.getText().trim(),
							cuenta, cheque);
				}
				imprimirResultCheque(vposU);

			} else if (this.cmd.equals(VposUtility.PREA_COMPL_COMMAND)) {
				vposU.preautorizacionCompletitud(montoTxn, this.cedula
						.getText().trim());
				imprimirResultTeclado(vposU);

			} else if (this.cmd.equals(VposUtility.AVANCE_COMMAND)) {
				// An empty purchase amount is sent as "000" so the call always has a transaction
				// amount alongside the cash amount.
				if(montoTxn.length() == 0) {
					montoTxn = "000";
				}
				vposU.avanceEfectivo(montoTxn, montoCash, this.cedula.getText().trim());
				imprimirAvance(vposU);

			} else if (this.cmd.equals(VposUtility.CONSUMO_COMMAND)) {
				vposU.consumoAjuste(montoTxn, this.cedula.getText().trim());
				imprimirResultTeclado(vposU);

			} else if (this.cmd.equals(VposUtility.COMPRA_FINANCIADA)) {
				vposU.compraFinanciamiento(montoTxn, this.cedula.getText().trim());
				imprimirResultTarjeta(vposU);

			} else if (this.cmd.equals(VposUtility.OTROS_MEDIOS_COMMAND)) {
				String sReference = this.reference.getText().trim();
				String sType = this.type.getText().trim();
				String sVtid = this.vtId.getText().trim();
				
				// All three empty selects the short call; filling any one sends all three, empty
				// ones included, through the longer call.
				if ("".equals(sVtid) && "".equals(sReference) && "".equals(sType)) {
					this.vposU.pagoOtrosMedios(montoTxn, this.cedula.getText().trim());

				} else {
					this.vposU.pagoOtrosMedios(sVtid, montoTxn, this.cedula.getText().trim(),
											 sReference, sType);
				}
				imprimirResultTarjeta(vposU);

			} else if (this.cmd.equals(VposUtility.RECARGA_COMMAND)) {
				vposU.recargaServicios(montoTxn, this.cedula.getText().trim());
				imprimirResultTarjeta(vposU);

			} else if (this.cmd.equals(VposUtility.ANULACION_COMMAND)) {
				String terminal = this.vtId.getText().trim();				
				String aux = this.numSeq.getText().trim();
				boolean ejecutado = true;
				
				// Sequence and VTID choose the call: both empty voids the last transaction, a
				// sequence alone voids that number, both pass sequence and terminal.
				if (aux.length() == 0 && terminal.length() == 0) {
					vposU.anulacion();

				} else if (aux.length() > 0 && terminal.length() == 0) {
					// numSeq must hold an integer. A non-numeric value throws
					// NumberFormatException, whose message the catch below shows.
					vposU.anulacion(Integer.parseInt(aux));
				
				} else if (aux.length() > 0 && terminal.length() > 0) {					
					vposU.anulacion(new Integer(aux), terminal);
				
				} else {
					// A VTID without a sequence matches no call form; nothing is printed, so the
					// result area is cleared.
					ejecutado = false;
				}
				if (ejecutado) {
					imprimirResultTarjeta(vposU);
				}

			} else if (this.cmd.equals(VposUtility.DEVOLUCION_COMMAND)) {
				vposU.devolucion(montoTxn, this.cedula.getText().trim());
				imprimirResultTeclado(vposU);

			} else if (this.cmd.equals(VposUtility.CIERRE_COMMAND)) {
				// Closing results are printed by their own helper, which replaces logBuffer.
				vposU.cierre();
				imprimirResultCierre(vposU);

			} else if (this.cmd.equals(VposUtility.PRECIERRE_COMMAND)) {
				vposU.precierre();
				imprimirResultPreCierre(vposU);
				
			} else if (this.cmd.equals(VposUtility.ULTIMO_CIERRE)) {
				// The helper for this result appends to logBuffer, which is empty at this point.
				vposU.ultimoCierre(this.vtId.getText().trim());
				imprimirResultUltCierre(vposU);
								
			} else if (this.cmd.equals(VposUtility.ULTTXN_COMMAND)) {
				vposU.ultimaTransaccion();
				imprimirResultUltVoucher(vposU);

			} else if (this.cmd.equals(VposUtility.ULTIMA_PROC_COMMAND)) {
				vposU.ultimaTransaccionRealizada();
				imprimirResultUltVoucherProc(vposU);

			} else if (this.cmd.equals(VposUtility.MANUALES_COMMAND)) {
				vposU.operacionesManuales(montoTxn, this.cedula.getText().trim());
				imprimirResultTeclado(vposU);

			} else if (this.cmd.equals(VposUtility.CONSULTAS_COMMAND)) {
				vposU.consultas(montoTxn, this.cedula.getText().trim());
				imprimirResultTarjeta(vposU);

			} else if (this.cmd.equals(VposUtility.CONSULTA_RECARGA_MOVISTAR)) {
				// Passes cedula first and contract second, both trimmed.
				vposU.recargaMovistar(this.cedula.getText().trim(),this.nroContrato.getText().trim());
				imprimirResultRecargaMovistar(vposU);

			} else if (this.cmd.equals(VposUtility.OBTENER_DATOSDELABANDA)) {
				vposU.obtenerDatosDeLaBanda();
				imprimirResultTarjeta(vposU);
				
			} else if (this.cmd.equals(VposUtility.OBTENER_DATOSDELABANDA_NOENMASCARADO)) {
				vposU.obtenerDatosDeLaBandaNoEnmascarado();
				imprimirResultTarjeta(vposU);
				
			} else if (this.cmd.equals(VposUtility.OBTENER_DATOSDEGIFTCARD_NOENMASCARADO)) {
				vposU.getDatosGiftcard();
				imprimirResultTarjeta(vposU);

			} else if (this.cmd.equals(VposUtility.SERVICIOSOLB_COMPRA_COMMAND)) {				
				
				String valorVtId = this.vtId.getText().trim();
				// A VTID selects the three-argument compraServicio; otherwise the two-argument
				// form is used.
				if (valorVtId.length() != 0) {
					vposU.compraServicio(montoTxn, this.cedula.getText().trim() , valorVtId);
				} else {
					vposU.compraServicio(montoTxn, this.cedula.getText().trim());
				}
				imprimirResultCompraServicio(vposU);

			} else if (this.cmd.equals(VposUtility.SERVICIOSOLB_PAGO_COMMAND)) {

				String valorVtId = this.vtId.getText().trim();
				String valorCedula = this.cedula.getText().trim();

				// VTID alone sends it with flag 0, cedula alone sends it with flag 1, both call
				// the two-string form; with neither, no call is made but the result is still
				// printed.
				if (valorVtId.length() != 0 && valorCedula.length() == 0) {					
					vposU.servicio(valorVtId, 0);
				} else if (valorVtId.length() == 0 && valorCedula.length() != 0) {					
					vposU.servicio(valorCedula, 1);
				} else if (valorVtId.length() != 0 && valorCedula.length() != 0) {										
					vposU.servicio(valorCedula, valorVtId);					
				}
				imprimirResultCompraServicio(vposU);
			}
			
		} catch (VposUniversalException e) {
			
			// Library failures replace the output with the exception message.
			logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
		} catch (NumberFormatException e) {
			
			// A non-numeric sequence in the anulacion branch ends up here and shows the parse
			// error message.
			logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
		}

		// Always runs, so the area holds this run's output or error.
		resultado.setText(logBuffer);
	} // terminado de procesar la opción seleccionada...
	
	private void procesarOpcionVPos() {
		// Creates the transaction-code combo on first use and reads the selected value code.
		String strTransCode = ((InfoCombo) getTransCode()
				.getSelectedItem()).getValor();

		// No transaction chosen appends a single message and stops; the area is appended to, not
		// cleared.
		if (strTransCode.equals("0")) {
			resultado.append("Falta la transaccion a ejecutar");

		} else {
			
			// Safe to parse because the combo values other than "0" are the numeric codes.
			int transCode = Integer.parseInt(strTransCode);
			StringBuffer mensajes = new StringBuffer();
			
			// Missing-field messages are collected first so all are shown together.
			if (this.vtId.getText().length() == 0) {
				mensajes.append("Falta el vtId a utilizar");
			}			
			
			if (this.panEPago.getText().length() == 0) {
				// Each later message starts with a newline, so VTID and card both missing give two
				// lines.
				mensajes.append(Util.NEWLINE + "Falta el numero de la tarjeta a utilizar");
			}			
			
			// Pago (138) also needs account and amount; Autenticacion (155) needs the PIN; other
			// codes add no checks.
			switch (transCode) {
				case 138:
					if (this.numCuentaEPago.getText().length() == 0) {
						mensajes.append(Util.NEWLINE + "Falta la cuenta a utilizar");
					}
					if (this.monto.getText().length() == 0) {
						mensajes.append(Util.NEWLINE + "Falta el monto a utilizar");
					}				
					break;
				case 155:
					if (this.pinEPago.getText().length() == 0) {
						mensajes.append(Util.NEWLINE + "Falta el pin de la tarjeta");
					}						
					break;			
			}
			// Only the collected messages are shown; no operation is sent to the library.
			resultado.append(mensajes.toString());
		}
	}

	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultBase(VPosUniversal vpos) {
		
		// Assigns rather than appends, so this helper starts a fresh result block.
		this.logBuffer =              Util.NEWLINE 
						+ "   Cod. Resp.: " + vpos.getCodRespuesta()            + Util.NEWLINE
						+ "  Desc. Resp.: " + vpos.getMensajeRespuesta()        + Util.NEWLINE
						+ "     Tipo Txn: " + vpos.getTipoTransaccion()          + Util.NEWLINE
						+ "    Fecha Txn: " + vpos.getFechaTransaccion()         + Util.NEWLINE
						+ "     Hora Txn: " + vpos.getHoraTransaccion()          + Util.NEWLINE
						+ "    Monto Txn: " + vpos.getMontoTransaccion();
		// The service amount line appears only when the library returns a non-empty value.
		if (vpos.getMontoServicios().length() > 0) {
			this.logBuffer += Util.NEWLINE
						   + "    Monto Srv: " + vpos.getMontoServicios();
		}
		// Each value is preceded by a label padded to a fixed width so the colons line up in the
		// monospaced area.
		this.logBuffer +=                           Util.NEWLINE 
						+ "  # Secuencia: " + vpos.getNumSeq()                 + Util.NEWLINE
						+ "#Autorización: " + vpos.getNumeroAutorizacion()     + Util.NEWLINE
						+ "Cod. Acquirer: " + vpos.getCodigoAdquiriente()      + Util.NEWLINE
						+ "  Autorizador: " + vpos.getNombreAutorizador()      + Util.NEWLINE
						+ "       # Lote: " + vpos.getNumeroLote()              + Util.NEWLINE
						+ " # Referencia: " + vpos.getNumeroReferencia()        + Util.NEWLINE
						+ "         VTID: " + vpos.getTerminalVirtual()         + Util.NEWLINE
						+ "   Afiliación: " + vpos.getCodigoAfiliacion()        + Util.NEWLINE
						+ "          TID: " + vpos.getTID()                     + Util.NEWLINE;	
	}
		
	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultTarjeta(VPosUniversal vpos) {
		
		// Extends the base block with card and voucher details.
		imprimirResultBase(vpos);

		this.logBuffer += "     # Cédula: " + vpos.getNumeroCedula()           + Util.NEWLINE;
		this.logBuffer += "    # Tarjeta: " + vpos.getNumeroTarjeta()           + Util.NEWLINE;
		this.logBuffer += "          BIN: " + vpos.getBin()                     + Util.NEWLINE;
		this.logBuffer += "     Producto: " + vpos.getTipoProducto()            + Util.NEWLINE;
		this.logBuffer += " Tipo Tarjeta: " + vpos.getTipoTarjeta()             + Util.NEWLINE;
		this.logBuffer += "  Tipo Cuenta: " + vpos.getTipoCuenta()              + Util.NEWLINE;
		this.logBuffer += "      Voucher: " + vpos.getNombreVoucher()           + Util.NEWLINE;
		this.logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher()         + Util.NEWLINE;	
		this.logBuffer += "   Monto PEND: " + vpos.getMontoPendienteTransaccion()         + Util.NEWLINE;
	}
	
	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultCompraServicio(VPosUniversal vpos) {
		// The card block is printed only when the payment method is non-zero; the OLB section
		// below is printed in both cases.
		if (vpos.getMedioPago() != 0) {
			imprimirResultBase(vpos);
	
			this.logBuffer += "     # Cédula: " + vpos.getNumeroCedula()           + Util.NEWLINE;
			this.logBuffer += "    # Tarjeta: " + vpos.getNumeroTarjeta()           + Util.NEWLINE;
			this.logBuffer += "          BIN: " + vpos.getBin()                     + Util.NEWLINE;
			this.logBuffer += "     Producto: " + vpos.getTipoProducto()            + Util.NEWLINE;
			this.logBuffer += " Tipo Tarjeta: " + vpos.getTipoTarjeta()             + Util.NEWLINE;
			this.logBuffer += "  Tipo Cuenta: " + vpos.getTipoCuenta()              + Util.NEWLINE;
			this.logBuffer += "      Voucher: " + vpos.getNombreVoucher()           + Util.NEWLINE;
			this.logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher()         + Util.NEWLINE;	
			this.logBuffer += "   Monto PEND: " + vpos.getMontoPendienteTransaccion()         + Util.NEWLINE;
		}		
		
		// Appends the OLB summary and service list after any card details.
		imprimirResultServicio(vpos);
	}
	
	private void imprimirResultServicio(VPosUniversal vpos) {
		// Appended after any earlier text, so this helper never starts the buffer.
		this.logBuffer += Util.NEWLINE + "-----------Resultado OLB--------------" + Util.NEWLINE;
		
		this.logBuffer += " Medio de Pago: " + vpos.getMedioPago() + Util.NEWLINE;				
		
		this.logBuffer += "Monto Servicio: " + vpos.getMontoServicios() + Util.NEWLINE;
		
		this.logBuffer += "Monto Aprobado: " + vpos.getMontoServiciosAprobado() + Util.NEWLINE;
				
		this.logBuffer += "       Voucher: " + vpos.getVoucherServicios()            + Util.NEWLINE;
		
		// Ends with one block per service transaction, or the no-transaction message.
		imprimirListaTransaccionesOLB(vpos.getListaTransaccionesServicio());
	}
	
	/**
	 * 
	 * @param listaTransaccionesServicio
	 */
	private void imprimirListaTransaccionesOLB(List listaTransaccionesServicio){
		TransaccionServicio trans = null;
		
		// A null or empty list prints the no-transaction message.
		if (listaTransaccionesServicio != null 
				&& !listaTransaccionesServicio.isEmpty()) {
						
			for (int i=0; i < listaTransaccionesServicio.size(); i++) {
				// The raw list is cast element by element; each item is expected to be a
				// TransaccionServicio.
				trans = (TransaccionServicio)listaTransaccionesServicio.get(i);
				
				this.logBuffer += Util.NEWLINE + "-------------servicio---------------" + Util.NEWLINE;
				this.logBuffer += "     Proveedor: " + trans.getNombreProveedor() 		+ Util.NEWLINE;				
				this.logBuffer += "          Tipo: " + trans.getTipo() 	+ Util.NEWLINE;				
				this.logBuffer += "      Servicio: " + trans.getServicio()  + Util.NEWLINE;				
				this.logBuffer += "         Monto: " + trans.getMonto()            + Util.NEWLINE;				 
				this.logBuffer += "     Cod. Resp: " + trans.getCodigoRespuesta()      + Util.NEWLINE;
				this.logBuffer += "    Aprobación: " + trans.getCodigoAprobacion()     + Util.NEWLINE;
				// The failure line is added only when a failure reason exists.
				if (trans.getMotivoFalla() != null) {
					this.logBuffer += "         Falla: " + trans.getMotivoFalla()               + Util.NEWLINE;
				}
			}
		} else {
			this.logBuffer += Util.NEWLINE + "No existe una transacción de servicios olb" + Util.NEWLINE;
		}
	}
			
	private void imprimirParametro(String etiqueta, String valor) {
		// Replaces the buffer with one labeled line, or with the no-transaction message for a null
		// or empty value.
		if (valor != null && valor.length() > 0) {
			this.logBuffer = etiqueta + ": " + valor + Util.NEWLINE;
		} else {
			this.logBuffer = Util.NEWLINE + "No existe una transacción de servicios olb" + Util.NEWLINE;			
		}		 
	}
	

	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultTeclado(VPosUniversal vpos) {
		// Adds the expiry date after the card block, then a voucher marker line.
		imprimirResultTarjeta(vpos);
		this.logBuffer += "   Fecha Exp.: " + vpos.getFechaExpiracion()         	+ Util.NEWLINE;
		this.logBuffer += Util.NEWLINE + "---------------------------@voucher---------------------------" + Util.NEWLINE;
	}
	
	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultCheque(VPosUniversal vpos) {
		// Base block plus cheque, account, issuing bank and voucher details, ending with the
		// voucher marker.
		imprimirResultBase(vpos);

		this.logBuffer += "     # Cédula: " + vpos.getNumeroCedula()           + Util.NEWLINE;
		this.logBuffer += "     # Cheque: " + vpos.getNumeroCheque()           	+ Util.NEWLINE;
		this.logBuffer += "     # Cuenta: " + vpos.getNumeroCuenta()           	+ Util.NEWLINE;
		this.logBuffer += "       Emisor: " + vpos.getBancoEmisorCheque()      	+ Util.NEWLINE;
		this.logBuffer += "      Voucher: " + vpos.getNombreVoucher()           + Util.NEWLINE;
		this.logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher()         + Util.NEWLINE;
		this.logBuffer += Util.NEWLINE + "---------------------------@voucher---------------------------" + Util.NEWLINE;
	}
	
	/**
	 * 
	 */
	private void imprimirAvance(VPosUniversal vpos) {
		// Adds the cash advance response code after the card block.
		imprimirResultTarjeta(vpos);
		this.logBuffer += " Resp. Avance: " + vpos.getCodRespuestaAvance()   + Util.NEWLINE;
		// The advance amount is appended only when present, followed by two newlines in either
		// case.
		if (vpos.getMontoAvance().length() > 0) {
			this.logBuffer += Util.NEWLINE + "    Monto Avc: " + vpos.getMontoAvance();
		}
		this.logBuffer += Util.NEWLINE + Util.NEWLINE;
	}
	
	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultCierre(VPosUniversal vpos) {
		// Assigns a new buffer, so any earlier text is discarded.
		this.logBuffer = Util.NEWLINE;
		this.logBuffer += "     Tipo Txn: " + vpos.getTipoTransaccion()      		+ Util.NEWLINE;
		this.logBuffer += "  # Secuencia: " + vpos.getNumSeq()             			+ Util.NEWLINE;
		this.logBuffer += "   Cod. Resp.: " + vpos.getCodRespuesta()        		+ Util.NEWLINE;
		this.logBuffer += "  Desc. Resp.: " + vpos.getMensajeRespuesta()      	+ Util.NEWLINE;
		this.logBuffer += "         VTID: " + vpos.getTerminalVirtual()           + Util.NEWLINE;
		this.logBuffer += " Arch. Cierre: " + vpos.getArchivoCierre()        		+ Util.NEWLINE;
		this.logBuffer += "   Arch. Serv: " + vpos.getVoucherServicios()          + Util.NEWLINE;
		this.logBuffer += Util.NEWLINE+ "---------------------------------------------------------------";
	}
	
	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultPreCierre(VPosUniversal vpos) {
		// Shows only the pre-closing file text.
		this.logBuffer = Util.NEWLINE;
		this.logBuffer += "    PreCierre: " + vpos.getArchivoCierre()               + Util.NEWLINE;
		this.logBuffer += Util.NEWLINE+ "---------------------------------------------------------------";
	}	
	
	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultUltCierre(VPosUniversal vpos) {
		// Appends to the current buffer instead of replacing it.
		this.logBuffer += "  # Secuencia: " + vpos.getNumSeq()             	+ Util.NEWLINE;
		this.logBuffer += "   Cod. Resp.: " + vpos.getCodRespuesta()        + Util.NEWLINE;
		this.logBuffer += "  Desc. Resp.: " + vpos.getMensajeRespuesta()      + Util.NEWLINE;
		this.logBuffer += "         VTID: " + vpos.getTerminalVirtual()           	+ Util.NEWLINE;
		this.logBuffer += " Arch. Cierre: " + vpos.getArchivoCierre()        	+ Util.NEWLINE;		
	}

	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultUltVoucher(VPosUniversal vpos) {
		// Shows the last approved transaction's voucher.
		this.logBuffer = Util.NEWLINE;
		this.logBuffer += "      Voucher: " + vpos.getUltimaTransaccion()        	+ Util.NEWLINE;
		this.logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher()         	+ Util.NEWLINE;
		this.logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}

	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultUltVoucherProc(VPosUniversal vpos) {
		// Shows the last processed transaction's voucher.
		this.logBuffer = Util.NEWLINE;
		this.logBuffer += "      Voucher: " + vpos.getUltimaTransaccionProc()        	+ Util.NEWLINE;
		this.logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher()         	+ Util.NEWLINE;
		this.logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}
	
	/**
	 * 
	 * @param vpos
	 */
	private void imprimirResultRecargaMovistar(VPosUniversal vpos) {
		// Base block plus contract, recharge type and the amount paid.
		imprimirResultBase(vpos);

		this.logBuffer += "     # Cédula: " + vpos.getNumeroCedula()       	+ Util.NEWLINE;
		this.logBuffer += "     Contrato: " + vpos.getNroContrato()           	+ Util.NEWLINE;
		this.logBuffer += "     Servicio: " + vpos.getTipoRecarga()           	+ Util.NEWLINE;
		this.logBuffer += "      Voucher: " + vpos.getNombreVoucher()           + Util.NEWLINE;
		this.logBuffer += "Copia Voucher: " + vpos.existeCopiaVoucher()         + Util.NEWLINE;
		this.logBuffer += "      Monto Pagado: " + vpos.getMontoTransaccion()         + Util.NEWLINE;
	}
	
	/**
	 * 
	 * @param vpos
	 */
	private void imprimirMiscelaneos(VPosUniversal vpos) {
		// Replaces the buffer with the closing file, response code and message, used by
		// miscelaneos and test MS.
		this.logBuffer = Util.NEWLINE;
		this.logBuffer += "  Ult. Cierre: " + vpos.getArchivoCierre()          	+ Util.NEWLINE;
		this.logBuffer += "   Cod. Resp.: " + vpos.getCodRespuesta()        	+ Util.NEWLINE;
		this.logBuffer += "  Desc. Resp.: " + vpos.getMensajeRespuesta()        ;
		this.logBuffer += Util.NEWLINE + "---------------------------------------------------------------";
	}

	/**
	 * Obtiene una instancia de VPosUniversal a partir de la ruta de
	 * configuracion definida.
	 * 
	 * @throws VposUniversalException
	 */
	private void setVPosUniversalInstance() throws VposUniversalException {

		// Logged on each call so the path used by every instance shows in the log.
		log.info("ruta :" + VposUtility.ruta);
		// A new instance replaces the previous one; any results it held are lost.
		this.vposU = new VPosUniversal(VposUtility.ruta);

	}

	/**
	 * Definicion de la ruta por defecto donde se encuentran los archivos de
	 * configuracion.
	 * 
	 * @param args
	 * @return Retorna un string con la ruta definida.
	 */
	private static String definirRuta(String[] args) {

		// Only the first argument is used; extra arguments are ignored.
		StringBuffer ruta = new StringBuffer();

		if (args.length > 0) {
			ruta.append(args[0]);
		} else {
			// Without arguments the path is the relative "./conf/", resolved against the working
			// directory.
			ruta.append("./conf/");
		}

		return ruta.toString();
	}
	
	/**
	 * 
	 * @param rutaEntry
	 */
	public static void setRuta(String rutaEntry) {
		// Sets the path used by every later VPosUniversal and VPos created by this class.
		VposUtility.ruta = rutaEntry;
	}
}
