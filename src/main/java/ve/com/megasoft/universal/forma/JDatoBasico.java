package ve.com.megasoft.universal.forma;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * @description Esta clase contiene los objetos b&aacute;sicos que componen
 *              cualquier campo que este en un <code>DialogoAplicacion</code>.
 */
public abstract class JDatoBasico extends JComponent {

	private static final long serialVersionUID = -6021198508789699026L;
	private final static Logger log = Logger.getLogger(JDatoBasico.class);

	static final String NUMERICO = "numerico";
	static final String MONEDA = "moneda";
	static final String MONEDA0 = "moneda0";
	static final String PATHDIRECTORIO = "pathdirectorio";
	static final String ALFANUMERICO = "alfanumerico";
	static final String NUMERICOALFA = "numericoalfa";
	static final String ALFABETICO = "alfabetico";
	static final String MULTIPLE = "multiple";
	static final String DYNAMIC_MULTIPLE = "multiple-dinamico";
	static final String TABLE_MULTIPLE = "multiple-tabla";
	static final String LISTA_MULTIPLE = "lista-multiple";
	static final String FECHA = "fecha";
	static final String FECHA_FULL = "fechacompleta";
	static final String PASSWORD = "password";
	static final String NOTIFICACION = "notificacion";
	static final String CERO = "0";

	protected DialogoSolicitud parentDialogo;
	protected JPanel jpComponente;
	protected JLabel etiqueta;
	protected JComponent jCampo;
	protected JComponent jCampoAuxiliar = null;
	protected JComponent jCampoAuxiliar2 = null;
	protected JNotificacion mensajes;
	protected ResourceBundle resources;
	protected Map validacion;
	protected String valValue = null;
	protected String label;
	protected String campo;
	protected String valorDefecto;
	protected String mensajeError;
	protected String[] datos;
	protected boolean adicional = false;
	protected ConfiguracionVU configuracion;
	protected int id;
	protected String tipo;
	protected int longitud;
	protected int size;
	protected int minsize;
	protected int posicion;
	protected int subPosicion;
	public int condicional = 0;
	protected int indValidarBanco = 0;
	protected boolean visible;
	protected boolean validar;
	protected boolean editar;
	protected int validarCampo;
	protected MaskFormatter mascara;
	protected DefaultFormatterFactory currFactory;
	protected JNotificacion notificacion;
	protected int mes;
	protected int anno;
	protected String diaSeleccionado = "Día";
	protected String mesSeleccionado = "Mes";
	protected String annoSeleccionado = "Año";
	protected boolean flagDia;
	protected boolean flagMes;
	protected boolean flagAnno;

	protected LinkedHashMap campoEspecialVisible = new LinkedHashMap();
	protected LinkedHashMap campoEspecialValidar = new LinkedHashMap();
	protected LinkedHashMap campoEspecialEditar = new LinkedHashMap();
	protected LinkedHashMap campoEspecialLabel = new LinkedHashMap();
	protected JPanel panelFechas;
	protected int contClean = 0;
	protected int maxClean = 2;
	public Double montoInic;

	/**
	 * Obtiene los atributos del Componente dada una etiqueta definida en el
	 * archivo texto de configuraci&oacute;n.
	 * 
	 * @param value
	 *            El valor por defecto.
	 * @param name
	 *            El nombre del Atributo.
	 * @return El valor del atributo asociado hallado o en caso de que
	 *         ocurrieran fallas, el valor por defecto.
	 */

	protected int initAtributo(int value, String name) {
		int atributo;
		try {
			// The key is the id, a dot and the name; id 5 with name "size" reads "5.size". A
			// missing key, text that is not an integer, or any other exception yields the default
			// value.
			atributo = Integer.parseInt(resources.getString(id + "." + name));
		} catch (java.util.MissingResourceException e) {
			atributo = value;
		} catch (Exception se) {
			atributo = value;
		}
		return atributo;
	}

	/**
	 * Genera un String con el mismo caracter tantas veces como el par&aacute;metro
	 * <code>n</code> lo indique
	 * 
	 * @param caracter
	 *            El caracter a repetir.
	 * @param n
	 *            La cantidad de repeticiones del caracter.
	 * @return Un String con el caracter repetido <code>n</code> veces, o un
	 *         String vac&iacute;o si <code>n &lt;= 0</code>.
	 */
	protected static String repeat(char caracter, int n) {
		// Zero or negative counts give an empty string instead of failing on the buffer size.
		if (n <= 0)
			return "";
		StringBuffer s = new StringBuffer(n);
		for (int i = 0; i < n; ++i)
			s.append(caracter);
		return s.toString();
	}

