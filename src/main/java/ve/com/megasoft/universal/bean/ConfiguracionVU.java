/*
 * Loads the point-of-sale terminal settings from the INI files in one configuration folder into a
 * single shared ConfiguracionVU object. The constructor reads vposuniversal.ini, and also
 * vposampliado.ini when modoAmpliado is 1. It copies scalars into fields, builds the
 * special-field, security-code-size and top-up maps, and pushes processor lists into
 * ExtrafinanciamientoBean. Callers create the object once through getInstance(String) and then use
 * getInstance(); refresh() rebuilds it from the same folder. Most setters write the value to the
 * INI object and flush it at once, while others change only memory. Many getters read the INI
 * object on every call.
 */
package ve.com.megasoft.universal.bean;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.DatosTeclado;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;

/**
 * Only one instance is kept, in the static singleton, but several settings and all icons are
 * static. A new instance or a setter therefore changes values that every holder of an older
 * instance also sees.
 */
public class ConfiguracionVU {
	private static final Logger log = Logger.getLogger(ConfiguracionVU.class);

	/**
	 * Default "minimum,maximum" ranges for obtencionRango. Each is used when the matching
	 * validaciones entry is missing or cannot be parsed.
	 */
	private static final String RANGO_TEST_FRECUENCIA = "30,90";
	private static final String RANGO_TEST_TIMEOUT = "3,7";
	private static final String RANGO_ENT_DATOS = "30,90";

	/**
	 * Set only by getInstance(String) and refresh(); getInstance() throws while it is still null.
	 */
	private static ConfiguracionVU singleton = null;
	/**
	 * Static and overwritten by each constructor call. It is joined directly to the file name, so
	 * it must end with a path separator, as in "conf/" + "vposuniversal.ini".
	 */
	private static transient String rutaConf;
	private IniFile vposUniversal;
	private IniFile vposAmpliado;
	private static String versionVPos = "";
	private transient Vector listaTransacciones = new Vector();
	private transient String listaImagenes;
	private transient String listaTeclas;
	private transient int activo;
	private transient int opcion;
	private transient String imagen;
	private transient String codigoSudeban;
	private transient Vector bines = new Vector();
	private transient String titulo;
	private final transient int maxCol;
	private final transient int factor;
	private transient boolean tecladoVirtual;
	/**
	 * Static and read from general/modoAmpliado in the constructor. When true, images, factor, top
	 * and left come from vposAmpliado instead of vposUniversal.
	 */
	private static transient boolean modoAmpliado;

	private transient boolean bordeTeclado;

	private transient boolean menuActivo;

	/**
	 * Set as a side effect of getTipoTarjeta: 0 for credit letters, 1 for debit letters. It can
	 * also be set directly through setIdTxn.
	 */
	private int idTxn = 0;

	private String nombreImpresora;
	private boolean impresoraActiva;
	private boolean conexionLocal;
	private String puertoImpresoraFiscal;
	private String impresorasExtras;
	private String impresorasExtrasValores;
	private String impresorasExtrasLibraries;
	private int impresoraFiscal = 0;
	private String pathArchivoFiscal = "";

	/**
	 * Screen position read from the posicion section of the file chosen by modoAmpliado. setTop
	 * and setLeft write it back to whichever IniFile the caller passes.
	 */
	private int top;
	private int left;
	private int screenExtender;
	private int posAppl;
	private Rectangle boundsAppl;

	private final transient String emulador;
	private final transient String id;
	private final transient String emuladorLector;
	private final transient String idLector;
	private String username;
	private String password;
	private int puerto;
	private int timeoutDatos;
	/**
	 * Held in milliseconds. The file keeps seconds under timerInactividad/limite.
	 */
	private static int timeoutInactividad;
	private static int timerEsperaCompraFinanciada;

	private int header;
	private int buffer;
	private int retryNumber;
	private int waitTime;
	private int timeOutSocket;
	private int frecuencia;
	private int timeout;

	/**
	 * Static focus delay in milliseconds, never below 100 after construction. getDelay and
	 * getFocusHackDelay return the same value.
	 */
	private static transient int delay;

	// Validacion de la Fecha de Vencimiento de Tarjeta
	private boolean fechaVencimiento;

	// Rangos de validaciones de Frecuencia, Timeout de Test y Timeout de
	// Entrada de Datos
	private int[] rangoTestFrecuencia = new int[2];
	/**
	 * Each of these arrays ends up holding {minimum, maximum} as produced by obtencionRango. The
	 * constructor replaces the initial empty arrays.
	 */
	private int[] rangoTestTimeout = new int[2];
	private int[] rangoEntDatosTimeout = new int[2];

	private String procesando;

	// Definiciones para los iconos utilizados:
	public static ImageIcon iDeslice;
	public static ImageIcon iChip;
	public static ImageIcon iDesliceChip;
	public static ImageIcon iProcesando;
	public static ImageIcon iDesliceCheque;
	public static ImageIcon iSolicitarFirma;
	public static ImageIcon iSolicitarPin;
	public static ImageIcon iEditar;
	public static ImageIcon iGuardar;
	public static ImageIcon iDirectorioActivo;
	public static ImageIcon iDirectorioInactivo;
	public static ImageIcon iSolicitudFirma;
	public static ImageIcon iInsertar;
	public static ImageIcon iIngreseDatos;
	public static ImageIcon iImagenBoton;
	public static ImageIcon iBackspace;
	public static ImageIcon iIntercambioLlave;
	public static ImageIcon iLogonPinpad;

	/**
	 * Static image map filled once from Precarga.getImagenes(vposUniversal). Later instances reuse
	 * it without reading the file again.
	 */
	public static Map hmImagenes;

	private int eventHandlerGapTime;

	private boolean optimizer;

	private boolean campoEditable;

	private String SECCION_CAMPOS_ESPECIALES = "camposEspeciales";
	/**
	 * Number of campoN entries read from camposEspeciales/cantCampos. When it is 0, the four
	 * special-field maps stay empty.
	 */
	private int caCampos = 0;
	/**
	 * Lista usada para definir la visibilidad del campo.<BR>
	 * Las llaves(keys) seran los nombres de campos especiales y los valores
	 * indicaran si el campo es visible o no.<BR>
	 * Se mantiene el orden en el que son leidos los campos.<BR>
	 * Formato: <BR>
	 * campoN = idCampoEspecial,indicadorVisible,indicadorValidación,<BR>
	 * indicadorEdición[,labelCampo]<BR>
	 * indicadorVisible = [0,1]<BR>
	 * indicadorValidación = [0,1]<BR>
	 * indicadorEdición = [0,1]
	 */
	private LinkedHashMap campoEspecialVisible = new LinkedHashMap();
	/**
	 * Lista usada para definir indicadores de validacion del
	 * campo.<BR>
	 * Las llaves(keys) seran los nombres de campos especiales y los valores
	 * indicaran si el campo se valida o no.<BR>
	 * Se mantiene el orden en el que son leidos los campos.<BR>
	 * Formato: <BR>
	 * campoN = idCampoEspecial,indicadorVisible,indicadorValidación,<BR>
	 * indicadorEdición[,labelCampo]<BR>
	 * indicadorVisible = [0,1]<BR>
	 * indicadorValidación = [0,1]<BR>
	 * indicadorEdición = [0,1]
	 */
	private LinkedHashMap campoEspecialValidar = new LinkedHashMap();
	/**
	 * Lista usada para definir indicadores de edicion del
	 * campo.<BR>
	 * Las llaves(keys) seran los nombres de campos especiales y los valores
	 * indicaran si el campo es editable o no.<BR>
	 * Se mantiene el orden en el que son leidos los campos.<BR>
	 * Formato: <BR>
	 * campoN = idCampoEspecial,indicadorVisible,indicadorValidación,<BR>
	 * indicadorEdición[,labelCampo]<BR>
	 * indicadorVisible = [0,1]<BR>
	 * indicadorValidación = [0,1]<BR>
	 * indicadorEdición = [0,1]
	 */
	private LinkedHashMap campoEspecialEditar = new LinkedHashMap();
	/**
	 * Lista usada para definir labels de los campos.<BR>
	 * Las llaves(keys) seran los nombres de campos especiales y los valores
	 * indicaran el label del campo.<BR>
	 * Se mantiene el orden en el que son leidos los campos.<BR>
	 * Formato: <BR>
	 * campoN = idCampoEspecial,indicadorVisible,indicadorValidación,<BR>
	 * indicadorEdición,labelCampo<BR>
	 * indicadorVisible = [0,1]<BR>
	 * indicadorValidación = [0,1]<BR>
	 * indicadorEdición = [0,1]
	 */
	private LinkedHashMap campoEspecialLabel = new LinkedHashMap();

