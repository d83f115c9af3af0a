/*
 * Shows an on-screen keyboard dialog that edits a copy of a caller's text field and writes the
 * trimmed result back when accepted. getInstance keeps one shared dialog: the first call builds
 * it, and later calls refresh the field label, the copied text and, when the requested type
 * differs, the key layout. Each layout is a Vector whose first element is the ipadx padding and
 * whose next four elements are rows of key definitions. mostrarTeclado passes one layout to
 * initComponents, which builds buttons wired to keyPressedAction and keyAction, and end then swaps
 * the rebuilt panel into the content pane. windowAction stops the inactivity timer and the data
 * timeout and decides whether the edited text is copied back.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;

public class TecladoVirtual extends AbstractDialogoBase {

  private static final long serialVersionUID = 1L;

  private static final Logger log = Logger.getLogger(TecladoVirtual.class);

  protected transient ConfiguracionVU configuracion;

  protected String adicional;

  protected VPos vpos;

  protected transient JFrame parent;

  protected transient int tipoTeclado;

  /**
   * Every key label laid out so far is stored here, mapped to itself, and keyPressedAction ignores
   * any key not present. Entries are never removed, so keys from earlier layouts stay accepted.
   */
  protected transient Map transMap = new HashMap();

  protected JPanel jContentPane = new JPanel();

  protected transient JPanel componentes = new JPanel();

  /**
   * Buttons of the current layout; each initComponents call clears this and refills it in order.
   */
  protected transient Vector botones = new Vector();

  protected String nombreRecurso;

  /**
   * Last VposUniversalException raised while handling a key, returned by getExcMenu; each key
   * press resets it to null first.
   */
  protected transient Exception excMenu;

  protected transient JFormattedTextField campoOrigen;

  protected transient JFormattedTextField campoDestino;

  protected transient MaskFormatter mascara;

  protected boolean modal;

  protected transient String literalCampo;

  protected JLabel jlEtiqueta;

  protected transient Vector alfabetico1 = new Vector();

  protected transient Vector alfabetico2 = new Vector();

  protected transient Vector numerico1 = new Vector();

  protected transient Vector numerico2 = new Vector();

  protected transient Vector numerico3 = new Vector();

  protected transient Vector numerico4 = new Vector();

  /**
   * Each key is {label, gridwidth, width flag}. The label is both the button text and the name
   * keyAction receives, gridwidth is how many grid columns the key spans, and a flag of "1"
   * doubles the preferred width to 100 pixels. A fourth element makes initComponents draw the
   * backspace icon, and a fifth makes the key two rows tall.
   */
  protected transient String abLinea1[][] = { { "Q", "1", "0" },
      { "W", "1", "0" }, { "E", "1", "0" }, { "R", "1", "0" },
      { "T", "1", "0" }, { "Y", "1", "0" }, { "U", "1", "0" },
      { "I", "1", "0" }, { "O", "1", "0" }, { "P", "1", "0" }, };

  protected transient String abLinea2[][] = { { "A", "1", "0" },
      { "S", "1", "0" }, { "D", "1", "0" }, { "F", "1", "0" },
      { "G", "1", "0" }, { "H", "1", "0" }, { "J", "1", "0" },
      { "K", "1", "0" }, { "L", "1", "0" },
      { "Backspace", "1", "0", "backspace.gif" }, };
  /**
   * keyAction leaves the field unchanged for the " " key, as it does for Cancelar.
   */
  protected transient String abLinea3[][] = { { "Z", "1", "0" },
      { "X", "1", "0" }, { "C", "1", "0" }, { "V", "1", "0" },
      { "B", "1", "0" }, { "N", "1", "0" }, { "M", "1", "0" }, { " ", "1", "0" },
      { "Cancelar", "2", "1" }, };

  /**
   * Bottom row of the first letter layout; "space" appends a blank at the end of the field.
   */
  protected transient String abLinea4[][] = { { "space", "8", "1" },
      { "Aceptar", "2", "1" }, };

  /**
   * Bottom row of the second letter layout; "123" switches to a numeric layout.
   */
  protected transient String abLinea5[][] = { { "123", "8", "1" },
      { "Aceptar", "2", "1" }, };

  protected transient String n1Linea1[][] = { { "7", "1", "0" }, // 7
      { "8", "1", "0" }, // 8
      { "9", "1", "0" }, // 9
      { "Backspace", "1", "0", "backspace.gif" }, };

  protected transient String n1Linea2[][] = { { "4", "1", "0" }, // 4
      { "5", "1", "0" }, // 5
      { "6", "1", "0" }, // 6
      { "Cancelar", "1", "0" }, };

  /**
   * Aceptar has five elements, so it spans rows three and four of the grid.
   */
  protected transient String n1Linea3[][] = { { "1", "1", "0" }, // 1
      { "2", "1", "0" }, // 2
      { "3", "1", "0" }, // 3
      { "Aceptar", "1", "0", "", "2" }, };

  protected transient String n1Linea4[][] = { { "", "1", "0" },
      { "0", "1", "0" }, // 0
      { "Backspace", "1", "0", "backspace.gif" }, };

  /**
   * "ABC" switches from type 5 back to a letter layout.
   */
  protected transient String n1Linea5[][] = { { "ABC", "1", "0" }, // ABC
      { "0", "1", "0" }, // 0
  };

  /**
   * initTeclados overwrites the label of the second key with the configured decimal separator.
   */
  protected transient String n2Linea4[][] = { { "0", "2", "1" }, { ",", "1", "0" } };

  protected transient String n3Linea4[][] = { { "0", "3", "1" }, };

  protected transient JPanel jpEntradaDatos;

  protected JPanel jpLinea[] = new JPanel[4];

  protected transient JPanel jpTeclado = new JPanel();

  protected final static Exception NULLEXC = null;

  /**
   * Shared dialog that getInstance returns; the constructor also assigns it.
   */
  private static TecladoVirtual instance = null;

  // Data timeout of the current show; windowAction stops it and getInstance starts another.
  private transient AbstractDialogoBase.Reminder reminder;

  /**
   * Set after a layout switch so that the next key press treats the caret as being at the end of
   * the text, because mostrarTeclado moves it to 0.
   */
  private boolean indCambioTeclado = false;

  /**
   * Ensures the window-closing listener is added only once, because initComponents runs on every
   * layout change.
   */
  private boolean listenerCierre = false;

  // Definicion de contadores para el borrado al teclear.
  private int contClean = 0;

  /**
   * Backspace presses at caret 0 are counted in contClean, which is never reset. Such a press
   * calls initTV again only while that count is below this limit.
   */
  private int maxClean = 2;

  /**
   * These static look settings are read whenever buttons or the entry panel are built, so changing
   * them affects every later build.
   */
  public static Color colorButtonsBackground = new Color(221, 221, 221);

  public static Color colorButtonsForeground = Color.BLACK;

  public static Color colorPanelBackground = new Color(215, 215, 215);

  public static Color colorBackgroundPanel = new Color(215, 215, 215);

  public static Font fontButtons = new Font("Dialog", Font.BOLD, 14);

  public static Font fontTitle = new Font("Dialog", Font.BOLD, 13);

  public static Color titleColor = Color.BLACK;

  /**
   * Esta clase es un Singleton, se debe llamar a este método para obtener su
   * instancia encargada de mostrar el Teclado Virtual
   */
  public static TecladoVirtual getInstance(JFrame parent, boolean modal,
      ConfiguracionVU configuracion, String literalCampo, int tipoTeclado,
      JFormattedTextField campoOrigen, MaskFormatter mascara) {
    log.debug("TecladoVirtual: Entrada");
    isVisibleTeclado = true;
    if (instance != null) {
      // The label must have at least one character, and its last character is dropped: "Nombre:"
      // is shown as "Nombre".
      instance.literalCampo = literalCampo
          .substring(0, literalCampo.length() - 1);
      // Re-titles the existing entry panel with the new label.
      instance.getReloadTitle();
      instance.campoOrigen = campoOrigen;

      // For type 3 the previous text is shown only if it parses to a positive amount; a value of
      // zero or less opens an empty field.
      if (tipoTeclado == 3) { // Solo para teclado Numerico decimal se
        // muestra datos de campos anteriores, y solo cuando el monto es
        // mayor a 0.
        double aux = Conversion.formatMontoDouble(campoOrigen.getText().trim());
        if (aux > 0) {
          instance.campoDestino.setText(campoOrigen.getText().trim());
        } else {
          instance.campoDestino.setText("");
        }
      } else {
        instance.campoDestino.setText(campoOrigen.getText().trim());
      }

      // A different type rebuilds the keys through mostrarTeclado, while the same type only
      // repacks the current layout. In both cases the inactivity timer is started and initialized
      // before the dialog is shown.
      if (tipoTeclado != instance.tipoTeclado) {
        instance.tipoTeclado = tipoTeclado;
        instance.mostrarTeclado(tipoTeclado);
        instance.end();
        instance.setResizable(false);
        TimerInactividadUniversal.startTV(instance);
        TimerInactividadUniversal.initTV();
      } else {
        TimerInactividadUniversal.startTV(instance);
        TimerInactividadUniversal.initTV();
        instance.pack();
      }
      // A fresh data timeout is created for every show, because windowAction cancels the previous
      // one.
      if (configuracion.getTimeoutDatos() > 0) {
        instance.reminder = instance.new Reminder(configuracion.getTimeoutDatos());
      }
      log.debug("TecladoVirtual: Antes de mostrar (Ya existe obj)");
      instance.setVisible(true);
    } else {
      // On the first call the constructor builds the dialog, stores it and shows it.
      instance = new TecladoVirtual(parent, modal, configuracion, literalCampo,
          tipoTeclado, campoOrigen, mascara);
    }
    log.info("fin");
    return instance;
  }

  public TecladoVirtual(JFrame parent, boolean modal,
      ConfiguracionVU configuracion, String literalCampo, int tipoTeclado,
      JFormattedTextField campoOrigen, MaskFormatter mascara) {
    super(parent, modal, configuracion);
    if (configuracion.getTimeoutDatos() > 0) {
      reminder = new AbstractDialogoBase.Reminder(configuracion.getTimeoutDatos()); // Inicia
                                                                         // el
                                                                         // timeout
    }
    // Same single-character trim as in getInstance.
    this.literalCampo = literalCampo.substring(0, literalCampo.length() - 1);
    // initTeclados must fill the layout Vectors before mostrarTeclado picks one. configuracion and
    // campoOrigen must also be set before that call, because initComponents reads the
    // configuration and getCampo copies the origin text.
    initTeclados();
    this.configuracion = configuracion;
    this.parent = parent;
    this.tipoTeclado = tipoTeclado;
    this.campoOrigen = campoOrigen;
    this.mascara = mascara;
    mostrarTeclado(tipoTeclado);
    // Stored here so that later getInstance calls reuse this dialog.
    instance = this;
    TimerInactividadUniversal.startTV(instance);
    TimerInactividadUniversal.initTV();
    setResizable(false);
    setVisible(true);

  }

  @Override
  public void windowAction(Object actionCommand) {
    log.info("inicio");
    if (log.isDebugEnabled()) {
      log.debug("actionCommand:" + actionCommand);
    }
    // Any command stops the inactivity timer; getInstance starts it again on the next show.
    TimerInactividadUniversal.cancelTV();
    if (reminder != null) {
      reminder.timer.cancel();
    }
    // Only cmd.ok and cmd.process copy the edited text back, through actionOK. cmd.cancel and
    // cmd.hide, sent by the Cancelar button and by closing the window, hide the dialog with
    // buttonFlag false. cmd.ok is the one command that leaves the dialog visible.
    boolean closeWindow = false;
    String cmd = null;
    // An ActionEvent supplies its action command. Any other object, such as the "cmd.hide" string
    // from the closing listener, is converted with toString.
    if (actionCommand != null) {
      if (actionCommand instanceof ActionEvent) {
        cmd = ((ActionEvent) actionCommand).getActionCommand();
      } else {
        cmd = actionCommand.toString();
      }
    }
    // Process the action
    if (cmd.equals("cmd.cancel")) { // CANCEL
      closeWindow = true;
      buttonFlag = false;
      setVisible(false);
    } else if (cmd.equals("cmd.ok")) { // OK
      closeWindow = actionOK();
      buttonFlag = closeWindow;
    } else if (cmd.equals("cmd.hide")) { // User did press Close dialog button
      buttonFlag = false;
      setVisible(false);
    } else if (cmd.equals("cmd.process")) { // Custom button
      buttonFlag = actionOK();
      setVisible(false);
    }

    // Marks the keyboard as no longer shown after every command, including an unrecognised one.
    isVisibleTeclado = false;
    log.info("fin");
  }

  /** Construye el panel de teclas a partir de la definicion del teclado. */
  private void initComponents(Vector teclado) {
    String tecla = null;
    int indice = 0; // Ultimo índice de componente.
    botones.clear();
    setTitle(configuracion.getTitulo()); // Put the title
    // Add WindowListeners to close the window
    if (!listenerCierre) {
      listenerCierre = true;
      addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent event) {
          windowAction("cmd.hide");
        }
      });
    }

    Border edge = BorderFactory.createRaisedBevelBorder();

    // A new keyboard panel replaces the old one on each call, and end must run afterwards to put
    // it on screen.
    jpTeclado = new JPanel(new GridBagLayout());
    // Element 0 is the ipadx padding applied to every key: "0" for the letter layouts and "63" for
    // the numeric ones.
    int ancho = Integer.parseInt((String) teclado.get(0));
    // Exactly four rows are read, from elements 1 to 4.
    for (int i = 0; i < 4; i++) {
      String[][] linea = (String[][]) teclado.get(i + 1);
      int cantProd = linea.length;
      // posX advances by each key's gridwidth. For example, the width-8 space key fills columns 0
      // to 7 and the Aceptar key after it starts at column 8.
      int posX = 0;

      for (int index = 0; index < cantProd; index++) {
        tecla = linea[index][0];
        transMap.put(tecla, tecla);
        int longitud = Integer.parseInt(linea[index][1]);

        AppJButton iconButton = new AppJButton();
        if (configuracion.isBordeTeclado()) {
          iconButton.setBorder(edge);
        }
        // A flag of "1" gives a preferred size of 100 by 50; any other value gives 50 by 50.
        iconButton
            .setPreferredSize(new Dimension(50
                * ((linea[index][2].equals("1")) ? ((linea[index][2]
                    .equals("1")) ? 2 : 1) : 1), 50));

        // The choice depends only on the array length: four elements mean the backspace icon, so
        // Aceptar's five-element entry keeps its text.
        if (linea[index].length == 4) {// Es BACKSPACE
          iconButton.setIcon(ConfiguracionVU.iBackspace);
        } else {
          iconButton.setText(tecla);
        }

        iconButton.setBackground(colorButtonsBackground);
        iconButton.setFont(fontButtons);
        iconButton.setForeground(colorButtonsForeground);

        // gridheight is 2 only for an entry with five elements.
        botones.add(indice, iconButton);
        jpTeclado.add(
            (AppJButton) botones.get(indice),
            UtilFormas.setGridContraints("gridx=" + posX + ",gridy=" + i
                + ",gridwidth=" + longitud + ",gridheight="
                + ((linea[index].length == 5) ? "2" : "1") + ",fill="
                + GridBagConstraints.BOTH + ",weightx=1.0,weighty=1.0"
                + ",ipadx=" + ancho + ",ipady=0", GridBagConstraints.CENTER,
                new Insets(0, 0, 0, 0)));
        ((AppJButton) botones.get(indice)).setName(tecla);
        ((AppJButton) botones.get(indice))
            .addActionListener((new ActionListener() {
              // The button's name is its label, which keyPressedAction looks up in transMap.
              // Failures are logged, and only a VposUniversalException is kept in excMenu.
              public void actionPerformed(ActionEvent e) {
                try {
                  String tecla = ((AppJButton) e.getSource()).getName();
                  keyPressedAction(tecla);
                } catch (VposUniversalException e1) {
                  log.fatal("error", e1);
                  excMenu = e1;
                } catch (RuntimeException e1) {
                  log.fatal("error", e1);
                }
              }
            }));

        // Aceptar gets a second listener that sends cmd.process, which copies the text back and
        // hides the dialog.
        if ("Aceptar".equals(tecla)) {
          ((AppJButton) botones.get(indice)).setActionCommand("cmd.process");
          ((AppJButton) botones.get(indice))
              .addActionListener((new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                  windowAction(event);
                }
              }));
          ((AppJButton) botones.get(indice)).setVerifyInputWhenFocusTarget(true);
        }
        // Cancelar sends cmd.hide, which hides the dialog without copying.
        if ("Cancelar".equals(tecla)) {
          ((AppJButton) botones.get(indice)).setActionCommand("cmd.hide");
          ((AppJButton) botones.get(indice))
              .addActionListener((new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                  windowAction(event);
                }
              }));
        }

        indice++;
        posX += longitud;
      }
    }
    // The keyboard background is fixed here rather than read from the static colour settings.
    jpTeclado.setBackground(new Color(215, 215, 215));

    log.info("fin");
  }

  /**
   * Clears the previous error, then passes the key to keyAction only if some layout registered
   * that label.
   */
  protected void keyPressedAction(String keyChar) throws VposUniversalException {
    excMenu = NULLEXC;
    if (transMap.containsKey(keyChar)) {
      keyAction(keyChar);
    }
  }

  @Override
  protected boolean actionOK() {
    campoOrigen.setText(campoDestino.getText().trim());
    return true;
  }

  /**
   * The panel is built once and reused, and later label changes reach it through getReloadTitle.
   * The edit field sits at row 1 of the panel's own grid.
   */
  private JPanel getEntradaDatos() {
    if (jpEntradaDatos == null) {
      jpEntradaDatos = new JPanel();
      jpEntradaDatos.setLayout(new GridBagLayout());
      jpEntradaDatos.setBackground(colorPanelBackground);
      TitledBorder titledBorder = BorderFactory.createTitledBorder(
          BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " "
              + literalCampo + " ", TitledBorder.DEFAULT_JUSTIFICATION,
          TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
      titledBorder.setTitleFont(fontTitle);
      titledBorder.setTitleColor(titleColor);
      jpEntradaDatos.setBorder(titledBorder);
      jpEntradaDatos.add(getCampo(),
          UtilFormas.setGridContraints("gridx=0,gridy=1",
              GridBagConstraints.CENTER, new Insets(3, 5, 3, 5)));
    }
    return jpEntradaDatos;
  }

  /**
   * jpEntradaDatos must already exist, so this works only after the first end call. It uses a
   * fixed font and a black title colour rather than fontTitle and titleColor.
   */
  private void getReloadTitle() {
    TitledBorder titledBorder = BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " "
            + literalCampo + " ", TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION, null, Color.BLACK);
    titledBorder.setTitleFont(new Font("Dialog", Font.BOLD, 13));
    jpEntradaDatos.setBorder(titledBorder);
  }

  /**
   * Creates the edit field once, then copies the caller's trimmed text into it on every call.
   */
  private JFormattedTextField getCampo() {
    if (campoDestino == null) {
      campoDestino = new JFormattedTextField();
      campoDestino.setPreferredSize(new Dimension(430, 27));
      campoDestino
          .setToolTipText("Indique el valor del campo " + literalCampo);
    }
    campoDestino.setText(campoOrigen.getText().trim());

    return campoDestino;
  }

  protected void keyAction(String key) throws VposUniversalException {
    log.info("inicio");
    TimerInactividadUniversal.initTV();
    String valorCampoDestino = "";
    campoDestino.requestFocusInWindow();

    // Edits happen at the caret. After a layout switch the caret sits at 0, so the first key after
    // a switch uses the end of the text instead.
    int pos = campoDestino.getCaretPosition();
    valorCampoDestino = campoDestino.getText();
    if (indCambioTeclado) {
      pos = valorCampoDestino.length();
      indCambioTeclado = false;
    }
    if ("Backspace".equals(key)) {
      // Deletes the character before the caret: "1234" with the caret at 2 becomes "134" with the
      // caret at 1.
      if (pos > 0) {
        valorCampoDestino = valorCampoDestino.substring(0, pos - 1)
            + valorCampoDestino.substring(pos);
        campoDestino.setText(valorCampoDestino);
        campoDestino.setCaretPosition(pos - 1);
      } else {
        contClean++;
        if (contClean < maxClean) {
          TimerInactividadUniversal.initTV();
        }
      }
    } else if ("space".equals(key)) {
      // Always appends at the end, whatever the caret position.
      campoDestino.setText(valorCampoDestino + " ");
    } else if ("123".equals(key)) {
      // Type 6 switches to type 5, whose layout has an ABC key to switch back; any other type
      // switches to the plain numeric type 2.
      if (tipoTeclado == 6) {
        tipoTeclado = 5; // Teclado Numérico estático
      } else {
        tipoTeclado = 2; // Teclado Numérico
      }
      indCambioTeclado = true;
      mostrarTeclado(tipoTeclado);
    } else if ("ABC".equals(key)) {
      // Type 5 returns to type 6, and any other type goes to the letter layout, type 1.
      if (tipoTeclado == 5) { // Teclado Numérico estático
        tipoTeclado = 6;
      } else {
        tipoTeclado = 1; // Teclado Alfanumérico
      }
      indCambioTeclado = true;
      mostrarTeclado(tipoTeclado);
    } else if (key.equals("Cancelar") || key.equals("Aceptar")
        || (key.charAt(0) == ' ')) {
      // Cancelar, Aceptar y el espacio no modifican el campo
    } else {
      // Any other key inserts its label at the caret: "134" with the caret at 1 and key "2" gives
      // "1234" with the caret at 2.
      String tmp = valorCampoDestino.substring(pos);
      valorCampoDestino = valorCampoDestino.substring(0, pos) + key + tmp;
      campoDestino.setText(valorCampoDestino);
      campoDestino.setCaretPosition(pos + 1);
    }
    log.info("fin");
  }

  /**
   * Handles a click using the clicked button's name, with the same error handling as the buttons'
   * action listeners. The clicked component must be an AppJButton.
   */
  public class MyMouseListener extends MouseAdapter {

    @Override
    public void mouseClicked(MouseEvent me) {
      try {
        String tecla = ((AppJButton) me.getComponent()).getName();
        keyPressedAction(tecla);
      } catch (VposUniversalException e) {
        log.fatal("error", e);
        excMenu = e;
      } catch (RuntimeException e) {
        log.fatal("error", e);
      }
    }
  }

  /**
   * Fills each layout Vector with its padding followed by four rows. Row arrays are shared between
   * layouts, and types 2 and 4 end up identical.
   */
  private void initTeclados() {
    alfabetico1.add("0"); // Ancho del teclado (ipadx)
    alfabetico1.add(abLinea1);
    alfabetico1.add(abLinea2);
    alfabetico1.add(abLinea3);
    alfabetico1.add(abLinea4);

    numerico1.add("63"); // Ancho del teclado (ipadx)
    numerico1.add(n1Linea1);
    numerico1.add(n1Linea2);
    numerico1.add(n1Linea3);
    numerico1.add(n3Linea4);

    numerico2.add("63"); // Ancho del teclado (ipadx)
    numerico2.add(n1Linea1);
    numerico2.add(n1Linea2);
    numerico2.add(n1Linea3);
    try {
      // The decimal key shows the configured separator, or "," if the configuration cannot be
      // read.
      n2Linea4[1][0] = ConfiguracionVP.getInstance().getDecimales();
    } catch (VPosException e) {
      log.warn(e.getLocalizedMessage());
      n2Linea4[1][0] = ",";
    }
    numerico2.add(n2Linea4);

    numerico3.add("63"); // Ancho del teclado (ipadx)
    numerico3.add(n1Linea1);
    numerico3.add(n1Linea2);
    numerico3.add(n1Linea3);
    numerico3.add(n3Linea4);

    numerico4.add("63"); // Ancho del teclado (ipadx)
    numerico4.add(n1Linea1);
    numerico4.add(n1Linea2);
    numerico4.add(n1Linea3);
    numerico4.add(n1Linea5);

    alfabetico2.add("0"); // Ancho del teclado (ipadx)
    alfabetico2.add(abLinea1);
    alfabetico2.add(abLinea2);
    alfabetico2.add(abLinea3);
    alfabetico2.add(abLinea5);
  }

  /**
   * Type 1 gives letters with a space bar, 2 and 4 give digits with a wide 0, 3 gives digits with
   * the decimal key, 5 gives digits with ABC, and 6 gives letters with 123. Any other type keeps
   * the current keys, but end, the caret reset and pack still run.
   */
  private void mostrarTeclado(int tipo) {
    switch (tipo) {
    case 1:
      initComponents(alfabetico1);
      break;
    case 2:
      initComponents(numerico1);
      break;
    case 3:// (PVP) Teclado numérico con separador decimal
      initComponents(numerico2);
      break;
    case 4:
      initComponents(numerico3);
      break;
    case 5:
      initComponents(numerico4);
      break;
    case 6:
      initComponents(alfabetico2);
      break;
    default:
      break;
    }
    end();
    // This reset is why keyAction jumps to the end of the text after a switch.
    campoDestino.setCaretPosition(0);
    this.pack();
  }

  /**
   * Places the keyboard at row 1, below the entry panel.
   */
  private void setLineas() {
    componentes.add(
        jpTeclado,
        UtilFormas.setGridContraints("gridx=0,gridy=1,fill=10",
            GridBagConstraints.CENTER, new Insets(0, 0, 0, 0)));
  }

  /**
   * Replaces the whole inner panel rather than changing it in place, and removes the previous
   * panel first so only one stays in the content pane. The entry panel goes at row 0 and the
   * keyboard at row 1.
   */
  private void end() {
    getContentPane().remove(componentes);

    componentes = new JPanel(new GridBagLayout());
    componentes.setBackground(colorBackgroundPanel);

    componentes.add(
        getEntradaDatos(),
        UtilFormas.setGridContraints("gridx=0,gridy=0,fill=10",
            GridBagConstraints.CENTER, new Insets(5, 0, 5, 0)));
    setLineas();
    getContentPane().add(componentes);

    validate(); // validar tras el cambio de teclado
  }

  /**
   * Null unless the latest key press raised a VposUniversalException.
   */
  public Exception getExcMenu() {
    return excMenu;
  }
}
