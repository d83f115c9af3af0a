/*
 * Builds one Swing input field and its label from entries keyed "<id>.<name>" in a resource
 * bundle. The constructor reads the numeric attributes and position first, then decides whether
 * the field is shown, and only then builds the widgets: initMascara creates the editor by type,
 * and initComponente applies special-field rules, the label and the tooltip. Both steps read the
 * fields the constructor already set, so their order matters. The inner verifier shares minsize,
 * size, valValue and mensajeError with the outer instance and reports each rejection through
 * mensajeError.
 */
package ve.com.megasoft.universal.bean;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.forma.InfoCombo;

public class Propiedades {
	 private static final Logger log = Logger.getLogger(Propiedades.class);
	
	/* Contantes de tipo de dato */
	static final String NUMERICO = "numerico";
	/**
	 * Values of the "<id>.type" key, compared after lowercasing; a missing key is treated as the
	 * numeric type.
	 */
	static final String MONEDA = "moneda";
	static final String ALFANUMERICO = "alfanumerico";
	static final String MULTIPLE = "multiple";
	static final String FECHA = "fecha";
	/* Cajas de texto */
	private JComponent campo = null;
	private JComponent campoAuxiliar = null;
	private JLabel etiqueta = null;
	/* Atributos */
	private int id; // id de la propiedad
	private int longitud;
	/**
	 * Also the number of mask characters for numeric and alphanumeric fields, and the upper bound
	 * shown in the length error message.
	 */
	private int size; // logitud maxima del campo
	private int minsize; // tamanno minimo del campo
	private int validar; // (0/1)
	private int posicion;
	private int subPosicion;
	private int visible; // (0/1)
	private String label;
	// para posicion case X.Y
	private boolean adicional = false;
	private String valorDefecto;
	/**
	 * Set only by a special field with action 1; when not null, the verifier accepts only this
	 * exact text, ignoring case.
	 */
	private String valValue = null; // valor ingresado en campos especiales
	// Para guardar posibles errores causados por los validadores implementados
	public String mensajeError = "";
	// Para poner formato al campo y a la etiqueta
	private MaskFormatter mascara;
	private DefaultFormatterFactory currFactory;

	// ///////CONSTRUCTOR

	/**
	 * Constructor principal
	 * 
	 * @param resources
	 * @param id
	 * @param datos
	 * @param validacion 
	 */
	public Propiedades(ResourceBundle resources, int id, String[] datos,Map validacion) {
		
		log.info("inicio");
        if (log.isDebugEnabled()){
                log.debug("resources:"+resources);
                log.debug("id:"+id);
                log.debug("datos.length:"+datos.length);
                log.debug("validacion:"+validacion);
        }

		// Starts true, so when no validation map is given the widgets are built even for an
		// invisible property.
		boolean condicion = true;
		/* inicializar atributos */
		String pos = "";
		// id
		this.id = id;
		// minsize
		minsize = initAtributo(1, "minsize", resources);
		// validar
		validar = initAtributo(0, "validar", resources);
		// size
		size = initAtributo(1, "size", resources);
		// longitud
		longitud = initAtributo(0, "longitud", resources);
		// visible
		visible = initAtributo(1, "visible", resources);
		// posicion
		try {
			pos = resources.getString(id + ".posicion");
			posicion = Integer.parseInt(pos);
		} catch (Exception e) {
            log.fatal("error",e);			
			// A value like "3.2" fails the integer parse and is split here into posicion 3,
			// subPosicion 2, with adicional set; a missing key leaves pos empty, so posicion
			// becomes -1.
			int index = 0;
			if ((index = pos.indexOf('.')) > 0) {
				try {
					posicion = Integer.parseInt(pos.substring(0, index));
					subPosicion = Integer.parseInt(pos.substring(index + 1));
					adicional = true;
				} catch (NumberFormatException e1) {
		            log.fatal("error",e1);					
					posicion = -1;
				}
			} else {
				posicion = -1;
			}
		}
		// valorxdefecto
		try {
			valorDefecto = resources.getString(id + ".valorxdefecto");
		} catch (Exception e) {
            log.fatal("error",e);			
			valorDefecto = "";
		}
		/* Construir campo Y etiqueta para ser aniadido al Panel */
		if(validacion!=null)
		   condicion=(visible == 0 && validacion.containsKey(posicion  + ""));
		if (visible == 1 || condicion) {
			etiqueta = new JLabel();
			initMascara(resources, datos);
			initComponente(resources, validacion);
		}
		log.info("fin");	
	}