	/**
	 * Crea una m&aacute;scara del tipo que se indique.
	 * 
	 * @param caracter
	 *            el Tipo de dato de la m&aacute;scara.
	 * 
	 * @return La m&aacute;scara.
	 */

	protected String initStringMascara(char caracter) {
		// Uses the size field as the length, so '#' with size 4 gives "####".
		return repeat(caracter, size);
	}

	/**
	 * Obtiene el <code>JComponent</code> contenido.
	 * 
	 * @return El <code>JComponent</code> contenido.
	 */
	public JComponent getjCampo() {
		return jCampo;
	}

	/**
	 * Obtiene el id del Componente.
	 * 
	 * @return El id del Componente.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Obtiene la etiqueta del Componente.
	 * 
	 * @return La etiqueta del Componente.
	 */
	public JLabel getEtiqueta() {
		return etiqueta;
	}

	/**
	 * Obtiene el <code>JComponent</code> auxiliar.
	 * 
	 * @return El <code>JComponent</code> auxiliar.
	 */
	public JComponent getjCampoAuxiliar() {
		return jCampoAuxiliar;
	}

	/**
	 * Obtiene el <code>JComponent</code> auxiliar.
	 * 
	 * @return El <code>JComponent</code> auxiliar.
	 */
	public JComponent getjCampoAuxiliar2() {
		return jCampoAuxiliar2;
	}

	/**
	 * Obtiene la informaci&oacute;n contenida en el <code>JComponent</code>.
	 * 
	 * @return La informaci&oacute;n contenida en el <code>JComponent</code>.
	 */
	public String getCampo() {
		// Component types other than a formatted text field or a combo box return an empty string.
		String text = "";
		if (jCampo instanceof AppJFormattedTextField) {
			text = ((AppJFormattedTextField) jCampo).getText().trim();
		} else if (jCampo instanceof JComboBox) {

			// A combo box reports its selected index as text, not the item, so "-1" means nothing
			// is selected.
			text = ((JComboBox) jCampo).getSelectedIndex() + "";

		}
		return text;
	}

	/**
	 * Asigna la informaci&oacute;n a ser contenida en el <code>JComponent</code>.
	 * 
	 * @param text
	 *            información a ser contenida en el <code>JComponent</code>.
	 * @param foco
	 *            indica si se debe o no hacer foco en este componente.
	 */
	public void setCampo(String text, boolean foco) {

		JComponent ftf = null;
		// Only formatted text fields and password fields receive the text; other component types
		// keep their content.
		if (jCampo instanceof AppJFormattedTextField) {
			ftf = (AppJFormattedTextField) jCampo;
			((AppJFormattedTextField) ftf).setText(text);
		} else if (jCampo instanceof AppJPasswordField) {
			ftf = (AppJPasswordField) jCampo;
			((AppJPasswordField) ftf).setText(text);
		}

		if (foco && ftf != null) {
			ftf.requestFocusInWindow();
		}
	}

	/**
	 * Obtiene la posici&oacute;n asociada al Componente.
	 * 
	 * @return La posici&oacute;n asociada al Componente.
	 */
	public int getPosicion() {
		return posicion;
	}

	/**
	 * Asigna la notificaci&oacute;n .
	 * 
	 * @param notificacion
	 *            la notificación .
	 */
	public void setNotificacion(JNotificacion notificacion) {
		this.notificacion = notificacion;
	}

	/**
	 * Establece un listener sobre el itemState
	 */