	private String SECCION_SIZE_CODIGO_SEGURIDAD = "sizeCodigoSeguridad";
	/**
	 * Number of binN entries read from sizeCodigoSeguridad/cantBines. When it is 0,
	 * sizeCodigoSeguridad stays empty.
	 */
	private int caBines = 0;
	/**
	 * Lista usada para definir la lista de id de bines con
	 * tama\u00F1os de CODIGOS_SEGURIDAD.<BR>
	 * Las llaves(keys) son ids de los bines y los valores son tama\u00F1os de los
	 * CODIGOS_SEGURIDAD.<BR>
	 * Formato: <BR>
	 * binN = nroBin,idBin,size<BR>
	 */
	private LinkedHashMap sizeCodigoSeguridad = new LinkedHashMap();

	private boolean vposMessage;

	protected transient String procesadoraTH = "";

	protected transient String bancoTH = "";

	private boolean systemTrayActive;

	private String systemTrayIconRoot;

	private String SECCION_RECARGA_PROVEEDOR = "proveedorServicio";
	private String SECCION_RECARGA_PRODUCTO = "productoRecarga";
	private String SECCION_RECARGA_PRODUCTO_MOVISTAR = "productoRecargaMovistar";

	/**
	 * Counts of top-up providers and products. After the constructor, caCamposProdS holds the
	 * count from productoRecargaMovistar, not from productoRecarga.
	 */
	private int caCamposProvS = 0;
	private int caCamposProdS = 0;
	/**
	 * Lista usada para definir campos del proveedor del
	 * servicio.<BR>
	 * Las llaves(keys) seran los ids de los proveedores del servicio y los
	 * valores indicaran el nombre del proveedor del servicio.<BR>
	 * Formato: <BR>
	 * proveedorServicioN = idProveedor,nombreProveedor<BR>
	 */
	private LinkedHashMap campoProveedorServicio = new LinkedHashMap();
	/**
	 * Lista usada para definir campos del producto de
	 * recarga.<BR>
	 * Las llaves(keys) seran los ids de los productos de recargas y los valores
	 * indicaran el producto de recarga.<BR>
	 * Formato: <BR>
	 * productoRecargaN = idProducto,producto<BR>
	 */
	private LinkedHashMap campoProductoRecarga = new LinkedHashMap();

	/**
	 * Lista usada para definir campos del producto de
	 * recarga para el proveedor Movistar.<BR>
	 * Las llaves(keys) seran los ids de los productos de recargas y los valores
	 * indicaran el producto de recarga.<BR>
	 * Formato: <BR>
	 * productoRecargaN = idProducto,producto<BR>
	 */
	private LinkedHashMap campoProductoRecargaMovistar = new LinkedHashMap();

	/**
	 * Constructor de la Clase
	 * 
	 * @param rutaConfEntry
	 *            Ruta de los archivos de configuracion
	 * @throws VposUniversalException
	 */