	// /////////MÉTODOS

	private int initAtributo(int defecto, String etiqueta,
			ResourceBundle resources) {
		log.info("inicio");
        if (log.isDebugEnabled()){
                log.debug("defecto:"+defecto);
                log.debug("etiqueta:"+etiqueta);
                log.debug("resources:"+resources);
        }
		// Any failure, whether a missing key or a non-numeric value, falls back to the given
		// default.
		int atributo;
		try {
			atributo = Integer.parseInt(resources.getString(id + "."
					+ etiqueta));
		} catch (Exception e) {
            log.fatal("error",e);			
			atributo = defecto;
		}
		log.info("fin");		
		return atributo;
	}

	/* Inicializa los campos dependiendo de su tipo */
	private void initMascara(ResourceBundle resources, String[] datos) {
		log.info("inicio");
        if (log.isDebugEnabled()){
		        log.debug("resources:"+resources);
                log.debug("datos.length:"+datos.length);		        
        }
		String tipo;
		/* Tipo de Dato */
		try {
			tipo = resources.getString(id + ".type").toLowerCase();
		} catch (Exception e) {
            log.fatal("error",e);			
			tipo = NUMERICO;
		}
		if (log.isDebugEnabled()){
		        log.debug("tipo:"+tipo);
		}
		// "multiple" gives a combo and "fecha" gives a month and year combo pair; every other type
		// gives a formatted text field.
		if (tipo.equals(MULTIPLE))
			initCombo(resources);
		else if (tipo.equals(FECHA)) {
			initFecha();
			// The year combo gets its own verifier here, and the month combo gets one at the end
			// of the method.
			campoAuxiliar.setInputVerifier(new FormattedTextFieldVerifier());
		} else {
			campo = new JFormattedTextField();
			if (tipo.equals(MONEDA)) {
				// Textfield para edicion
				DecimalFormat maskAmountEdit = new DecimalFormat("0.00");
				maskAmountEdit.setGroupingUsed(false);
				NumberFormatter enFormat = new NumberFormatter(maskAmountEdit);
				enFormat.setAllowsInvalid(false);
				// Textfield para visualizacion (mientras no esta en foco)
				DecimalFormat maskAmountDisp = new DecimalFormat("#,##0.00");
				NumberFormatter dnFormat = new NumberFormatter(maskAmountDisp);
				// Caracteristicas para edicion del campo
				enFormat.setOverwriteMode(true);

				// The unfocused and null formatters use the display pattern, and the edit
				// formatter is used while focused; for example 1234.5 shows as "1,234.50"
				// unfocused and "1234.50" while editing.
				currFactory = new DefaultFormatterFactory(dnFormat, dnFormat,
						enFormat);
				((JFormattedTextField) campo).setFormatterFactory(currFactory);
			} else { // Numerico o Alfanumerico
				// '#' accepts only digits and '*' accepts any character; with size 4 a numeric
				// field gets the mask "####".
				char caracter = (tipo.equals(NUMERICO)) ? '#' : '*';
				try {
					mascara = new MaskFormatter(initStringMascara(caracter));
				} catch (ParseException e) {
				}
				mascara.setOverwriteMode(true);
				mascara.install((JFormattedTextField) campo);
			}
			((JFormattedTextField) campo).setText(valorDefecto);
			/* Si ya se repite ya no se puede editar */
			if (posicion != -1)
				if (!datos[posicion - 1].equals("")) {
					((JFormattedTextField) campo).setText(datos[posicion - 1]);
					((JFormattedTextField) campo).setEnabled(false);
				}
		}
		campo.setInputVerifier(new FormattedTextFieldVerifier());
		log.info("fin");		
	}