	protected ItemListener itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		}
	};

	/**
	 * Obtiene el size del CVV de acuerdo al BIN de la tarjeta
	 * 
	 * @param valor
	 *            nro de la tarjeta usado para consultar la tabla de size de CVV
	 */
	protected Integer asignarSizeCVV(String valor) {

		// Each key is an Integer BIN, compared with the same number of leading digits of the card
		// number. Key 4540 is compared with the first 4 characters. The first key that matches, in
		// the map's iteration order, wins.
		Set setSizeCVV = configuracion.getSizeCodigoSeguridad().keySet();
		Iterator itSizeCVV = setSizeCVV.iterator();
		Integer binCE = new Integer(0);
		Integer binTarjeta = new Integer(0);
		// Size used when no BIN matches.
		Integer size = new Integer(3);
		int resultado = 4;
		try {
			while (itSizeCVV.hasNext()) {
				binTarjeta = (Integer) itSizeCVV.next();
				binCE = new Integer(valor.substring(0, binTarjeta.toString().length()));
				resultado = binTarjeta.compareTo(binCE);
				if (resultado == 0) {
					size = (Integer) configuracion.getSizeCodigoSeguridad().get(binTarjeta);
					break;
				}
			}
		} catch (Exception e) {
			log.fatal("error", e);
		}
		return size;
	}

	/**
	 * Obtiene de la configuraci&oacute;n el size del CVV de acuerdo al BIN de la
	 * tarjeta introducida
	 * 
	 */
	protected void solaparSizeCodigoSeguridad() {

		// Without a "binTarjeta" entry, size and minsize are left as they are.
		if (validacion.get("binTarjeta") == null) {
			return;
		}

		Set setSizeCVV = configuracion.getSizeCodigoSeguridad().keySet();
		Iterator itSizeCVV = setSizeCVV.iterator();
		CamposEspeciales ce = (CamposEspeciales) validacion.get("binTarjeta");
		Integer binCE = new Integer(0);
		Integer binTarjeta = new Integer(0);
		Integer size = new Integer(3);
		int resultado = 4;
		try {
			while (itSizeCVV.hasNext()) {
				binTarjeta = (Integer) itSizeCVV.next();
				binCE = new Integer(ce.getValor().substring(0, binTarjeta.toString().length()));
				resultado = binTarjeta.compareTo(binCE);
				if (resultado == 0) {
					size = (Integer) configuracion.getSizeCodigoSeguridad().get(binTarjeta);
					break;
				}
			}
		} catch (Exception e) {
			log.fatal("error", e);
		}
		// A table value of -1 keeps the configured size. Any other value fixes the field length by
		// setting minsize equal to size.
		if (size.intValue() != -1) {
			this.size = size.intValue();
			this.minsize = this.size;
		}
	}

	/**
	 * Asigna al combo los productos de recarga correspondientes al proveedor
	 * seleccionado en el combo anterior
	 * 
	 */
	protected boolean armarComboProductosRecarga(String proveedorInicial) {
		boolean inicio = true;
		// An empty provider means the first build: the provider is read from validation key
		// "12.41" and existing items are kept. A given provider clears the combo and restarts the
		// inactivity timer.
		if (proveedorInicial.length() == 0) {
			proveedorInicial = (String) validacion.get("12.41");
		} else {
			((JComboBox) jCampo).removeAllItems();
			inicio = false;
		}

		LinkedHashMap tablaValores = null;

		tablaValores = configuracion.getProductoRecarga();

		Set setKeyTablaValores = tablaValores.keySet();
		Iterator itKeyTablaValores = setKeyTablaValores.iterator();
		String[] valorProductos;
		String claveTabla = "";
		String valorTabla = "";
		try {
			while (itKeyTablaValores.hasNext()) {
				claveTabla = (String) itKeyTablaValores.next();
				// The trailing "-" keeps provider "1" from matching keys such as "12-7". The
				// product code after the dash is shown together with the mapped value.
				if (claveTabla.startsWith(proveedorInicial + "-")) {
					valorProductos = claveTabla.split("-");
					valorTabla = (String) tablaValores.get(claveTabla);
					((JComboBox) jCampo).addItem(new InfoCombo(valorTabla, valorProductos[1]));
				} else {
					continue;
				}
			}

		} catch (Exception e) {
			log.fatal("error", e);
		}
		if (inicio == false) {
			TimerInactividadUniversal.init();
		}
		// Returns true only for the first build.
		return inicio;
	}

	/**
	 * Arma el combo de los planes de extrafinanciamiento
	 */

	protected void armarCuotasExtracredito() {
		jCampo.setName("cuotasExtracredito");
		LinkedHashMap planes = ExtrafinanciamientoBean.getPlanes();
		Iterator iterator = planes.keySet().iterator();
		// Items are added before the listener is attached, so filling the combo does not trigger
		// verification.
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			((JComboBox) jCampo).addItem(key);
		}
		((JComboBox) jCampo).addItemListener(new ItemListener() {
			// A JComboBox fires one event for the deselected item and one for the selected item,
			// so each change verifies twice and restarts the inactivity timer.
			public void itemStateChanged(ItemEvent e) {
				((JComboBox) jCampo).getInputVerifier().verify((JComboBox) jCampo);
				TimerInactividadUniversal.init();

			}
		});

	}
}