	public ConfiguracionVU(String rutaConfEntry) throws VposUniversalException {
		// Reads everything at construction time. A missing or unreadable INI file becomes a
		// VposUniversalException carrying the original message, so no instance is produced.
		ConfiguracionVU.rutaConf = rutaConfEntry;
		// Holds a caught VPosException so that it can be rethrown as a VposUniversalException
		// after the try block.
		Exception exc = null;

		try {
			vposUniversal = new IniFile(rutaConf + "vposuniversal.ini");
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			exc.printStackTrace();
			throw new VposUniversalException(exc.getMessage());
		}

		// Must be read before any image, factor or position lookup, because those choose their
		// source file from this flag.
		modoAmpliado = vposUniversal.getInt("general", "modoAmpliado", 0) == 1;

		// vposAmpliado is opened only in this mode. Otherwise it stays null, and getVposAmpliado
		// returns null.
		if (modoAmpliado) {
			try {
				vposAmpliado = new IniFile(rutaConf + "vposampliado.ini");
			} catch (VPosException e) {
				exc = e;
			}
			if (exc != null) {
				exc.printStackTrace();
				throw new VposUniversalException(exc.getMessage());
			}
		}

		procesando = vposUniversal.getString("imagenes", "procesando", "");

		// Each icon is created only while its static field is null. A later constructor call or
		// refresh() keeps the icons already loaded, even if the image paths or modoAmpliado
		// changed.
		if (iDeslice == null) {
			if (modoAmpliado)
				iDeslice = new ImageIcon(vposAmpliado.getString("imagenes",
						"deslizarTarjeta", ""));
			else
				iDeslice = new ImageIcon(vposUniversal.getString("imagenes",
						"deslizarTarjeta", ""));
		}

		if (iDesliceChip == null) {
			if (modoAmpliado)
				iDesliceChip = new ImageIcon(vposAmpliado.getString("imagenes",
						"deslizarChipTarjeta", ""));
			else
				iDesliceChip = new ImageIcon(vposUniversal.getString("imagenes",
						"deslizarChipTarjeta", ""));
		}

		if (iChip == null) {
			if (modoAmpliado)
				iChip = new ImageIcon(vposAmpliado.getString("imagenes", "chipTarjeta", ""));
			else
				iChip = new ImageIcon(vposUniversal.getString("imagenes", "chipTarjeta", ""));
		}

		if (iProcesando == null) {
			if (modoAmpliado)
				iProcesando = new ImageIcon(vposAmpliado.getString("imagenes",
						"procesando", ""));
			else
				iProcesando = new ImageIcon(vposUniversal.getString("imagenes",
						"procesando", ""));
		}

		if (iDesliceCheque == null) {
			if (modoAmpliado)
				iDesliceCheque = new ImageIcon(vposAmpliado.getString(
						"imagenes", "deslizarCheque", ""));
			else
				iDesliceCheque = new ImageIcon(vposUniversal.getString(
						"imagenes", "deslizarCheque", ""));
		}

		if (iSolicitarFirma == null) {
			if (modoAmpliado)
				iSolicitarFirma = new ImageIcon(vposAmpliado.getString(
						"imagenes", "solicitarFirma", ""));
			else
				iSolicitarFirma = new ImageIcon(vposUniversal.getString(
						"imagenes", "solicitarFirma", ""));
		}

		if (iSolicitarPin == null) {
			if (modoAmpliado)
				iSolicitarPin = new ImageIcon(vposAmpliado.getString("imagenes",
						"solicitarPin", ""));
			else
				iSolicitarPin = new ImageIcon(vposUniversal.getString("imagenes",
						"solicitarPin", ""));
		}

		if (iEditar == null) {
			if (modoAmpliado)
				iEditar = new ImageIcon(vposAmpliado.getString("imagenes",
						"editar", ""));
			else
				iEditar = new ImageIcon(vposUniversal.getString("imagenes",
						"editar", ""));
		}

		if (iGuardar == null) {
			if (modoAmpliado)
				iGuardar = new ImageIcon(vposAmpliado.getString("imagenes",
						"guardar", ""));
			else
				iGuardar = new ImageIcon(vposUniversal.getString("imagenes",
						"guardar", ""));
		}

		if (iDirectorioActivo == null) {
			if (modoAmpliado)
				iDirectorioActivo = new ImageIcon(vposAmpliado.getString(
						"imagenes", "directorioActivo", ""));
			else
				iDirectorioActivo = new ImageIcon(vposUniversal.getString(
						"imagenes", "directorioActivo", ""));
		}
		if (iDirectorioInactivo == null) {
			if (modoAmpliado)
				iDirectorioInactivo = new ImageIcon(vposAmpliado.getString(
						"imagenes", "directorioInactivo", ""));
			else
				iDirectorioInactivo = new ImageIcon(vposUniversal.getString(
						"imagenes", "directorioInactivo", ""));

		}

		if (iInsertar == null) {
			if (modoAmpliado)
				iInsertar = new ImageIcon(vposAmpliado.getString("imagenes",
						"insertar", ""));
			else
				iInsertar = new ImageIcon(vposUniversal.getString("imagenes",
						"insertar", ""));
		}

		if (iIngreseDatos == null) {
			if (modoAmpliado)
				iIngreseDatos = new ImageIcon(vposAmpliado.getString("imagenes",
						"ingresarDatos", ""));
			else
				iIngreseDatos = new ImageIcon(vposUniversal.getString(
						"imagenes", "ingresarDatos", ""));
		}

		if (iBackspace == null) {
			// Loaded from the classpath rather than from a configured path. The resource must be
			// packaged with the application.
			iBackspace = new ImageIcon(getClass().getClassLoader().getResource("ve/com/megasoft/universal/resources/images/backspace.gif"));
		}

		// These two icons always come from vposUniversal, whatever modoAmpliado says.
		if (iIntercambioLlave == null)
			iIntercambioLlave = new ImageIcon(vposUniversal.getString("imagenes","intercambioLlave", ""));
		if (iLogonPinpad == null)
			iLogonPinpad = new ImageIcon(vposUniversal.getString("imagenes","logonPinpad", ""));
		if (hmImagenes == null) {
			hmImagenes = Precarga.getImagenes(vposUniversal);			
		}

		titulo = vposUniversal.getString("general", "titulo", "");

		// Defaults to 5 when general/maxcol is absent.
		maxCol = vposUniversal.getInt("general", "maxcol", 5);

		// The default differs by mode: 0 from vposampliado.ini, 12 from vposuniversal.ini. The
		// field is final, so only a new instance picks up a change.
		if (modoAmpliado)
			factor = vposAmpliado.getInt("general", "factor", 0);
		else
			factor = vposUniversal.getInt("general", "factor", 12);

		tecladoVirtual = vposUniversal.getInt("general", "tecladoVirtual", 0) == 1;
		bordeTeclado = vposUniversal.getInt("general", "bordeTeclado", 0) == 1;
		// Defaults to active (1) when the key is missing, unlike most flags here, which default to
		// 0.
		menuActivo = vposUniversal.getInt("MegaVpos", "Megavpos", 1) == 1;

		if (modoAmpliado) {
			top = vposAmpliado.getInt("posicion", "top", 0);
			left = vposAmpliado.getInt("posicion", "left", 0);
		} else {
			top = vposUniversal.getInt("posicion", "top", 0);
			left = vposUniversal.getInt("posicion", "left", 0);
		}

		screenExtender = vposUniversal.getInt("posicion", "screenExtender", 0);
		posAppl = vposUniversal.getInt("posicion", "posAppl", 0);
		// A screenExtender of 0 is treated as a single screen. The value becomes 1 and posAppl is
		// reset to 0, whatever posAppl the file held.
		if (screenExtender == 0) {
			screenExtender = 1;
			posAppl = 0;
		}

		emulador = vposUniversal.getString("pinpads", "emulador", "");
		id = vposUniversal.getString("pinpads", "id", "");
		emuladorLector = vposUniversal.getString("lectores", "emulador", "");
		idLector = vposUniversal.getString("lectores", "id", "");

		impresoraActiva = vposUniversal.getInt("impresora", "activa", 0) == 1;
		conexionLocal = vposUniversal.getInt("impresora", "conexion", 0) == 1;

		username = vposUniversal.getString("login", "username", "");
		password = vposUniversal.getString("login", "password", "");
		puerto = vposUniversal.getInt("server", "puerto", 0);
		// Seconds in the file are turned into milliseconds, so timeoutEntradaDatos=60 gives 60000.
		timeoutDatos = vposUniversal.getInt("server", "timeoutEntradaDatos", 0) * 1000;
		header = vposUniversal.getInt("server", "header", 2);
		buffer = vposUniversal.getInt("server", "buffer", 1024);
		retryNumber = vposUniversal.getInt("server", "retryNumber", 5);
		waitTime = vposUniversal.getInt("server", "waitTime", 100);
		timeOutSocket = vposUniversal.getInt("server", "timeOutSocket", 180000);
		vposMessage = vposUniversal.getInt("server", "vposMessage", 0) != 0;
		// Se multiplica por 1000 para pasarlo de segundos a milisegundos
		timeoutInactividad = vposUniversal.getInt("timerInactividad", "limite", 0) * 1000;
		// This limit is given in minutes: a value of 2 gives 2 * 60000 = 120000 milliseconds.
		timerEsperaCompraFinanciada = vposUniversal.getInt("timerEsperaCompraFinanciada", "limite", 0) * 60000;
		// INTEGRACION DE TEST.
		frecuencia = vposUniversal.getInt("test", "frecuencia", 0) * 1000;
		// Both test values are kept in milliseconds; frecuencia=45 gives 45000.
		timeout = vposUniversal.getInt("test", "timeout", 0) * 1000;

		// A configured 50 is raised to 100. A missing key gives 500.
		delay = vposUniversal.getInt("focusHack", "delay", 500);
		if (delay < 100) // Delay minimo de 100 milisegundos
			delay = 100;

		// Obtención del indicador de Validación de Fecha de Vencimiento de
		// Tarjeta
		fechaVencimiento = vposUniversal.getInt("validaciones",
				"fechaVencimiento", 0) == 1;

		// Obtención de rangos para Frecuencia y Timeout de Tests, y Timeout de
		// Entrada de Datos
		rangoTestFrecuencia = obtencionRango(vposUniversal.getString(
				"validaciones", "RangoTestFrecuencia", RANGO_TEST_FRECUENCIA),
				RANGO_TEST_FRECUENCIA);
		rangoTestTimeout = obtencionRango(vposUniversal.getString(
				"validaciones", "RangoTestTimeout", RANGO_TEST_TIMEOUT),
				RANGO_TEST_TIMEOUT);
		rangoEntDatosTimeout = obtencionRango(vposUniversal.getString(
				"validaciones", "RangoEntradaDatosTimeout", RANGO_ENT_DATOS),
				RANGO_ENT_DATOS);

		eventHandlerGapTime = vposUniversal.getInt("gapTime", "timeValue", 1500);
		optimizer = vposUniversal.getInt("optimizer", "active", 0) == 1;

		campoEditable = vposUniversal.getInt("editField", "active", 0) == 1;

		// The count must match the campoN entries present, since armarListaCamposEspeciales reads
		// exactly campo1..campoN.
		caCampos = vposUniversal.getInt(SECCION_CAMPOS_ESPECIALES, "cantCampos", 0);
		if (caCampos != 0)
			armarListaCamposEspeciales();

		caBines = vposUniversal.getInt(SECCION_SIZE_CODIGO_SEGURIDAD, "cantBines", 0);
		if (caBines != 0)
			armarListaBinesSize();

		// Both recarga builders run when there are providers or products. armarParametrosRecarga
		// must run before caCamposProdS is overwritten on the next read.
		caCamposProvS = vposUniversal.getInt(SECCION_RECARGA_PROVEEDOR,"cantProveedorServicio", 0);
		caCamposProdS = vposUniversal.getInt(SECCION_RECARGA_PRODUCTO,	"cantProductoRecarga", 0);
		if (caCamposProvS != 0 || caCamposProdS != 0)
			armarParametrosRecarga();
		// Replaces the product count with the one for productoRecargaMovistar, which then drives
		// armarParametrosRecargaMovistar.
		caCamposProdS = vposUniversal.getInt(SECCION_RECARGA_PRODUCTO_MOVISTAR,"cantProductoRecarga", 0);
		if (caCamposProvS != 0 || caCamposProdS != 0)
			armarParametrosRecargaMovistar();
		
		/**
		 * Leyendo la lista de procesadoras de credito financiado.
		 */
		HashMap listaAux = new HashMap();
		// Each procesadoraN entry is split at its first comma. The first token is the key and
		// everything after the comma is the value, e.g. "A,B,C" maps "A" to "B,C".
		int cant = vposUniversal.getInt("procesadoras-creditoFinanciado","cantProcesadoras", 0);
		
		int pos = 0;
		if (cant != 0) {
			String valor = "";
			for (int i = 0; i < cant; i++) {
				valor = vposUniversal.getString("procesadoras-creditoFinanciado","procesadora" + (i + 1), "");
				String[] tokens = valor.split(",");
				// With no comma, indexOf gives -1, so pos is 0 and the whole entry becomes both
				// key and value. A repeated key keeps the last value read.
				pos = valor.indexOf(",") + 1;
				valor = valor.substring(pos);
				listaAux.put(tokens[0], valor);
			}
			// The shared list is only replaced when the count is non-zero, so a count of 0 leaves
			// whatever ExtrafinanciamientoBean already held.
			ExtrafinanciamientoBean.setListaProcesadoras(listaAux);
		}

		/**
		 * Leyendo la lista de procesadoras por banco.
		 */
		listaAux = new HashMap();
		// Same split rule as above, applied to bancoN entries; the map is pushed to
		// ExtrafinanciamientoBean only when cantBancos is non-zero.
		cant = vposUniversal.getInt("procesadora-banco", "cantBancos", 0);
		if (cant != 0) {
			String valor = "";
			for (int i = 0; i < cant; i++) {
				valor = vposUniversal.getString("procesadora-banco","banco" + (i + 1), "");
				String[] tokens = valor.split(",");
				pos = valor.indexOf(",") + 1;
				valor = valor.substring(pos);
				listaAux.put(tokens[0], valor);
			}
			ExtrafinanciamientoBean.setListaBancoProcesadoras(listaAux);
		}

		/**
		 * Leyendo la seccion SystemTray de VPOS
		 */
		systemTrayIconRoot = vposUniversal.getString(
				"SystemTray", "systemTrayIconRoot", "");
		// The system-tray settings are kept only in memory. Their setters below do not write to
		// the file.
		systemTrayActive = vposUniversal.getInt("SystemTray", "active", 0) == 1;

	}