	/* Inicializa caracteristicas de aspecto del componente */
	private void initComponente(ResourceBundle resources, Map validacion) {
		log.info("inicio");
        if (log.isDebugEnabled()){
                log.debug("resources:"+resources);
                log.debug("validacion:"+validacion);
        }
		/* Campo especial */
		if (validacion != null)
			if (validacion.containsKey(posicion + "")) {
				// Special-field entries are keyed by the position as a string, the same key the
				// constructor checks.
				CamposEspeciales ce = ((CamposEspeciales) validacion
						.get(posicion + ""));
				switch (ce.getAccion()) {
				case 0: // NO SE PUEDE EDITAR
					if (campo instanceof JFormattedTextField)
						((JFormattedTextField) campo).setText(ce.getValor());
					else if (campo instanceof JComboBox)
						for (int i = 0; i < ((JComboBox) campo).getItemCount(); i++) {
							Object item = ((JComboBox) campo).getItemAt(i);
							// Combo items are compared by their InfoCombo value when they are
							// InfoCombo objects, otherwise by the item itself; every match is
							// selected, so the last match wins.
							if (ce.getValor().equals(item instanceof InfoCombo ? ((InfoCombo) item).getValor() : item))
								((JComboBox) campo).setSelectedIndex(i);
						}
					campo.setEnabled(false);
					break;
				case 1: // SE DEBE INGRESAR AQUEL VALOR
					valValue = ce.getValor();
					break;
				default:
					if (campo instanceof JComboBox) { // Es MULTIPLE
						StringTokenizer valor = new StringTokenizer(
								ce.getValor(), ",");
						StringTokenizer descripcion = new StringTokenizer(ce
								.getDescripcion(), ",");
						// Values and descriptions are paired by order, and the loop is driven by
						// the values, so the description list needs at least as many tokens.
						while (valor.hasMoreTokens())
							((JComboBox) campo)
									.addItem(new InfoCombo(descripcion
											.nextToken(), valor.nextToken()));
						// A negative action also selects an item: for example, action -2 selects
						// index 2, counting items already loaded by initCombo.
						if (ce.getAccion() < 0)
							((JComboBox) campo).setSelectedIndex(-ce
									.getAccion());
					}
					break;
				}
			}
		/* Etiqueta */
		try {
			label = resources.getString(id + ".label");
			etiqueta.setText(label);
			// A mnemonic is only tried when a label exists, and it uses the first character of the
			// "<id>.mnemonic" entry.
			try {
				etiqueta.setDisplayedMnemonic(resources.getString(
						id + ".mnemonic").charAt(0));
				etiqueta.setLabelFor(campo);
			} catch (Exception e) {
                log.fatal("error",e);				
			}
		} catch (Exception e) {
            log.fatal("error",e);			
			// A missing label falls back to "Campo<id>:", for example "Campo7:".
			etiqueta.setText("Campo" + id + ":");
		}
		/* Tooltips */
		try {
			campo.setToolTipText(resources.getString(id + ".tooltip"));
		} catch (Exception e) {
            log.fatal("error",e);			
		}
	}

	/* Inicializa un JComboBox */
	private void initCombo(ResourceBundle resources) {
		log.info("inicio");
        if (log.isDebugEnabled()){
                log.debug("resources:"+resources);        
        }
		campo = new JComboBox();
		// Style is applied before the bundle is read, so the combo is styled even if the option
		// keys are missing; an exception keeps whatever items were added before it.
		try {
			/* Caracteristicas para edicion y consulta */
			((JComboBox) campo).setBackground(Color.WHITE);
			((JComboBox) campo).setFont(new Font("Arial", Font.PLAIN, 12));
			String opciones = resources.getString(id + ".opciones");
			String valores = resources.getString(id + ".valores");
			// Valores originales
			StringTokenizer descOpcion = new StringTokenizer(opciones, ",");
			StringTokenizer idOpcion = new StringTokenizer(valores, ",");
			// Crear el combo
			while (descOpcion.hasMoreTokens()) {
				((JComboBox) campo).addItem(new InfoCombo(descOpcion
						.nextToken(), idOpcion.nextToken()));
			}

		} catch (Exception e) {
            log.fatal("error",e);			
		}
		log.info("fin");
	}

	/** Crea la interfaz de una fecha a traves de dos combos. */
	private void initFecha() {
		log.info("inicio");
		// "Mes" and "Año" are the first, placeholder items; the verifier rejects them so that a
		// real month and year must be chosen.
		String[] meses = { "Mes", "01", "02", "03", "04", "05", "06", "07", "08",
				"09", "10", "11", "12" };
		campo = new JComboBox(meses);
		campoAuxiliar = new JComboBox();
		((JComboBox) campoAuxiliar).addItem("Año");
		// Adds the years 2000 through 2050, 51 entries after the placeholder.
		for (int i = 2000; i < 2051; i++)
			((JComboBox) campoAuxiliar).addItem(i + "");

		/* Caracteristicas para edicion y consulta */
		((JComboBox) campo).setBackground(Color.WHITE);
		((JComboBox) campo).setFont(new Font("Arial", Font.PLAIN, 12));
		((JComboBox) campoAuxiliar).setBackground(Color.WHITE);
		((JComboBox) campoAuxiliar).setFont(new Font("Arial", Font.PLAIN, 12));
		log.info("fin");
	}

