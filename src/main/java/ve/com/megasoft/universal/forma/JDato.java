/*
 * Builds one labelled input field of a transaction form from resource-bundle entries keyed by the
 * field id, and places the label and the input on a GridBagLayout panel in the row given by that
 * id. initAtributos reads the type, sizes, position and the visible, validar and editar flags;
 * initMascara then creates the input (combo, date combos, password, money or masked text field);
 * initComponente applies any CamposEspeciales entry from the validation map and lays everything
 * out, so these three must run in that order. Preloaded values come from the datos array by
 * 1-based position. Input verifiers check each value on focus change and post messages through the
 * shared JNotificacion, while cross-field rules reach sibling fields through the parent dialog's
 * camposForma list, which setParent must supply first.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

/**
 * The fields this class fills and reads (tipo, campo, jCampo, posicion, size, minsize, valValue
 * and the others not declared here) are inherited from JDatoBasico.
 */
public class JDato extends JDatoBasico {
    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(JDato.class);

    /**
     * Form constructor: it stores the shared state, resolves the field's attributes, and then
     * either builds the label and input or only sets default values for a field that will not be
     * shown.
     */
    public JDato(ResourceBundle resources, int id, JPanel jpComponente, Map validacion, String datos[], JNotificacion mensajes, ConfiguracionVU configuracion, boolean emv) throws
        VPosException {
        boolean condicion = true;
        String isEMVValue = "";
        
        this.resources = resources;
        this.id = id;
        this.mensajes = mensajes;
        this.jpComponente = jpComponente;
        this.validacion = validacion;
        this.datos = datos;
        this.configuracion = configuracion;
        // These configuration maps, keyed by campo name, supply the visible, validar and editar
        // flags when the bundle gives no value for them, and a replacement label text.
        this.campoEspecialVisible = configuracion.getCampoEspecialVisible();
        this.campoEspecialValidar = configuracion.getCampoEspecialValidar();
        this.campoEspecialEditar = configuracion.getCampoEspecialEditar();
        this.campoEspecialLabel = configuracion.getCampoEspecialLabel();

        // A missing or unreadable ".notemv" entry leaves isEMVValue empty, which counts as false
        // below.
        try {
            isEMVValue = this.resources.getString(this.id + ".notemv");
        } catch (Exception e) {
            isEMVValue = "";
        }

        initAtributos();
        // codigoSeguridad fields get solaparSizeCodigoSeguridad after their attributes are read
        // and before initMascara builds the input.
        if (campo.equals("codigoSeguridad")){
            solaparSizeCodigoSeguridad();
        }
            
        
        // condicion only matters for a hidden field. A hidden field is still built when the
        // validation map has an entry for its key, such as "31", or "31.2" for posicion 31 with
        // subPosicion 2. When validarCampo is -1 the validar flag must also be true. With no
        // validation map condicion stays true, so hidden fields are built then too.
        if (validacion != null) {
            if (validarCampo == -1) {
                condicion = !visible && validacion.containsKey(posicion + (adicional ? "." + subPosicion : "")) && validar;
            } else {
                condicion = !visible && validacion.containsKey(posicion + (adicional ? "." + subPosicion : ""));
            }
        }

        // No label or input is created here. Defaults are "0" for numeric fields and empty for the
        // rest, and valValue takes the same value for validarCampoTexto.
        if (!visible && !condicion) {
            if (tipo.equals("numerico")) {
                valValue = "0";
                valorDefecto = "0";
                visible = false;
            } else {
                valValue = "";
                valorDefecto = "";
                visible = false;
            }

        } else {
            // A field whose ".notemv" entry is "true" in any case is skipped the same way during
            // EMV transactions, even if it would otherwise be visible, and it is marked hidden.
            if (isEMVValue.equalsIgnoreCase("true") && emv) {
                if (tipo.equals("numerico")) {
                    valValue = "0";
                    valorDefecto = "0";
                } else {
                    valValue = "";
                    valorDefecto = "";
                }
                 visible = false;
            } else {
                // The label must exist before initComponente sets its text and adds it to the
                // panel.
                etiqueta = new JLabel();
                initMascara();
                initComponente();
            }
        }
    }

    /**
     * Campo independiente (DialogoBaseJDato): la etiqueta y el campo se colocan en un panel propio
     * dentro de este componente, sin mapa de validacion ni datos precargados.
     */
    public JDato(ResourceBundle resources, int id) {
        this.resources = resources;
        this.id = id;
        // The notification takes null and 35 here; the panel that holds the label and input is
        // created inside this component rather than passed in.
        this.mensajes = new JNotificacion(null, 35);
        this.jpComponente = new JPanel(new GridBagLayout());
        // All thirteen datos entries are empty, so the preload branches in initMascara and
        // initFecha find no value and the defaults stay.
        this.datos = new String[13];
        java.util.Arrays.fill(this.datos, "");
        // jpComponente fills the centre of this component, so the label and input that
        // initComponente adds to it appear here.
        setLayout(new java.awt.BorderLayout());
        add(jpComponente, java.awt.BorderLayout.CENTER);
        try {
            this.configuracion = ConfiguracionVU.getInstance();
            initAtributos();
            etiqueta = new JLabel();
            initMascara();
            initComponente();
        } catch (Exception e) {
            // Any failure during setup is logged, and the component is left as far as it got.
            log.fatal("error", e);
        }
    }

