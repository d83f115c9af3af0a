/*
 * Builds a Swing test panel that drives loyalty-card and settlement operations through either the
 * VPos or the VPosUniversal library and shows and logs their results. Clicking a method radio
 * button only records a numeric opcion and the command name in metodo. Procesar then sends that
 * opcion to procesarOpcionV or procesarOpcionVU, depending on the JAR chosen in the combo. The
 * chosen imprimir* method rebuilds the shared logBuffer from the library's getters, and the text
 * is appended to the on-screen result area. actualizarLog then rewrites the same buffer, masking
 * the card number and restyling the separators, and appends it with the voucher file to a daily
 * log. All of this runs on the event dispatch thread from listener callbacks, so the window does
 * not repaint until a library call returns.
 */
package ve.com.megasoft.universal.app;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.forma.InfoCombo;
import ve.com.megasoft.universal.util.Util;

public class VposUtilityCards extends JPanel {

    private static final long serialVersionUID = 1L;
    private final static Logger log = Logger.getLogger(VposUtility.class);

    /**
     * Stays null when the configuration cannot be loaded in the constructor; getCodigoProducto
     * then falls back to an empty list of redeemable products instead of failing.
     */
    private ConfiguracionVP sistConfiguracion = null;
    /**
     * Width passed to the library formatter in format; only that method reads it.
     */
    private static final int MAX_SPACE = 70;

    /**
     * Each command string is both the radio button's action command matched in windowAction and,
     * once clicked, the method name written into the log header through metodo.
     */
    private static final String ACTIVACION_COMMAND = "activacion";
    /**
     * Used twice: as the label printed before the card number, and as the search key actualizarLog
     * uses to find and mask that number, so both uses must keep the exact same text.
     */
    private static final String TARJETA = "# Tarjeta: ";
    private static final String CONSULTALEADTAD_COMMAND = "consultaLeadtad";
    private static final String CANJEPRODUCTO_COMMAND = "canjeProductos";
    private static final String CAMBIOPIN_COMMAND = "cambioPin";
    private static final String LOGINPRODUCTOS_COMMAND = "loginProductos";

    // Opciones del método Universal
    private static final String CIERRE_COMMAND = "cierre";
    private static final String PRECIERRE_COMMAND = "precierre";
    private static final String ULTTXN_COMMAND = "ultimaTransaccion";
    private static final String MISCELANEOS_COMMAND = "miscelaneos";
    private static final String ULTIMA_PROC_COMMAND = "ultimaTransaccionProcesada";
    private static final String ULTIMO_CIERRE_COMMAND = "ultimoCierre";
    private static final String OBTENER_DATOSDELABANDA = "obtenerDatosDeLaBanda";
    private static final String OBTENER_DATOSDELABANDA_NOENMASCARADO = "obtenerDatosDeLaBandaNoEnmascarado";

    MaskFormatter mascara;

    private JPanel generalPanel = null;
    private JPanel parametrosPanel = null;
    private JPanel metodosPanel = null;
    private JPanel resultPanel = null;
    private JPanel buttonPanel = null;

    private JLabel jlJARBase;
    private JLabel jlVtid;
    private JLabel jlCedula;
    private JLabel jlCodigoSeguridad;
    private JLabel jlCodigoProducto;
    private JLabel jlCantidad;

    private JComboBox jarUtilizar;
    private JTextField vtid;
    private JTextField cedula;
    private JTextField codigoSeguridad;
    private JComboBox codigoProducto;
    private JTextField cantidad;

    private JTextArea resultado;
    /**
     * Text of the voucher file read after a successful run; reset to null at the start of every
     * run, so a failed run writes no voucher to the log.
     */
    private String voucher = null;

    private JRadioButton activacionButton;
    private JRadioButton consultaLeadtadButton;
    private JRadioButton canjeProductosButton;
    private JRadioButton cambioPinButton;
    private JRadioButton loginProductosButton;
    private JRadioButton cierreButton;
    private JRadioButton preCierreButton;
    private JRadioButton ultTxnAprobButton;
    private JRadioButton miscelaneosButton;
    private JRadioButton ultTxnProcButton;
    private JRadioButton ultimoCierre;
    private JRadioButton obtenerDatosDeLaBanda;
    private JRadioButton obtenerDatosDeLaBandaNoEnmascarado;

    private JButton procesarButton;
    private JButton limpiarButton;

    /**
     * Numeric code of the selected method, set by windowAction and read by the switch in both
     * process methods: 7–10, 17 and 20–22 are universal operations, 23–26 are card operations and
     * 80 is product login.
     */
    private int opcion = 0;
    /** Comando del metodo elegido, que nombra cada corrida en el log */
    private String metodo = ACTIVACION_COMMAND;

    /**
     * Shared text of the last result. Each imprimir* method replaces it instead of appending, the
     * process methods then add separators, and actualizarLog rewrites it before writing it to the
     * file.
     */
    private String logBuffer;

    private static String PROCESAR_COMMAND = "procesar";
    private static String LIMPIAR_COMMAND = "limpiar";

    /**
     * Starts empty, so until the combo selection changes every run goes through procesarOpcionVU,
     * which matches the combo's first entry, "VPos Universal".
     */
    private String jarSeleccionado = "";