	/**
	 * Builds the instance only on the first call. After that, rutaConfEntry is ignored and the
	 * existing instance is returned, so a different folder needs refresh().
	 */
	public static ConfiguracionVU getInstance(String rutaConfEntry)
			throws VposUniversalException {
		try {
			if (singleton == null) {
				singleton = new ConfiguracionVU(rutaConfEntry);
			}
		} catch (VposUniversalException e) {
			throw e;
		}
		return singleton;
	}

	/**
	 * Lets later callers reach the configuration without a path. It works only after
	 * getInstance(String) or refresh() has succeeded.
	 */
	public static ConfiguracionVU getInstance() throws VposUniversalException {
		if (singleton == null) {
			throw new VposUniversalException(
					"Cargue los archivos de configuraci\u00f3n antes de usarlos.");
		}
		return singleton;
	}

	/**
	 * Este metodo inicializar\u00E1 de nuevo la clase ConfiguracionVU con los
	 * datos de configuraci\u00F3n salvados.
	 * 
	 * @throws VposUniversalException
	 */

	public void refresh() throws VposUniversalException {

			try {
				// The static singleton is cleared before rebuilding from the stored rutaConf. If
				// construction throws, it stays null and getInstance() fails until a successful
				// reload. The object refresh() was called on is not updated; only the new
				// singleton holds fresh values.
				singleton = null;
				singleton = new ConfiguracionVU(ConfiguracionVU.rutaConf);

			} catch (VposUniversalException e) {
				throw e;
			}

		try {
			// Flushes the INI object of the new instance, not of the one refresh() was called on.
			singleton.vposUniversal.flush();
		} catch (VPosException e) {
			throw new VposUniversalException(e);
		}
	}

	/**
	 * Parses a "min,max" string into {min, max}. Any value that is missing, lacks a comma or has
	 * non-numeric parts ends in the catch block, which parses rangoDefecto instead. For example,
	 * "45,120" gives {45,120}, while "45" gives index -1, the substring throws, and the default
	 * "30,90" gives {30,90}.
	 */
	private int[] obtencionRango(String valor, String rangoDefecto) {
		String rangoTmp = valor;
		int[] rango = new int[2];
		int minimo = -1, maximo = -1;
		int index = valor.indexOf(',');
		if (index <= 0)
			rangoTmp = rangoDefecto;
		try {
			minimo = Integer.parseInt(rangoTmp.substring(0, index));
			maximo = Integer.parseInt(rangoTmp.substring(index + 1));
		} catch (Exception e) {
			// rangoDefecto must itself be a valid "int,int" string, since a failure here is not
			// caught.
			index = rangoDefecto.indexOf(',');
			minimo = Integer.parseInt(rangoDefecto.substring(0, index));
			maximo = Integer.parseInt(rangoDefecto.substring(index + 1));
		}
		rango[0] = minimo;
		rango[1] = maximo;
		return rango;
	}

	public int getActivo() {
		return activo;
	}

	public Vector getBines() {
		return bines;
	}

	public String getCodigoSudeban() {
		return codigoSudeban;
	}

	public String getImagen() {
		return imagen;
	}

	/**
	 * Looks up a bank name under the bin section, first with the full number and then with ever
	 * shorter prefixes. For "456789" it tries "456789", "45678", "4567", "456", "45" and "4",
	 * stops at the first non-blank value, and returns "" if none matches. binTarjeta must have at
	 * least one character.
	 */
	public String getBin(String binTarjeta) {
		String bin = vposUniversal.getString("bin", binTarjeta, "").trim();
		if (bin.length() > 0) {
			return bin;
		}
		String bTarjeta = binTarjeta;
		do {
			// Always cuts from the original binTarjeta. Since bTarjeta shrinks by one each pass,
			// this yields the next shorter prefix.
			bTarjeta = binTarjeta.substring(0, bTarjeta.length() - 1);
			bin = vposUniversal.getString("bin", bTarjeta, "").trim();
		} while (bin.length() == 0 && bTarjeta.length() > 1);
		return bin;
	}
	
	/**
	 * True only when the CINESUNIDOS section holds "active" (any case) for this exact bin. There
	 * is no prefix search as in getBin.
	 */
	public boolean getBinCINESUNIDOS(String binTarjeta) {
		boolean existe=false;
		String bin = vposUniversal.getString("CINESUNIDOS", binTarjeta, "").trim();
		if (bin.equalsIgnoreCase("active")) { 
			existe=true;
		}
		return existe;
	}