    /**
     * Reads every attribute from "<id>.<name>" bundle entries and the configuration maps;
     * initMascara and initComponente depend on the values set here.
     */
    protected void initAtributos() {
        String pos = "";

        try {
            // A failure anywhere in this block, including a bad size entry, resets tipo to
            // "numerico" even if ".type" was read; sizes read before the failure keep their
            // values.
            tipo = resources.getString(this.id + ".type").toLowerCase();
            size = initAtributo(1, "size");
            minsize = initAtributo(1, "minsize");
            longitud = initAtributo(0, "longitud");
            indValidarBanco = initAtributo(0, "banco");
            condicional = initAtributo(0, "condicional");
        } catch (Exception e) {
            //tipo por defecto
            tipo = "numerico";
        }

        try {
            // Without a ".campo" entry, the ".label" text becomes the name used by every
            // campo-based rule in this class.
            campo = resources.getString(this.id + ".campo");
        } catch (Exception e) {
            campo = resources.getString(this.id + ".label");
        }

        // Each flag takes its value from the bundle when initAtributo returns more than -1, with
        // nonzero meaning true; otherwise it comes from the configuration map for this campo, and
        // otherwise it defaults to true.
        if (initAtributo(1, "visible") > -1) {
            visible = (initAtributo(1, "visible") != 0);
        } else if (this.campoEspecialVisible.containsKey(campo)) {
            Boolean boAux = (Boolean) this.campoEspecialVisible.get(campo);
            visible = boAux.booleanValue();
        } else {
            visible = true;
        }

        // validarCampo is kept because the constructor treats the value -1 differently when
        // deciding whether to build a hidden field.
        validarCampo = initAtributo(1, "validar");

        if (validarCampo > -1) {
            validar = (initAtributo(1, "validar") != 0);
        } else if (this.campoEspecialValidar.containsKey(campo)) {
            Boolean boAux = (Boolean) this.campoEspecialValidar.get(campo);
            validar = boAux.booleanValue();
        } else {
            validar = true;
        }

        if (initAtributo(1, "editar") > -1) {
            editar = (initAtributo(1, "editar") != 0);
        } else if (this.campoEspecialEditar.containsKey(campo)) {
            Boolean boAux = (Boolean) this.campoEspecialEditar.get(campo);
            editar = boAux.booleanValue();
        } else {
            editar = true;
        }

        // Example: "12" gives posicion 12, while "31.2" fails the plain parse and is split into
        // posicion 31 and subPosicion 2 with adicional set. A missing entry leaves pos empty and
        // "31.x" fails in the inner parse, so both end with posicion -1, which means no datos
        // slot.
        try {
            pos = resources.getString(this.id + ".posicion");
            posicion = Integer.parseInt(pos);
        } catch (Exception e) {
            int index;

            //validacion de "posicion.subPosicion" (Ej: 31.1, 31.2, ...)
            if ((index = pos.indexOf('.')) > 0) {
                try {
                    posicion = Integer.parseInt(pos.substring(0, index));
                    subPosicion = Integer.parseInt(pos.substring(index + 1));
                    adicional = true;
                } catch (NumberFormatException nfe) {
                    posicion = -1;
                }
            } else {
                posicion = -1;
            }
        }

        try {
            // valorDefecto is the starting text of text fields; a non-empty datos value replaces
            // it.
            valorDefecto = resources.getString(this.id + ".valorxdefecto");
        } catch (Exception e) {
            valorDefecto = "";
        }
    }

