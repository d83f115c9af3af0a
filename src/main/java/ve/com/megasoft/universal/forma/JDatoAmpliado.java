/*
 * Builds one labelled input row of a form dialog from a resource bundle whose keys start with the
 * numeric id. The constructor reads the attributes (initAtributos), builds the editing widget by
 * type (initMascara), then applies special-field rules from the validacion map and places the
 * label and widget into jpComponente (initComponente). The widget can be a masked text field, a
 * password field, an amount field, date combos, or a combo shown as a strip of <<, description and
 * >> buttons. Input verifiers check the text and report through mensajes. Many handlers reach
 * sibling fields through parentDialogo.camposForma, so setParent must be called before they run.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.Util;

public class JDatoAmpliado extends JDatoBasico {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(JDatoAmpliado.class);
	/**
	 * Fixed preferred width, in pixels, of the << and >> buttons built by getAtras and
	 * getAdelante.
	 */
	private static final int widthDesplazamiento = 55;
	/**
	 * Help label whose icon shows this field's image on focus, and the image stored under campo +
	 * "Sel" while a combo is being scrolled.
	 */
	protected JLabel ayuda;
	/**
	 * Images keyed by field name; the key "imagenNula" is used when the bundle has no .campo entry
	 * for this id.
	 */
	private HashMap imagenes;
	private ImageIcon nombreImagen;
	protected JFrame parent;
	/**
	 * Owning dialog, assigned only through setParent; it supplies the sibling fields (camposForma)
	 * and receives "cmd.cancel" when the inactivity timer expires.
	 */
	private DialogoAmpliado parentDialogo;
	protected TecladoVirtual tvTeclado = null;
	/**
	 * Layout code handed to TecladoVirtual.getInstance; it stays 2 unless initMascara sets another
	 * value for the alphabetic, alphanumeric, numericoalfa or amount types.
	 */
	private int tipoTeclado = 2;
	private JPanel panelFechas;
	/**
	 * Holds the combo button strip; it is created by comboxBotones(true) and reused when
	 * armarComboProductosRecarga rebuilds the description button.
	 */
	public JPanel panelCombos;
	/**
	 * Middle button of the combo strip, showing the selected item's text; the scroll buttons keep
	 * its text and action command in step with the hidden combo.
	 */
	private AppJButton jbDescripcion;
	/**
	 * Width last computed by reconfigurarCombo; comboxBotones sizes the description button from
	 * it, so reconfigurarCombo must run first.
	 */
	private int lonMax = 0;

	/**
	 * Reads all attributes first, then decides whether the field gets any widget: hidden fields
	 * and EMV-suppressed fields only receive a default value, and every other field gets a label,
	 * a widget and a place in the layout.
	 */
	public JDatoAmpliado(JFrame parent, ResourceBundle resources, int id, JPanel jpComponente,
			Map validacion, String[] datosExternos, JNotificacion mensajes,
			ConfiguracionVU configuracion, boolean emv, JLabel ayuda, HashMap imagenes)
			throws VPosException {
		boolean condicion = true;
		String isEMVValue = "";

		this.resources = resources;
		this.id = id;
		this.mensajes = mensajes;
		this.jpComponente = jpComponente;
		this.validacion = validacion;
		this.datos = datosExternos;
		this.configuracion = configuracion;
		this.parent = parent;
		this.campoEspecialVisible = configuracion.getCampoEspecialVisible();
		this.campoEspecialValidar = configuracion.getCampoEspecialValidar();
		this.campoEspecialEditar = configuracion.getCampoEspecialEditar();
		this.campoEspecialLabel = configuracion.getCampoEspecialLabel();
		this.ayuda = ayuda;
		this.imagenes = imagenes;

		// A missing .notemv key leaves the flag empty, so the field is never treated as
		// EMV-suppressed.
		try {
			isEMVValue = this.resources.getString(id + ".notemv");
		} catch (Exception exception) {
			isEMVValue = "";
		}

		// Must come first, because campo, tipo, visible, validar and the position key are all read
		// below.
		initAtributos();
		if(campo.equals("codigoSeguridad")) {
			// Runs only for the field named codigoSeguridad, after its size and minsize have been
			// loaded.
			this.solaparSizeCodigoSeguridad();
		}

		// condicion becomes true only for a hidden field that has a special entry under its
		// position key, such as "5" or "5.2" when adicional is set. With no explicit .validar
		// attribute (validarCampo is -1), validar must also be true; with a null map condicion
		// stays true.
		if (validacion != null) {
			if ((validarCampo == -1)) {
				condicion = (!this.visible && (validacion.containsKey(posicion + ((this.adicional) ? "." + subPosicion : ""))) && (this.validar));
			} else {
				condicion = (!this.visible && (validacion.containsKey(posicion + ((this.adicional) ? "." + subPosicion : ""))));
			}
		}
		// A hidden field with no special entry gets no label or widget, only a blank value: "0"
		// for numerico and "" for other types.
		if ((! this.visible) && (! condicion)) {
			if (tipo.equals("numerico")) {
				valValue = "0";
				valorDefecto = "0";
				this.visible = false;
			} else {
				valValue = "";
				valorDefecto = "";
				this.visible = false;
			}
		} else {
			// With .notemv set to "true" and an EMV transaction, the field is hidden the same way,
			// even if it would otherwise be shown.
			if (isEMVValue.equalsIgnoreCase("true") && emv) {
				if (tipo.equals("numerico")) {
					valValue = "0";
					valorDefecto = "0";
				} else {
					valValue = "";
					valorDefecto = "";
				}
				this.visible = false;
			} else {
				// The label object must exist before initComponente, which sets its text and adds
				// it to the panel.
				etiqueta = new JLabel();
				initMascara();
				initComponente();
			}
		}
	}

	protected void initAtributos() {
		String pos = "";

		// If reading .type throws, tipo falls back to "numerico" and none of the later attributes
		// in this block are read, because the exception skips them.
		try {
			tipo = this.resources.getString(id + ".type").toLowerCase();
			size = initAtributo(1, "size");
			minsize = initAtributo(1, "minsize");
			longitud = initAtributo(0, "longitud");
			indValidarBanco = initAtributo(0, "banco");
			condicional = initAtributo(0, "condicional");
		} catch (Exception e) {
			tipo = "numerico";
		}

		// Without a .campo key, the label text becomes the field name and the "imagenNula" image
		// is shown. An exception from that second lookup is not caught here.
		try {
			campo = this.resources.getString(id + ".campo");
			nombreImagen = (ImageIcon) imagenes.get(this.campo);
		} catch (Exception exception) {
			campo = this.resources.getString(id + ".label");
			nombreImagen = (ImageIcon) imagenes.get("imagenNula");
		}
		ayuda.setIcon(nombreImagen);

		// A result above -1 from initAtributo counts as an explicit setting, where nonzero means
		// visible. Otherwise the per-field map from configuracion decides, and a field absent from
		// the map is visible.
		if (initAtributo(1, "visible") > -1) {
			this.visible = ((initAtributo(1, "visible")) != 0);
		} else {
			if (campoEspecialVisible.containsKey(campo)) {
				Boolean boAux = (Boolean) campoEspecialVisible.get(campo);
				this.visible = boAux;
			} else {
				this.visible = true;
			}
		}

		// Stored so the constructor can tell whether validar came from the bundle (validarCampo
		// above -1) or from the special map or default.
		this.validarCampo = initAtributo(1, "validar");
		if (validarCampo > -1) {
			this.validar = ((initAtributo(1, "validar")) != 0);
		} else {
			if (campoEspecialValidar.containsKey(campo)) {
				Boolean boAux = (Boolean) campoEspecialValidar.get(campo);
				this.validar = boAux;
			} else {
				this.validar = true;
			}
		}

		if (initAtributo(1, "editar") > -1) {
			this.editar = ((initAtributo(1, "editar")) != 0);
		} else {
			if (campoEspecialEditar.containsKey(campo)) {
				Boolean boAux = (Boolean) campoEspecialEditar.get(campo);
				this.editar = boAux;
			} else {
				this.editar = true;
			}
		}
 
		// A whole number sets posicion directly, so "7" gives 7. "7.2" fails parseInt, is split at
		// the dot, and gives posicion 7, subPosicion 2 and adicional true. A missing key leaves
		// pos empty, and ".2" has its dot at index 0, so both give -1.
		int index;
		try {
			pos = this.resources.getString(id + ".posicion");
			posicion = Integer.parseInt(pos);
		} catch (Exception exception) {
			if ((index = pos.indexOf('.')) > 0) {
				try {
					posicion = Integer.parseInt(pos.substring(0, index));
					subPosicion = Integer.parseInt(pos.substring(index + 1));
					adicional = true;
				} catch (NumberFormatException e) {
					posicion = -1;
				}
			} else {
				posicion = -1;
			}
		}

		// Default text for text and amount widgets; a missing key gives an empty default.
		try {
			valorDefecto = this.resources.getString(id + ".valorxdefecto");
		} catch (Exception exception) {
			valorDefecto = "";
		}
	}

	/**
	 * Chooses and configures jCampo from tipo. It then adds the shared listeners: the virtual
	 * keyboard on Enter and click for text widgets, inactivity-timer restarts on keys, and the
	 * help icon on focus.
	 */
	protected void initMascara() throws VPosException {
		char caracter;

		// The four combo types differ only in where their items come from; all of them get a
		// verifier that always accepts.
		if (tipo.equals("multiple")) {
			initCombo();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());

		} else if (tipo.equals("multiple-dinamico")) {
			initCombo2();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());
			
		} else if (tipo.equals("multiple-tabla")) {
			initCombo3();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());

		} else if (tipo.equals("lista-multiple")) {
			// Computes lonMax from the product names before initCombo4 builds the combo, so the
			// description button gets that width.
			if(campo.equals("productoRecarga"))
				calcularProductoRecarga();
			initCombo4();
			jCampo.setInputVerifier(new FormattedComboFieldVerifier());

		} else if (tipo.equals("fecha")) {
			initFecha();

		} else if (tipo.equals("fechacompleta")) {
			initFechaFull();

		}  else if (tipo.equals("password")) {
			// Twelve columns, with each typed character echoed as '*'.
			jCampo = new AppJPasswordField(12);
			((AppJPasswordField) jCampo).setEchoChar('*');
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
			jCampo.setFont(ThemeMetal.userFont);
			reconfigurarCampoTexto(jCampo,size);
			
		} else if (tipo.equals("notificacion")) {
			// A display-only text field, with no formatter, default text or verifier.
			jCampo = new AppJFormattedTextField();
			jCampo.setFont(ThemeMetal.userFont);
			reconfigurarCampoTexto(jCampo,size);
			
		} else if ((tipo.indexOf("moneda") < 0) && (tipo.indexOf("moneda0") < 0)) {

			jCampo = new AppJFormattedTextField();
			jCampo.setFont(ThemeMetal.userFont);
			reconfigurarCampoTexto(jCampo,size);

			// In a MaskFormatter, '#' accepts only digits and '*' accepts any character, so only
			// numerico is limited to digits.
			caracter = tipo.equals("numerico") ? '#' : '*';
			try {
				mascara = new MaskFormatter(initStringMascara(caracter));
			} catch (ParseException exception) {
			}
			// Overwrite mode makes typed characters replace the mask placeholders in place,
			// instead of pushing the text to the right.
			mascara.setOverwriteMode(true);
			mascara.install((AppJFormattedTextField) jCampo);

			if (tipo.equals("alfabetico")) {
				// On top of the mask, alfabetico accepts only ASCII letters and space.
				mascara
						.setValidCharacters("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ ");
				tipoTeclado = 1;
			} else if (tipo.equals("alfanumerico")) {
				tipoTeclado = 6;
			} else if (tipo.equals("numericoalfa")) {
				tipoTeclado = 5;
			}

			((AppJFormattedTextField) jCampo).setText(valorDefecto);
			if (posicion != -1 && !datos[posicion - 1].equals("")) {
				((AppJFormattedTextField) jCampo).setText(datos[posicion - 1]);
				((AppJFormattedTextField) jCampo).setEnabled(configuracion.isCampoEditable());
			}
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());

		} else {

			// Amount fields use two NumberFormatters built over the shared amount format from
			// ConfiguracionVP.
			tipoTeclado = 3;

			jCampo = new AppJFormattedTextField();
			jCampo.setFont(ThemeMetal.userFont);
			reconfigurarCampoTexto(jCampo,size);

			// Each formatter gets its own clone of the shared format object.
			DecimalFormat formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter enFormat = new NumberFormatter(formatoMonto);
			enFormat.setAllowsInvalid(false);

			formatoMonto = (DecimalFormat) ConfiguracionVP.getFormatoMonto().clone();
			NumberFormatter dnFormat = new NumberFormatter(formatoMonto);
			// The "moneda" type requires at least 1.0; any other amount type, such as "moneda0",
			// allows 0.0. Both cap the value at 1111111111.0.
			if (tipo.equals("moneda"))
				dnFormat.setMinimum(new Double(1.0));
			else
				dnFormat.setMinimum(new Double(0.0));
			dnFormat.setMaximum(new Double(1111111111.0));
			dnFormat.setAllowsInvalid(false);

			if (tipo.equals("moneda"))
				enFormat.setMinimum(new Double(1.0));
			else
				enFormat.setMinimum(new Double(0.0));
			enFormat.setMaximum(new Double(1111111111.0));
			enFormat.setOverwriteMode(true);
			enFormat.setCommitsOnValidEdit(true);
			// With two arguments, DefaultFormatterFactory takes dnFormat as the default formatter
			// and enFormat as the display formatter. No edit formatter is given, so dnFormat is
			// also used while the field has focus.
			currFactory = new DefaultFormatterFactory(dnFormat, enFormat);

			((AppJFormattedTextField) jCampo).setFormatterFactory(currFactory);
			((AppJFormattedTextField) jCampo).setText(valorDefecto);

			if (posicion != -1 && !datos[posicion - 1].equals("")) {
				((AppJFormattedTextField) jCampo).setText(datos[posicion - 1]);
				((AppJFormattedTextField) jCampo).setEnabled(configuracion.isCampoEditable());
			}
			jCampo.setInputVerifier(new FormattedTextFieldVerifier());
		}

		// Combos are excluded, because the keyboard and click handlers cast jCampo to a text
		// field.
		if ((jCampo != null) && (!(jCampo instanceof AppJComboBox)) && (!(jCampo instanceof JComboBox))) {
			if (configuracion.isTecladoVirtual()) {
				((AppJFormattedTextField) jCampo).addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if ((jCampo.isEnabled()) && (KeyboardEventHandler.isOnTime(configuracion))) {
							TimerInactividadUniversal.cancel();
							tvTeclado = TecladoVirtual.getInstance(parent, true,
									configuracion, label, tipoTeclado,
									(JFormattedTextField) jCampo, mascara);
							if (TimerInactividadUniversal.isIndTimeInactividad()) {
								TimerInactividadUniversal.cancelTV();
								parentDialogo.windowAction("cmd.cancel");
							} else {
								TimerInactividadUniversal.init();
							}
						}
					}
				});
			}

			// This click listener is added whether or not the virtual keyboard is enabled in
			// configuracion, and it runs the same sequence as the Enter handler.
			jCampo.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					if ((jCampo.isEnabled()) && (KeyboardEventHandler.isOnTime(configuracion))) {
						TimerInactividadUniversal.cancel();
						tvTeclado = TecladoVirtual.getInstance(parent, true,
								configuracion, label, tipoTeclado,
								(JFormattedTextField) jCampo, mascara);
						if (TimerInactividadUniversal.isIndTimeInactividad()) {
							TimerInactividadUniversal.cancelTV();
							parentDialogo.windowAction("cmd.cancel");
						} else {
							TimerInactividadUniversal.init();
						}
					}
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}
			});

		}

		if (jCampo != null) {
			// Any key restarts the inactivity timer, except that Backspace and Clear count toward
			// contClean and restart it only while contClean is below maxClean. If maxClean were 3,
			// the first two presses would restart the timer and later ones would not.
			jCampo.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					int key = e.getKeyCode();
					switch (key) {
					// retroceso
					case KeyEvent.VK_BACK_SPACE: {
						if (jCampo instanceof AppJFormattedTextField) {
							String text = ((AppJFormattedTextField) jCampo).getText();
							// Backspace on an already empty field is neither counted nor a timer
							// restart.
							if (text.length() == 0)
								break;
							contClean++;
							if (contClean < maxClean) {
								TimerInactividadUniversal.init();
							}
						}
						break;
					}
					// tecla de borrado
					case KeyEvent.VK_CLEAR: {
						contClean++;
						if (contClean < maxClean) {
							TimerInactividadUniversal.init();
						}
						break;
					}
					default: {
						TimerInactividadUniversal.init();
						break;
					}
					}
				}
			});
		}

		// Restores this field's own help image when focus arrives, replacing any image set by
		// another field or by the scroll buttons.
		jCampo.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				ayuda.setIcon(nombreImagen);
			}

			public void focusLost(FocusEvent e) {
			}
		});

	}

	/**
	 * Applies the special-field action stored in validacion under this field's position key. It
	 * then builds the label text and adds the label and widget to row id of jpComponente.
	 */
	private void initComponente() {
		CamposEspeciales ce;
		Border bo;
		Font fo;
		StringTokenizer descripcion, valor;

		if (validacion != null) {
			if (validacion.containsKey(posicion + ((this.adicional) ? "." + subPosicion : ""))) {
				ce = (CamposEspeciales) validacion.get(posicion + ((this.adicional) ? "." + subPosicion : ""));

				// Action codes: 0 and 3 prefill text, 1 sets an expected value, 7 and 8 turn the
				// field into a read-only label, 9 fixes a combo index, 10 only listens, and 20
				// does nothing. Anything else fills a combo from the entry's lists.
				switch (ce.getAccion()) {
				case 0:
				case 3:
					((AppJFormattedTextField) jCampo).setText(ce.getValor());
					// Action 0 also locks the field and removes its verifier, so the fixed value
					// is neither edited nor validated.
					if (ce.getAccion() == 0) {
						jCampo.setEnabled(false);
						jCampo.setInputVerifier(null);
					}
					break;

				case 1:
					// validarCampoTexto then accepts only text equal to this value, ignoring case.
					this.valValue = ce.getValor();
					break;

				case 7:
				case 8:
					// The border and font of the widget being replaced are kept, so the read-only
					// label looks like the other fields.
					bo = jCampo.getBorder();
					fo = jCampo.getFont();

					jCampo = new JLabel();
					jCampo.setBorder(bo);
					jCampo.setFont(fo);
					jCampo.setOpaque(true);
					jCampo.setBackground(Color.white);
					this.tipo = "notificacion";

					if (ce.getAccion() == 7) {
						((JLabel) jCampo).setText(ce.getValor());
						if ( this.campo.equals("saldoDisponible")) {
							// The balance is kept as a number in montoInic; the montoAPagar
							// verifier reads it from this sibling as its upper limit.
							this.montoInic = Conversion.formatMontoDouble(ce.getValor());
						}
					} else {
						((JLabel) jCampo).setText(ce.getDescripcion());
					}
					this.posicion = -1;
					break;

				case 9:
					// The value is an item index: "2" selects the third item and locks the combo.
					// An empty value leaves the combo as it is.
					if (ce.getValor().length() > 0) {
						((JComboBox) jCampo).setSelectedIndex(Integer.parseInt(ce.getValor()));
						jCampo.setEnabled(false);
						jCampo.setInputVerifier(null);
					}
					break;

				case 10:
					((JComboBox) jCampo).addItemListener(itemListener);
					break;

				case 20: break;
				
				default:
					// Value and description lists are comma separated and paired by position:
					// valor "1,2" with descripcion "Uno,Dos" adds two items. The loop runs over
					// the values, so the descriptions must have at least as many tokens.
					if (jCampo instanceof JComboBox) {
						valor = new StringTokenizer(ce.getValor(), ",");
						descripcion = new StringTokenizer(ce.getDescripcion(), ",");

						while (valor.hasMoreTokens()) {
							((JComboBox) jCampo).addItem(new InfoCombo(descripcion.nextToken(), valor.nextToken()));
						}
						// A negative action selects index -accion - diff, so accion -3 with diff 1
						// selects index 2. Action 99 selects index diff directly.
						if (ce.getAccion() < 0) {
							((JComboBox) jCampo).setSelectedIndex(-ce.getAccion() - ce.getDiff());
							jCampo.setEnabled(this.editar);
						} else if (ce.getAccion() == 99) {
							((JComboBox) jCampo).setSelectedIndex(ce.getDiff());
							jCampo.setEnabled(this.editar);
						}

						// This check runs after the selection step, so it disables the combo even
						// when that step enabled it.
						if (ce.isDesactivarComboMultiempresa()) {
							jCampo.setEnabled(false);
						}

						((JComboBox) jCampo).addItemListener(this.itemListener);
						reconfigurarCombo((JComboBox) jCampo);
						// Builds a new button strip for the filled combo at row id.
						comboxBotones(true);
					}
					break;
				}
			}
		}
		label = "";
		String nombreMoneda = "";
		// A missing label becomes "Campo" + id + ":", so id 4 gives "Campo4:". If only the
		// currency lookup fails, the label already read is kept.
		try {
			label = this.resources.getString(id + ".label");
			nombreMoneda = ConfiguracionVP.getInstance().getNombreMoneda();
		} catch (Exception exception) {
			if (label.length() == 0)
				label = "Campo" + id + ":";
		}
		// In fields whose name contains "monto", "Bs." in the label is replaced by the configured
		// currency name.
		if(campo.indexOf("monto") > -1 && nombreMoneda.length() > 0)
			label = Util.replace(label,"Bs.",nombreMoneda);
		
		// A non-empty label from the special-label map overrides everything above.
		if (campoEspecialLabel.containsKey(campo)) {
			String value = (String) campoEspecialLabel.get(campo);
			if (value.length() > 0)
				label = value;
		}
		etiqueta.setText(label);
		
		// A missing tooltip key is ignored; any other failure is logged.
		try {
			jCampo.setToolTipText( resources.getString(id + ".tooltip"));
		} catch (MissingResourceException exception) {
		} catch (Exception exception) {
			log.fatal("error", exception);
		}
		
		// The label goes in column 0 of row id; the widget or its panel starts at column 1 of the
		// same row.
		jpComponente.add(etiqueta, UtilFormas.setGridContraints("gridx=0,gridy=" + id, GridBagConstraints.EAST, new Insets(11, 12, 5, 12)));
		
		// A full date puts the day, month and year combos side by side in one panel spanning three
		// columns.
		if(this.jCampoAuxiliar2 != null){
			panelFechas = new JPanel();
			panelFechas.setLayout(new GridBagLayout());
			panelFechas.add(jCampoAuxiliar2, UtilFormas.setGridContraints("ipadx=" + longitud
					+ ",gridx=0,gridy=0", GridBagConstraints.WEST,new Insets(0, 5, 0, 5)));
			panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx="
					+ longitud + ",gridx=1,gridy=0", GridBagConstraints.WEST,new Insets(0, 0, 0, 5)));
			panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="
					+ longitud + ",gridx=2,gridy=0", GridBagConstraints.WEST,new Insets(0, 0, 0, 0)));
			jpComponente.add(panelFechas,UtilFormas.setGridContraints("gridwidth=3,gridx=1,gridy=" + id,
					GridBagConstraints.WEST, new Insets(11, 3, 5, 12)));
		}else if (jCampoAuxiliar != null) {
			panelFechas = new JPanel();
			panelFechas.setLayout(new GridBagLayout());
			panelFechas.add(jCampo, UtilFormas.setGridContraints("ipadx="
					+ longitud + ",gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 5)));
			panelFechas.add(jCampoAuxiliar, UtilFormas.setGridContraints("ipadx="
					+ longitud + ",gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
			jpComponente.add(panelFechas, UtilFormas.setGridContraints("gridwidth=2,gridx=1,gridy="
					+ id, GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));

		} else {
			// For combo types this adds the hidden combo itself. Its visible button strip was
			// already placed in the same row by comboxBotones.
			jpComponente.add(jCampo, UtilFormas.setGridContraints("gridwidth=2," + "ipadx="
					+ longitud + ",gridx=1,gridy=" + id, GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));
		}
	}

	/**
	 * Item text comes from .opciones and item values from .valores, both comma separated and
	 * paired by position. If either key is missing, the combo stays empty and no button strip is
	 * built.
	 */
	private void initCombo() {
		String opciones;
		String valores;
		StringTokenizer descOpcion;
		StringTokenizer idOpcion;

		jCampo = new AppJComboBox();
		try {
			((JComboBox) jCampo).setBackground(Color.WHITE);
			((JComboBox) jCampo).setFont(new Font("Arial",Font.PLAIN, 12));
			opciones = this.resources.getString(id + ".opciones");
			valores = this.resources.getString(id + ".valores");

			descOpcion = new StringTokenizer(opciones, ",");
			idOpcion = new StringTokenizer(valores, ",");

			while (descOpcion.hasMoreTokens()) {
				((JComboBox) jCampo).addItem(new InfoCombo(descOpcion.nextToken(), idOpcion.nextToken()));
			}
			reconfigurarCombo((JComboBox) jCampo);
			comboxBotones(true);
			
		} catch (MissingResourceException exception) {
		} catch (Exception exception) {
			log.fatal("error", exception);
		}
	}

	private void initCombo2() {
		String opciones;
		String valores;
		StringTokenizer descOpcion;
		StringTokenizer idOpcion;
		String[] rangos;
		int i = 0;
		int finish = 0;
		String name = "";
		String value = "";

		jCampo = new AppJComboBox();
		try {
			((JComboBox) jCampo).setBackground(Color.WHITE);
			((JComboBox) jCampo).setFont(new Font("Arial",Font.PLAIN, 12));
			// Texts and values come from the "combo-dinamico" section, under the key named by the
			// .parametro entry and that key + "Valor".
			opciones = configuracion.getVposUniversal().getString("combo-dinamico", resources.getString(id + ".parametro"),"");
			valores = configuracion.getVposUniversal().getString("combo-dinamico", resources.getString(id + ".parametro") + "Valor", "");
			configuracion.getVposUniversal().getInt("combo-dinamico", resources.getString(id + ".parametro") + "Tipo", 0);

			descOpcion = new StringTokenizer(opciones, ",");
			idOpcion = new StringTokenizer(valores, ",");

			while (descOpcion.hasMoreTokens()) {
				name = descOpcion.nextToken();
				value = idOpcion.nextToken();
				// A value written as a range expands into one item per number: name "Cuota" with
				// value "1-3" gives "Cuota 1", "Cuota 2" and "Cuota 3", with values "1", "2" and
				// "3". A plain value gives a single item.
				rangos = value.split("-");
				if(rangos.length > 1){
					i = Integer.parseInt(rangos[0]);
					finish = Integer.parseInt(rangos[1]);
					while(i<=finish){
						((JComboBox) jCampo).addItem(new InfoCombo(name+ " "+i, i+""));
						i++;
					}
				} else {
					((JComboBox) jCampo).addItem(new InfoCombo(name, value));
				}
			}
			this.reconfigurarCombo((JComboBox) jCampo);
			this.comboxBotones(true);
			
		} catch (Exception exception) {
			log.fatal("error", exception);
		}
	}
	
	/**
	 * Chooses the provider table or the product table from configuracion by .parametro. Each item
	 * shows the map value and carries the map key, in the map's insertion order.
	 */
	private void initCombo3() {
		Set setKeyTablaValores;
		Iterator itKeyTablaValores;
		LinkedHashMap tablaValores = null;
		String claveTabla = "";
		String valorTabla = "";
		
		if(resources.getString(id + ".parametro").equalsIgnoreCase("proveedorServicio")) {
			tablaValores = configuracion.getProveedorServicio();
		} else if( resources.getString(id + ".parametro").equalsIgnoreCase("productoRecarga")) {
			tablaValores = configuracion.getProductoRecarga();
		}
		setKeyTablaValores = tablaValores.keySet();
		itKeyTablaValores = setKeyTablaValores.iterator();
		jCampo = new AppJComboBox();
		try {
			while (itKeyTablaValores.hasNext()) {
				claveTabla = (String) itKeyTablaValores.next();
				valorTabla = (String) tablaValores.get(claveTabla);
				((JComboBox) jCampo).addItem(new InfoCombo(valorTabla , claveTabla));
			}
		} catch (Exception exception) {
			log.fatal("error", exception);
		}
		reconfigurarCombo((JComboBox) jCampo);
		comboxBotones(true);
	}

	/**
	 * Builds a plain combo. Recharge products and extracredit installments have their own
	 * builders; any other field takes its items from its validacion entry, with value tokens as
	 * keys and description tokens as display text.
	 */
	private void initCombo4() {
		jCampo = new JComboBox<>();
		try {
			
			if(campo.equals("productoRecarga")) {
				armarComboProductosRecarga("");
			} else if (campo.equals("cuotasExtracredito")) {
				armarCuotasExtracredito();
			} else {
				CamposEspeciales ce = (CamposEspeciales) validacion.get(posicion + ((this.adicional) ? "." + subPosicion : ""));
				StringTokenizer valor = new StringTokenizer(ce.getValor(), ",");
				StringTokenizer descripcion = new StringTokenizer(ce.getDescripcion(), ",");

				String claveTabla = "";
				String valorTabla = "";
				while (valor.hasMoreTokens()) {
					claveTabla = valor.nextToken();
					valorTabla = descripcion.nextToken();
					((JComboBox)jCampo).addItem(new InfoCombo(valorTabla, claveTabla));
				}
			}
		} catch (Exception exception) {
			log.error("error", exception);
		}
		this.reconfigurarCombo((JComboBox) jCampo);
		comboxBotones(true);
	}

	/**
	 * Builds a month/year pair for card-style dates. The month combo starts with the "Mes"
	 * placeholder and the year combo with "Año" followed by eleven years, from Util.getAnio()
	 * through ten years later.
	 */
	private void initFecha() {
		String[] meses;
		int i;
		int anio;
		meses = new String[] { "Mes", "01", "02", "03", "04", "05", "06","07", "08", "09", "10", "11", "12" };
		jCampo = new AppJComboBox(meses);
		((JComboBox) jCampo).setBackground(Color.WHITE);
		((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
		reconfigurarCombo((JComboBox) jCampo);
		jCampo.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox) jCampo).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Each change records the selection and runs the combo's verifier, so flagMes and
				// the shared notification follow the latest choice.
				mesSeleccionado = (String) ((JComboBox) jCampo).getSelectedItem();
				flagMes = ((JComboBox) jCampo).getInputVerifier().verify((JComboBox) jCampo);
				TimerInactividadUniversal.init();
			}
		});
		jCampo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}
		});
		jCampoAuxiliar = new AppJComboBox();
		((JComboBox) jCampoAuxiliar).addItem("A\u00f1o");

		anio = Util.getAnio();
		for (i = anio; i < anio + 11; i++) {
			((JComboBox) jCampoAuxiliar).addItem(i + "");
		}
		((JComboBox)jCampoAuxiliar).setBackground(Color.WHITE);
		((JComboBox)jCampoAuxiliar).setFont(new Font("Arial", Font.PLAIN, 12));
		reconfigurarCombo((JComboBox) jCampoAuxiliar);
		jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox) jCampoAuxiliar).addItemListener(new ItemListener() {
			// The year combo keeps annoSeleccionado and flagAnno the same way as the month combo.
			public void itemStateChanged(ItemEvent e) {
				annoSeleccionado = (String) ((JComboBox) jCampoAuxiliar).getSelectedItem();
				flagAnno = ((JComboBox) jCampoAuxiliar).getInputVerifier().verify( (JComboBox) jCampoAuxiliar);
				TimerInactividadUniversal.init();
			}
		});
		jCampoAuxiliar.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}
		});
		
		// A posicion of -1 skips this. A stored value is two month digits followed by a
		// two-digit year, and the year combo gets "20" prefixed, so "MMyy" selects month MM and
		// year 20yy. The datos entry is cleared afterwards, so it is used only once.
		if (posicion != -1 && datos[posicion - 1].length() > 0) {
			((JComboBox) jCampo).setSelectedItem(datos[posicion-1].substring(0,2));
			mesSeleccionado = datos[posicion-1].substring(0,2);
			((JComboBox) jCampoAuxiliar).setSelectedItem("20"
					+ datos[posicion-1].substring(2, datos[posicion-1].length()));
			annoSeleccionado = "20"
					+ datos[posicion-1].substring(2, datos[posicion-1].length());
			datos[posicion-1] = "";
			jCampo.setEnabled(configuracion.isCampoEditable() && this.editar);
			jCampoAuxiliar.setEnabled(configuracion.isCampoEditable() && this.editar);
		} else {
			jCampo.setEnabled(true);
			jCampoAuxiliar.setEnabled(true);
		}
	}

	/**
	 * Same month and year combos as initFecha, plus a day combo ("Día" then 01 to 31) in
	 * jCampoAuxiliar2. It has no prefill from datos, and all three combos keep their default
	 * enabled state.
	 */
	private void initFechaFull() {
		String[] meses;
		String[] dias;
		int i;
		int anio;
		meses = new String[] { "Mes", "01", "02", "03", "04", "05", "06","07", "08", "09", "10", "11", "12" };
		jCampo = new AppJComboBox(meses);
		((JComboBox) jCampo).setBackground(Color.WHITE);
		((JComboBox) jCampo).setFont(new Font("Arial", Font.PLAIN, 12));
		reconfigurarCombo((JComboBox) jCampo);
		jCampo.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox) jCampo).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				mesSeleccionado = (String) ((JComboBox) jCampo).getSelectedItem();
				flagMes = ((JComboBox) jCampo).getInputVerifier().verify((JComboBox) jCampo);
				TimerInactividadUniversal.init();
			}
		});
		jCampo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}
		});
		jCampoAuxiliar = new AppJComboBox();
		((JComboBox) jCampoAuxiliar).addItem("A\u00f1o");

		anio = Util.getAnio();
		for (i = anio; i < anio + 11; i++) {
			((JComboBox) jCampoAuxiliar).addItem(i + "");
		}
		((JComboBox)jCampoAuxiliar).setBackground(Color.WHITE);
		((JComboBox)jCampoAuxiliar).setFont(new Font("Arial", Font.PLAIN, 12));
		reconfigurarCombo((JComboBox) jCampoAuxiliar);
		jCampoAuxiliar.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox) jCampoAuxiliar).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				annoSeleccionado = (String) ((JComboBox) jCampoAuxiliar).getSelectedItem();
				flagAnno = ((JComboBox) jCampoAuxiliar).getInputVerifier().verify( (JComboBox) jCampoAuxiliar);
				TimerInactividadUniversal.init();
			}
		});
		jCampoAuxiliar.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}
		});

		dias = new String[] { "D\u00eda", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13",
                "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25","26", "27", "28", "29", "30", "31"};
		
		jCampoAuxiliar2 = new AppJComboBox(dias);
		((JComboBox) jCampoAuxiliar2).setBackground(Color.WHITE);
		((JComboBox) jCampoAuxiliar2).setFont(new Font("Arial", Font.PLAIN, 12));
		reconfigurarCombo((JComboBox) jCampoAuxiliar2);
		jCampoAuxiliar2.setInputVerifier(new FormattedFechaFieldVerifier());
		((JComboBox) jCampoAuxiliar2).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				diaSeleccionado = (String) ((JComboBox) jCampoAuxiliar2).getSelectedItem();
				flagDia = ((JComboBox) jCampoAuxiliar2).getInputVerifier().verify((JComboBox) jCampoAuxiliar2);
				TimerInactividadUniversal.init();
			}
		});
		jCampoAuxiliar2.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TimerInactividadUniversal.init();
			}
		});
	}

	/**
	 * Shared by the day, month and year combos. It identifies which combo it is checking by that
	 * combo's first item, and reads the selections recorded by the item listeners. Placeholders
	 * are rejected; in expiry mode the year may not be before the current year. When all three
	 * parts are chosen, the date is parsed and checked.
	 */
	public class FormattedFechaFieldVerifier extends InputVerifier{
		public boolean verify(JComponent input) {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
			Date now = new Date();
			int todayA = Integer.parseInt(sdf1.format(now));
			int todayM = Integer.parseInt(sdf2.format(now));
			
			mensajeError =" ";
			boolean retorno = true;
			JComboBox ftf = (JComboBox) input;
		
			// The month check comes before the year check, so a combo whose first item is "Mes"
			// fails while mesSeleccionado is still the placeholder.
			if (ftf.getItemAt(0).equals("Mes") && mesSeleccionado.equals("Mes")) {
				mensajeError = "Mes incorrecto";
				retorno = false;
				
			}else if (ftf.getItemAt(0).equals("A\u00f1o") && annoSeleccionado.equals("A\u00f1o")){
				mensajeError = "A\u00f1o incorrecto";
				retorno = false;
			} else {
				// In expiry mode the chosen month or year is stored in mes or anno. These values
				// persist between calls, so checking one combo can use what was stored while
				// checking the other.
				if (configuracion.isFechaVencimiento()){
					if (ftf.getItemAt(0).equals("Mes")) {
						mes = Integer.parseInt((String) ftf.getSelectedItem());
					}else if (ftf.getItemAt(0).equals("A\u00f1o")){
						anno = Integer.parseInt((String) ftf.getSelectedItem());
						if (anno < todayA){
							mensajeError = "Fecha inv\u00e1lida";
							retorno = false;
						}
					}
				}
			}
			
			// SimpleDateFormat is lenient by default. Day 31 with month 02 in a non-leap year
			// parses to day 03 of month 03, the round trip differs, and the combos are moved to
			// the normalized date. Only unparseable text gives the format error.
			if(!diaSeleccionado.equals("D\u00eda") && !mesSeleccionado.equals("Mes") && !annoSeleccionado.equals("A\u00f1o")){
				SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
				Calendar calendar = Calendar.getInstance();
				
				try{
					String value = diaSeleccionado+mesSeleccionado+annoSeleccionado;
					Date time = format.parse(value);
					String value2 = format.format(time);
					
					// Full dates may not be later than the current moment.
					if (time.after(calendar.getTime())) {
						mensajeError = "Fecha invalida no puede ser mayor a la fecha de hoy.";
						retorno = false;
					} else if(!value.equals(value2)) {
						// ajusta los combos a la fecha normalizada (ddMMyyyy)
						((JComboBox) jCampoAuxiliar2).setSelectedItem(value2.substring(0,2));
						((JComboBox) jCampo).setSelectedItem(value2.substring(2,4));
						((JComboBox) jCampoAuxiliar).setSelectedItem(value2.substring(4,value2.length()));
					}
				}catch (ParseException pe){
					mensajeError = "Formato incorrecto o Fecha no inexistente.";
					retorno = false;
				} 
			}
			
			// With the stored year equal to the current year, an earlier stored month is rejected:
			// a current month of 06 with month 04 fails with "Fecha inválida".
			if (configuracion.isFechaVencimiento() && anno == todayA){
				if (mes < todayM){
					mensajeError = "Fecha inv\u00e1lida";
					retorno = false;
				}
			} 
			
			if (retorno) {
				mensajes.deleteNotificacion();
			} else {
				mensajes.setNotificacion(mensajeError);
			}
			
			ftf.setBackground(Color.WHITE);
			return retorno;
		}
	}

	/**
	 * Combo fields never block focus, because verification always succeeds.
	 */
	public class FormattedComboFieldVerifier extends InputVerifier {

		public boolean verify(JComponent input) {
			return true;
		}

		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}


	/**
	 * Checks text fields with validarCampoTexto, may open the virtual keyboard on a first failure,
	 * then applies field-specific rules. These rules can update sibling fields through
	 * parentDialogo. Because shouldYieldFocus returns the result, a failed check keeps focus in
	 * the field.
	 */
	public class FormattedTextFieldVerifier extends InputVerifier {

		public boolean verify(JComponent input) {
			boolean retorno = true;
			JComponent ftf = null;
			mensajeError = " ";

			// Password fields return here: an empty password shows the empty-field message, any
			// other value clears the notification, and true is returned in both cases.
			if (input instanceof AppJPasswordField) {
				ftf = (AppJPasswordField) input;
				char[] pass = ((AppJPasswordField) ftf).getPassword();
				if (pass.length == 0) {
					mensajeError = "El campo no puede ser vac\u00edo.";
					mensajes.setNotificacion(mensajeError);
				} else {
					mensajes.deleteNotificacion();
				}
				ftf.setBackground(Color.WHITE);
				return retorno;
	
			} else {
				ftf = (AppJFormattedTextField) input;
			}
			
			String text = ((AppJFormattedTextField) ftf).getText();
			text = text.trim();
			retorno = validarCampoTexto(ftf, text);
			
			// With the virtual keyboard enabled, a failed first check opens the keyboard when the
			// timing check allows it. The text is then checked again below.
			if (!retorno && configuracion.isTecladoVirtual()) {
				if (KeyboardEventHandler.isOnTime(configuracion)) {
					TimerInactividadUniversal.cancel();
					tvTeclado = TecladoVirtual.getInstance(parent, true,
							configuracion, label, tipoTeclado,
							(JFormattedTextField) ftf, mascara);

					// If the inactivity timer expired while the keyboard was open, the dialog is
					// cancelled and the field reports failure.
					if (TimerInactividadUniversal.isIndTimeInactividad()) {
						TimerInactividadUniversal.cancelTV();
						parentDialogo.windowAction("cmd.cancel");
						return false;
					} else {
						TimerInactividadUniversal.init();
						text =  ((AppJFormattedTextField) ftf).getText();
		                text = text.trim();
		                mensajeError = "";
					}
				}
			}
			 // The text is checked again, which picks up anything entered through the virtual
			 // keyboard.
			 retorno = validarCampoTexto(ftf, text);
			if (!retorno) {
				mensajes.setNotificacion(mensajeError);
				TimerInactividadUniversal.init();
				ftf.setBackground(Color.WHITE);
				return retorno;
			} else {
				if (campo.equalsIgnoreCase("numeroTarjeta")) {
					// Once a card number is accepted, the security-code sibling's required length
					// is set from it.
					asignarSizeCodigoSeguridad(text);
				} else if (indValidarBanco == 1) {
					// For fields flagged with banco = 1, text accepted by
					// configuracion.validarOpcionPreautorizacion makes the planCredito sibling
					// visible, and the dialog is repacked to fit it.
					if( configuracion.validarOpcionPreautorizacion(text)){
						for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
							JDatoAmpliado tmp = (JDatoAmpliado) parentDialogo.camposForma.get(i);
							if (tmp.campo.equalsIgnoreCase("planCredito")) {
								tmp.etiqueta.setVisible(true);
								tmp.jCampo.setVisible(true);
								parentDialogo.pack();
							}
						}
					}
				}else if (campo.equals("montoRecargaEfectivo")){
					String productoRecarga = text;
					for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
						JDatoAmpliado tmp = (JDatoAmpliado) parentDialogo.camposForma.get(i);

						if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
							JComboBox aux = (JComboBox)tmp.jCampo;
							InfoCombo dato = (InfoCombo)aux.getSelectedItem();
							// The amount may be empty unless the selected product in the
							// productoRecarga sibling has value "0010".
							if(dato.getValor().equals("0010") && productoRecarga.length() == 0){
								mensajeError = "El campo no puede ser vac\u00edo.";
								retorno = false;
								break;
							} else {
								retorno = true;
								break;
							}
						}
					}
				} else if (campo.equalsIgnoreCase("codigoSeguridad")) {
					// With minsize equal to size, the security code must have exactly that length:
					// for size 4, "123" fails.
					if (minsize == size){
						if(text.length() != size){
							mensajeError = "Longitud inv\u00e1lida, debe tener " + size + " caracteres." ;
							retorno = false;
						}
					}
			
				} else {
					if (retorno){
						// The payment may not exceed montoInic of the saldoDisponible sibling. A
						// balance of 100.0 rejects 150. With no such sibling the limit stays 0.
						if (campo.equalsIgnoreCase("montoAPagar")) {
							Double montoSD = new Double(0);
							for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
								JDatoAmpliado tmp = (JDatoAmpliado) parentDialogo.camposForma.get(i);
						        if ( tmp.campo.equalsIgnoreCase("saldoDisponible")) {
						        	montoSD = tmp.montoInic;
						        	break;
						        }
							}
							Double montoTxn = Conversion.formatMontoDouble(text);
							if( montoTxn >montoSD ) {
								mensajeError = "El monto de la transaccion no debe exceder al Monto Pendiente";
								retorno = false;
							}
						}
					}
					

					if (input instanceof AppJPasswordField) {
						ftf = (AppJPasswordField) input;
						char[] pass = ((AppJPasswordField) ftf).getPassword();
						if (pass.length == 0) {
							retorno = false;
							mensajeError = "El campo no puede ser vac\u00edo.";
						} 
					}
				}
			}

			if (retorno) {
				mensajes.deleteNotificacion();
			} else {
				mensajes.setNotificacion(mensajeError);
			}
			ftf.setBackground(Color.WHITE);
			return retorno;
		}

		/**
		 * Returning the verification result keeps focus in the field until its value passes.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			return verify(input);
		}

	}

	

	/**
	 * Must be called before any handler or verifier that reaches parentDialogo runs.
	 */
	public void setParent(DialogoAmpliado parent) {
		try {
			this.parentDialogo = parent;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void focusLost(FocusEvent e) {
	}


	/**
	 * Reacts only to SELECTED events, so one change of selection triggers one update. Only the
	 * impresoraFiscal and productoRecarga fields act on it.
	 */
	protected ItemListener itemListener = new ItemListener() {

		public void itemStateChanged(ItemEvent itemEvent) {
			if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
				if(campo.equals("impresoraFiscal") || campo.equals("productoRecarga")){
					JComboBox ftf = (JComboBox) itemEvent.getItemSelectable();
					InfoCombo dato = (InfoCombo) ftf.getSelectedItem();
					if(campo.equals("impresoraFiscal")){
						procesoImpresoraFiscal(dato);
					} else {
						montoRecargaEfectivo(dato);
					}
					return;
				}
			}
		}
	};

	/**
	 * An empty card number changes nothing. Otherwise the length from asignarSizeCVV is written to
	 * both size and minsize of the first codigoSeguridad sibling, so that field's verifier then
	 * demands exactly that many characters.
	 */
	private void asignarSizeCodigoSeguridad(String numeroTarjeta){
		if(numeroTarjeta.length()==0 )return;
		Integer size =super.asignarSizeCVV(numeroTarjeta);
		for(int i=0; i<parentDialogo.camposForma.size(); i++){
			JDatoAmpliado tmp = (JDatoAmpliado)parentDialogo.camposForma.get(i);
			if(tmp.campo.equalsIgnoreCase("codigoSeguridad")){
				tmp.size = size;
				tmp.minsize = size;
				break;
			}
		}
	}
	
	/**
	 * A printer value of "2" enables the archive-path sibling and clears the port combo's
	 * selection. Any other value empties and disables the path field.
	 */
	private void procesoImpresoraFiscal(InfoCombo dato){
		int indicaTerminar = -1;
		for(int i=0; i<parentDialogo.camposForma.size(); i++){
			JDatoAmpliado tmp = (JDatoAmpliado)parentDialogo.camposForma.get(i);
			if(tmp.campo.equalsIgnoreCase("pathArchivoFiscal")){
				if(dato.getValor().equals("2")){
					((AppJFormattedTextField)tmp.jCampo).setEnabled(true);
				} else {
					((AppJFormattedTextField)tmp.jCampo).setText("");
					((AppJFormattedTextField)tmp.jCampo).setEnabled(false);
				}
				// The counter starts at -1 and rises once per matching sibling; the scan stops
				// when it reaches 2.
				indicaTerminar++;
			} else if(tmp.campo.equalsIgnoreCase("puertoImpresora")){
				if(dato.getValor().equals("2")){
					((JComboBox)tmp.jCampo).setSelectedIndex(-1);
				}
				indicaTerminar++;
			}

			if(indicaTerminar == 2){
				break;
			}
		}
	}
	
	/**
	 * Matches on the item's display text, ignoring case. A product whose text contains "0010"
	 * shows the cash-amount sibling, focuses it and repacks the dialog; any other product hides
	 * it.
	 */
	private void montoRecargaEfectivo(InfoCombo dato){
		String productoRecarga = dato.toString();
		for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
			JDatoAmpliado tmp = (JDatoAmpliado) parentDialogo.camposForma.get(i);
			if (tmp.campo.equalsIgnoreCase("montoRecargaEfectivo")){
			
				if(productoRecarga.toLowerCase().indexOf("0010") > -1){
					tmp.etiqueta.setVisible(true);
					tmp.jCampo.setVisible(true);
					tmp.jCampo.requestFocusInWindow();
					parentDialogo.pack();
				} else {
					tmp.etiqueta.setVisible(false);
					tmp.jCampo.setVisible(false);
					parentDialogo.pack();
				}
				break;
			}
		}
	}
	
	/**
	 * Returns false and sets mensajeError when the formatter cannot parse the text, when the text
	 * is shorter than minsize, or when it differs from a set valValue. For minsize 6, "1234" gives
	 * the incomplete-data message; minsize 1 gives the empty-field message. The caller must pass
	 * an AppJFormattedTextField.
	 */
	private boolean validarCampoTexto(JComponent ftf,String text){
		boolean retorno = true;
		JFormattedTextField.AbstractFormatter formatter = ((AppJFormattedTextField) ftf).getFormatter();
		if (formatter != null) {
			try {
				formatter.stringToValue(text);
			} catch (ParseException pe) {
				mensajeError = "Formato incorrecto.";
				retorno = false;
			}
		}

		if (text.length() < minsize) {
			if (minsize == 1) {
				mensajeError = "El campo no puede ser vac\u00edo.";
			} else {
				mensajeError = "Longitud inv\u00e1lida, complete el dato solicitado."; 
			}
			retorno = false;
		} else if (valValue != null && !text.equalsIgnoreCase(this.valValue)) {
			mensajeError = "Valor inv\u00e1lido, verifique el dato suministrado.";
			retorno = false;
		}
		
		// For montoRecargaEfectivo, the productoRecarga sibling check decides the result alone and
		// replaces the outcome of the checks above.
		if (campo.equals("montoRecargaEfectivo")){
			for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
				JDatoAmpliado tmp = (JDatoAmpliado) parentDialogo.camposForma.get(i);

				if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
					JComboBox aux = (JComboBox)tmp.jCampo;
					InfoCombo dato = (InfoCombo)aux.getSelectedItem();
					if(dato.getValor().equals("0010") && text.length() == 0){
						mensajeError = "El campo no puede ser vac\u00edo.";
						retorno = false;
						break;
					} else {
						retorno = true;
						break;
					}
				}
			}
		}
		
		return retorno;
	}

	/**
	 * Builds the description button with the selected item's text and a width of lonMax + 20, so
	 * the combo must already hold a selected InfoCombo. With inicio true it also creates
	 * panelCombos, hides the real combo, and places <<, the description and >> in columns 0 to 2.
	 * With inicio false the caller must remove the old button first.
	 */
	private void comboxBotones(boolean inicio) {
		int alto;
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font(fontOriginal.getFamily(),Font.PLAIN, fontOriginal.getSize()-1);

		Dimension jcDimension = new Dimension(lonMax+20, ThemeMetal.jBottonHeight);
		jbDescripcion = new AppJButton();
		jbDescripcion.setPreferredSize(jcDimension);
		jbDescripcion.setFont(fontNuevo);
		InfoCombo dato = (InfoCombo) ((JComboBox) jCampo).getSelectedItem();
		jbDescripcion.setText(dato.toString());

		jbDescripcion.setFocusable(false);

		jbDescripcion.setActionCommand(((JComboBox) jCampo).getSelectedIndex() + "");
		alto = jbDescripcion.getHeight();
		if (inicio ){
			panelCombos= new JPanel();
			panelCombos.setLayout(new GridBagLayout());
			jCampo.setVisible(false);
			panelCombos.add(getAtras(alto), UtilFormas.setGridContraints("gridx=0,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
			panelCombos.add(getAdelante(alto), UtilFormas.setGridContraints("gridx=2,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
			jpComponente.add(panelCombos, UtilFormas.setGridContraints("gridx=1,gridy=" + id,GridBagConstraints.WEST, new Insets(11, 8, 5, 12)));
		}
			panelCombos.add(jbDescripcion, UtilFormas.setGridContraints("gridx=1,gridy=0", GridBagConstraints.WEST, new Insets(0, 0, 0, 0)));
	}

	/**
	 * Moves the hidden combo to the next item and stops at the last one: with 3 items, index 2
	 * stays 2. A provider change rebuilds the productoRecarga sibling's items. The description
	 * button is then updated, and a product change shows or hides the cash-amount field.
	 */
	private AppJButton getAdelante(int alto) {
		AppJButton jbAdelante = new AppJButton();
		jbAdelante.setText(">>");
		jbAdelante.setPreferredSize(new Dimension(widthDesplazamiento, ThemeMetal.jBottonHeight));
		jbAdelante.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				TimerInactividadUniversal.cancel();
				ayuda.setIcon((ImageIcon)imagenes.get(campo + "Sel"));
				int index = ((JComboBox) jCampo).getSelectedIndex();
				index = (index == (((JComboBox) jCampo).getItemCount() - 1)? index : index +1 );
				((JComboBox) jCampo).setSelectedIndex(index);
				InfoCombo dato = (InfoCombo) ((JComboBox) jCampo).getSelectedItem();
				if (campo.equals("proveedorServicio")) {
					for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
						JDatoAmpliado tmp = (JDatoAmpliado) parentDialogo.camposForma.get(i);
						if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
							tmp.armarComboProductosRecarga(dato.getValor());
							break;
						}
					}
				}
				jbDescripcion.setText(dato.toString());
				jbDescripcion.setActionCommand(((JComboBox) jCampo).getSelectedIndex() + "");
				
				if(campo.equals("productoRecarga")) {
					montoRecargaEfectivo(dato);
				}
			}
		});
		// This restart runs once, when the button is built, not on each click.
		TimerInactividadUniversal.init();
		return jbAdelante;
	}

	/**
	 * Moves the hidden combo to the previous item, stopping at index 0, and updates the same
	 * dependent fields as the >> button.
	 */
	private AppJButton getAtras(int alto) {
		AppJButton jbAtras = new AppJButton();
		jbAtras.setText("<<");
		jbAtras.setPreferredSize(new Dimension(widthDesplazamiento, ThemeMetal.jBottonHeight));
		jbAtras.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				TimerInactividadUniversal.cancel();
				ayuda.setIcon((ImageIcon)imagenes.get(campo + "Sel"));
				int index = ((JComboBox) jCampo).getSelectedIndex();
				index = (index == 0? 0 : index -1);
				((JComboBox) jCampo).setSelectedIndex(index);
				InfoCombo dato = (InfoCombo) ((JComboBox) jCampo).getSelectedItem();
				if (campo.equals("proveedorServicio")) {
					for (int i = 0; i < parentDialogo.camposForma.size(); i++) {
						JDatoAmpliado tmp = (JDatoAmpliado) parentDialogo.camposForma.get(i);
						if (tmp.campo.equalsIgnoreCase("productoRecarga")) {
							tmp.armarComboProductosRecarga(dato.getValor());
							break;
						}
					}
				}
				jbDescripcion.setText(dato.toString());
				jbDescripcion.setActionCommand(((JComboBox) jCampo).getSelectedIndex() + "");
				if(campo.equals("productoRecarga")) {
					montoRecargaEfectivo(dato);
				}

			}
		});
		TimerInactividadUniversal.init();
		return jbAtras;
	}
	
	/**
	 * Width is the widest item, measured character by character in a font one point smaller than
	 * the user font, plus three widths of "A". A widest item of 80 px with "A" at 8 px gives 104.
	 * The width is also stored in lonMax for the description button.
	 */
	private Dimension reconfigurarCombo(JComboBox jc){
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font(fontOriginal.getFamily(),Font.PLAIN, fontOriginal.getSize()-1);

		FontMetrics metrics = jc.getFontMetrics(fontNuevo);

		int width;
		int height;

		int longValores = 0;
		int lenItem=0;
		Object objectAux ="";
		String aux="";

		for(int i=0;i<jc.getItemCount();i++){
			objectAux = jc.getItemAt(i);
			
			aux = objectAux.toString();
			lenItem=0;
			for(int j=0;j<aux.length();j++){
				lenItem += metrics.stringWidth(aux.substring(j,j+1));
			}
			longValores = Math.max(longValores, lenItem);
		}
		width = longValores + 3 * metrics.stringWidth("A");
		height = metrics.getAscent() + ThemeMetal.jComboHeight;

		Dimension jcDimension = new Dimension(width, height);
		jc.setPreferredSize(jcDimension);
		jc.setFont(fontNuevo);
		jc.setBackground(Color.WHITE);
		lonMax = width;
		log.info("fin");
		return jcDimension;
	}

	/**
	 * Preferred width is (sizeBase - 1) times the width of "1" for numeric and amount types, and
	 * of "A" otherwise. sizeBase 10 with "1" at 7 px gives 63 px; the height matches
	 * reconfigurarCombo.
	 */
	private void reconfigurarCampoTexto(JComponent jc,int sizeBase){
		log.info("inicio");
		Font fontOriginal = ThemeMetal.userFont;
		Font fontNuevo = new Font(fontOriginal.getFamily(),Font.PLAIN, fontOriginal.getSize()-1);

		FontMetrics metrics = jc.getFontMetrics(fontNuevo);
		
		int width;
		int height;
		width = 0;

		if(tipo.equals("moneda") || tipo.equals("moneda0") || tipo.equals("numerico")){
			width = (sizeBase-1) * metrics.stringWidth("1");
		}else{
			width = (sizeBase-1) * metrics.stringWidth("A");
		}
		
		height = metrics.getAscent() + ThemeMetal.jComboHeight;
		Dimension jcDimension = new Dimension(width, height);
		jc.setPreferredSize(jcDimension);
		jc.setFont(fontNuevo);
		log.info("fin");
	}
	
	/**
	 * Builds a throwaway combo of product names, the part of each table value before the first
	 * "-". Its only lasting effect is the lonMax width that reconfigurarCombo stores.
	 */
	private void calcularProductoRecarga() {
		Set setKeyTablaValores;
		Iterator itKeyTablaValores;
		LinkedHashMap tablaValores = null;
		String claveTabla = "";
		String valorTabla = "";
		String[] valorProductos;
		JComboBox jc = new JComboBox<>();
		
		tablaValores = configuracion.getProductoRecarga();
		setKeyTablaValores = tablaValores.keySet();
		itKeyTablaValores = setKeyTablaValores.iterator();
		try {
			while (itKeyTablaValores.hasNext()) {
				claveTabla = (String) itKeyTablaValores.next();
				valorTabla = (String) tablaValores.get(claveTabla);
				valorProductos = valorTabla.split("-");
				jc.addItem(new InfoCombo(valorProductos[0], valorProductos[0]));
			}
		} catch (Exception exception) {
			log.fatal("error", exception);
		}
		reconfigurarCombo(jc);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean armarComboProductosRecarga(String proveedorInicial) {
		Set setKeyTablaValores;
		Iterator itKeyTablaValores;
		LinkedHashMap tablaValores = null;
		String claveTabla = "";
		String valorTabla = "";
		boolean inicio = true;
		String[] valorProductos;
		
		if (proveedorInicial.length() == 0) {
			proveedorInicial = (String) validacion.get("12.41");
		} else {
			((JComboBox) jCampo).removeAllItems();
			inicio = false;
		}
		
		tablaValores = configuracion.getProductoRecarga();
		setKeyTablaValores = tablaValores.keySet();
		itKeyTablaValores = setKeyTablaValores.iterator();
		try {
			while (itKeyTablaValores.hasNext()) {
				claveTabla = (String) itKeyTablaValores.next();
				if (claveTabla.startsWith(proveedorInicial + "-")) {
					valorProductos = claveTabla.split("-");
					valorTabla = (String) tablaValores.get(claveTabla);
					((JComboBox) jCampo).addItem(new InfoCombo(valorTabla,
							valorProductos[1]));
				}
			}
			calcularProductoRecarga();
			// When rebuilding, the old description button is swapped for one showing the new
			// selection, and the panel is revalidated so the layout updates.
			if (!inicio) {
				panelCombos.remove(jbDescripcion);
				comboxBotones(false);
				panelCombos.revalidate();
			}

		} catch (Exception exception) {
			log.fatal("error", exception);
		}
		if(!inicio) {
			TimerInactividadUniversal.init();
		}
		return inicio;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void armarCuotasExtracredito() {
		Iterator iterator;
		LinkedHashMap planes;
		String key;
		jCampo.setName("cuotasExtracredito");
		planes = ExtrafinanciamientoBean.getPlanes();
		iterator = planes.keySet().iterator();
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			((JComboBox) jCampo).addItem(new InfoCombo(key, key));
		}
		((JComboBox) jCampo).addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				((JComboBox) jCampo).getInputVerifier().verify((JComboBox) jCampo);
				TimerInactividadUniversal.init();
			}
		});
	}
}