	/**
	 * Same exact-key "active" test as getBinCINESUNIDOS, against the giftCardEspeciales section.
	 */
	public boolean getBinGiftcardEspeciales(String binTarjeta) {
		boolean existe=false;
		String bin = vposUniversal.getString("giftCardEspeciales", binTarjeta, "").trim();
		if (bin.equalsIgnoreCase("active")) { 
			existe=true;
		}
		return existe;
	}

	public String getListaImagenes() {
		return listaImagenes;
	}

	public String getListaTeclas() {
		return listaTeclas;
	}

	/**
	 * Re-reads the transaccionespermitidas section on each call and replaces the cached Vector
	 * with it.
	 */
	public Vector getListaTransacciones() {
		listaTransacciones = vposUniversal.getSection("transaccionespermitidas");
		return listaTransacciones;
	}

	public String getImage(String seccion, String id) {
		String imagen = "";
		imagen = vposUniversal.getString(seccion, id, "");
		return imagen;
	}
	
	/**
	 * Each call replaces the static iImagenBoton, so every holder of the previous icon reference
	 * shares the last one created.
	 */
	public ImageIcon getImageIcon(String seccion, String id) {		
		iImagenBoton = new ImageIcon(vposUniversal.getString(seccion, id, ""));
		return iImagenBoton;
	}

	/**
	 * Writes the key "imagen" + id without flushing. The change reaches disk only on a later
	 * flush() or another flushing setter.
	 */
	public void setImage(String seccion, String id, String imagen) {
		vposUniversal.setString(seccion, "imagen" + id, imagen);
	}

	public int getNroProducto(String seccion) {
		int nroProducto = vposUniversal.getInt(seccion, "nroproducto", 0);
		return nroProducto;
	}

	public int getOpcion() {
		return opcion;
	}

	public String getRutaConf() {
		return rutaConf;
	}

	public String getTecla(String seccion, String id) {
		String tecla = vposUniversal.getString(seccion, id, "");
		return tecla;
	}

	public IniFile getVposUniversal() {
		return vposUniversal;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String tituloEntry) {
		this.titulo = tituloEntry;
	}

	public boolean isMenuActivo() {
		return menuActivo;
	}

	public void setMenuActivo(boolean menuActivoEntry) {
		this.menuActivo = menuActivoEntry;
	}

	/**
	 * A bank counts as active only when its section has activo=1; a missing key means inactive.
	 */
	public boolean isBancoActivo(String banco) {
		boolean bancoActivo = vposUniversal.getInt(banco, "activo", 0) == 1;
		return bancoActivo;
	}

	/**
	 * Reads "activo" + parametro. Unlike isBancoActivo, a missing key counts as active (default
	 * 1).
	 */
	public boolean isOpcionActiva(String seccion, int parametro) {
		boolean opcionActiva = vposUniversal.getInt(seccion, "activo"	+ parametro, 1) == 1;
		return opcionActiva;
	}

	public void setOpcionActiva(String seccion, String parametro, int opcionActiva) {
		// Writes "activo" + parametro in memory only; no flush is done.
		vposUniversal.setInt(seccion, "activo" + parametro, opcionActiva);
	}

	public void setTecla(String seccion, String parametro, String tecla) {
		// Writes "tecla" + parametro in memory only; no flush is done.
		vposUniversal.setString(seccion, "tecla" + parametro, tecla);
	}

	public String getTipoTxn(String seccion, String id) {
		String tipoTxn = vposUniversal.getString(seccion, id, "");
		return tipoTxn;

	}

	/**
	 * Maps C, V or P to "Credito" and sets idTxn to 0, and M, S, D or T to "Debito" with idTxn 1.
	 * Any other character returns "" and leaves idTxn unchanged. The letters are case-sensitive.
	 */
	public String getTipoTarjeta(char id) {
		String tipo = "";

		switch (id) {
			case 'C':
			case 'V':
			case 'P':
				tipo = "Credito";
				idTxn = 0;
				break;
			case 'M':
			case 'S':
			case 'D':
			case 'T':
				tipo = "Debito";
				idTxn = 1;
				break;
		}
		return tipo;
	}

	public int getIdTxn() {
		return idTxn;
	}

	public void setIdTxn(int idTxnEntry) {
		this.idTxn = idTxnEntry;
	}

	public String getProcesando() {
		return procesando;
	}

	public String getPuertoImpresoraFiscal() {
		// These printer getters re-read the INI object on every call and overwrite the cached
		// field. They therefore show values set through setString even before a flush.
		puertoImpresoraFiscal = vposUniversal.getString("impresora", "puerto","");
		return puertoImpresoraFiscal;
	}

	public String getNombreImpresora() {
		nombreImpresora = vposUniversal.getString("impresora", "nombre", "");
		return nombreImpresora;
	}

	public String getImpresorasExtras() {
		impresorasExtras = vposUniversal.getString("impresora","impresorasExtras", "");
		return impresorasExtras;
	}

	public String getImpresorasExtrasValores() {
		impresorasExtrasValores = vposUniversal.getString("impresora","impresorasExtrasValores", "");
		return impresorasExtrasValores;
	}

	public String getImpresorasExtrasLibraries() {
		impresorasExtrasLibraries = vposUniversal.getString("impresora","impresorasExtrasLibraries", "");
		return impresorasExtrasLibraries;
	}

	public int getImpresoraFiscal() {
		impresoraFiscal = vposUniversal.getInt("impresora", "impresoraFiscal",	0);
		return impresoraFiscal;
	}

	public String getPathArchivoFiscal() {
		pathArchivoFiscal = vposUniversal.getString("impresora","pathArchivoFiscal", "");
		return pathArchivoFiscal;
	}

	public boolean isImpresoraActiva() {
		return impresoraActiva;
	}