    public VposUtilityCards() {
        // The panel is laid out with GridBagLayout, and every child is placed with constraints
        // built by setGridContraints.
        super(new GridBagLayout());

        try {
            // A failure here leaves sistConfiguracion null rather than stopping the panel from
            // being built.
            sistConfiguracion = ConfiguracionVP.getInstance("./conf/");
        } catch (Exception excep) {
            // Si da error se registra y se continúa sin productos de canje
            log.fatal("error", excep);
        }

        // Procesar runs the Cards activation, the button shown selected, until another method
        // is clicked.
        opcion = 23;

        // The general panel must be built before deshabilitarVPos runs, because that method
        // touches fields the panel builders create; the fill value is appended as an integer
        // ("fill=2" for HORIZONTAL) and parsed back by setGridContraints.
        add(getGeneralPanel(), setGridContraints("gridx=0,gridy=1,fill=" + GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 5, 0, 5)));
        // Starts in VPosUniversal mode, so the VPos-only inputs and the product-login button begin
        // disabled, to match jarSeleccionado being empty.
        deshabilitarVPos();
    }

    // -------------------- PANELES --------------------//

    private JPanel getGeneralPanel() {
        // Lazily builds the top-level layout once: data inputs in column 0, method buttons in
        // column 1, results in column 3, and the two action buttons in a row below spanning all
        // four columns.
        if (generalPanel == null) {
            generalPanel = new JPanel();
            generalPanel.setLayout(new GridBagLayout());
            // The large bottom insets (290 and 140) push the inputs and the method list toward the
            // top of a row whose height is set by the tall result area.
            generalPanel.add(getParametrosPanel(), setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER, new Insets(5, 0, 290, 15)));
            generalPanel.add(getMetodosPanel(), setGridContraints("gridx=1,gridy=0", GridBagConstraints.CENTER, new Insets(5, 0, 140, 15)));
            generalPanel.add(getResultPanel(), setGridContraints("gridx=3,gridy=0", GridBagConstraints.CENTER, new Insets(5, 0, 5, 1)));
            generalPanel.add(getButtonPanel(), setGridContraints("gridx=0,gridy=1,gridwidth=4", GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
        }
        return generalPanel;
    }

    /**
     * Each label is created before its field getter runs, because every getter calls setLabelFor
     * on its label and would fail if the label were still null.
     */
    private JPanel getParametrosPanel() {
        if (parametrosPanel == null) {
            parametrosPanel = new JPanel();
            parametrosPanel.setLayout(new GridBagLayout());

            TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Datos ",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
            titledBorder1.setTitleColor(Color.BLACK);
            titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
            parametrosPanel.setBorder(titledBorder1);

            jlJARBase = new JLabel();
            jlJARBase.setText("JAR: ");
            jlJARBase.setFont(new Font("Dialog", Font.PLAIN, 12));
            parametrosPanel.add(jlJARBase, setGridContraints("gridx=0,gridy=0", GridBagConstraints.EAST, new Insets(0, 50, 5, 0)));
            parametrosPanel.add(getJAR(), setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 5, 15)));

            jlVtid = new JLabel();
            jlVtid.setText("VTID: ");
            jlVtid.setFont(new Font("Dialog", Font.PLAIN, 12));
            parametrosPanel.add(jlVtid, setGridContraints("gridx=0,gridy=1", GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
            parametrosPanel.add(getVtid(), setGridContraints("gridx=1,gridy=1", GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

            jlCedula = new JLabel();
            jlCedula.setText("Cédula: ");
            jlCedula.setFont(new Font("Dialog", Font.PLAIN, 12));
            parametrosPanel.add(jlCedula, setGridContraints("gridx=0,gridy=2", GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
            parametrosPanel.add(getCedula(), setGridContraints("gridx=1,gridy=2", GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

            jlCodigoSeguridad = new JLabel();
            jlCodigoSeguridad.setText("CVV: ");
            jlCodigoSeguridad.setFont(new Font("Dialog", Font.PLAIN, 12));
            parametrosPanel.add(jlCodigoSeguridad, setGridContraints("gridx=0,gridy=3", GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
            parametrosPanel.add(getCodigoSeguridad(), setGridContraints("gridx=1,gridy=3", GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

            jlCodigoProducto = new JLabel();
            jlCodigoProducto.setText("Producto de canje: ");
            jlCodigoProducto.setFont(new Font("Dialog", Font.PLAIN, 12));
            parametrosPanel.add(jlCodigoProducto, setGridContraints("gridx=0,gridy=4", GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
            parametrosPanel.add(getCodigoProducto(), setGridContraints("gridx=1,gridy=4", GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));

            jlCantidad = new JLabel();
            jlCantidad.setText("Cantidad: ");
            jlCantidad.setFont(new Font("Dialog", Font.PLAIN, 12));
            parametrosPanel.add(jlCantidad, setGridContraints("gridx=0,gridy=5", GridBagConstraints.EAST, new Insets(0, 5, 5, 0)));
            parametrosPanel.add(getCantidad(), setGridContraints("gridx=1,gridy=5", GridBagConstraints.WEST, new Insets(0, 0, 5, 0)));
        }
        return parametrosPanel;
    }

    /**
     * Each InfoCombo is built with the display text first and the value second; the listener
     * compares getValor, the value, against "VPos".
     */
    private JComboBox getJAR() {
        if (jarUtilizar == null) {
            String[][] contenido = { { "VPosUniversal", "VPos Universal" }, { "VPos", "VPos" } };
            jarUtilizar = new JComboBox();
            for (int i = 0; i < contenido.length; i++) {
                jarUtilizar.addItem(new InfoCombo(contenido[i][1], contenido[i][0]));
            }

            // Swing fires this listener for both the deselected and the newly selected item; both
            // calls read the current selection, so the end state is the same.
            jarUtilizar.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    jarSeleccionado = ((InfoCombo) jarUtilizar.getSelectedItem()).getValor();
                    // Only the exact value "VPos" enables the extra inputs and routes Procesar to
                    // procesarOpcionV; any other value goes back to the universal path.
                    if (jarSeleccionado.equals("VPos")) {
                        habilitarVPos();
                    } else {
                        deshabilitarVPos();
                    }
                }
            });

            jlJARBase.setLabelFor(jarUtilizar);
        }
        return jarUtilizar;
    }

    private JTextField getVtid() {
        if (vtid == null) {
            vtid = new JTextField();
            vtid.setColumns(10);
            vtid.setToolTipText("Ingrese la identificación de VTID");
            vtid.setHorizontalAlignment(JTextField.LEFT);
            jlVtid.setLabelFor(vtid);
        }
        return vtid;
    }

    private JTextField getCedula() {
        if (cedula == null) {
            cedula = new JTextField();
            cedula.setColumns(10);
            cedula.setToolTipText("Ingrese el número de cédula");
            cedula.setHorizontalAlignment(JTextField.LEFT);
            jlCedula.setLabelFor(cedula);
        }
        return cedula;
    }

    private JTextField getCodigoSeguridad() {
        if (codigoSeguridad == null) {
            codigoSeguridad = new JTextField();
            codigoSeguridad.setColumns(5);
            codigoSeguridad.setToolTipText("Ingrese el CVV de la tarjeta");
            codigoSeguridad.setHorizontalAlignment(JTextField.LEFT);
            jlCodigoSeguridad.setLabelFor(codigoSeguridad);
        }
        return codigoSeguridad;
    }

    /**
     * Builds the product list from the comma-separated codes and descriptions in the
     * configuration, pairing each code with the description at the same position.
     */
    private JComboBox getCodigoProducto() {
        if (codigoProducto == null) {
            codigoProducto = new JComboBox();

            // The fallback "," splits into an empty array, because Java's split drops trailing
            // empty strings, so a missing configuration yields zero products.
            String productos = sistConfiguracion != null ? sistConfiguracion.getCodigoLealtad() : ",";
            String descripcion = sistConfiguracion != null ? sistConfiguracion.getDescripcionLealtad() : ",";

            String[] tokensProductos = productos.split(",");
            String[] tokensDescripcion = descripcion.split(",");

            // With zero product tokens the combo shows a "no products" line and then the header
            // entry, both with an empty value.
            if (tokensProductos.length == 0) {
                codigoProducto.addItem(new InfoCombo("No hay productos de canje", ""));
            }

            // The header entry is always present and its value is the empty string, so if it is
            // left selected a redemption sends an empty product code.
            codigoProducto.addItem(new InfoCombo("Productos de Canje", ""));
            for (int i = 0; i < tokensProductos.length; i++) {
                // Example: codes "01,02" and descriptions "Cine,Cena" give three entries: the
                // header, then "Cine" with value "01", then "Cena" with value "02".
                codigoProducto.addItem(new InfoCombo(tokensDescripcion[i], tokensProductos[i]));
            }

            jlCodigoProducto.setLabelFor(codigoProducto);
        }
        return codigoProducto;
    }

    private JTextField getCantidad() {
        if (cantidad == null) {
            cantidad = new JTextField();
            cantidad.setColumns(5);
            cantidad.setToolTipText("Ingrese la cantidad a cambiar");
            cantidad.setHorizontalAlignment(JTextField.LEFT);
            jlCantidad.setLabelFor(cantidad);
        }
        return cantidad;
    }

    /**
     * Creates the thirteen method buttons, makes them mutually exclusive, and stacks them in rows
     * 0 to 12 in the same order as they are created.
     */
    private JPanel getMetodosPanel() {
        if (metodosPanel == null) {
            metodosPanel = new JPanel();
            metodosPanel.setLayout(new GridBagLayout());

            TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Métodos Universales ",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
            titledBorder1.setTitleColor(Color.BLACK);
            titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
            metodosPanel.setBorder(titledBorder1);

            // The activation button is marked selected initially, matching opcion's constructor
            // value.
            loginProductosButton = initRadioButton("Loging Productos", LOGINPRODUCTOS_COMMAND);
            activacionButton = initRadioButton("Activacion", ACTIVACION_COMMAND);
            activacionButton.setSelected(true);
            consultaLeadtadButton = initRadioButton("Consulta Productos", CONSULTALEADTAD_COMMAND);
            canjeProductosButton = initRadioButton("Canje Productos", CANJEPRODUCTO_COMMAND);
            cambioPinButton = initRadioButton("Cambio PIN", CAMBIOPIN_COMMAND);
            obtenerDatosDeLaBanda = initRadioButton("Obtener Datos de la Banda", OBTENER_DATOSDELABANDA);
            obtenerDatosDeLaBandaNoEnmascarado = initRadioButton("Obtener Datos de la Banda PAN NoEnmascarado", OBTENER_DATOSDELABANDA_NOENMASCARADO);
            cierreButton = initRadioButton("Cierre", CIERRE_COMMAND);
            preCierreButton = initRadioButton("Precierre", PRECIERRE_COMMAND);
            ultimoCierre = initRadioButton("Ultimo Cierre", ULTIMO_CIERRE_COMMAND);
            ultTxnAprobButton = initRadioButton("Ultimo Voucher", ULTTXN_COMMAND);
            ultTxnProcButton = initRadioButton("Voucher Ult. Txn Procesada", ULTIMA_PROC_COMMAND);
            miscelaneosButton = initRadioButton("Misceláneos", MISCELANEOS_COMMAND);

            // The ButtonGroup keeps only one method selected at a time; opcion is still updated by
            // each button's own listener, not by the group.
            ButtonGroup group = new ButtonGroup();
            group.add(loginProductosButton);
            group.add(activacionButton);
            group.add(consultaLeadtadButton);
            group.add(canjeProductosButton);
            group.add(cambioPinButton);
            group.add(cierreButton);
            group.add(preCierreButton);
            group.add(ultTxnAprobButton);
            group.add(miscelaneosButton);
            group.add(ultTxnProcButton);
            group.add(ultimoCierre);
            group.add(obtenerDatosDeLaBanda);
            group.add(obtenerDatosDeLaBandaNoEnmascarado);

            metodosPanel.add(loginProductosButton, setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(activacionButton, setGridContraints("gridx=0,gridy=1", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(consultaLeadtadButton, setGridContraints("gridx=0,gridy=2", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(canjeProductosButton, setGridContraints("gridx=0,gridy=3", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(cambioPinButton, setGridContraints("gridx=0,gridy=4", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(cierreButton, setGridContraints("gridx=0,gridy=5", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(preCierreButton, setGridContraints("gridx=0,gridy=6", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(ultTxnAprobButton, setGridContraints("gridx=0,gridy=7", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(miscelaneosButton, setGridContraints("gridx=0,gridy=8", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(ultTxnProcButton, setGridContraints("gridx=0,gridy=9", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(ultimoCierre, setGridContraints("gridx=0,gridy=10", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(obtenerDatosDeLaBanda, setGridContraints("gridx=0,gridy=11", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
            metodosPanel.add(obtenerDatosDeLaBandaNoEnmascarado, setGridContraints("gridx=0,gridy=12", GridBagConstraints.WEST, new Insets(2, 0, 2, 0)));
        }
        return metodosPanel;
    }

    /**
     * Every method button shares one listener path: clicking it sends its action command to
     * windowAction, which only records the choice; nothing runs until Procesar is pressed.
     */
    private JRadioButton initRadioButton(String etiqueta, String command) {
        if (log.isDebugEnabled()) {
            log.debug("etiqueta:" + etiqueta);
            log.debug("command:" + command);
        }
        JRadioButton jrResultado = new JRadioButton(etiqueta);
        jrResultado.setActionCommand(command);
        jrResultado.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                windowAction(event);

            }
        });
        return jrResultado;
    }

    private JPanel getResultPanel() {
        if (resultPanel == null) {
            resultPanel = new JPanel();
            resultPanel.setLayout(new GridBagLayout());

            TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " Resultado ",
                    TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null);
            titledBorder1.setTitleColor(Color.BLACK);
            titledBorder1.setTitleFont(new Font("Dialog", Font.BOLD, 11));
            resultPanel.setBorder(titledBorder1);

            // The result area is the only child of this titled panel; the 32-pixel bottom inset
            // adds space under the scroll pane.
            resultPanel.add(getResultado(), setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(5, 5, 32, 5)));
        }
        return resultPanel;
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridBagLayout());

            // Both buttons route through windowAction as well, told apart only by their action
            // commands.
            buttonPanel.add(getProcesar(), setGridContraints("gridx=0,gridy=0", GridBagConstraints.CENTER, new Insets(15, 0, 10, 10)));
            buttonPanel.add(getLimpiar(), setGridContraints("gridx=1,gridy=0", GridBagConstraints.CENTER, new Insets(15, 0, 10, 10)));
        }
        return buttonPanel;
    }

    // -------------------- CAMPOS --------------------//

    private JScrollPane getResultado() {
        // Only the first call creates and returns the scroll pane; any later call returns null, so
        // it must be called once, from getResultPanel.
        JScrollPane scrollPane = null;
        if (resultado == null) {
            resultado = new JTextArea(31, 40);
            resultado.setToolTipText("Muestra el resultado de la operación realizada");
            resultado.setEditable(false);
            // A monospaced font keeps the right-aligned labels of the imprimir* methods lined up
            // on their colons.
            resultado.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
            scrollPane = new JScrollPane(resultado);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }
        return scrollPane;
    }

    private JButton getProcesar() {
        if (procesarButton == null) {
            procesarButton = new JButton("Procesar");
            procesarButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    windowAction(event);

                }
            });
            // This command makes windowAction run the selected operation instead of changing
            // opcion.
            procesarButton.setActionCommand(PROCESAR_COMMAND);
        }
        return procesarButton;
    }

    private JButton getLimpiar() {
        if (limpiarButton == null) {
            limpiarButton = new JButton("Limpiar");
            limpiarButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent event) {
                    windowAction(event);
                }
            });
            // This command only clears the on-screen text; logBuffer, the voucher and the daily
            // log file are left untouched.
            limpiarButton.setActionCommand(LIMPIAR_COMMAND);
        }
        return limpiarButton;
    }

    // -------------------- LISTENER --------------------//

    private void windowAction(Object actionCommand) {
        // Accepts either an ActionEvent from a listener or a plain command string, which is how
        // deshabilitarVPos switches the selected method programmatically.
        String cmd = null;
        if (actionCommand != null) {
            if (actionCommand instanceof ActionEvent)
                cmd = ((ActionEvent) actionCommand).getActionCommand();
            else
                cmd = actionCommand.toString();
        }
        if (log.isDebugEnabled()) {
            log.debug("cmd:" + cmd);
        }
        // Procesar dispatches on the JAR choice: only "VPos" uses procesarOpcionV, while
        // everything else, including the initial empty value, uses procesarOpcionVU.
        if (cmd.equals(PROCESAR_COMMAND)) {
            if (jarSeleccionado.equals("VPos")) {
                procesarOpcionV();
            } else {
                procesarOpcionVU();
            }
        } else if (cmd.equals(LIMPIAR_COMMAND)) {
            resultado.setText("");
        }
        // Opcion de Loging Productos
        else if (cmd.equals(LOGINPRODUCTOS_COMMAND)) {
            // Product login exists only in procesarOpcionV's switch; deshabilitarVPos moves the
            // selection away from it whenever the universal JAR is chosen.
            opcion = 80;
        }
        // Opciones de método de Cards
        else if (cmd.equals(ACTIVACION_COMMAND)) {
            // Codes 23 to 26 are the card operations, which both process methods handle with
            // different library calls and parameters.
            opcion = 23;
        } else if (cmd.equals(CONSULTALEADTAD_COMMAND)) {
            opcion = 24;
        } else if (cmd.equals(CANJEPRODUCTO_COMMAND)) {
            opcion = 25;
        } else if (cmd.equals(CAMBIOPIN_COMMAND)) {
            opcion = 26;
        }
        // Opciones del método Universal
        else if (cmd.equals(CIERRE_COMMAND)) {
            // The universal codes run the same VPosUniversal calls whichever JAR is selected.
            opcion = 7;
        } else if (cmd.equals(PRECIERRE_COMMAND)) {
            opcion = 8;
        } else if (cmd.equals(ULTTXN_COMMAND)) {
            opcion = 9;
        } else if (cmd.equals(MISCELANEOS_COMMAND)) {
            opcion = 10;
        } else if (cmd.equals(ULTIMA_PROC_COMMAND)) {
            opcion = 17;
        } else if (cmd.equals(ULTIMO_CIERRE_COMMAND)) {
            opcion = 20;
        } else if (cmd.equals(OBTENER_DATOSDELABANDA)) {
            opcion = 21;
        } else if (cmd.equals(OBTENER_DATOSDELABANDA_NOENMASCARADO)) {
            opcion = 22;
        }
        // Every other command, including one that matched no branch, becomes the method name shown
        // in the log header of the next run.
        if (!cmd.equals(PROCESAR_COMMAND) && !cmd.equals(LIMPIAR_COMMAND))
            metodo = cmd;
    }

    /**
     * Runs the selected opcion with a fresh VPosUniversal built from ./conf/, formats the getters
     * into logBuffer, reads the voucher, shows the result and appends it to the daily log, also
     * after a failure.
     */
    private void procesarOpcionVU() {
        boolean flagExc = false;
        voucher = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("opcion:" + opcion);
            }

            // A new library instance is built on every press, so no result values carry over
            // between runs.
            VPosUniversal vposU = new VPosUniversal("./conf/");
            vposU.cancelTimer();

            // Read once up front for the card calls; in this path the card operations use only the
            // VTID and cédula, not the CVV, product or quantity.
            String valorVtId = vtid.getText();
            String valorCedula = cedula.getText();

            // No case handles 80, so if product login were still selected no call would run and
            // logBuffer would keep its previous text.
            switch (opcion) {
                // Opciones del método Universal
                case 7:
                    vposU.cierre();
                    imprimirResultCierre(vposU);
                    break;
                case 8:
                    vposU.precierre();
                    imprimirResultPreCierre(vposU);
                    break;
                case 9:
                    vposU.ultimaTransaccion();
                    imprimirResultUltVoucher(vposU);
                    break;
                case 10:
                    vposU.miscelaneos();
                    imprimirMiscelaneos(vposU);
                    break;
                case 17:
                    vposU.ultimaTransaccionRealizada();
                    imprimirResultUltVoucherProc(vposU);
                    break;
                case 20:
                    // Only the last-settlement call trims the VTID; the card calls receive the
                    // field text as typed.
                    vposU.ultimoCierre(vtid.getText().trim());
                    imprimirResultUltCierre(vposU);
                    break;
                case 21:
                    vposU.obtenerDatosDeLaBanda();
                    imprimirResultProcesoVU(vposU);
                    break;
                case 22:
                    vposU.obtenerDatosDeLaBandaNoEnmascarado();
                    imprimirResultProcesoVU(vposU);
                    break;
                // Opciones de método de Cards
                case 23:
                    vposU.activacionCards(valorVtId);
                    imprimirResultProcesoVU(vposU);
                    // The "@voucher" marker tells the screen step to draw a plain dashed line, and
                    // tells actualizarLog to label the line "Voucher" and restyle it with
                    // asterisks.
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    break;
                case 24:
                    vposU.consultaLealtadCards(valorVtId, valorCedula);
                    imprimirResultProcesoVU(vposU);
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    
                    break;
                case 25:
                    vposU.canjeProductoCards(valorVtId, valorCedula);
                    imprimirResultProcesoVU(vposU);
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    break;
                case 26:
                    vposU.cambioPINCards(valorVtId, valorCedula);
                    imprimirResultProcesoVU(vposU);
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    break;

            }

            // The voucher text is loaded from the file name the library reports after the call; if
            // this or any earlier step throws, voucher stays null.
            voucher = Util.getFileContent(vposU.getNombreVoucher(), "VOUCHER");

        } catch (Exception e) {
            log.fatal("error", e);
            flagExc = true;
            // On failure the partial result is discarded and the buffer holds only the exception
            // message, which is then shown, closed with a separator, and logged.
            logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
        }

        // On screen the marker becomes eight dashes, so "-----…@voucher…-----" shows as one
        // unbroken dashed line of 62 dashes (27 + 8 + 27).
        resultado.append(Util.replace(logBuffer, "@voucher", "--------"));
        // A failed run has no marker or separator of its own, so one is added to both the screen
        // and the buffer.
        if (flagExc) {
            resultado.append(Util.NEWLINE
                            + "---------------------------------------------------------------"
                            + Util.NEWLINE);
            logBuffer = logBuffer
                            + Util.NEWLINE
                            + "---------------------------------------------------------------";
        }
        // Logging runs after the screen update, so the masking and separator changes made in
        // actualizarLog affect only the file, never the text already shown.
        actualizarLog();
    }

    /**
     * Same flow as procesarOpcionVU, but the card operations and product login go through a VPos
     * instance, while the universal codes still use a VPosUniversal built alongside it.
     */
    private void procesarOpcionV() {
        boolean flagExc = false;
        voucher = null;
        try {
            if (log.isDebugEnabled()) {
                log.debug("opcion:" + opcion);
            }

            // Both instances are built from ./conf/ on every run; vposU is needed even for card
            // operations, because imprimirResultBaseV reads the TID from it.
            VPos vpos = new VPos("./conf/");
            VPosUniversal vposU = new VPosUniversal("./conf/");
            vposU.cancelTimer();

            String valorVtId = vtid.getText();
            String valorCedula = cedula.getText();
            String valorCodigoSeguridad = codigoSeguridad.getText();

            switch (opcion) {
                // Opciones del método Universal
                case 7:
                    vposU.cierre();
                    imprimirResultCierre(vposU);
                    break;
                case 8:
                    vposU.precierre();
                    imprimirResultPreCierre(vposU);
                    break;
                case 9:
                    vposU.ultimaTransaccion();
                    imprimirResultUltVoucher(vposU);
                    break;
                case 10:
                    vposU.miscelaneos();
                    imprimirMiscelaneos(vposU);
                    break;
                case 17:
                    vposU.ultimaTransaccionRealizada();
                    imprimirResultUltVoucherProc(vposU);
                    break;
                case 20:
                    vposU.ultimoCierre(vtid.getText().trim());
                    imprimirResultUltCierre(vposU);
                    break;
                case 21:
                    vposU.obtenerDatosDeLaBanda();
                    imprimirResultProcesoVU(vposU);
                    break;
                case 22:
                    vposU.obtenerDatosDeLaBandaNoEnmascarado();
                    imprimirResultProcesoVU(vposU);
                    break;
                // Opciones de método de Cards
                case 23:
                    // Each card operation first reads the card stripe with these fixed arguments,
                    // and then calls the card method with VTID, cédula and CVV.
                    vpos.lecturaBanda(-1, "", "", null);
                    vpos.activacionCards(valorVtId, valorCedula, valorCodigoSeguridad);
                    imprimirResultProcesoV(vpos, vposU);
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    break;
                case 24:
                    vpos.lecturaBanda(-1, "", "", null);
                    vpos.consultaLealtadCards(valorVtId, valorCedula, valorCodigoSeguridad);
                    imprimirResultProcesoV(vpos, vposU);

                    // getProductoCards is a comma-separated list of "code;description" pairs; each
                    // pair is printed as code, a space, then description.
                    if (vpos.getProductoCards().length() > 0) {
                        logBuffer = logBuffer + Util.NEWLINE + "Productos Disponibles" + Util.NEWLINE;
                        // Example: "01;Cine,02;Cena" adds "Productos Disponibles" followed by the
                        // lines "01 Cine" and "02 Cena".
                        String[] items = vpos.getProductoCards().split(",");
                        for (int i = 0; i < items.length; i++) {
                            String[] values = items[i].split(";");
                            logBuffer = logBuffer + values[0] + " " + values[1] + Util.NEWLINE;
                        }

                    }
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    break;
                case 25:
                    vpos.lecturaBanda(-1, "", "", null);
                    // The product code comes from the selected combo entry's value and the
                    // quantity is passed as raw text; the library receives both in this
                    // two-element array.
                    String codProducto = ((InfoCombo) codigoProducto.getSelectedItem()).getValor();
                    String cantProducto = cantidad.getText();
                    String[] parametrosAdicionales = new String[] { codProducto, cantProducto };
                    vpos.canjeProductoCards(valorVtId, valorCedula, valorCodigoSeguridad, parametrosAdicionales);
                    imprimirResultProcesoV(vpos, vposU);
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    break;
                case 26:
                    vpos.lecturaBanda(-1, "", "", null);
                    vpos.cambioPINCards(valorVtId, valorCedula, valorCodigoSeguridad);
                    imprimirResultProcesoV(vpos, vposU);
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    break;
                case 80:
                    // Product login needs only the VTID and reads no card stripe first.
                    vpos.loginProductos(valorVtId);
                    imprimirResultProcesoV(vpos, vposU);
                    logBuffer = logBuffer
                                    + Util.NEWLINE
                                    + "---------------------------@voucher---------------------------"
                                    + Util.NEWLINE;
                    break;

            }

            // In this path the voucher file name comes from vpos.
            voucher = Util.getFileContent(vpos.getNombreVoucher(), "VOUCHER");

        } catch (Exception e) {
            log.fatal("error", e);
            flagExc = true;
            logBuffer = Util.NEWLINE + e.getMessage() + Util.NEWLINE;
        }

        resultado.append(Util.replace(logBuffer, "@voucher", "--------"));
        if (flagExc) {
            resultado.append(Util.NEWLINE
                            + "---------------------------------------------------------------"
                            + Util.NEWLINE);
            logBuffer = logBuffer
                            + Util.NEWLINE
                            + "---------------------------------------------------------------";
        }
        actualizarLog();
    }

    /**
     * Extends the VPos base block with the cédula, card number, card type and voucher name,
     * reusing the same right-aligned label style.
     */
    private void imprimirResultProcesoV(VPos vpos, VPosUniversal vposU) {
        imprimirResultBaseV(vpos, vposU);
        logBuffer = logBuffer + "     # Cédula: " + vpos.getCedula() + Util.NEWLINE;
        // Four spaces plus TARJETA give the same 13-character label width as the other lines;
        // actualizarLog finds the card number by this exact label.
        logBuffer = logBuffer + "    " + TARJETA + vpos.getNumeroTarjeta() + Util.NEWLINE;
        logBuffer = logBuffer + " Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE;
        logBuffer = logBuffer + "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
    }

    /**
     * The universal result block adds BIN, product, account type and the pending amount to the
     * common block.
     */
    private void imprimirResultProcesoVU(VPosUniversal vpos) {
        imprimirResultBaseVU(vpos);
        logBuffer = logBuffer + "     # Cédula: " + vpos.getNumeroCedula() + Util.NEWLINE;
        logBuffer = logBuffer + "    " + TARJETA + vpos.getNumeroTarjeta() + Util.NEWLINE;
        logBuffer = logBuffer + "          BIN: " + vpos.getBin() + Util.NEWLINE;
        logBuffer = logBuffer + "     Producto: " + vpos.getTipoProducto() + Util.NEWLINE;
        logBuffer = logBuffer + " Tipo Tarjeta: " + vpos.getTipoTarjeta() + Util.NEWLINE;
        logBuffer = logBuffer + "  Tipo Cuenta: " + vpos.getTipoCuenta() + Util.NEWLINE;
        logBuffer = logBuffer + "      Voucher: " + vpos.getNombreVoucher() + Util.NEWLINE;
        logBuffer = logBuffer + "      Monto PEND: " + vpos.getMontoPendienteTransaccion() + Util.NEWLINE;
    }

    /**
     * Cierre, precierre, last voucher, processed voucher and miscelaneos each start a fresh buffer
     * and end it with the full dashed separator, so their log entries carry no voucher marker.
     */
    private void imprimirResultCierre(VPosUniversal vpos) {
        logBuffer = Util.NEWLINE;
        logBuffer = logBuffer + "     Tipo Txn: " + vpos.getTipoTransaccion() + Util.NEWLINE;
        logBuffer = logBuffer + "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE;
        logBuffer = logBuffer + "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE;
        logBuffer = logBuffer + "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE;
        logBuffer = logBuffer + "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE;
        logBuffer = logBuffer + " Arch. Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
        logBuffer = logBuffer
                        + Util.NEWLINE
                        + "---------------------------------------------------------------";
    }

    /**
     * Only the settlement file name is reported for a pre-settlement.
     */
    private void imprimirResultPreCierre(VPosUniversal vpos) {
        logBuffer = Util.NEWLINE;
        logBuffer = logBuffer + "    PreCierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
        logBuffer = logBuffer
                        + Util.NEWLINE
                        + "---------------------------------------------------------------";
    }

    private void imprimirResultUltVoucher(VPosUniversal vpos) {
        logBuffer = Util.NEWLINE;
        logBuffer = logBuffer + "      Voucher: " + vpos.getUltimaTransaccion() + Util.NEWLINE;
        logBuffer = logBuffer
                        + Util.NEWLINE
                        + "---------------------------------------------------------------";
    }

    private void imprimirResultUltVoucherProc(VPosUniversal vpos) {
        logBuffer = Util.NEWLINE;
        logBuffer = logBuffer + "      Voucher: " + vpos.getUltimaTransaccionProc() + Util.NEWLINE;
        logBuffer = logBuffer
                        + Util.NEWLINE
                        + "---------------------------------------------------------------";
    }

    /**
     * Miscelaneos reports only the file name from getArchivoCierre, labelled as the last
     * settlement.
     */
    private void imprimirMiscelaneos(VPosUniversal vpos) {
        logBuffer = Util.NEWLINE;
        logBuffer = logBuffer + "  Ult. Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
        logBuffer = logBuffer
                        + Util.NEWLINE
                        + "---------------------------------------------------------------";
    }

    /**
     * Unlike the other universal printers, this one adds no closing separator, so on screen a
     * successful last-settlement query ends without a dashed line.
     */
    private void imprimirResultUltCierre(VPosUniversal vpos) {
        logBuffer = Util.NEWLINE;
        logBuffer = logBuffer + "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE;
        logBuffer = logBuffer + "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE;
        logBuffer = logBuffer + "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE;
        logBuffer = logBuffer + "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE;
        logBuffer = logBuffer + " Arch. Cierre: " + vpos.getArchivoCierre() + Util.NEWLINE;
    }

    private void imprimirResultBaseV(VPos vpos, VPosUniversal vposU) {
        // Starts the buffer over with the common transaction fields from VPos; the TID line is the
        // only value taken from vposU.
        logBuffer = Util.NEWLINE
                        + "     Tipo Txn: " + vpos.getTipoTransaccion() + Util.NEWLINE
                        + "    Fecha Txn: " + vpos.getFechaTransaccion() + Util.NEWLINE
                        + "     Hora Txn: " + vpos.getHoraTransaccion() + Util.NEWLINE
                        + "    Monto Txn: " + vpos.getAmount() + Util.NEWLINE
                        + "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE
                        + "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE
                        + "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE
                        + "#Autorización: " + vpos.getNumeroAutorizacion() + Util.NEWLINE
                        + "Cod. Acquirer: " + vpos.getCodigoAdquiriente() + Util.NEWLINE
                        + "  Autorizador: " + vpos.getNombreAutorizador() + Util.NEWLINE
                        + "       # Lote: " + vpos.getNumeroLote() + Util.NEWLINE
                        + " # Referencia: " + vpos.getNumeroReferencia() + Util.NEWLINE
                        + "         VTID: " + vpos.getVtId() + Util.NEWLINE
                        + "   Afiliación: " + vpos.getCodigoAfiliacion() + Util.NEWLINE
                        + "          TID: " + vposU.getTID() + Util.NEWLINE;

    }

    /**
     * Same field layout as the VPos block, but the amount and VTID come from the universal getters
     * getMontoTransaccion and getTerminalVirtual.
     */
    private void imprimirResultBaseVU(VPosUniversal vpos) {
        logBuffer = Util.NEWLINE
                        + "     Tipo Txn: " + vpos.getTipoTransaccion() + Util.NEWLINE
                        + "    Fecha Txn: " + vpos.getFechaTransaccion() + Util.NEWLINE
                        + "     Hora Txn: " + vpos.getHoraTransaccion() + Util.NEWLINE
                        + "    Monto Txn: " + vpos.getMontoTransaccion() + Util.NEWLINE
                        + "  # Secuencia: " + vpos.getNumSeq() + Util.NEWLINE
                        + "   Cod. Resp.: " + vpos.getCodRespuesta() + Util.NEWLINE
                        + "  Desc. Resp.: " + vpos.getMensajeRespuesta() + Util.NEWLINE
                        + "#Autorización: " + vpos.getNumeroAutorizacion() + Util.NEWLINE
                        + "Cod. Acquirer: " + vpos.getCodigoAdquiriente() + Util.NEWLINE
                        + "  Autorizador: " + vpos.getNombreAutorizador() + Util.NEWLINE
                        + "       # Lote: " + vpos.getNumeroLote() + Util.NEWLINE
                        + " # Referencia: " + vpos.getNumeroReferencia() + Util.NEWLINE
                        + "         VTID: " + vpos.getTerminalVirtual() + Util.NEWLINE
                        + "   Afiliación: " + vpos.getCodigoAfiliacion() + Util.NEWLINE
                        + "          TID: " + vpos.getTID() + Util.NEWLINE;
    }

    protected String format(String origen, int idLinea) {
        log.info("format");
        if (log.isDebugEnabled()) {
            log.debug("origen:" + origen);
            log.debug("idLinea:" + idLinea);
        }
        return ve.com.megasoft.util.Util.stringFormatRight(origen, MAX_SPACE) + "@linea" + idLinea;
    }

    /**
     * Enables the inputs that only the VPos card calls read: cédula, CVV, product, quantity, and
     * the product-login method.
     */
    private void habilitarVPos() {
        cedula.setEnabled(true);
        codigoSeguridad.setEnabled(true);
        codigoProducto.setEnabled(true);
        cantidad.setEnabled(true);
        loginProductosButton.setEnabled(true);
    }

    /**
     * Disables the VPos-only inputs; if product login was selected, it selects activation and
     * sends its command through windowAction, so opcion, metodo and the selected button stay in
     * step.
     */
    private void deshabilitarVPos() {
        cedula.setEnabled(false);
        codigoSeguridad.setEnabled(false);
        codigoProducto.setEnabled(false);
        cantidad.setEnabled(false);
        loginProductosButton.setEnabled(false);
        if (loginProductosButton.isSelected()) {
            activacionButton.setSelected(true);
            windowAction(ACTIVACION_COMMAND);
        }
    }

    /**
     * Appends one entry per run to a daily file: a header with the method name and timestamp, the
     * reformatted result text, then the voucher text when one was generated.
     */
    private void actualizarLog() {

        FileWriter writer = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
        Date today = new Date();
        // The file name holds only the date, for example uLog_20240131.log, in the working
        // directory, so all runs on the same day share one file.
        String filename = "uLog_" + sdf1.format(today) + ".log";

        try {
            // The second argument opens the file in append mode, so earlier entries are kept.
            writer = new FileWriter(filename, true);

            // The buffer always starts with a newline, so a marker found at any position is above
            // zero; only card and product-login runs that did not fail contain it.
            if (logBuffer.indexOf("@voucher") > 0) {
                logBuffer = Util.replace(logBuffer, "@voucher", " Voucher ");
                // Each 27-dash run becomes asterisks, so the marker line is written as "***
                // Voucher ***" with 27 stars on each side.
                logBuffer = Util.replace(logBuffer, "---------------------------",
                                           "***************************");
            } else {
                // Without the marker, the separator lines are removed from the text going to the
                // file. Hyphens inside values or error messages are kept.
                logBuffer = Util.replace(logBuffer, "---------------------------------------------------------------", "");
            }

            // metodo holds the last method button clicked; the date format includes the time zone.
            writer.write(Util.NEWLINE + "--->>> [Método " + metodo + ": "
                            + sdf2.format(today) + "]");

            // The card number goes to the file masked; only the screen shows it as read.
            int inicio = logBuffer.indexOf(TARJETA) + TARJETA.length();
            // indexOf returns -1 when the label is absent, which makes inicio equal to
            // TARJETA.length() − 1 (10), so the check fails and no masking is attempted.
            if (inicio >= TARJETA.length()) {
                // The card number runs from just after the label to the next line break, and only
                // the first labelled card number in the buffer is masked.
                String tarjeta = logBuffer.substring(inicio, logBuffer.indexOf(Util.NEWLINE, inicio));
                logBuffer = logBuffer.substring(0, inicio) + ve.com.megasoft.util.Util.enmascararString(tarjeta)
                                + logBuffer.substring(inicio + tarjeta.length());
            }

            writer.write(logBuffer);
            // The voucher is skipped when it is null, including after any failure, and when its
            // text contains "VOUCHER NO GENERADO".
            if (voucher != null && voucher.indexOf("VOUCHER NO GENERADO") < 0) {
                writer.write(voucher);
            }
        } catch (IOException exception) {
            log.fatal("error", exception);
            resultado.append(Util.NEWLINE + "Error generando archivo log");
        } finally {
            // The writer is closed in every case; a close error is reported on screen, but the
            // text already written is not rolled back.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException exception) {
                    log.fatal("error", exception);
                    resultado.append("Error cerrando archivo log");
                }
            }
        }
    }

    /**
     * Builds GridBagConstraints from a "key=value,key=value" string, for example
     * "gridx=0,gridy=1,gridwidth=4"; weights default to 0 and keys it does not know are ignored.
     */
    private GridBagConstraints setGridContraints(String parametros, int anchor, Insets insets) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0;
        gbc.weighty = 0;
        // With null insets the default insets of GridBagConstraints are kept.
        if (insets != null)
            gbc.insets = insets;
        gbc.anchor = anchor;
        String tmp, propiedad, valor;
        int pos;
        StringTokenizer stParm = new StringTokenizer(parametros, ",");
        while (stParm.hasMoreElements()) {
            tmp = stParm.nextToken();
            pos = tmp.indexOf('=');
            // Every token must contain '=', because otherwise indexOf returns -1 and substring(0,
            // -1) throws StringIndexOutOfBoundsException.
            propiedad = tmp.substring(0, pos);
            valor = tmp.substring(pos + 1);
            if (propiedad.equals("gridx"))
                gbc.gridx = Integer.parseInt(valor);
            else if (propiedad.equals("gridy"))
                gbc.gridy = Integer.parseInt(valor);
            else if (propiedad.equals("ipadx"))
                gbc.ipadx = Integer.parseInt(valor);
            else if (propiedad.equals("ipady"))
                gbc.ipady = Integer.parseInt(valor);
            else if (propiedad.equals("gridwidth"))
                gbc.gridwidth = Integer.parseInt(valor);
            else if (propiedad.equals("gridheight"))
                gbc.gridheight = Integer.parseInt(valor);
            else if (propiedad.equals("fill"))
                gbc.fill = Integer.parseInt(valor);
            // The weight keys are tested outside the else-if chain, which has no effect, since
            // each token has only one key.
            if (propiedad.equals("weightx"))
                gbc.weightx = Double.parseDouble(valor);
            if (propiedad.equals("weighty"))
                gbc.weighty = Double.parseDouble(valor);
        }
        return gbc;
    }

    /**
     * Builds the frame on the event dispatch thread: it adds the help menu, uses a new panel as
     * the content pane, sizes the frame to its content, then fixes its size and shows it.
     */
    private static void createAndShowGUI() {
        // Create and set up the window.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JFrame frame = new JFrame("VPOS Utility 1.0.0");
        // Closing the window exits the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Agrega menu
        addMenu(frame);

        // Set up the content pane.
        JComponent newContentPane = new VposUtilityCards();
        newContentPane.setOpaque(true);
        frame.setContentPane(newContentPane);

        // Display the window.
        frame.pack();
        // The layout is sized by pack and the frame cannot be resized afterwards, so the fixed
        // insets and text-area size define the final look.
        frame.setResizable(false);
        frame.setLocation(30, 0);
        frame.setVisible(true);
    }

    /**
     * Adds a single "Ayuda" menu whose "Acerca de..." item opens the version dialog.
     */
    private static void addMenu(JFrame frame) {
        if (log.isDebugEnabled()) {
            log.debug("frame:" + frame);
        }
        JMenu jmHelp = new JMenu("Ayuda");
        JMenuItem jmiAbout = new JMenuItem("Acerca de...");
        jmHelp.add(jmiAbout);

        JMenuBar jmb = new JMenuBar();
        jmb.add(jmHelp);

        jmiAbout.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                mostrarInfoApp();
            }
        });
        frame.setJMenuBar(jmb);
    }

    private static void mostrarInfoApp() {
        JLabel jlAcerca = new JLabel();
        try {
            // A VPos is built from ./conf/ before its version is read; if this throws
            // VPosException, the dialog shows the error text instead.
            new VPos("./conf/");
            jlAcerca.setFont(new Font("Arial", Font.PLAIN, 12));
            // The second line shows the java.version property, which is the version of the JVM
            // running the tool.
            jlAcerca.setText("<html>" + "<b>VPOS Version: </b>" + VPos.getVersion() + "<br>" + "<b>JDK Compilación: </b>"
                            + System.getProperty("java.version") + "<br>" + "</html>");
        } catch (VPosException ve) {
            log.fatal("error", ve);
            jlAcerca.setText("Error obteniendo información");
        }
        // With a null parent the dialog is not tied to the frame.
        JOptionPane.showMessageDialog(null, jlAcerca, "Acerca de...", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Hands window creation to the event dispatch thread, where every later listener and library
     * call in this panel also runs.
     */
    public static void main(String[] args) {
        // Schedule a job for the event dispatch thread:
        // creating and showing this application's GUI.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                createAndShowGUI();
            }
        });
    }

}