	private String initStringMascara(char caracter) {
		log.info("initStringMascara");
		// The mask length equals size, so a size of 0 or below gives an empty mask.
		return repeat(caracter, size);
	}

	private static String repeat(char c, int n) {
		log.info("inicio");
		String ret;
		// Zero or negative counts give an empty string instead of looping.
		if (n <= 0)
			ret = "";
		else {
			StringBuffer s = new StringBuffer(n);
			for (int i = 0; i < n; i++)
				s.append(c);
			log.info("fin");			
			ret = s.toString();
		}
		return ret;
	}

	// /////////GETTERS Y SETTERS

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLongitud() {
		return longitud;
	}

	public void setLongitud(int longitud) {
		this.longitud = longitud;
	}

	public int getMinsize() {
		return minsize;
	}

	public void setMinsize(int minsize) {
		this.minsize = minsize;
	}

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSubPosicion() {
		return subPosicion;
	}

	public void setSubPosicion(int subPosicion) {
		this.subPosicion = subPosicion;
	}

	public int getValidar() {
		return validar;
	}

	public void setValidar(int validar) {
		this.validar = validar;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public boolean isAdicional() {
		return adicional;
	}

	public void setAdicional(boolean adicional) {
		this.adicional = adicional;
	}

	public String getValorDefecto() {
		return valorDefecto;
	}

	public void setValorDefecto(String valorDefecto) {
		this.valorDefecto = valorDefecto;
	}

	public JLabel getEtiqueta() {
		return etiqueta;
	}

	public void setEtiqueta(JLabel etiqueta) {
		this.etiqueta = etiqueta;
	}

	public JComponent getCampo() {
		return campo;
	}

	public void setCampo(JComponent campo) {
		this.campo = campo;
	}

	public JComponent getCampoAuxiliar() {
		return campoAuxiliar;
	}

	public void setCampoAuxiliar(JComponent campoAuxiliar) {
		this.campoAuxiliar = campoAuxiliar;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMensajeError() {
		return mensajeError;
	}

	public void setMensajeError(String mensajeError) {
		this.mensajeError = mensajeError;
	}

	// ////////////////CLASES INTERNAS

	// Secundaria a initMascara()
	public class FormattedTextFieldVerifier extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			log.info("inicio");
			JComponent ftf = null;
			// Reset on each call, so a message left after a true result is a single space rather
			// than the previous error.
			mensajeError = " ";
			if (input instanceof JFormattedTextField) {
				ftf = (JFormattedTextField) input;
				String text = ((JFormattedTextField) ftf).getText();
				JFormattedTextField.AbstractFormatter formatter = ((JFormattedTextField) ftf)
						.getFormatter();
				if (formatter != null) {
					try {
						// Only the parse result matters; an unparsable text, for example one that
						// does not fit the currency pattern, is rejected before the length check.
						formatter.stringToValue(text);
					} catch (ParseException pe) {
						mensajeError = "FORMATO INCORRECTO";
						log.info("fin:false");						
						return false;
					}
				}
				// Trailing and leading spaces do not count: with minsize 3 and size 8, text "ab "
				// trims to length 2 and yields "LA LONGITUD DEL CAMPO DEBE ESTAR ENTRE 3 Y 8".
				if (text.trim().length() < minsize) {
					if (minsize == 1)
						mensajeError = "EL CAMPO NO PUEDE SER VACIO";
					else
						mensajeError = "LA LONGITUD DEL CAMPO DEBE ESTAR ENTRE "
								+ minsize + " Y " + size;
					log.info("fin:false");							
					return false;
				}
				if (valValue != null)
					if (!text.equalsIgnoreCase(valValue)) {
						mensajeError = "VALOR INVALIDO";
						log.info("fin:false");	
						return false;
					}
			} else if (input instanceof JComboBox) {
				ftf = (JComboBox) input;
				// The combo rule checks only for the date placeholders, so a choice combo passes
				// whatever is selected.
				if ("Mes".equals(((JComboBox) ftf).getSelectedItem())
						|| "Año".equals(((JComboBox) ftf).getSelectedItem())) {
					mensajeError = "MES O AÑO INCORRECTO";
					log.info("fin:false");	
					return false;
				}
			}
			// A passing field's background is reset to white.
			ftf.setBackground(Color.WHITE);
			log.info("fin:true");
			return true;
		}

		@Override
		public boolean shouldYieldFocus(JComponent input) {
			log.info("shouldYieldFocus");
			// Focus stays in the field until verify passes, so the user cannot leave an invalid
			// entry.
			return verify(input);
		}
	}

}