	/**
	 * Like the other persisting setters, the field is changed before the write and flush. If the
	 * flush fails, memory already holds the new value while a VposUniversalException is thrown.
	 */
	public void setImpresoraActiva(boolean impresoraActivaEntry) throws VposUniversalException {
		Exception exc = null;
		try {
			impresoraActiva = impresoraActivaEntry;
			vposUniversal.setInt("impresora", "activa", impresoraActiva ? 1 : 0);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setNombreImpresora(String nombreImpresoraEntry)	throws VposUniversalException {
		Exception exc = null;
		try {
			nombreImpresora = nombreImpresoraEntry;
			vposUniversal.setString("impresora", "nombre", nombreImpresora);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setPuertoImpresoraFiscal(String puertoImprFiscal)
			throws VposUniversalException {
		Exception exc = null;
		try {
			puertoImpresoraFiscal = puertoImprFiscal;
			vposUniversal.setString("impresora", "puerto", puertoImpresoraFiscal);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setImpresorasExtras(String impresorasExtrasEntry)
			throws VposUniversalException {
		Exception exc = null;
		try {
			impresorasExtras = impresorasExtrasEntry;
			vposUniversal.setString("impresora", "impresorasExtras",impresorasExtras);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setImpresorasExtrasValores(String impresorasExtrasValoresEntry)
			throws VposUniversalException {
		Exception exc = null;
		try {
			impresorasExtrasValores = impresorasExtrasValoresEntry;
			vposUniversal.setString("impresora", "impresorasExtrasValores",impresorasExtrasValores);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setImpresorasExtrasLibraries(String impresorasExtrasLib)
			throws VposUniversalException {
		Exception exc = null;
		try {
			impresorasExtrasLibraries = impresorasExtrasLib;
			vposUniversal.setString("impresora", "impresorasExtrasLibraries", impresorasExtrasLibraries);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setImpresoraFiscal(int impresoraFiscalEntry)
			throws VposUniversalException {
		Exception exc = null;
		try {
			this.impresoraFiscal = impresoraFiscalEntry;
			vposUniversal.setInt("impresora", "impresoraFiscal",impresoraFiscal);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setPathArchivoFiscal(String pathArchivoFiscalEntry)
			throws VposUniversalException {
		Exception exc = null;
		try {
			this.pathArchivoFiscal = pathArchivoFiscalEntry;
			vposUniversal.setString("impresora", "pathArchivoFiscal",
					pathArchivoFiscal);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int getLeft() {
		if (boundsAppl == null) {
			return left;
		}
		return boundsAppl.y + left;
	}

	/**
	 * The caller chooses the target file, e.g. getVposUniversal() or getVposAmpliado(), so the
	 * position is saved where the current mode reads it.
	 */
	public void setLeft(IniFile vposBase, int leftEntry)
			throws VposUniversalException {
		Exception exc = null;
		try {
			this.left = leftEntry;
			vposBase.setInt("posicion", "left", left);
			vposBase.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int getTop() {
		return top;
	}

	public void setTop(IniFile vposBase, int topEntry)
			throws VposUniversalException {
		Exception exc = null;
		try {
			this.top = topEntry;
			vposBase.setInt("posicion", "top", top);
			vposBase.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public String getId() {
		return id;
	}

	public String getEmulador() {
		return emulador;
	}

	public String getIdLector() {
		return idLector;
	}

	public String getEmuladorLector() {
		return emuladorLector;
	}

	/**
	 * Writes pending changes of vposUniversal, such as those from setImage, setTecla or
	 * setOpcionActiva, which do not flush on their own.
	 */
	public void flush() throws VposUniversalException {
		Exception exc = null;
		try {
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String passwordEntry) throws VposUniversalException {
		Exception exc = null;
		try {
			this.password = passwordEntry;
			vposUniversal.setString("login", "password", password);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String usernameEntry) throws VposUniversalException {
		Exception exc = null;
		try {
			this.username = usernameEntry;
			vposUniversal.setString("login", "username", username);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int getPuerto() {
		return puerto;
	}

	public int getTimeoutDatos() {
		return timeoutDatos;
	}

	public static int getTimeoutInactividad() {
		return timeoutInactividad;
	}
	
	public static int getTimerEsperaCompraFinanciada(){
		return timerEsperaCompraFinanciada;
	}

	public int getFrecuencia() {
		return frecuencia;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isConexionLocal() {
		return conexionLocal;
	}

	public void setConexionLocal(boolean conexionLocalEntry)
			throws VposUniversalException {
		Exception exc = null;
		try {
			this.conexionLocal = conexionLocalEntry;
			vposUniversal.setInt("impresora", "conexion", conexionLocal ? 1 : 0);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int getMaxCol() {
		return maxCol;
	}

	public int getFactor() {
		return factor;
	}

	public boolean isTecladoVirtual() {
		return tecladoVirtual;
	}

	/**
	 * DatosTeclado is updated only after the file write and flush succeed. A failed flush leaves
	 * it unchanged, though the local field already changed.
	 */
	public void setTecladoVirtual(boolean tecladoVirtualEntry)
			throws VposUniversalException {
		Exception exc = null;

		try {
			tecladoVirtual = tecladoVirtualEntry;
			vposUniversal.setInt("general", "tecladoVirtual", tecladoVirtual ? 1 : 0);
			vposUniversal.flush();
			DatosTeclado.setTecladoVirtual(tecladoVirtual);
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public boolean isBordeTeclado() {
		return bordeTeclado;
	}

	public void setBordeTeclado(boolean bordeTecladoEntry) throws VposUniversalException {
		Exception exc = null;
		try {
			bordeTeclado = bordeTecladoEntry;
			vposUniversal.setInt("general", "bordeTeclado", bordeTeclado ? 1 : 0);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public static boolean isModoAmpliado() {
		return modoAmpliado;
	}

	/**
	 * Changes the static flag and the file only. vposAmpliado, factor, top, left and the icons
	 * keep their current values until a new instance is built, for example by refresh().
	 */
	public void setModoAmpliado(boolean modoAmpliadoEntry)	throws VposUniversalException {
		Exception exc = null;
		try {
			modoAmpliado = modoAmpliadoEntry;
			vposUniversal.setInt("general", "modoAmpliado", modoAmpliado ? 1 : 0);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int getScreenExtender() {
		return screenExtender;
	}

	public void setScreenExtender(int screenExtenderEntry) {
		this.screenExtender = screenExtenderEntry;
	}

	public int getPosAppl() {
		return posAppl;
	}

	public void setPosAppl(int posApplEntry) {
		this.posAppl = posApplEntry;
	}

	public Rectangle getBoundsAppl() {
		return boundsAppl;
	}

	public void setBoundsAppl(Rectangle boundsApplEntry) {
		boundsAppl = boundsApplEntry;
	}

	public int getDelay() {
		return delay;
	}

	public boolean isFechaVencimiento() {
		return fechaVencimiento;
	}

	public void setFechaVencimiento(boolean fechaVencmto)
			throws VposUniversalException {
		Exception exc = null;
		try {
			this.fechaVencimiento = fechaVencmto;
			vposUniversal.setInt("validaciones", "fechaVencimiento",
					fechaVencimiento ? 1 : 0);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * The file gets seconds and memory gets milliseconds, e.g. 60 is stored as 60 and kept as
	 * 60000. The field changes only after a successful flush.
	 */
	public void setFrecuencia(int frecuenciaEntry) throws VposUniversalException {
		Exception exc = null;
		try {
			vposUniversal.setInt("test", "frecuencia", frecuenciaEntry);
			vposUniversal.flush();
			this.frecuencia = frecuenciaEntry * 1000;
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Same conversion as setFrecuencia: the field is set to timeoutEntry * 1000 only if the flush
	 * succeeds.
	 */
	public void setTimeout(int timeoutEntry) throws VposUniversalException {
		Exception exc = null;
		try {
			vposUniversal.setInt("test", "timeout", timeoutEntry);
			vposUniversal.flush();
			this.timeout = timeoutEntry * 1000;
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Here the millisecond field is updated before the write. A failed flush still leaves the new
	 * value in memory.
	 */
	public void setTimeoutDatos(int timeoutDatos)
			throws VposUniversalException {
		Exception exc = null;
		try {
			// En memoria en milisegundos, en el archivo en segundos
			this.timeoutDatos = timeoutDatos * 1000;
			vposUniversal.setInt("server", "timeoutEntradaDatos", timeoutDatos);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public void setPuerto(int puertoEntry) throws VposUniversalException {
		Exception exc = null;
		try {
			this.puerto = puertoEntry;
			vposUniversal.setInt("server", "puerto", puerto);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Updates the static timeoutInactividad shared by all holders, as milliseconds, and stores
	 * seconds under timerInactividad/limite.
	 */
	public void setTimeInactividad(int timeoutDatos)
			throws VposUniversalException {
		Exception exc = null;
		try {
			timeoutInactividad = timeoutDatos * 1000;
			vposUniversal.setInt("timerInactividad", "limite", timeoutDatos);
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	public int[] getRangoTestFrecuencia() {
		return rangoTestFrecuencia;
	}

	public int[] getRangoTestTimeout() {
		return rangoTestTimeout;
	}

	public int[] getRangoEntDatosTimeout() {
		return rangoEntDatosTimeout;
	}

	public int getGapTime() {
		return eventHandlerGapTime;
	}

	public boolean isOptimizer() {
		return optimizer;
	}

	public boolean isCampoEditable() {
		return campoEditable;
	}

	/**
	 * Memory only; editField/active in the file is not changed.
	 */
	public void setCampoEditable(boolean campoEditable) {
		this.campoEditable = campoEditable;
	}

	public int getCaCampos() {
		return caCampos;
	}

	public LinkedHashMap getCampoEspecialVisible() {
		return campoEspecialVisible;
	}

	public LinkedHashMap getCampoEspecialValidar() {
		return campoEspecialValidar;
	}

	public LinkedHashMap getCampoEspecialEditar() {
		return campoEspecialEditar;
	}

	public LinkedHashMap getCampoEspecialLabel() {
		return campoEspecialLabel;
	}

	/**
	 * Parses each campoN entry "id,visible,validar,editar[,label]". For example,
	 * "monto,1,0,1,Total" maps "monto" to true, false, true and label "Total". Each entry needs at
	 * least four comma-separated parts with numeric flags, or parsing throws and the constructor
	 * fails. A flag counts as true only when it equals 1.
	 */
	private void armarListaCamposEspeciales() {
		String valor = "";
		int indicador = 0;
		for (int i = 0; i < caCampos; i++) {
			valor = vposUniversal.getString(SECCION_CAMPOS_ESPECIALES, "campo"	+ (i + 1), "");
			String tokens[] = valor.split(",");
			indicador = Integer.parseInt(tokens[1]);
			campoEspecialVisible.put(tokens[0], new Boolean(indicador == 1));
			indicador = Integer.parseInt(tokens[2]);
			campoEspecialValidar.put(tokens[0], new Boolean(indicador == 1));
			indicador = Integer.parseInt(tokens[3]);
			campoEspecialEditar.put(tokens[0], new Boolean(indicador == 1));
			// The label is kept only when there are exactly five parts. Four parts give "", and a
			// label containing commas splits into more parts, which also gives "".
			if (tokens.length == 5)
				campoEspecialLabel.put(tokens[0], tokens[4]);
			else
				campoEspecialLabel.put(tokens[0], "");
		}
	}

	/**
	 * Replaces the four special-field maps and rewrites campo1..campoN in file order, then
	 * flushes. Every key of campoEspecialVisible must be present in the other three maps with a
	 * Boolean or String value, or a ClassCastException or NullPointerException stops the loop.
	 */
	public void guardarListaCamposEspeciales(
			LinkedHashMap campoEspecialVisible,
			LinkedHashMap campoEspecialValidar,
			LinkedHashMap campoEspecialEditar, LinkedHashMap campoEspecialLabel)
			throws VposUniversalException {
		Exception exc = null;

		// The current maps are cleared before the new ones are taken. Callers must pass new maps,
		// not the ones returned by getCampoEspecial*, or those are emptied and nothing is written.
		this.campoEspecialVisible.clear();
		this.campoEspecialValidar.clear();
		this.campoEspecialEditar.clear();
		this.campoEspecialLabel.clear();

		this.campoEspecialVisible = campoEspecialVisible;
		this.campoEspecialValidar = campoEspecialValidar;
		this.campoEspecialEditar = campoEspecialEditar;
		this.campoEspecialLabel = campoEspecialLabel;

		// Iteration follows the insertion order of campoEspecialVisible, which sets the campoN
		// numbering starting at 1.
		Set setKeyCampoEspecial = campoEspecialVisible.keySet();
		Iterator itKeyCampoEspecial = setKeyCampoEspecial.iterator();
		String campo = "";
		boolean indicador[] = new boolean[3];
		String valor = "";
		int index = 0;

		try {

			while (itKeyCampoEspecial.hasNext()) {
				campo = (String) itKeyCampoEspecial.next();
				Boolean boAux = (Boolean) this.campoEspecialVisible.get(campo);
				indicador[0] = boAux.booleanValue();
				boAux = (Boolean) this.campoEspecialValidar.get(campo);
				indicador[1] = boAux.booleanValue();
				boAux = (Boolean) this.campoEspecialEditar.get(campo);
				indicador[2] = boAux.booleanValue();
				String strAux = (String) this.campoEspecialLabel.get(campo);
				strAux = strAux.trim();
				// Builds "id,v,val,ed" with flags as 1 or 0, e.g. "monto,1,0,1". The trimmed label
				// is appended only when it is not empty, matching the format
				// armarListaCamposEspeciales reads.
				valor = campo + "," + (indicador[0] ? 1 : 0) + ","	+ (indicador[1] ? 1 : 0) + "," + (indicador[2] ? 1 : 0);
				if (strAux.length() > 0)
					valor += "," + strAux;
				// cantCampos is not written here, so the count in the file stays as it was.
				vposUniversal.setString(SECCION_CAMPOS_ESPECIALES, "campo"	+ (index + 1), valor);
				index++;
			}
			vposUniversal.flush();
		} catch (VPosException e) {
			exc = e;
		}
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		}
	}

	/**
	 * Parses each binN entry "nroBin,idBin,size" into an Integer map from idBin to size, e.g.
	 * "x,7,3" maps 7 to 3. The first part is not used. Non-numeric ids or sizes throw
	 * NumberFormatException from the constructor.
	 */
	private void armarListaBinesSize() {
		String valor = "";
		for (int i = 0; i < caBines; i++) {
			valor = vposUniversal.getString(SECCION_SIZE_CODIGO_SEGURIDAD,"bin" + (i + 1), "");
			String tokens[] = valor.split(",");
			Integer bin = new Integer(tokens[1]);
			Integer size = new Integer(tokens[2]);
			sizeCodigoSeguridad.put(bin, size);
		}
	}

	public LinkedHashMap getProveedorServicio() {
		return campoProveedorServicio;
	}

	public LinkedHashMap getProductoRecarga() {
		return campoProductoRecarga;
	}
	public LinkedHashMap getProductoRecargaMovistar() {
		return campoProductoRecargaMovistar;
	}

	/**
	 * Fills provider and product maps from "id,name" entries named proveedorServicioN and
	 * productoRecargaN. Each entry needs at least one comma, and a repeated id keeps the last
	 * name.
	 */
	private void armarParametrosRecarga() {
		String valor = "";
		for (int i = 0; i < caCamposProvS; i++) {
			valor = vposUniversal.getString(SECCION_RECARGA_PROVEEDOR, SECCION_RECARGA_PROVEEDOR + (i + 1), "");
			String tokens[] = valor.split(",");
			campoProveedorServicio.put(tokens[0], tokens[1]);
		}

		for (int i = 0; i < caCamposProdS; i++) {
			valor = vposUniversal.getString(SECCION_RECARGA_PRODUCTO,SECCION_RECARGA_PRODUCTO + (i + 1), "");
			String tokens[] = valor.split(",");
			campoProductoRecarga.put(tokens[0], tokens[1]);
		}
	}
	private void armarParametrosRecargaMovistar() {
		String valor = "";
		for (int i = 0; i < caCamposProdS; i++) {
			// Entries are read from the productoRecargaMovistar section, but their keys use the
			// productoRecarga prefix, e.g. productoRecarga1 inside that section.
			valor = vposUniversal.getString(SECCION_RECARGA_PRODUCTO_MOVISTAR,SECCION_RECARGA_PRODUCTO + (i + 1), "");
			String tokens[] = valor.split(",");
			campoProductoRecargaMovistar.put(tokens[0], tokens[1]);
		}
	}

	/**
	 * Null unless modoAmpliado was true when this instance was constructed.
	 */
	public IniFile getVposAmpliado() {
		return this.vposAmpliado;
	}

	/**
	 * Keys and values are Integer objects, so lookups must use an Integer bin id, not a String.
	 */
	public LinkedHashMap getSizeCodigoSeguridad() {
		return sizeCodigoSeguridad;
	}

	/**
	 * Metodos getter/setter paras los parametros de Conexion con el Servidor.
	 */
	public int getHeader() {
		return header;
	}

	/**
	 * These connection setters change memory only; the server section of the file keeps its old
	 * values.
	 */
	public void setHeader(int headerEntry) {
		this.header = headerEntry;
	}

	public int getBuffer() {
		return buffer;
	}

	public void setBuffer(int bufferEntry) {
		this.buffer = bufferEntry;
	}

	public int getRetryNumber() {
		return retryNumber;
	}

	public void setRetryNumber(int retryNumberEntry) {
		this.retryNumber = retryNumberEntry;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTimeEntry) {
		this.waitTime = waitTimeEntry;
	}

	public int getTimeOutSocket() {
		return timeOutSocket;
	}

	public void setTimeOutSocket(int timeOutSocketEntry) {
		this.timeOutSocket = timeOutSocketEntry;
	}

	/**
	 * Metodos para determinar si la aplicacion se invocara con una instancia de
	 * VPOSMessage.
	 * 
	 * @return TRUE si se invoca con una instancia de VPOSMessage. False de lo
	 *         contrario.
	 */
	public boolean isVposMessage() {
		return vposMessage;
	}

	/**
	 * Metodos para determinar si se utilizara el System Tray en ejecución de
	 * VPOS.
	 * 
	 * @return TRUE si se invoca utilizara el System Tray. False si se utilizara
	 *         el popUp tradicional.
	 */
	public boolean isSystemTrayActive() {
		return systemTrayActive;
	}

	/**
	 * Memory only; SystemTray/active in the file is not changed.
	 */
	public void setSystemTrayActive(boolean systemTActive) {
		this.systemTrayActive = systemTActive;
	}

	/**
	 * Metodo para obtener la ruta base de los iconos de System Tray en ejecución de
	 * VPOS.
	 * 
	 * @return Ruta Base del iconos de System Tray
	 */
	public String getSystemTrayIconRoot() {
		return systemTrayIconRoot;
	}

	public void setSystemTrayIconRoot(String systemTIconRoot) {
		this.systemTrayIconRoot = systemTIconRoot;
	}

	/**
	 * A card qualifies when its first six digits resolve through getBin to a bank, that bank's
	 * PREAUTORIZACION-<BANK> section has tipo0 equal to "PreAutorizacion" (any case), and the bank
	 * section has activo=1. For "1234567890", the bin is "123456".
	 */
	public boolean validarOpcionPreautorizacion(String tarjeta) {
		// The card needs more than six characters. Six or fewer give an empty bin and false
		// without any lookup.
		String binTarjeta = tarjeta.length() > 6 ? tarjeta.substring(0, 6) : "";
		if (binTarjeta.length() == 0)
			return false;
		String banco = getBin(binTarjeta).toUpperCase();
		String baseBundles = getTipoTxn("PREAUTORIZACION-" + banco, "tipo0");
		if (baseBundles.equalsIgnoreCase("PreAutorizacion") && isBancoActivo(banco))
			return true;
		return false;
	}

	public String getBancoTH() {
		return bancoTH;
	}

	public void setBancoTH(String bancoTHEntry) {
		this.bancoTH = bancoTHEntry;
	}

	public String getProcesadoraTH() {
		return procesadoraTH;
	}

	/**
	 * Reverse lookup over procesadora-banco read straight from the file. It returns the first part
	 * of the first bancoN entry whose second part equals banco exactly, e.g. "P,B" gives "P" for
	 * "B", or "" when nothing matches. Each entry read before a match needs a comma.
	 */
	public String getProcesadoraTH(String banco) {
		int cant = vposUniversal.getInt("procesadora-banco", "cantBancos", 0);
		if (cant == 0)
			return "";
		String valor = "";
		for (int i = 0; i < cant; i++) {
			valor = vposUniversal.getString("procesadora-banco","banco" + (i + 1), "");
			String tokens[] = valor.split(",");
			if (tokens[1].equals(banco)){
				valor=tokens[0];
				break;
			}else
				valor="";
		}
		return valor;
	}

	public void setProcesadoraTH(String procesadoraTHEntry) {
		this.procesadoraTH = procesadoraTHEntry;
	}	

	/**
	 * Returns the second part of the first procesadoraN entry whose first part equals procesadora,
	 * or "" when the count is 0 or nothing matches.
	 */
	public String getProcesadoraEjecucion(String procesadora) {
		int cant = vposUniversal.getInt("procesadora-ejecucion","cantProcesos", 0);
		if (cant == 0)
			return "";
		String valor = "";
		for (int i = 0; i < cant; i++) {
			valor = vposUniversal.getString("procesadora-ejecucion","procesadora" + (i + 1), "");
			String tokens[] = valor.split(",");
			if (tokens[0].equals(procesadora)){
				valor=tokens[1];
				break;
			}else
				valor="";
		}
		return valor;
	}

	/**
	 * Static access to the same delay as getDelay. It is valid without an instance, but before any
	 * constructor runs it is 0.
	 */
	public static int getFocusHackDelay() {
		return delay;
	}

	public boolean isProcesosOLBActivo() {
		boolean activo = vposUniversal.getInt("posOLB-proceso", "active", 0) == 1;
		return activo;
	}

	/**
	 * Defaults to "./conf_olbpos/" when the key is absent.
	 */
	public String getPathApplServiciosOLB() {
		String pathApplServiciosOLB = vposUniversal.getString("posOLB-proceso","pathApplServiciosOLB", "./conf_olbpos/");
		return pathApplServiciosOLB;
	}

	public String getPathVouchersServiciosOLB() {
		String pathVouchersServiciosOLB = vposUniversal.getString("posOLB-proceso","pathVouchersServiciosOLB", "");
		return pathVouchersServiciosOLB;
	}

	public int getCantProcesosOLB() {
		int cantProcesosOLB = vposUniversal.getInt("posOLB-proceso","cantProcesos", 0);
		return cantProcesosOLB;
	}

	/**
	 * Turns a list like "a-1,b-2" into {a=1, b=2}. Every item must contain a hyphen, including the
	 * empty item produced when the key is missing, or valor[1] throws.
	 */
	public HashMap getTipoCuentaVPosOLB() {
		String listaTipoCuenta = vposUniversal.getString("posOLB-tipoCuenta","lista", "");
		String tokens[] = listaTipoCuenta.split(",");
		HashMap tablaValores = new HashMap();
		String[] valor = null;
		for (int i = 0; i < tokens.length; i++) {
			valor = tokens[i].split("-");
			tablaValores.put(valor[0], valor[1]);
		}
		return tablaValores;
	}

	/**
	 * Finds the first procesoN whose value equals seccion and returns {Boolean activo, Integer
	 * timeOut, String instrumento} for that index. It returns null when cantProcesos is 0 or no
	 * entry matches.
	 */
	public Object[] getDatosProcesosOLB(String seccion) {
		Object[] parametrosOLB = null;
		Boolean bAux;
		Integer iAux;

		int cantProcesosOLB = vposUniversal.getInt("posOLB-proceso","cantProcesos", 0);
		if (cantProcesosOLB == 0)
			return null;
		String aux = "";
		iAux = null;
		bAux = null;
		int index = 0;
		while (index < cantProcesosOLB) {
			aux = vposUniversal.getString("posOLB-proceso","proceso" + (index + 1), "");
			if (aux.equals(seccion)) {
				parametrosOLB = new Object[3];
				bAux = vposUniversal.getInt("posOLB-proceso", "activo"	+ (index + 1), 0) == 1;
				parametrosOLB[0] = bAux;
				// The timeout defaults to "0". A non-numeric value throws NumberFormatException to
				// the caller.
				iAux = Integer.valueOf(vposUniversal.getString("posOLB-proceso", "timeOut" + (index + 1), "0"));
				parametrosOLB[1] = iAux;
				aux = vposUniversal.getString("posOLB-proceso","instrumento" + (index + 1), "");
				parametrosOLB[2] = aux;
				break;
			}
			index++;
		}
		return parametrosOLB;
	}

}