    /**
     * Chooses the input by tipo. Combo types get a verifier that accepts everything,
     * "notificacion" gets no verifier, and any tipo not named here falls through to the money or
     * masked text field.
     */
    @SuppressWarnings("deprecation")
	protected void initMascara() throws VPosException {
        if (tipo.equals("multiple")) {
            this.initCombo();
            jCampo.setInputVerifier(new FormattedComboFieldVerifier());
        } else if (tipo.equals("multiple-dinamico")) {
            this.initCombo2();
            jCampo.setInputVerifier(new FormattedComboFieldVerifier());
        } else if (tipo.equals("multiple-tabla")) {
            this.initCombo3();
            jCampo.setInputVerifier(new FormattedComboFieldVerifier());
        }else if (tipo.equals("lista-multiple")) {
        	this.initCombo4();
        	jCampo.setInputVerifier(new FormattedComboFieldVerifier());
        }else if (tipo.equals("fecha")) {
            this.initFecha();
        } else if (tipo.equals("fechacompleta")) {
            this.initFechaFull();
        } else if (tipo.equals("password")) {
           // The password field gets the text verifier, which handles AppJPasswordField in a
           // branch of its own.
           jCampo = new AppJPasswordField(12);
           ((AppJPasswordField) jCampo).setEchoChar('*');
           jCampo.setInputVerifier(new FormattedTextFieldVerifier());
        } else if (tipo.equals("notificacion")) {
            jCampo = new AppJFormattedTextField();
        } else if (tipo.equals("pathdirectorio")) {
            jCampo = new AppJFormattedTextField();
            jCampo.setInputVerifier(new FormattedTextFieldVerifier());
        } else {
            // Any tipo containing "moneda" is handled here; only a tipo of exactly "moneda" gets a
            // minimum of 1, while others such as "moneda0" allow 0.
            if (tipo.indexOf("moneda") >= 0 || tipo.indexOf("moneda0") >= 0) {
                jCampo = new AppJFormattedTextField();

                // Each formatter wraps its own clone of the configured amount format.
                DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
                NumberFormatter enFormat = new NumberFormatter(formatoMonto);
                // setAllowsInvalid(false) makes the formatter refuse any edit that would leave an
                // unparsable or out-of-range value, so the amount stays within the minimum and
                // 1111111111.
                enFormat.setAllowsInvalid(false);

                formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
                NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
                if (tipo.equals("moneda")) {
                    dnFormat.setMinimum(new Double(1.));
                } else {
                    dnFormat.setMinimum(new Double(0.));
                }
                dnFormat.setMaximum(new Double(1111111111.));
                dnFormat.setAllowsInvalid(false);

                if (tipo.equals("moneda")) {
                    enFormat.setMinimum(new Double(1.));
                } else {
                    enFormat.setMinimum(new Double(0.));
                }
                enFormat.setMaximum(new Double(1111111111.));
                enFormat.setOverwriteMode(true);
                enFormat.setCommitsOnValidEdit(true);

                // DefaultFormatterFactory takes the default formatter first and the display
                // formatter second, so with no edit formatter given dnFormat applies while the
                // field has focus and enFormat when it does not.
                currFactory = new DefaultFormatterFactory(dnFormat, enFormat);
                ((AppJFormattedTextField) jCampo).setFormatterFactory(currFactory);
                ((AppJFormattedTextField) jCampo).setText(valorDefecto);
                // posicion is 1-based into datos: posicion 5 reads datos[4]. A preloaded value
                // replaces the default, and the field stays editable only if
                // configuracion.isCampoEditable() allows it.
                if (posicion != -1 && datos[posicion - 1].equals("") == false) {
                	((AppJFormattedTextField) jCampo).setText(datos[posicion - 1]);
                    ((AppJFormattedTextField) jCampo).setEnabled(configuracion.isCampoEditable());
                }
               jCampo.setInputVerifier(new FormattedTextFieldVerifier());
            } else {
                jCampo = new AppJFormattedTextField();

                // In a MaskFormatter pattern '#' accepts only digits and '*' any character; the
                // pattern itself comes from initStringMascara.
                char caracter = tipo.equals("numerico") ? '#' : '*';
                try {
                    mascara = new MaskFormatter(this.initStringMascara(caracter));

                } catch (ParseException pe) {
                }
                // Overwrite mode makes typing replace mask positions instead of shifting them;
                // install attaches the formatter to the field.
                mascara.setOverwriteMode(true);
                mascara.install((AppJFormattedTextField) jCampo);

                // For "alfabetico" the '*' positions are further limited to ASCII letters and
                // space.
                if (tipo.equals("alfabetico")) {
                    mascara.setValidCharacters("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ");
                }
                ((AppJFormattedTextField) jCampo).setText( valorDefecto);
                if (posicion != -1 && datos[posicion - 1].equals("") == false) {
                    ((AppJFormattedTextField) jCampo).setText(datos[posicion - 1]);
                    ((AppJFormattedTextField) jCampo).setEnabled(configuracion.isCampoEditable());
                }
                jCampo.setInputVerifier(new FormattedTextFieldVerifier());
            }
        }

        if (this.jCampo != null) {
            // borrar el campo cuenta como intento de limpieza; las demas teclas reinician el temporizador
            this.jCampo.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {

                    int key = e.getKeyCode();
                    String text = "";
                    // Example with maxClean 3: the first and second clearing keys restart the
                    // timer, the third and later ones only raise contClean. Backspace on empty
                    // text neither counts nor restarts the timer, and neither does backspace when
                    // jCampo is not an AppJFormattedTextField.
                    switch (key) {
                        case KeyEvent.VK_CLEAR:
                            contClean++;
                            if (contClean < maxClean) {
                                TimerInactividadUniversal.init();
                            }
                            break;
                        case KeyEvent.VK_BACK_SPACE:
                            if (jCampo instanceof AppJFormattedTextField) {
                                text = ((AppJFormattedTextField) jCampo).getText();
                                if (0 == text.length()) {

                                } else {
                                    contClean++;
                                    if (contClean < maxClean) {
                                        TimerInactividadUniversal.init();
                                    }
                                }
                            }
                            break;
                        default:
                            TimerInactividadUniversal.init();
                            break;
                    }

                }
            });
        }
        log.info("fin");
    }

    /**
     * Runs after initMascara because the special-field actions act on the jCampo it created, and
     * some replace it before it is laid out.
     */
    private void initComponente() {
        CamposEspeciales ce;
        Border bo;
        Font fo;

        // The lookup key has the same "posicion" or "posicion.subPosicion" form used in the
        // constructor.
        if (validacion != null && validacion.containsKey(posicion + (adicional ? "." + subPosicion : ""))) {
            ce = (CamposEspeciales) validacion.get(posicion + (adicional ? "." + subPosicion : ""));

            // Actions 0 and 3 write the configured value into a text field; action 0 also disables
            // it and removes its verifier, so it is not checked on focus change.
            switch (ce.getAccion()) {
                case 0:
                case 3:
                    ((AppJFormattedTextField) jCampo).setText(ce.getValor());

                    if (ce.getAccion() == 0) {
                        jCampo.setEnabled(false);
                        jCampo.setInputVerifier(null);
                    }
                    break;
                // Action 1 makes validarCampoTexto accept only text equal, ignoring case, to the
                // configured value.
                case 1:
                    valValue = ce.getValor();
                    break;
                // Action 7 swaps the input for an opaque white label with the old border and font
                // showing the value. Setting tipo to "notificacion" and posicion to -1 unlinks it
                // from datos, and the listeners and verifier of the replaced input do not carry
                // over.
                case 7:
                    bo = jCampo.getBorder();
                    fo = jCampo.getFont();

                    jCampo = new JLabel();
                    jCampo.setBorder(bo);
                    jCampo.setFont(fo);
                    jCampo.setOpaque(true);
                    jCampo.setBackground(Color.white);
                    tipo = "notificacion";
                    ((JLabel) jCampo).setText(ce.getValor());

                    // The montoInic of the saldoDisponible field is the limit that the montoAPagar
                    // check reads.
                    if (campo.equals("saldoDisponible")) {
                        montoInic = Conversion.formatMontoDouble(ce.getValor());
                    }
                    posicion = -1;
                    break;
                // Action 8 does the same swap but shows the description instead of the value.
                case 8:
                    bo = jCampo.getBorder();
                    fo = jCampo.getFont();

                    jCampo = new JLabel();
                    jCampo.setBorder(bo);
                    jCampo.setFont(fo);
                    jCampo.setOpaque(true);
                    jCampo.setBackground(Color.white);
                    tipo = "notificacion";
                    ((JLabel) jCampo).setText(ce.getDescripcion());
                    posicion = -1;
                    break;
                // Action 9 selects the combo index given by the value, so "2" selects the third
                // item, and locks the combo; an empty value changes nothing.
                case 9:
                    if (ce.getValor().length() > 0) {
                        ((JComboBox) jCampo).setSelectedIndex(Integer.parseInt(ce.getValor()));
                        jCampo.setEnabled(false);
                        jCampo.setInputVerifier(null);
                    }   
                    break;
                // Action 10 only attaches the shared item listener.
                case 10:
                    ((JComboBox) jCampo).addItemListener(itemListener);
                    break;
                // Action 20 leaves the field as initMascara built it.
                case 20:
                    break;
                // Any other action fills a combo: the value and description lists are split on
                // commas and paired in order. A field that is not a combo is left unchanged.
                default:
                    if (jCampo instanceof JComboBox) {
                        StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
                        StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
                        while (valor.hasMoreTokens()) {
                            ((JComboBox) jCampo).addItem(new InfoCombo(descripcion.nextToken(), valor.nextToken()));
                        }
                        // A negative action selects index -accion - diff, so accion -5 with diff 2
                        // selects index 3; action 99 selects index diff directly. Both then follow
                        // editar.
                        if (ce.getAccion() < 0) {
                            ((JComboBox) jCampo).setSelectedIndex(-ce.getAccion() - ce.getDiff());
                            jCampo.setEnabled(this.editar);
                        } else if (ce.getAccion() == 99) {
                            ((JComboBox) jCampo).setSelectedIndex(ce.getDiff());
                            jCampo.setEnabled(this.editar);
                        }
                        // The multiempresa flag disables the combo even when editar allowed it.
                        if (ce.isDesactivarComboMultiempresa()) {
                            jCampo.setEnabled(false);
                        }
                        ((JComboBox) jCampo).addItemListener(itemListener);
                    }
                    break;
            }
        }

        // Example: with id 4 and no ".label" entry the label becomes "Campo4:". If the label was
        // read but the currency name lookup fails, the read label is kept and nombreMoneda stays
        // empty.
        label = "";
        String nombreMoneda = "";

        try {
            label = resources.getString(this.id + ".label");

            nombreMoneda = ConfiguracionVP.getInstance().getNombreMoneda();
        } catch (Exception e) {
            if (label.length() == 0) {
                label = "Campo" + this.id + ":";
            }
        }

        // For fields whose campo contains "monto", the "Bs." text in the label is replaced by the
        // configured currency name.
        if ((campo.indexOf("monto") > -1) && (nombreMoneda.length() > 0)) {
            label = Util.replace(label, "Bs.", nombreMoneda);
        }

        // A non-empty configured label for this campo overrides everything above.
        if (this.campoEspecialLabel.containsKey(campo)) {
            String value = (String) this.campoEspecialLabel.get(campo);
            if (value.length() > 0) {
                label = value;
            }
        }

        etiqueta.setText(label);

        // Without a ".mnemonic" entry both the mnemonic and setLabelFor are skipped, because they
        // share one try block.
        try {
            etiqueta.setDisplayedMnemonic(resources.getString( this.id+".mnemonic").charAt(0));
            etiqueta.setLabelFor(jCampo);
        } catch (Exception e) {
        }
        
        // A missing tooltip entry is ignored silently; other errors are logged.
        try {
            

            jCampo.setToolTipText(resources.getString( this.id + ".tooltip"));
            } catch (MissingResourceException e){
            } catch (Exception e){
                log.fatal("error", e);
        } 

        // Rows are placed by id, so the ids decide the vertical order of the fields in
        // jpComponente; the label sits right-aligned in column 0.
        jpComponente.add(etiqueta, UtilFormas.setGridContraints("gridx=0,gridy=" +id, GridBagConstraints.EAST,
            new Insets(11, 12, 5, 12)));
        // Full dates, which have jCampoAuxiliar2, get a sub-panel with day, month and year in its
        // columns 0 to 2, spanning three form columns from column 1.
        if (jCampoAuxiliar2 != null) {
            panelFechas = new JPanel();
            panelFechas.setLayout(new GridBagLayout());

            panelFechas.add(jCampoAuxiliar2, UtilFormas.setGridContraints("ipadx=" + this.longitud + ",gridx=" + 0 + ",gridy=" + (0),
                GridBagConstraints.WEST, new Insets(0, 5, 0, 5)));
            panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx=" + this.longitud + ",gridx=" + 1 + ",gridy=" + (0), GridBagConstraints.WEST,
                new Insets(0, 0, 0, 5)));
            panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx=" + this.longitud + ",gridx=" + 2 + ",gridy=" + (0),
                GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

            jpComponente.add(panelFechas, UtilFormas.setGridContraints("gridwidth=" + 3 + ",gridx=" + 1 + ",gridy=" + id,
                GridBagConstraints.WEST, new Insets(11, 3, 5, 12)));
        } else if (jCampoAuxiliar != null) {
            // Month-and-year dates put the month and year combos side by side in a sub-panel
            // spanning two form columns.
            panelFechas = new JPanel();
            panelFechas.setLayout(new GridBagLayout());

            panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx=" + this.longitud + ",gridx=" + 0 + ",gridy=" + (0),
                GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));
            panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx=" + this.longitud + ",gridx=" + 1 + ",gridy=" + (0),
                GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));

            jpComponente.add(panelFechas, UtilFormas.setGridContraints("gridwidth=" + 2 + ",gridx=" + 1 + ",gridy=" + id,
                GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));

        } else {
            // Any other input sits alone from column 1, widened by longitud through ipadx.
            jpComponente.add(jCampo, UtilFormas.setGridContraints("gridwidth=" + 2 + ",ipadx=" + this.longitud + ",gridx=1,gridy=" + id,
                GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));
        }
    }

    /**
     * Pairs the comma-separated ".opciones" entry (shown text) with ".valores" (carried value) in
     * order. Missing entries leave the combo empty without logging; if ".valores" has fewer
     * tokens, the NoSuchElementException is logged and the items added so far remain.
     */
    private void initCombo() {
        jCampo = new AppJComboBox();

        try {
            ((JComboBox) jCampo).setBackground(Color.WHITE);
            ((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
            String opciones = resources.getString(this.id + ".opciones");
            String valores = resources.getString(this.id + ".valores");
            StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
            StringTokenizer idOpcion = new StringTokenizer(valores, ",");
            while (descOpcion.hasMoreTokens()) {
                ((JComboBox) jCampo).addItem(new InfoCombo(descOpcion.nextToken(), idOpcion.nextToken()));
            }
        } catch (MissingResourceException e){
            } catch (Exception e){
                log.fatal("error", e);
        } 
    }

    /**
     * Reads names and values from the "combo-dinamico" configuration section, under the key in
     * ".parametro" and under that key plus "Valor".
     */
    private void initCombo2() {
        jCampo = new AppJComboBox();


        try {
            ((JComboBox) jCampo).setBackground(Color.WHITE);
            ((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
            String opciones = configuracion.getVposUniversal().getString("combo-dinamico", resources.getString(this.id + ".parametro"), "");
            String valores = configuracion.getVposUniversal().getString("combo-dinamico", resources.getString(this.id + ".parametro") + "Valor", "");
            StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
            StringTokenizer idOpcion = new StringTokenizer(valores, ",");
            String name = "";
            String value = "";
            int i = 0;
            int finish = 0;
            
            while (descOpcion.hasMoreTokens()) {
                name= descOpcion.nextToken();
                value= idOpcion.nextToken();
                // A value "a-b" expands into one item per number: a name "Plazo" with "1-3" gives
                // "Plazo 1", "Plazo 2" and "Plazo 3" carrying "1", "2" and "3". Other values are
                // added as one item.
                String rangos[]= value.split("-");
                if (rangos.length > 1) {
                    i = Integer.parseInt(rangos[0]);
                    finish = Integer.parseInt(rangos[1]);
                    for (; i <= finish ; i++) {
                        ((JComboBox) jCampo).addItem(new InfoCombo(name + " " + i, i + ""));
                    }
                } else {
                    ((JComboBox) jCampo).addItem(new InfoCombo(name, value));
                }
            }
        } catch (Exception e){
                log.fatal("error", e);
        } 
    }

    /**
     * Fills the combo from a configuration table chosen by ".parametro", either proveedorServicio
     * or productoRecarga ignoring case.
     */
    private void initCombo3() {
        jCampo = new AppJComboBox();
	    
        ((JComboBox) jCampo).setBackground(Color.WHITE);
        ((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
        LinkedHashMap tablaValores = null;
        
        if(resources.getString(this.id + ".parametro").equalsIgnoreCase("proveedorServicio"))
        	tablaValores = configuracion.getProveedorServicio();
        else if(resources.getString(this.id + ".parametro").equalsIgnoreCase("productoRecarga"))
        	tablaValores = configuracion.getProductoRecarga();
        	
        	
        // Each item shows the table value and carries its key, in the map's insertion order.
        Set setKeyTablaValores = tablaValores.keySet();
		Iterator itKeyTablaValores = setKeyTablaValores.iterator();
		String claveTabla = "";
		String valorTabla= "";

		try {
			while( itKeyTablaValores.hasNext() ){
				claveTabla = (String)itKeyTablaValores.next();
				valorTabla = (String)(tablaValores.get(claveTabla));
				
				((JComboBox) jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
			}
		} catch (Exception e){
			log.error("error", e);
		} 
		
    }
    
    /**
     * productoRecarga and cuotasExtracredito are filled by their own builders; any other campo
     * needs a validation map entry for its key.
     */
    private void initCombo4() {
        jCampo = new AppJComboBox();
        ((JComboBox) jCampo).setBackground(Color.WHITE);
        ((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
        
        if(this.campo.equals("productoRecarga"))
        	this.armarComboProductosRecarga("");
        else if(this.campo.equals("cuotasExtracredito"))
        	this.armarCuotasExtracredito();
        else{
	        // The entry's values become the carried keys and its descriptions the shown texts,
	        // paired in order.
	        CamposEspeciales ce = (CamposEspeciales) validacion.get(posicion + (adicional ? "." + subPosicion : ""));        	
	        StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
	        StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");
	        String claveTabla = "";
	        String valorTabla = "";
	        
	        while (valor.hasMoreTokens()) {
	        	claveTabla = valor.nextToken();
	        	valorTabla = descripcion.nextToken();
	        	((JComboBox) jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
	        }
	        ((JComboBox) jCampo).addItemListener(itemListener);
        } 
	}

    /**
     * Builds the month and year combos. Index 0 of each holds a placeholder, "Mes" or "Año", which
     * FormattedFechaFieldVerifier both rejects and uses to tell which combo it is checking.
     */
    private void initFecha() {
        String[] meses = {
            "Mes", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
        };

        jCampo = new AppJComboBox(meses);

        ((JComboBox) jCampo).setBackground(Color.WHITE);
        ((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));

        jCampo.setInputVerifier(new FormattedFechaFieldVerifier());

        ((JComboBox) jCampo).addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Each selection stores the chosen text and runs the verifier at once, so flagMes
                // and the notification follow the selection, and then restarts the inactivity
                // timer.
                mesSeleccionado = (String) ((JComboBox) jCampo).getSelectedItem();
                flagMes = ((JComboBox) jCampo).getInputVerifier().verify((JComboBox) jCampo);
                TimerInactividadUniversal.init();
            }
        });

        jCampo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                TimerInactividadUniversal.init();
            }
        });

        jCampoAuxiliar = new AppJComboBox();
        ((JComboBox) jCampoAuxiliar).addItem("A\u00f1o");
        // The year list covers eleven years from the value of Util.getAnio(): for N it holds N to
        // N+10.
        int anio = Util.getAnio();

        for (int i = anio; i < anio + 11; i++) {
            ((JComboBox) jCampoAuxiliar).addItem(i + "");
        }

        ((JComboBox) jCampoAuxiliar).setBackground(Color.WHITE);
        ((JComboBox) jCampoAuxiliar).setFont(new Font("Arial", Font.PLAIN, 12));

        jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());

        ((JComboBox) jCampoAuxiliar).addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                annoSeleccionado = (String) ((JComboBox) jCampoAuxiliar).getSelectedItem();
                flagAnno = ((JComboBox) jCampoAuxiliar).getInputVerifier().verify(((JComboBox) jCampoAuxiliar));
                TimerInactividadUniversal.init();
            }
        });

        jCampoAuxiliar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                TimerInactividadUniversal.init();
            }
        });

        // A posicion of -1 skips this. A preloaded value is read as two month characters
        // followed by a two-digit year, to which "20" is prefixed. The value is consumed by
        // clearing the datos entry. A year outside the listed range is not selected in the combo
        // but is still stored in annoSeleccionado.
        if (posicion != -1 && datos[posicion - 1].length() > 0) {
            ((JComboBox) jCampo).setSelectedItem(datos[posicion - 1].substring(0, 2));
            // A value of the form "MMyy" selects month "MM" and year "20yy".
            mesSeleccionado = datos[posicion - 1].substring(0, 2);
            ((JComboBox) jCampoAuxiliar).setSelectedItem("20" + datos[posicion - 1].substring(2, datos[posicion - 1].length()));
            annoSeleccionado = "20" + datos[posicion - 1].substring(2, datos[posicion - 1].length());
            datos[posicion - 1] = "";
            // With a preloaded date the combos stay editable only if the configuration and editar
            // both allow it; without one both are enabled regardless of editar.
            jCampo.setEnabled(configuracion.isCampoEditable() && editar);
            jCampoAuxiliar.setEnabled(configuracion.isCampoEditable() && editar);
        } else {
            jCampo.setEnabled(true);
            jCampoAuxiliar.setEnabled(true);
        }
    }

    /**
     * Adds a day combo, with placeholder "Día" and days 01 to 31, to the same month and year
     * combos as initFecha; no datos value is applied here.
     */
    private void initFechaFull() {
        String[] meses = {
            "Mes", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
        };

        jCampo = new AppJComboBox(meses);

        ((JComboBox) jCampo).setBackground(Color.WHITE);
        ((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));

        jCampo.setInputVerifier(new FormattedFechaFieldVerifier());

        ((JComboBox) jCampo).addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                mesSeleccionado = (String) ((JComboBox) jCampo).getSelectedItem();
                flagMes = ((JComboBox) jCampo).getInputVerifier().verify((JComboBox) jCampo);
                TimerInactividadUniversal.init();
            }
        });

        jCampo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                TimerInactividadUniversal.init();
            }
        });

        jCampoAuxiliar = new AppJComboBox();
        ((JComboBox) jCampoAuxiliar).addItem("A\u00f1o");

        int anio = Util.getAnio();
        for (int i = anio; i < anio + 11; i++) {
            ((JComboBox) jCampoAuxiliar).addItem(i + "");
        }

        ((JComboBox) jCampoAuxiliar).setBackground(Color.WHITE);
        ((JComboBox) jCampoAuxiliar).setFont(new Font("Arial", Font.PLAIN, 12));

        jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());

        ((JComboBox) jCampoAuxiliar).addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                annoSeleccionado = (String) ((JComboBox) jCampoAuxiliar).getSelectedItem();
                flagAnno = ((JComboBox) jCampoAuxiliar).getInputVerifier().verify(((JComboBox) jCampoAuxiliar));
                TimerInactividadUniversal.init();
            }
        });
        jCampoAuxiliar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                TimerInactividadUniversal.init();
            }
        });

        // The day list does not depend on the month; combinations such as day 31 with month 02 are
        // handled by the verifier.
        String[] dias = {
            "D\u00eda", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11",
            "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24",
            "25", "26", "27", "28", "29", "30", "31"
        };
        // jCampoAuxiliar2 being set is what makes initComponente use the three-column date layout.
        jCampoAuxiliar2 = new AppJComboBox(dias);
        ((JComboBox) jCampoAuxiliar2).setBackground(Color.WHITE);
        ((JComboBox) jCampoAuxiliar2).setFont(new Font("Arial", Font.PLAIN, 12));

        jCampoAuxiliar2.setInputVerifier(new FormattedFechaFieldVerifier());

        ((JComboBox) jCampoAuxiliar2).addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                diaSeleccionado = (String) ((JComboBox) jCampoAuxiliar2).getSelectedItem();
                flagDia = ((JComboBox) jCampoAuxiliar2).getInputVerifier().verify(((JComboBox) jCampoAuxiliar2));
                TimerInactividadUniversal.init();
            }
        });

        jCampoAuxiliar2.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                TimerInactividadUniversal.init();
            }
        });
    }
    
    /**
     * Shared verifier for the date combos. It rejects placeholder selections, past years and
     * months when fecha vencimiento is configured, and for full dates any date after today or one
     * that does not parse; the result posts or clears the notification.
     */
    public class FormattedFechaFieldVerifier extends InputVerifier {

        public boolean verify(JComponent input) {
            SimpleDateFormat sdf1 = new SimpleDateFormat ("yyyy");
            SimpleDateFormat sdf2 = new SimpleDateFormat ("MM");
            Date now = new Date();
            int todayA = Integer.parseInt(sdf1.format(now));
            int todayM = Integer.parseInt(sdf2.format(now));
            mensajeError = " ";
            boolean retorno = true;
            JComboBox ftf = (JComboBox) input;

            // Item 0 identifies the combo: "Mes" for the month combo, "Año" for the year combo,
            // while the day combo matches neither branch.
            if (ftf.getItemAt(0).equals("Mes") && mesSeleccionado.equals("Mes")) {
                mensajeError = "Mes incorrecto";
                retorno = false;
            } else if (ftf.getItemAt(0).equals("A\u00f1o") && annoSeleccionado.equals("A\u00f1o")) {
                mensajeError = "A\u00f1o incorrecto";
                retorno = false;
            } else {
                // In expiry mode each check stores its combo's number in mes or anno, so the check
                // further down compares the most recently verified month with the most recently
                // verified year.
                if (configuracion.isFechaVencimiento()) {
                    if (ftf.getItemAt(0).equals("Mes")) {
                        mes = Integer.parseInt((String) ftf.getSelectedItem());
                    } else if (ftf.getItemAt(0).equals("A\u00f1o")) {
                        anno = Integer.parseInt((String) ftf.getSelectedItem());
                        if (anno < todayA) {
                            mensajeError = "Fecha inv\u00e1lida";
                            retorno = false;
                        }
                    }
                }
            }
            // Runs only when day, month and year are all chosen. SimpleDateFormat is lenient by
            // default, so day 31 with month 02 parses into the following month; value2 then
            // differs from value and the three combos are moved to that normalized date.
            if ( !diaSeleccionado.equals("D\u00eda") && 
                 !mesSeleccionado.equals("Mes")  && 
                 !annoSeleccionado.equals("A\u00f1o")
               )   {  
                    // The pattern matches the text built by concatenating day, month and year, in
                    // that order.
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
                    Calendar calendar = Calendar.getInstance();
                    try {
                        String value= diaSeleccionado + mesSeleccionado + annoSeleccionado;
                        Date time = format.parse(value);
                        String value2 = format.format(time);
                        if(time.after(calendar.getTime())){
                            mensajeError= "Fecha invalida no puede ser mayor a la fecha de hoy.";
                            retorno = false;
                        }else if(!value.equals(value2)){ 
                            ((JComboBox) jCampoAuxiliar2).setSelectedItem(value2.substring(0, 2));
                            ((JComboBox) jCampo).setSelectedItem(value2.substring(2, 4));
                            ((JComboBox) jCampoAuxiliar).setSelectedItem(value2.substring(4, value2.length()));
                         }
                    } catch (ParseException ex) {
                        mensajeError= "Formato incorrecto o Fecha no inexistente.";
                        retorno = false;
                    }  
             }
            // Example: in expiry mode with the current month 6, choosing the current year and
            // month 03 gives anno equal to todayA and mes 3 below 6, so the date is rejected.
            if (configuracion.isFechaVencimiento() && (anno == todayA && mes < todayM)) {
                mensajeError = "Fecha inv\u00e1lida";
                retorno = false;
            }
            if (retorno) {
                mensajes.deleteNotificacion();
            } else {
                mensajes.setNotificacion( mensajeError);
            }

            ftf.setBackground(Color.WHITE);
            

            return retorno;
        }
    }

    /**
     * Accepts every value, so combos built by initMascara can always give up focus;
     * shouldYieldFocus delegates to verify.
     */
    public class FormattedComboFieldVerifier extends InputVerifier {

        public boolean verify(JComponent input) {
	    return true;
        }

        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
    }

    /**
     * Checks the trimmed text through validarCampoTexto and then applies at most one
     * campo-specific rule, chosen in the order of the else-if chain; a false result keeps focus on
     * the field.
     */
    public class FormattedTextFieldVerifier extends InputVerifier {

        public boolean verify(JComponent input) {
            boolean retorno = true;
            JComponent ftf = null;
            mensajeError = " ";

            // For a password field an empty value shows the message, but the method still returns
            // true, so focus moves on.
            if (input instanceof AppJPasswordField){
                ftf = (AppJPasswordField) input;
                char[] pass = ((AppJPasswordField) ftf).getPassword();
                
                if (pass.length == 0) {
                    mensajeError = "El campo no puede ser vac\u00edo.";
                    mensajes.setNotificacion( mensajeError);
                } else {
                    mensajes.deleteNotificacion();
                }
                ftf.setBackground(Color.WHITE);
                return retorno;
            }else {
                ftf = (AppJFormattedTextField) input;
            
                String text = ((AppJFormattedTextField) ftf).getText();

                text = text.trim();

                // On a basic failure the method returns at once, so none of the cross-field rules
                // below run for such text.
                retorno = validarCampoTexto(ftf, text);
                if (!retorno) {
                    mensajes.setNotificacion( mensajeError);
                    TimerInactividadUniversal.init();
                    ftf.setBackground(Color.WHITE);
                    return retorno;
                } 
                // A valid card number resizes the security code field through
                // asignarSizeCodigoSeguridad.
                if (campo.equalsIgnoreCase("numeroTarjeta")) {
                      asignarSizeCodigoSeguridad(text);
                } else if (indValidarBanco == 1) {
                    if (configuracion.validarOpcionPreautorizacion(text)) {
                        for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
                            JDato tmp = (JDato) parentDialogo.camposForma.get(i);

                            if (tmp.campo.equalsIgnoreCase("planCredito")) {
                                tmp.etiqueta.setVisible(true);
                                tmp.jCampo.setVisible(true);
                                parentDialogo.pack();
                            }
                        }
                    }
                }  else if (campo.equals("montoRecargaEfectivo") ) {
                    // The amount is required only while the selected recarga product carries the
                    // value "0010"; only the first productoRecarga field is checked.
                    for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
                        JDato tmp = (JDato) parentDialogo.camposForma.get(i);

                        if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
                            JComboBox aux= ((JComboBox)tmp.jCampo);
                            InfoCombo dato = ((InfoCombo)(aux).getSelectedItem());
                            if (dato.getValor().equals("0010") &&  text.length() == 0) {
                                mensajeError = "El campo no puede ser vac\u00edo.";
                                retorno = false;
                            } else {
                                retorno = true;
                            }
                            break;
                        }
                    }
                } else if (campo.equalsIgnoreCase("codigoSeguridad") ){
                        // When minsize equals size the code must have exactly size characters, so
                        // with size 3 both "12" and "1234" are rejected;
                        // asignarSizeCodigoSeguridad sets both to the same value.
                        if (minsize == size) {
                            if (text.length() != size) {
                                mensajeError = "Longitud inv\u00e1lida, debe tener " + size + " caracteres.";
                                retorno = false;
                           }
                       }
                    
                } else if (retorno && campo.equalsIgnoreCase("montoAPagar")){
                    // The amount may not exceed the montoInic of the saldoDisponible field;
                    // without such a field the limit stays 0.0 and any positive amount is
                    // rejected.
                    Double montoSD = new Double(0.0);
                    for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
                        JDato tmp = (JDato) parentDialogo.camposForma.get(i);

                        if (tmp.campo.equalsIgnoreCase("saldoDisponible")) {
                            montoSD = tmp.montoInic;
                            break;
                        }
                    }
                    Double montoTxn = Conversion.formatMontoDouble(text);
                    if (montoTxn > montoSD){
                        mensajeError = "El monto de la transaccion no debe exceder al Monto Pendiente";
                        retorno = false;
                    }
                } else if (input instanceof AppJPasswordField){
                    ftf = (AppJPasswordField) input;
                    char[] pass = ((AppJPasswordField) ftf).getPassword();
                    
                    if (pass.length == 0) {
                        retorno = false;
                        mensajeError = "El campo no puede ser vac\u00edo.";
                    } 
                }
            }
            if (retorno) {
                mensajes.deleteNotificacion();
            } else {
                mensajes.setNotificacion( mensajeError);
            }
            ftf.setBackground(Color.WHITE);
            return retorno;
        }

        @Override
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
    }

    /**
     * Stores the dialog whose camposForma list the verifiers, listeners and helpers search for
     * sibling fields. It must be called before any of them run, because they use parentDialogo
     * without a null check.
     */
    public void setParent(DialogoSolicitud parent) {
        try {
            this.parentDialogo = parent;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing; values are checked by the input verifiers.
     */
    public void focusLost(FocusEvent e) {
    }

    /**
     * Shared by the combos that initComponente and initCombo4 attach it to. Only SELECTED events
     * are handled, because a change also fires DESELECTED for the previous item, and only for the
     * three campo names below.
     */
    protected ItemListener itemListener = new ItemListener() {

        public void itemStateChanged(ItemEvent itemEvent) {
           
            // impresoraFiscal, proveedorServicio and productoRecarga each update sibling fields;
            // selections in other combos do nothing here.
            if(itemEvent.getStateChange() == ItemEvent.SELECTED && (campo.equals("impresoraFiscal") || campo.equals("proveedorServicio") || campo.equals("productoRecarga"))) {
            	
                JComboBox ftf = (JComboBox) itemEvent.getItemSelectable();

                InfoCombo dato = (InfoCombo)ftf.getSelectedItem();
                if (campo.equals("impresoraFiscal")) {
                    procesoImpresoraFiscal(dato);
                }else
                	if (campo.equals("proveedorServicio")){
                	// A new provider rebuilds the first productoRecarga combo from the provider's
                	// carried value.
                	for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
                        JDato tmp = (JDato) parentDialogo.camposForma.get(i);

                        if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
                        	tmp.armarComboProductosRecarga(dato.getValor());
                    		break;
                        }
                    }
                } else {
                    montoRecargaEfectivo(dato);
                }
                TimerInactividadUniversal.init();

            }
        }
    };

    /**
     * An empty card number changes nothing. Otherwise the length from asignarSizeCVV is written to
     * both size and minsize of the first codigoSeguridad field, which turns on its exact-length
     * check.
     */
    private void asignarSizeCodigoSeguridad(String numeroTarjeta) {
        Integer size;
        if (0 == numeroTarjeta.length()) {
            return;
        }
        
        size = super.asignarSizeCVV(numeroTarjeta);

        for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
            JDato tmp = (JDato) parentDialogo.camposForma.get(i);
            if (tmp.campo.equalsIgnoreCase("codigoSeguridad")) {
                tmp.size = size;
                tmp.minsize = size;
                break;
            }
        }
        TimerInactividadUniversal.init();
    }

  

    
    /**
     * Value "2" enables the pathArchivoFiscal field and clears the puertoImpresora selection; any
     * other value empties and disables the path field.
     */
    private void procesoImpresoraFiscal(InfoCombo dato) {
        int indicaTerminar= -1;
        for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
            JDato tmp = (JDato) parentDialogo.camposForma.get(i);
            if (tmp.campo.equalsIgnoreCase("pathArchivoFiscal")) {
               // The path field is cast to AppJFormattedTextField and the port field to JComboBox,
               // so both must have been built as those types.
               if (dato.getValor().equals("2")) {
                    ((AppJFormattedTextField) tmp.jCampo).setEnabled(true);
                } else {
                    ((AppJFormattedTextField) tmp.jCampo).setText("");
                    ((AppJFormattedTextField) tmp.jCampo).setEnabled(false);
                }
               indicaTerminar++;
            }else if (tmp.campo.equalsIgnoreCase("puertoImpresora")) {
               if (dato.getValor().equals("2")) {
                    ((JComboBox) tmp.jCampo).setSelectedIndex(-1);
                  
                }
               indicaTerminar++;
            }
            if (indicaTerminar == 2) {
                break;
            }
        }
        
    }
    
     /**
      * Shows and focuses the montoRecargaEfectivo field when the product's toString text,
      * lowercased, contains "0010", and hides it otherwise; the dialog is repacked in both cases
      * so the layout follows.
      */
     private void montoRecargaEfectivo(InfoCombo dato) {
         String productoRecarga;
         productoRecarga=dato.toString();
         for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
            JDato tmp = (JDato) parentDialogo.camposForma.get(i);
            if (tmp.campo.equalsIgnoreCase("montoRecargaEfectivo")) {
               if (productoRecarga.toLowerCase().indexOf("0010") > -1) {
                   tmp.etiqueta.setVisible(true);
                   tmp.jCampo.setVisible(true);
                   tmp.jCampo.requestFocusInWindow();
                   parentDialogo.pack();
                } else{
                   tmp.etiqueta.setVisible(false);
                   tmp.jCampo.setVisible(false);
                   parentDialogo.pack();
                }
               TimerInactividadUniversal.init();
               break;
            }
        }
     }
     
   
     
     /**
      * Base checks shared by text fields: the formatter must parse the text, its length must reach
      * minsize, and when valValue is set the text must equal it ignoring case. Messages go to
      * mensajeError for the caller to post.
      */
     private boolean validarCampoTexto(JComponent ftf, String text) {
        boolean retorno= true;
        JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();
                  
            // The cast needs an AppJFormattedTextField; a field without a formatter skips the
            // parse check.
            if (formatter != null) {
                try {
                    formatter.stringToValue(text);
                } catch (ParseException pe) {
                    mensajeError = "Formato incorrecto.";
                    retorno= false;
                }
            }
            // The length check runs after the parse check and its message wins: with minsize 4,
            // "12" reports the length message even if it also failed to parse, and with minsize 1
            // an empty value reports the empty-field message.
            if (text.length() < minsize) {
                if (minsize == 1) {
                    mensajeError = "El campo no puede ser vac\u00edo.";
                } else {
                    mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado.";
                }
                retorno= false;
            } else if (valValue != null && !text.equalsIgnoreCase(valValue)) {
                mensajeError = "Valor inv\u00e1lido, verifique el dato suministrado.";
                retorno = false;
            }
                        
            // For montoRecargaEfectivo this result replaces all earlier ones: the field fails only
            // when the selected product carries "0010" and the text is empty, and otherwise
            // passes.
            if (campo.equals("montoRecargaEfectivo") ) {
                for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
                    JDato tmp = (JDato) parentDialogo.camposForma.get(i);

                     if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
                        JComboBox aux= ((JComboBox)tmp.jCampo);
                        InfoCombo dato = ((InfoCombo)(aux).getSelectedItem());
                        if (dato.getValor().equals("0010") &&  text.length() == 0) {
                            mensajeError = "El campo no puede ser vac\u00edo.";
                            retorno = false;
                        } else {
                            retorno = true;
                        }
                        break;
                    }
                }
            }
            return retorno;
    }
}
