package ve.com.megasoft.bean;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.IniFile;
import ve.com.megasoft.util.Log4JConfigurator;
import ve.com.megasoft.util.UtilFile;

/**
 * Configuration read from vposconf.ini, 2vposconf.ini and vposerror.ini under ruta_conf, plus
 * ingenico.ini and verifone.ini from directories named in vposconf.ini. One shared instance is
 * kept in singleton. Several fields are static (formats, vmap, EMV, MESSAGE_BOX, version), so
 * building any instance changes them for all. Setters that call flush persist at once; the others
 * change only memory and are lost on the next reload.
 */
public class ConfiguracionVP implements Serializable
{
  private static final long serialVersionUID        = 3228106201302653232L;
  /**
   * Values of driverComunicacionSerial in vposconf.ini; tipoComunicacion defaults to one of them
   * as well.
   */
  public static final int   DRIVER_SERIAL_JAVAX_COMM = 0;
  public static final int   DRIVER_SERIAL_RXTX_2_1   = 1;
  public static final int   DRIVER_SERIAL_RXTX_2_0   = 2;
  public final String CERO = "0";

  private static ConfiguracionVP singleton    = null;  
  private static final Logger    log          = Logger.getLogger(ConfiguracionVP.class);

  /**
   * Used as a plain prefix. The ini names are appended directly, so it must end with a separator;
   * log4j.xml is appended with File.separator.
   */
  private String ruta_conf;
  /**
   * Combined with the EMV or non-EMV prefix in getVersionApp; set from [versionVPos] by the
   * constructor.
   */
  private static String __VERSION_VPOS__   = "";
  private static String __VERSION_APP__    = "JARI.";
  private static String __VERSION_APP_EMV__ = "JARE.";

  private IniFile vposConf;
  private IniFile vpos2Conf;
  private IniFile vposError;
  private IniFile confPinpadIngenico;
  private IniFile confPinpadVerifone;

  private int sockettimeout;
  private int connectTimeout;
  private int receiveTimeout;
  private int time;
  private int minpin;
  private int maxpin;
  private String procMessage;
  private String mensaje1;
  private String mensaje2;
  private int logon;
  private int indicadorRetornaBkWK            = 0;
  private String payment;
  private String acqcode;
  private Vector bines                        = new Vector();
  private String host;
  private int port;
  private String path;
  private String pathtimer;
  private int driverDeConexionSerial          = DRIVER_SERIAL_JAVAX_COMM;
  private String puerto;
  private int velocidad;
  private int tipo;
  private char paridad;
  private int bitsDatos;

  private boolean firma;
  private boolean imprime;
  private int maxLineasImpresion;
  private int maxLineasVoucher;

  private boolean solicitarTeclaCopia;
  private String textoTeclaCopia;
  private int timeoutTextoCopia;
  private boolean eliminarArchivoFirma;
  private int retardoLectura;
  private int retardoEspera;

  private int tipoComunicacion               = DRIVER_SERIAL_RXTX_2_0;
  private int tiempoSimulador = 0;

  private String miles;
  private String decimales;
  private String nombreMoneda;
  private NumberFormat formato;
  /**
   * Static, so every instance and caller shares it, and each loadDataVPosConf replaces it with a
   * new object. References taken earlier keep the previous format.
   */
  private static DecimalFormat formatoMonto;
  private static DecimalFormat formatoMontoDec;
  private Locale loc;
  private String mascara;
  private boolean activada;
  private String termCod;
  private String descripcion;
  private String vtId                         = "";
  private int limite;
  private int seqnum;
  private int seqnumcaja;

  private int seqnumber;

  private int codigo;
  private String seqnumberoriginal;
  private boolean reversoManual;

  private String encabezado1;

  private String encabezado2;

  private String encabezado3;

  private String encabezado4;

  private String encabezado5;

  private String encabezado6;

  private String encabezado7;

  private String encabezado8;

  private String encabezado9;

  private String encabezado10;

  private String encabezado11;

  private String pie1;

  private String pie2;

  private String pie3;

  private String pie4;

  private String pie5;

  private String pie6;

  private String localidad;
  
  private String tienda;

  private String rif;

  private int copias;

  private int monto;
  private int montoVtId;
  private int agrupaBanco;
  private int enc2;
  private int imprimeFechaTrx;
  private int imprimeTransacciones;
  private boolean espacio;

  private boolean totalCero;

  private boolean resumenBanco;

  private boolean totalMarca;

  private boolean consolidado;
  
  private boolean imprimeLealtadDebito;
  private boolean imprimeLealtadCredito;
  private boolean reporteDetalladoMesero;
  private boolean resumen;
  private boolean literalEncabezado;
  private boolean detallePorLote;
  private boolean cierrePorLote;

  private int printerfiscal;

  private String voucher;
  private String id;

  private String textError;
  private String codRetorno;

  private Vector payments                     = new Vector();
  private int numPayments;
  private int posLiteralCopia;
  private String rotativo;
  private String trimestral;
  private String fijo;
  private String mesesGracia;

  private boolean ultDigito;
  private boolean datosAdicionales;
  private String voucherRechazo;

  private int versionpresto;
  private String mensajeConfirmar;
  private String mensajeNuevaClave;
  private String mensajeEspera;

  private boolean printBanco;

  /**
   * Static and rebuilt on every loadDataVPosConf. Every per-terminal accessor looks terminal ids
   * up in it in upper case and throws "AA" when the id is absent.
   */
  private static VposMap vmap;
  private int tiempoInicio;
  private int tiempoFin;
  private int modoDespliegue;
  private int modoAlmacenamiento;
  private int resolucion;
  private int formatoImagen;
  private int memoriaFlash;
  private String archivoImagen;
  private int inicioEjeX;
  private int inicioEjeY;
  private int finEjeX;
  private int finEjeY;
  private int limpiarPantalla;
  private Vector tiposOtrosMedios           = new Vector();
  private String codigoLealtad;
  private String descripcionLealtad;
  private boolean pagosOtrosMedios;
  private String alerta;

  private boolean persistentSettlement;
  private boolean confirmacionSettlement;
  private boolean cedula;
  private boolean referencia;
  private boolean referenciaDetalle;

  private String puertoLectorCheque;
  private int velocidadLectorCheque;
  private int tipoLectorCheque;
  private char paridadLectorCheque;
  private int bitsDatosLectorCheque;
  private boolean lectorCheque;

  private String   codigoAdquiriente;
  private DatosTeclado tecladoVirtual;
  private int      timeoutDatos             = 0;
  private boolean  timerTracker;
  private int      reintentos;

  private static boolean EMV;
  private static boolean MESSAGE_BOX;

  private String tpdu;
  private String origen;
  private String destino;
  private boolean SSL;
  private String pinpadName;
  private String soLibraries;

  private int reintentosDeEscrituraADisco;
  private int tiempoEsperaEntreEscriturasADisco;
  private int timeoutPin;

  /**
   * Método constructor
   *
   * @param ruta_confEntry String
   *
   * @throws VPosException VPosException
   */
  public ConfiguracionVP(String ruta_confEntry) throws VPosException
  {
    log.info("Constructor ConfiguracionVP I - ruta " + ruta_confEntry);
    ConfiguracionVPConstructor(ruta_confEntry, null);
  }

  /**
   * Método constructor
   *
   * @param ruta_confEntry String
   * @param seqnum String
   *
   * @throws VPosException VPosException
   */
  public ConfiguracionVP(String ruta_confEntry, String seqnum) throws VPosException
  {
    log.info("Constructor ConfiguracionVP II - ruta " + ruta_confEntry);
    ConfiguracionVPConstructor(ruta_confEntry, seqnum);
  }

  // Método constructor privado usado por los dos Constructores
  // anteriores
  private void ConfiguracionVPConstructor(String ruta_confEntry, String seqnum) throws VPosException
  {
    log.info("ConfiguracionVPConstructor - ruta " + ruta_confEntry);

    ruta_conf = ruta_confEntry;
    // Configured before the ini files are loaded, so the log output of the loads below follows
    // log4j.xml. The two log.info calls before this point use whatever configuration was active.
    cargarConfiguracionDeLog4j();

    vposError = new IniFile(ruta_conf + "vposerror.ini");
    vposConf = new IniFile(ruta_conf + "vposconf.ini");
    vpos2Conf = new IniFile(ruta_conf + "2vposconf.ini");

    try
    {
      if (seqnum != null)
      {
        loadDataVPosConf(seqnum);
      }
      else
      {
        loadDataVPosConf();
      }
     
      loadData2VPosConf();
      // Must run after loadDataVPosConf, because loadWinPos depends on activada and vtId, which
      // are set there.
      loadWinPos("");
    }
    catch (VPosException e)
    {
      throw e;
    }

    tecladoVirtual = new DatosTeclado(false, false, null, 0);
    __VERSION_VPOS__ = vposConf.getString("versionVPos", "version", "0.0.0");

    // Only the value 1 turns these on. Many flags below treat any nonzero value as on instead.
    EMV = vposConf.getInt("EMV", "active", 0) == 1;
    MESSAGE_BOX = vposConf.getInt("MESSAGEBOX", "active", 0) == 1;
    SSL = vposConf.getInt("SSL", "active", 0) == 1;

    // With the key missing, the file is looked up as File.separator followed by "ingenico.ini".
    String rutaDeIngenico = vposConf.getString("path", "pathingenico", "");

    log.info("ConfiguracionVPConstructor - ruta Ingenico " + rutaDeIngenico);
    confPinpadIngenico = new IniFile(rutaDeIngenico + File.separator
        + "ingenico.ini");

    String rutaDeVerifone = vposConf.getString("path", "pathverifone", "");

    log.info("ConfiguracionVPConstructor - ruta Verifone " + rutaDeVerifone);
    confPinpadVerifone = new IniFile(rutaDeVerifone + File.separator
        + "verifone.ini");

    // Without the key the driver is DRIVER_SERIAL_RXTX_2_1, not the field's initial
    // DRIVER_SERIAL_JAVAX_COMM.
    driverDeConexionSerial = vposConf.getInt("driverComunicacionSerial",
        "driverComunicacionSerial", DRIVER_SERIAL_RXTX_2_1);
    
    retardoLectura = vposConf.getInt("pinpad", "retardoLectura", 1);
    retardoEspera = vposConf.getInt("pinpad", "retardoEspera", 100);
    this.pinpadName = vposConf.getString("pinpad", "pinpadName"," ** MEGASOFT **");

    // Read as text so that a non-numeric value falls back to 50 instead of failing the load.
    String aux = vposConf.getString("pinpad", "maxLineasImpresion", "50");
    try
    {
      maxLineasImpresion = Integer.parseInt(aux);
    }
    catch (NumberFormatException e)
    {
      maxLineasImpresion = 50;
    }
    eliminarArchivoFirma = vposConf.getInt("pinpad", "eliminarArchivoFirma",
        1) == 1;

    // Any nonzero value is true. cierrePorLote defaults to on, and the other three default to off.
    resumen = vposConf.getInt("cierrevoucher", "resumen", 0)== 0 ? false : true; 
    literalEncabezado = vposConf.getInt("cierrevoucher", "literalEncabezado", 0) == 0 ? false : true; 
    detallePorLote = vposConf.getInt("cierrevoucher", "detallePorLote", 0) == 0 ? false : true; 
    cierrePorLote = vposConf.getInt("cierrevoucher", "cierrePorLote", 1) == 0 ? false : true;
    
    agrupaBanco = vposConf.getInt("cierrevoucher", "archivo", 1);
    
    // Double quotes become spaces before trimming, so a value written as "TEXTO" in quotes loads
    // as TEXTO. Quotes inside the text remain as spaces.
    encabezado2 = vposConf.getString("voucher", "LineaEncabezado2", "").replace('"',
        ' ').trim();
    encabezado3 = vposConf.getString("voucher", "LineaEncabezado3", "").replace('"',
        ' ').trim().trim();
    encabezado4 = vposConf.getString("voucher", "LineaEncabezado4", "").replace('"',
        ' ').trim().trim();
    encabezado5 = vposConf.getString("voucher", "LineaEncabezado5", "").replace('"',
        ' ').trim().trim();
    encabezado6 = vposConf.getString("voucher", "LineaEncabezado6", "").replace('"',
        ' ').trim().trim();
    encabezado7 = vposConf.getString("voucher", "LineaEncabezado7", "").replace('"',
        ' ').trim().trim();
    encabezado8 = vposConf.getString("voucher", "LineaEncabezado8", "").replace('"',
        ' ').trim().trim();
    encabezado9 = vposConf.getString("voucher", "LineaEncabezado9", "").replace('"',
        ' ').trim().trim();
    encabezado10 = vposConf.getString("voucher", "LineaEncabezado10", "").replace('"',
        ' ').trim().trim();
    encabezado11 = vposConf.getString("voucher", "LineaEncabezado11", "").replace('"',
        ' ').trim().trim();
    pie1 = vposConf.getString("voucher", "LineaPie1", "").replace('"', ' ').trim()
        .trim();
    pie2 = vposConf.getString("voucher", "LineaPie2", "").replace('"', ' ').trim()
        .trim();
    pie3 = vposConf.getString("voucher", "LineaPie3", "").replace('"', ' ').trim()
        .trim();
    pie4 = vposConf.getString("voucher", "LineaPie4", "").replace('"', ' ').trim()
        .trim();
    pie5 = vposConf.getString("voucher", "LineaPie5", "").replace('"', ' ').trim()
        .trim();
    pie6 = vposConf.getString("voucher", "LineaPie6", "").replace('"', ' ').trim()
        .trim();
    // Header lines 2 to 11, footers and the keys below are read only here, so reloadData does not
    // pick up their changes; refresh does.
    printerfiscal = vposConf.getInt("printerfiscal", "printerfiscal", 0);
    voucher = vposConf.getString("nombrevoucher", "voucher", "");
    
    monto = vposConf.getInt("totalcierre", "monto", 0);

    archivoImagen = vposConf.getString("firmaS03", "archivo", "firma");
    limpiarPantalla = vposConf.getInt("firmaS04", "limpiarPantalla", 0);
    pagosOtrosMedios = vposConf.getInt("cierre", "pagosOtrosMedios", 0) == 0 ? false
        : true;
    alerta = vposConf.getString("cierre", "alerta", "");
    
    persistentSettlement = vposConf.getInt("cierre", "persistentSettlement", 0) == 0 ? false
    : true;
    confirmacionSettlement = vposConf.getInt("cierre", "confirmacionSettlement", 0) == 0 ? false
    : true;
    
    cedula = vposConf.getInt("otrosMediosGeneral", "cedula", 0) == 0 ? false
        : true;
    referencia = vposConf.getInt("otrosMediosGeneral", "referencia", 0) == 0 ? false
        : true;
    referenciaDetalle = vposConf.getInt("otrosMediosDetalle", "referencia", 0) == 0 ? false
    : true;
    timerTracker = vposConf.getInt("timerTracker", "onMode", 0) == 0 ? false : true;
    reintentos = vposConf.getInt("reintentos", "cantidad", 1);
    rotativo = vposConf.getString("plan", "rotativo", "");
    trimestral = vposConf.getString("plan", "trimestre", "");
    fijo = vposConf.getString("plan", "fijo", "");
    mesesGracia = vposConf.getString("plan", "mesesGracia", "");
    soLibraries = vposConf.getString("libraries", "root", "");
    // Must come after soLibraries is read just above.
    loadLibraries();
  }

  /**
   * Metodo que carga los parametros del archivo vposconf.ini, vpos2conf.ini y voserror.ini
   */
  public void refresh() throws VPosException
  {
    log.info("ConfiguracionVP.refresh - ruta " + ruta_conf);

    try
    {
      singleton = null;
      singleton = new ConfiguracionVP(ruta_conf);
    }
    catch (VPosException e)
    {
      throw e;
    }

    try
    {
      singleton.vposConf.flush();
      singleton.vpos2Conf.flush();
      singleton.vposError.flush();
    }
    catch (VPosException e)
    {
      throw e;
    }
  }

  /**
   * Reasignación de valores en instancias de parametros de configuración. Se
   * validan los campos del archivo vposconf.ini
   *
   * @param ruta_confEntry Ruta hacia donde se encuentran los archivos de
   *          configuración
   * @return La instancia de la clase que contiene todos los parametros
   * @throws VPosException
   */
  public static ConfiguracionVP getInstance(String ruta_confEntry)
      throws VPosException
  {
    log.info("ConfiguracionVP.getInstance I - ruta " + ruta_confEntry);

    try
    {
      if (singleton == null)
      {
        singleton = new ConfiguracionVP(ruta_confEntry);
      }
    }
    catch (Exception e)
    {
      throw new VPosException(e.getMessage());
    }
    return singleton;
  }

  /**
   * Returns the existing instance when there is one, whatever arguments are given.
   */
  public static ConfiguracionVP getInstance(String ruta_confEntry, String seqnum)
      throws VPosException
  {
    log.info("ConfiguracionVP.getInstance II - ruta " + ruta_confEntry);

    try
    {
      if (singleton == null)
      {
        singleton = new ConfiguracionVP(ruta_confEntry, seqnum);
      }
    }
    catch (Exception e)
    {
      throw new VPosException(e.getMessage());
    }
    return singleton;
  }

  /**
   * Devuelve la instancia ya cargada de los parametros de configuración.
   *
   * @return La instancia de la clase que contiene todos los parametros
   * @throws VPosException si la configuración no ha sido cargada
   */
  public static ConfiguracionVP getInstance() throws VPosException
  {
    log.info("ConfiguracionVP.getInstance III");

    if (singleton == null)
    {
      throw new VPosException("Cargue los archivos de configuración antes de usarlos.");
    }
    return singleton;
  }

  /**
   * Recarga los datos del archivo vposconf.ini
   *
   * @throws VPosException VPosException
   */
  public static void reloadData() throws VPosException
  {
    log.info("ConfiguracionVP.reloadData");

    try
    {
      singleton.loadDataVPosConf();
    }
    catch (VPosException e)
    {
      log.error("", e);
      throw e;
    }
  }

  /**
   * Recarga los datos de logon
   *
   * @param caja
   * @throws VPosException VPosException
   */
  public static void reloadDataLogon(String caja) throws VPosException
  {
    log.info("ConfiguracionVP.reloadDataLogon - caja: " + caja);

    try
    {
      if (caja.equals("todas"))
      {
        ConfiguracionLogon.iniConfLogon(caja);
      }
      else
      {
        if (!singleton.isActivada())
        {
          singleton.loadWinPos("");
        }
        else
        {
          singleton.loadWinPos("todas");
        }
      }
    }
    catch (VPosException e)
    {
      log.error("", e);
      throw e;
    }
  }

  /**
   * Carga datos del archivo vposconf.ini
   *
   * @throws VPosException VPosException
   */
  private void loadDataVPosConf() throws VPosException
  {

    log.info("ConfiguracionVP.loadDataVPosConf");
    loadDataVPosConf(null);
  }

  /**
   * Re-reads most of vposconf.ini into this instance. It also rebuilds the static vmap and both
   * static amount formats. A VPosException part way through leaves the fields read before it
   * updated and the later ones unchanged.
   */
  private void loadDataVPosConf(String seqnumpam) throws VPosException
  {
    log.info("ConfiguracionVP.loadDataVPosConf - seqnumpam "
             + ((seqnumpam == null)? "nulo": seqnumpam));

    /*-- Servidor --*/
    host = vposConf.getString("server", "Host", "");
    port = vposConf.getInt("server", "port", 0);

    /*-- TPDU --*/

    tpdu = vposConf.getString("TPDU", "tmessage", "60");
    origen = vposConf.getString("TPDU", "origen", "0000");
    destino = vposConf.getString("TPDU", "destino", "0182");

    // Defaults to 99999999 when the key is missing.
    limite = vposConf.getInt("SeqNum", "limite", 99999999);
    seqnum = vposConf.getInt("SeqNum", "seqnum", 1);
    path = vposConf.getString("path", "path", "");

    // An empty [path] path aborts with "LA" before the terminal map and the formats are rebuilt.
    // host, port, tpdu, limite and seqnum have already been replaced by then.
    if ("".equals(path))
    {
      log.error("Constructor LA " + path);
      throw new VPosException("LA");
    }
    UtilFile.evaluarPath(path);

    pathtimer = vposConf.getString("path", "pathtimer", "");
    UtilFile.evaluarPath(pathtimer);

    vmap = new VposMap(ruta_conf);

    termCod = vposConf.getString("multiempresa", "codigo", "");
    descripcion = vposConf.getString("multiempresa", "descripcion", "");

    // The mode is on only for the exact, case-sensitive value "si".
    if (vposConf.getString("multiempresa", "activada", "").equals("si"))
    {
      activada = true;
      // termCod is a comma-separated list of terminal ids. Each id is appended to path and
      // pathtimer with no separator, so path must end with one. Example: path "C:/vpos/" and id
      // "T1" give "C:/vpos/T1/cierres". An empty list registers no terminals, and every
      // per-terminal accessor then throws "AA".
      StringTokenizer terminalId = new StringTokenizer(termCod, ",");

      while (terminalId.hasMoreTokens())
      {
        String tmp = terminalId.nextToken();

        UtilFile.evaluarPath(path + tmp);
        UtilFile.evaluarPath(pathtimer + tmp);
        UtilFile.evaluarPath(path + tmp + "/FirmasDigitales");
        UtilFile.evaluarPath(path + tmp + "/cierres");
        UtilFile.evaluarPath(path + tmp + "/precierres");
        UtilFile.evaluarPath(path + tmp + "/vouchers");
        UtilFile.evaluarPath(path + tmp + "/archivosControl");
        UtilFile.evaluarPath(path + tmp + "/reportesMesero");
        UtilFile.evaluarPath(path + tmp + "/logs");
        
        // The sequence passed to the constructor is applied to every terminal in the list; single
        // mode does not use it.
        if (seqnumpam != null)
        {
          vmap.setConfMap(tmp, seqnumpam);
        }
        else
        {
          vmap.setConfMap(tmp);
        }
      }
    }
    else
    {
      activada = false;
      vtId = vposConf.getString("vtid", "vtid", "");
      
      // The first use of a terminal section creates its four reversal keys empty and flushes them
      // at once. Later reads then find the keys rather than falling back to defaults.
      if ( !vposConf.existKey( vtId, "seqnumberoriginal" ) )
      {
        vposConf.setString(vtId, "codigo", "");
        vposConf.setString(vtId, "seqnumber", "");
        vposConf.setString(vtId, "seqnumberoriginal", "");
        vposConf.setString(vtId, "pendingAdvice", "");
        vposConf.flush();
      }
      
      UtilFile.evaluarPath(path + "/FirmasDigitales");
      UtilFile.evaluarPath(path + "/cierres");
      UtilFile.evaluarPath(path + "/precierres");
      UtilFile.evaluarPath(path + "/vouchers");
      UtilFile.evaluarPath(path + "/archivosControl");
      UtilFile.evaluarPath(path + "/reportesMesero");
      UtilFile.evaluarPath(path + "/logs");
      // In single mode the map holds vposConf itself under vtId. The per-terminal setters below
      // therefore write into the section named by vtId inside vposconf.ini.
      vmap.setConfMap(vtId, vposConf);
    }

    id = vposConf.getString("vtid", "id", "");
    miles = vposConf.getString("moneda", "miles", "");
    decimales = vposConf.getString("moneda", "decimales", "");

    // Rejects equal separators ("FC") only for the pairs "." and "," checked here.
    if (".".equals(miles) && ".".equals(decimales)
        || ",".equals(miles) && ",".equals(decimales))
    {
      throw new VPosException("FC");
    }

    nombreMoneda = vposConf.getString("moneda", "nombre", "Bs.");
    // Only miles chooses the locale. "," gives en_US (grouping ',', decimal '.'); any other value
    // gives de_DE (grouping '.', decimal ','). Example: 1234567.5 formats as "1,234,567.50" or
    // "1.234.567,50". With miles empty the grouping is dropped, giving "1234567,50".
    mascara = "".equals(miles) ? "########0.00" : "###,###,##0.00";
    loc = ",".equals(miles) ? new Locale("en", "US") : new Locale("de", "DE");
    formato = NumberFormat.getNumberInstance(loc);
    // The cast holds because the standard JDK returns a DecimalFormat from getNumberInstance for
    // these locales.
    formatoMonto = (DecimalFormat) formato;
    formatoMonto.applyPattern(mascara);

    // Amounts without thousands grouping in either case. Example: 1234567.5 gives "1234567.50"
    // under en_US and "1234567,50" under de_DE.
    mascara = "".equals(miles) ? "########0.00" : "########0.00";
    loc = ",".equals(miles) ? new Locale("en", "US") : new Locale("de", "DE");
    formato = NumberFormat.getNumberInstance(loc);
    formatoMontoDec = (DecimalFormat) formato;
    formatoMontoDec.applyPattern(mascara);

    ultDigito = vposConf.getInt("ultdigito", "ultdigito", 0) == 0 ? false
        : true;
    datosAdicionales = vposConf.getInt("Anulacion", "datosAdicionales", 0) == 0 ? false
        : true;

    puerto = vposConf.getString("pinpad", "puerto", "COM1");
    velocidad = vposConf.getInt("pinpad", "velocidad", 1200);
    tipo = vposConf.getInt("pinpad", "tipo", 1);

    // paridad
    String aux = vposConf.getString("pinpad", "paridad", "E");
    // Only the first character is upper-cased, so "e" is accepted. The value must be exactly one
    // of E, O or N, otherwise "BC". An empty value throws StringIndexOutOfBoundsException from
    // charAt before the check.
    paridad = aux.toUpperCase().charAt(0);
    if ((aux.length() > 1) || (paridad != 'E' && paridad != 'O' && paridad != 'N'))
    {
      throw new VPosException("BC");
    }

    // bitsDatos
    bitsDatos = vposConf.getInt("pinpad", "bitsDatos", 7);
    // Valid range is 5 to 8 inclusive; anything else throws "B7".
    if (bitsDatos < 5 || bitsDatos > 8)
    {
      throw new VPosException("B7");
    }

    imprime = vposConf.getInt("pinpad", "imprime", 0)==1;
    firma = vposConf.getInt("pinpad", "firma", 0)==1;

    // sólo se solicita la tecla de copia de voucher si su valor es 1
    aux = vposConf.getString("pinpad", "solicitarTeclaCopia", "0");
    int intAux;
    try
    {
      // A non-numeric value counts as 1, so it turns the copy prompt on.
      intAux = Integer.parseInt(aux);
    }
    catch (NumberFormatException e)
    {
      intAux = 1;
    }
    this.solicitarTeclaCopia = (intAux == 1) ;

    // A non-numeric value falls back to 1.
    aux = vposConf.getString("pinpad", "maxLineasVoucher", "1");
    try
    {
      maxLineasVoucher = Integer.parseInt(aux);
    }
    catch (NumberFormatException e)
    {
      maxLineasVoucher = 1;
    }

    textoTeclaCopia = vposConf.getString("pinpad",
        "textoTeclaCopia", " ");
    // A null or empty text becomes a single space, and the text is cut to 16 characters. Example:
    // "SEGUNDA COPIA DEL CLIENTE" becomes "SEGUNDA COPIA DE".
    textoTeclaCopia = (textoTeclaCopia == null) ?  " " : textoTeclaCopia;
    textoTeclaCopia = ("".equals(textoTeclaCopia)) ?  " " : textoTeclaCopia;
    if (textoTeclaCopia.length() > 16)
    {
      textoTeclaCopia = textoTeclaCopia.substring(0, 16);
    }
    timeoutTextoCopia = vposConf.getInt("pinpad", "timeoutTextoCopia", 60);

    tipoComunicacion = vposConf.getInt("pinpad", "tipoComunicacion", DRIVER_SERIAL_RXTX_2_0);
    tiempoSimulador = vposConf.getInt("pinpad", "tiempoSimulador", 0);

    puertoLectorCheque = vposConf.getString("checkread", "puerto", "COM1");
    velocidadLectorCheque = vposConf.getInt("checkread", "velocidad", 9600);

    tipoLectorCheque = vposConf.getInt("checkread", "tipo", 1);

    // paridad
    aux = vposConf.getString("checkread", "paridad", "E");
    // The same single-character E/O/N rule as the pinpad parity.
    paridadLectorCheque = aux.toUpperCase().charAt(0);
    if ((aux.length() > 1)
        || (paridadLectorCheque != 'E' && paridadLectorCheque != 'O' && paridadLectorCheque != 'N'))
    {
      throw new VPosException("BC");
    }

    // bitsDatos
    bitsDatosLectorCheque = vposConf.getInt("checkread", "bitsDatos", 7);
    // The same 5 to 8 range as the pinpad bitsDatos.
    if (bitsDatosLectorCheque < 5 || bitsDatosLectorCheque > 8)
    {
      throw new VPosException("B7");
    }

    this.lectorCheque = vposConf.getInt("lectorcheque", "lectorcheque", 0) == 1;

    reversoManual = vposConf.getInt("reverso", "manual", 0) != 0;

    encabezado1 = vposConf.getString("voucher", "encabezado", "").replace('"', ' ').trim();
    tienda = vposConf.getString("voucher", "tienda", "");
    localidad = vposConf.getString("voucher", "localidad", "");

    rif = vposConf.getString("voucher", "rif", "");
    copias = vposConf.getInt("voucher", "copias", 1);
    imprimeFechaTrx = vposConf.getInt("cierrevoucher", "detalle", 0);
    consolidado = vposConf.getInt("cierrevoucher", "consolidado", 1)==0 ? false: true;    
    totalMarca = vposConf.getInt("cierrevoucher", "totalMarca", 0)==0 ? false: true;
    totalCero = vposConf.getInt("cierrevoucher", "transaccionigualcero", 1)==0 ? false: true;
    espacio = vposConf.getInt("cierrevoucher", "saltolinea", 1)==0 ? false: true; 
    
    resumenBanco = vposConf.getInt("cierrevoucher", "imprimetotalesbanco", 1)==0 ? false : true;
    imprimeLealtadDebito = vposConf.getInt("cierrevoucher", "imprimeLealtadDebito", 0)==0 ? false : true;
    imprimeLealtadCredito = vposConf.getInt("cierrevoucher", "imprimeLealtadCredito", 0)==0 ? false : true;
    reporteDetalladoMesero = vposConf.getInt("cierrevoucher", "reporteDetalladoMesero", 0)==0 ? false : true;
    enc2 = vposConf.getInt("cierrevoucher", "encabezado2", 0);
    imprimeTransacciones = vposConf.getInt("cierrevoucher", "imprimirTransacciones", 1);

    tiempoInicio = vposConf.getInt("firmaS03", "tiempoInicio", 0);
    tiempoFin = vposConf.getInt("firmaS03", "tiempoFin", 0);
    modoDespliegue = vposConf.getInt("firmaS03", "modoDespliegue", 1);
    modoAlmacenamiento = vposConf.getInt("firmaS03", "modoAlmacenamiento", 1);
    resolucion = vposConf.getInt("firmaS03", "resolucion", 999);
    formatoImagen = vposConf.getInt("firmaS03", "formato", 0);
    memoriaFlash = vposConf.getInt("firmaS03", "memoriaFlash", 0);

    inicioEjeX = vposConf.getInt("firmaS04", "inicioEjeX", 0);
    inicioEjeY = vposConf.getInt("firmaS04", "inicioEjeY", 0);
    finEjeX = vposConf.getInt("firmaS04", "finEjeX", 0);
    finEjeY = vposConf.getInt("firmaS04", "finEjeY", 0);
  }

  /**
   * Carga datos del archivo vpos2conf.ini
   *
   * @throws VPosException VPosException
   */
  private void loadData2VPosConf() throws VPosException
  {
    // Read only by the constructor, so changes to 2vposconf.ini need refresh. Timeouts default to
    // 0 when missing.
    sockettimeout = vpos2Conf.getInt("time", "sockettimeout", 0);
    connectTimeout = vpos2Conf.getInt("time", "ConnectTimeout", 0);
    receiveTimeout = vpos2Conf.getInt("time", "ReceiveTimeout", 0);

    time = vpos2Conf.getInt("monitor", "Time", 0);
    // Sections come back as "key=value" strings, which getPayments splits on "=".
    bines = vpos2Conf.getSection("tipo");
    payments = vpos2Conf.getSection("payments");
    codigoLealtad = vpos2Conf.getString("lealtadMerchant", "codigo", "");
    descripcionLealtad = vpos2Conf.getString("lealtadMerchant", "descripcion", "");
    
    reintentosDeEscrituraADisco = vpos2Conf.getInt("filesystem", "reintentosDeEscrituraADisco", 2);
    tiempoEsperaEntreEscriturasADisco = vpos2Conf.getInt("filesystem", "tiempoEsperaEntreEscriturasADisco", 200);

    timeoutPin = vpos2Conf.getInt("monitor", "timeout_pin", 0);
    minpin = vpos2Conf.getInt("pinblock", "minpin", 0);
    maxpin = vpos2Conf.getInt("pinblock", "maxpin", 0);
    mensaje1 = vpos2Conf.getString("pinblock", "mensaje1", "").replace('"', ' ').trim();
    mensaje2 = vpos2Conf.getString("pinblock", "mensaje2", "").replace('"', ' ').trim();
    procMessage = vpos2Conf.getString("pinblock", "procmessage", "").replace('"', ' ').trim();
    mensajeConfirmar = vpos2Conf.getString("pinblock", "mensajeConfirmar", "").replace('"', ' ').trim();
    mensajeNuevaClave = vpos2Conf.getString("pinblock", "mensajeNuevaClave", "").replace('"', ' ').trim();
    mensajeEspera = vpos2Conf.getString("pinblock", "mensajeEspera", "").replace('"', ' ').trim();
  }

  /**
   * Carga la configuración de logon
   *
   * @param vtIdEntry Terminal ID
   * @throws VPosException Error en la secuencia
   */
  private void loadWinPos(String vtIdEntry) throws VPosException
  {
    String vtIdAux = "";

    if (isActivada())
    {
      vtIdAux = vtIdEntry;
    }
    else
    {
      vtIdAux = this.vtId;
    }

    // Set before any ConfiguracionLogon call below, so they resolve files under this
    // configuration's directory.
    ConfiguracionLogon.setRutaConfWinpos(ruta_conf);

    int logonNuevo = vposConf.getInt("logon", "logon", 0);

    if (logon != logonNuevo)
    {
      if (logon == 1)
        ConfiguracionLogon.iniConfLogon(vtIdAux);

      logon = logonNuevo;
    }

    if (logon == 1)
    {
      ConfiguracionLogon.leerArchivo();
    }

    indicadorRetornaBkWK = vposConf.getInt("logon", "indicadorRetornaBkWK", 0);
  }

  /**
   * Configura el log4j a partir del archivo log4j.xml de la ruta de
   * configuraci&oacute;n.
   */
  private void cargarConfiguracionDeLog4j()
  {
    Log4JConfigurator.configure(ruta_conf + File.separator + "log4j.xml");
  }

  /**
   * Each comma-separated entry of soLibraries is a file path. Its directory, up to and including
   * the last backslash, is added to the native path. An entry starting with ".\" is resolved
   * against the working directory. Example: with a working directory of C:\app, ".\lib\x.dll"
   * gives C:\app\lib\x.dll, which gives C:/app/lib/. Paths are split on backslash only. Any
   * exception on any entry is logged and stops the remaining entries.
   */
  private void loadLibraries()
  {

    String tempRoot = new String();
    String absolutePath = new String();

    try
    {
      StringTokenizer printerLibraries = new StringTokenizer(this.soLibraries, ",");
      while (printerLibraries.hasMoreTokens())
      {
        tempRoot = printerLibraries.nextToken();
        if (tempRoot.startsWith(".\\"))
        {
          // Only the File object is used, to learn the absolute working directory; the delete call
          // does nothing when no such file exists.
          File aux = new File("VposRoot.tmp");
          absolutePath = aux.getAbsolutePath().substring(0,
              aux.getAbsolutePath().lastIndexOf("\\"));
          absolutePath = absolutePath + tempRoot.substring(1);
          absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf("\\")+1);
          absolutePath = absolutePath.replace('\\', '/');
          addLibraryToPath(absolutePath);
          aux.delete();
        }
        else
        {
          // Absolute entries keep their backslashes. An entry with no backslash yields an empty
          // string, because lastIndexOf gives -1 and -1 + 1 = 0.
          absolutePath = tempRoot.substring(0, tempRoot.lastIndexOf("\\")+1);
          addLibraryToPath(absolutePath);
        }
      }
    }
    catch (Throwable e)
    {
      log.error("Constructor ", e);
    }
  }

  /**
   * Adds a directory to the native library search path of the running JVM. System.loadLibrary
   * searches the private static ClassLoader.usr_paths array, which is filled from
   * java.library.path when the JVM starts, so setting the property afterwards would not reach it.
   * A directory already in the array returns early, without touching the property. A missing field
   * or refused access is logged and rethrown as IOException.
   */
  public static void addLibraryToPath(String root) throws IOException
  {
    try {
      Field field = ClassLoader.class.getDeclaredField("usr_paths");
      field.setAccessible(true);

      String[] paths = (String[]) field.get(null);
      for(int i = 0; i < paths.length; i++) {
        if(root.equals(paths[i])) {
          return;
        }
      }
      String[] tmp = new String[paths.length+1];
      System.arraycopy(paths,0,tmp,0,paths.length);
      tmp[paths.length] = root;
      field.set(null,tmp);

      // Keeps the property in step with usr_paths for code that reads java.library.path, using the
      // platform separator between entries.
      System.setProperty("java.library.path", System.getProperty("java.library.path") + File.pathSeparator + root);

    } catch (IllegalAccessException e) {
      log.error("addLibraryToPath: IllegalAccessException",e);
      throw new IOException("Failed to get permissions to set library path");
    } catch (NoSuchFieldException e) {
      log.error("addLibraryToPath: NoSuchFieldException BC",e);
      throw new IOException("Failed to get field handle to set library path");
    }
  }

  /**
   * @return Returns the connectTimeout.
   */
  public int getConnectTimeout()
  {
    return connectTimeout;
  }

  /**
   * @return Returns the receiveTimeout.
   */
  public int getReceiveTimeout()
  {
    return receiveTimeout;
  }

  /**
   * @return Returns the sockettimeout.
   */
  public int getSockettimeout()
  {
    return sockettimeout;
  }

  /**
   * Obtiene el valor de Time de la sección monitor
   *
   * @return Tiempo de timer
   */
  public int getTime()
  {
    return time;
  }

  /**
   * Obtiene el valor de clave máxima para Pinpad
   *
   * @return Maxima clave
   */
  public int getMaxpin()
  {
    return maxpin;
  }

  /**
   * Obtiene el valor de clave mínima para Pinpad
   *
   * @return Mínima clave
   */
  public int getMinpin()
  {
    return minpin;
  }

  /**
   * Obtiene nombre de IP o dirección de conexión
   *
   * @return IP de host destino
   */
  public String getHost()
  {
    return host;
  }

  /**
   * Puerto de Host
   *
   * @return Puerto de Host destino
   */
  public int getPort()
  {
    return port;
  }

  /**
   * Obtiene ruta de archivos de comunicación
   *
   * @return Ruta de archivos de comunicación
   */
  public String getPath()
  {
    return path;
  }

  /**
   * Obtiene ruta de timer
   *
   * @return Ruta de timer
   */
  public String getPathtimer()
  {
    return pathtimer;
  }

  /**
   * Describe la paridad configurada para el puerto serial
   *
   * @return Valor de paridad
   */
  public char getParidad()
  {
    return paridad;
  }

  /**
   * Devuelve el valor de bits de datos configurada para el puerto serial
   *
   * @return Bits de datos
   */
  public int getBitsDatos()
  {
    return bitsDatos;
  }

  /**
   * Método que devuelve el valor configurado para el driver de comunicación
   * serial: DRIVER_SERIAL_JAVAX_COMM, DRIVER_SERIAL_RXTX_2_1 o
   * DRIVER_SERIAL_RXTX_2_0.
   *
   * @return driverDeConexionSerial
   */
  public int getDriverDeConexionSerial()
  {
    return driverDeConexionSerial;
  }

  /**
   * Describe cadena de puerto configurado
   *
   * @return COM
   */
  public String getPuerto()
  {
    return puerto;
  }

  /**
   * Devuelve el tipo configurado para el puerto serial
   *
   * @return int
   */
  public int getTipo()
  {
    return tipo;
  }

  /**
   * Devuelve la velocidad configurada para el puerto serial
   *
   * @return int
   */
  public int getVelocidad()
  {
    return velocidad;
  }

  /**
   * Tipo de comunicación con pinpad
   *
   * @return Valor de tipo de comunicación
   */
  public int getTipoComunicacion()
  {
    return tipoComunicacion;
  }

  /**
   * Devuelve la simbologia de decimales utilizada por el vpos (, ó .)
   *
   * @return String
   */
  public String getDecimales()
  {
    return decimales;
  }

  /**
   * Devuelve el nombre de la moneda
   *
   * @return String
   */
  public String getNombreMoneda()
  {
    return nombreMoneda;
  }

  /**
   * Metodo set de los decimales
   *
   * @param decimalesEntry String
   */

  public void setDecimales(String decimalesEntry)
  {
    decimales = decimalesEntry;
  }

  /**
   * Devuelve la simbologia de miles utilizada por el vpos (, ó .)
   *
   * @return String
   */
  public String getMiles()
  {
    return miles;
  }

  /**
   * Metodo set de los miles
   *
   * @param milesEntry String
   */
  public void setMiles(String milesEntry)
  {
    miles = milesEntry;
  }

  /**
   * Indica si está activada la modalidad multiempresa
   *
   * @return Empresa
   */
  public boolean isActivada()
  {
    return activada;
  }

  /**
   * Valor de TermID
   *
   * @return TermID
   */
  public String getVtId()
  {
    return vtId;
  }

  /**
   * Escribe Valor de TermID en archivo vposconf.ini
   *
   * @param vtIdEntry TermID
   * @throws VPosException Error en la secuencia
   */
  public void setVtId(String vtIdEntry) throws VPosException
  {
    // Persists the id, but vmap is keyed by the id read at the last load. Per-terminal accessors
    // see the new id only after reloadData.
    this.vtId = vtIdEntry;
    vposConf.setString("vtid", "vtid", this.vtId);
    vposConf.flush();
  }

  /**
   * Devuelve Valor de limite
   *
   * @return limite
   */
  public int getLimite()
  {
    return limite;
  }

  /**
   * Obtiene el valor de mensaje1 para Pinpad
   *
   * @return Mensaje1
   */
  public String getMensaje1()
  {
    return mensaje1;
  }

  /**
   * Obtiene el valor de mensaje2 para Pinpad
   *
   * @return mensaje2
   */
  public String getMensaje2()
  {
    return mensaje2;
  }

  /**
   * Obtiene texto de procesando para Pinpad
   *
   * @return procmessage
   */
  public String getProcMessage()
  {
    return procMessage;
  }

  /**
   * Indica si se utiliza el parámetro presto o no
   *
   * @return logon
   */
  public int getLogon()
  {
    return logon;
  }

  /**
   * Valor del parámetro indicadorRetornaBkWK de la sección logon
   *
   * @return indicadorRetornaBkWK
   */
  public int getIndicadorRetornaBkWK()
  {
    return indicadorRetornaBkWK;
  }

  /**
   * Valor actual de Secuencia
   *
   * @return seqnum
   */
  public int getSeqnum()
  {
    return seqnum;
  }

  /**
   * Valor actual de Secuencia para Multiempresas
   *
   * @return seqnum
   */
  public int getSeqnum(String caja) throws VPosException
  {

    if (vmap.getConfMap().containsKey(caja.toUpperCase()))
    {
      seqnumcaja = ( (IniFile) vmap.getConfMap().get(caja.toUpperCase())).getInt("multiempresa", caja, 0);
      return seqnumcaja;
    }
    else
    {
      throw new VPosException("AA");
    }
  }

  /**
   * Modifica el valor actual de la secuencia
   *
   * @param secuencia int
   * @throws VPosException Error en la secuencia
   */
  public void setSeqnum(int secuencia) throws VPosException
  {
    this.seqnum = secuencia;
    vposConf.setInt("SeqNum", "seqnum", seqnum);
    vposConf.flush();
  }

  /**
   * Modifica el valor actual de la secuencia para Multiempresas
   *
   * @param secuencia int
   * @throws VPosException Error en la secuencia
   */
  public void setSeqnum(int secuencia, String caja) throws VPosException
  {
    this.seqnumcaja = secuencia;
    if (vmap.getConfMap().containsKey(caja.toUpperCase()))
    {
      ( (IniFile) vmap.getConfMap().get(caja.toUpperCase())).setInt("multiempresa", caja,
          seqnumcaja);
      ( (IniFile) vmap.getConfMap().get(caja.toUpperCase())).flush();
    }
    else
    {
      log.error("setSeqnum AA");
      throw new VPosException("AA");
    }
  }

  /**
   * Modifica el valor actual del seqNumber
   *
   * @param seq String
   * @throws VPosException Error en la secuencia
   */
  public void setSeqNumber(String seq, String vtid) throws VPosException
  {
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).setString(vtid, "seqnumber", seq);
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).flush();
    }
    else
    {
      log.error("setSeqNumber AA");
      throw new VPosException("AA");
    }
  }

  /**
   * Obtiene el valor para el campo 'SeqNumber' de una transacción
   *
   * @return SeqNumber
   */
  public int getSeqNumber()
  {
    return seqnumber;
  }

  /**
   * Modifica el valor del campo 'SeqNumber' de una transacción para un reverso
   *
   * @param secuencia Valor del campo SeqNumebr al ser almacenado para un
   *          posible reverso
   * @throws VPosException Error en la secuencia
   */
  public void setSeqNumber(int secuencia, String vtid) throws VPosException
  {
    this.seqnumber = secuencia;
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).setInt(vtid, "seqnumber",
          seqnumber);
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).flush();
    }
    else
    {
      log.error("setSeqNumber de reverso AA");
      throw new VPosException("AA");
    }
  }

  /**
   * Obtiene el valor del campo Código para una transacción de reverso
   *
   * @return Código
   */
  public int getCodigo(String vtid) throws VPosException
  {
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      codigo = ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).getInt(vtid, "codigo", 0);
      return codigo;
    }
    else
    {
      log.error("getCodigo AA");
      throw new VPosException("AA");
    }
  }

  /**
   * Modifica el valor del campo Código para una transacción a reversar
   *
   * @param transcode Valor del campo Código que tenia una transacción de la
   *          anulación
   * @throws VPosException Error en la secuencia
   */
  public void setCodigo(int transcode, String vtid) throws VPosException
  {
    this.codigo = transcode;
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).setInt(vtid, "codigo", codigo);
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).flush();
    }
    else
    {
      log.error("setCodigo AA");
      throw new VPosException("AA");
    }
  }

  /**
   * Obtiene el valor almacenado en la configuración para el campo seqnumber
   * original (Datos del proceso a reversar)
   *
   * @return Seqnumber Original
   */
  public String getSeqnumberoriginal(String vtid) throws VPosException
  {
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      seqnumberoriginal = ((IniFile) vmap.getConfMap().get(vtid.toUpperCase())).getString(vtid, "seqnumberoriginal", "");
      return seqnumberoriginal;
    }
    else
    {
      log.error("getSeqnumberoriginal AA");
      throw new VPosException("AA");
    }
  }

  /**
   * Modifica el valor del campo 'SeqNumber Original' para una transacción a
   * reversar
   *
   * @param original Datos referentes a secuencia númerica de la transacción a
   *          reversar
   * @throws VPosException Error en la secuencia
   */
  public void setSeqnumberoriginal(String original, String vtid)
      throws VPosException
  {
    this.seqnumberoriginal = original;
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).setString(vtid,
          "seqnumberoriginal", seqnumberoriginal);
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).flush();
    }
    else
    {
      log.error("setSeqnumberoriginal AA");
      throw new VPosException("AA");
    }
  }

  /*
   * Modifica el valor del campo 'SeqNumber Original' para una transacción a
   * reversar.
   *
   * @param seqOrig secuencia
   * @throws VPosException Error en la secuencia
   */
  public void setSeqnumberoriginal(int seqOrig, String vtid) throws VPosException
  {
    this.seqnumberoriginal = String.valueOf(seqOrig);
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).setInt(vtid,
          "seqnumberoriginal", seqOrig);
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).flush();
    }
    else
    {
      log.error("setSeqnumberoriginal AA");
      throw new VPosException("AA");
    }
  }

  /**
   * Almacena un objeto serializable como advice pendiente. Al colocarlo en
   * caso nulo se elimina el anterior.
   *
   * @param advice Objeto Advise
   * @throws VPosException Error en la secuencia
   */
  public void setPendingAdvice(Serializable advice, String vtid)
      throws VPosException
  {
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      if (advice != null)
      {
        ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).setString(vtid,
            "pendingAdvice", Encode.encode64OneLine(advice));
      }
      else
      {
        ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).setString(vtid,
            "pendingAdvice", "");
      }
      ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).flush();
    }
    else
    {
      log.error("setPendingAdvice AA");
      throw new VPosException("AA");
    }
  }

  /**
   * Devuelve el advice pendiente almacenado.
   *
   * @return Advise Hashtable
   */
  public Hashtable getPendingAdvice(String vtid) throws VPosException
  {
    Hashtable advice = null;
    if (vmap.getConfMap().containsKey(vtid.toUpperCase()))
    {
      String result = ( (IniFile) vmap.getConfMap().get(vtid.toUpperCase())).getString(vtid,
          "pendingAdvice", "");

      if (result != null && result.length() > 0)
      {
        advice = (Hashtable) Encode.decode64(result);
      }
    }
    else
    {
      log.error("getPendingAdvice AA");
      throw new VPosException("AA");
    }
    return advice;
  }

  /**
   * Obtiene el valor del campo 'copias' del archivo vposconf.ini
   *
   * @return copias
   */
  public int getCopias()
  {
    return copias;
  }

  /**
   * Obtiene encabezado linea uno
   *
   * @return encabezado 1
   */
  public String getEncabezado1()
  {
    return encabezado1;
  }

  /**
   * Obtiene el valor de la linea del encabezado Diez
   *
   * @return encabezado10
   */
  public String getEncabezado10()
  {
    return encabezado10;
  }

  /**
   * Obtiene encabezado linea once
   *
   * @return encabezado 11
   */
  public String getEncabezado11()
  {
    return encabezado11;
  }

  /**
   * Obtiene encabezado linea dos
   *
   * @return encabezado 2
   */
  public String getEncabezado2()
  {
    return encabezado2;
  }

  /**
   * Obtiene encabezado linea tres
   *
   * @return encabezado 3
   */
  public String getEncabezado3()
  {
    return encabezado3;
  }

  /**
   * Obtiene encabezado linea cuatro
   *
   * @return encabezado 4
   */
  public String getEncabezado4()
  {
    return encabezado4;
  }

  /**
   * Obtiene encabezado linea cinco
   *
   * @return encabezado 5
   */
  public String getEncabezado5()
  {
    return encabezado5;
  }

  /**
   * Obtiene valor del encabezado Seis
   *
   * @return encabezado 6
   */
  public String getEncabezado6()
  {
    return encabezado6;
  }

  /**
   * Obtiene encabezado linea siete
   *
   * @return encabezado 7
   */
  public String getEncabezado7()
  {
    return encabezado7;
  }

  /**
   * Obtiene encabezado linea ocho
   *
   * @return encabezado 8
   */
  public String getEncabezado8()
  {
    return encabezado8;
  }

  /**
   * Obtiene encabezado linea nueve
   *
   * @return encabezado 9
   */
  public String getEncabezado9()
  {
    return encabezado9;
  }

  /**
   * Obtiene valor del encabezado Localidad
   *
   * @return Localidad
   */
  public String getLocalidad()
  {
    return localidad;
  }

  /**
   * Obtiene valor del pie de página Uno
   *
   * @return Pie 1
   */
  public String getPie1()
  {
    return pie1;
  }

  /**
   * Obtiene valor del pie de página Dos
   *
   * @return Pie 2
   */
  public String getPie2()
  {
    return pie2;
  }

  /**
   * Obtiene valor del pie de página Tres
   *
   * @return Pie 3
   */
  public String getPie3()
  {
    return pie3;
  }

  /**
   * Obtiene valor del pie de página Cuatro
   *
   * @return Pie 4
   */
  public String getPie4()
  {
    return pie4;
  }

  /**
   * Obtiene valor del pie de página Cinco
   *
   * @return Pie 5
   */
  public String getPie5()
  {
    return pie5;
  }

  /**
   * Obtiene valor del pie de página Seis
   *
   * @return Pie 6
   */
  public String getPie6()
  {
    return pie6;
  }

  /**
   * Obtiene valor del RIF
   *
   * @return Rif
   */
  public String getRif()
  {
    return rif;
  }
  
  /**
   * Devuelve el valor de Rif, en caso de Multiempresa
   *
   * @return Rif
   */
  public String getRif(String caja) throws VPosException
  {
    // Also overwrites the rif field, so getRif() afterwards returns this terminal's value.
    if (vmap.getConfMap().containsKey(caja.toUpperCase()))
    {
        rif = ((IniFile) vmap.getConfMap().get(caja.toUpperCase())).getString("multiempresa", "rif", "");
      return rif;
    }
    else
    {
      throw new VPosException("AA");
    }
  }
  /**
   * Devuelve el valor Nombre de Empresa, en caso de Multiempresa
   *
   * @return Nombre de la Empresa
   */
  public String getNombreEmpresa(String vtid) throws VPosException
  {
    String vtidMayusculas = vtid.toUpperCase();
    Map m = vmap.getConfMap();
    if (m.containsKey(vtidMayusculas))
    {
      IniFile iniFile = ((IniFile) m.get(vtidMayusculas));
      String nombre   = iniFile.getString("multiempresa", "nombreEmpresa", "");
      return nombre;
    }
    else
    {
      throw new VPosException("AA");
    }
  }
  
  public String getLocalidad(String vtid) throws VPosException
  {
    String vtidMayusculas = vtid.toUpperCase();
    Map m = vmap.getConfMap();
    if (m.containsKey(vtidMayusculas))
    {
      IniFile iniFile = ((IniFile) m.get(vtidMayusculas));
      String localidad   = iniFile.getString("multiempresa", "localidad", "");
      return localidad;
    }
    else
    {
      throw new VPosException("AA");
    }
  }

  /**
   * Valor del acumulado de montos
   *
   * @return montos
   */
  public int getMonto()
  {
    return monto;
  }

  /**
   * Modifica el valor de acumulado de montos
   *
   * @param valor Acumulado de montos
   * @throws VPosException Error en la secuencia
   */
  public void setMonto(int valor) throws VPosException
  {
    monto = valor;
    vposConf.setInt("totalcierre", "monto", monto);
    vposConf.flush();
  }

  /**
   * Modifica el valor de acumulado de montos para Multiempresas
   *
   * @param valor Acumulado de montos
   * @throws VPosException Error en la secuencia
   */
  public void setMonto(int valor, String vtId) throws VPosException
  {
    vposConf.setInt("totalcierre", vtId, valor);
    vposConf.flush();
  }
  
  /**
   * Valor del acumulado de montos por equipo
   *
   * @return montos
   */
  public int getMonto(String vtID)
  {
    montoVtId = vposConf.getInt("totalcierre", vtID, 0);
    return montoVtId;
  }

  /**
   * Valor obtenido del banco
   *
   * @param acquirer String
   * @return payment
   */
  public String getPayment(String acquirer)
  {
    payment = vpos2Conf.getString("payments", acquirer, "");
    return payment;
  }

  /**
   * Número de payments configurados para el banco
   *
   * @param acquirer String
   * @return numPayments
   */
  public int getNumPayments(String acquirer)
  {
    // Defaults to 1 payment when the acquirer has no entry.
    numPayments = vpos2Conf.getInt("paymentsxbanco", acquirer, 1);
    return numPayments;
  }

  /**
   * Se obtiene la linea de los Vouchers a la cual se le imprime la palabra
   * COPIA CLIENTE
   *
   * @param payment String
   * @return int
   */
  public int getPosLiteralCopia(String payment)
  {
    posLiteralCopia = vpos2Conf.getInt("copiaCliente", payment, 0);
    return posLiteralCopia;
  }

  /**
   * Valor obtenido del banco en cierre de lotes
   *
   * @return agrupaBanco
   */
  public int getAgrupaBanco()
  {
    return agrupaBanco;
  }

  /**
   * Obtiene el valor de si se imprime o no la fecha de detalle 0=NO 1=SI
   *
   * @return the imprimeFechaTrx
   */
  public int getImprimeFechaTrx()
  {
    return imprimeFechaTrx;
  }

  /**
   * Obtiene el valor parametrizado en el vposconf.ini referente al
   * valor que se encuentra en la clave 'imprimirTransacciones'
   *
   * @return int
   */
  public int getImprimeTransacciones()
  {
    return imprimeTransacciones;
  }

  /**
   * In memory only; the next reloadData restores the file value.
   */
  public void setImprimeTransacciones(int imprimeTransaccionesEntry)
  {
    this.imprimeTransacciones = imprimeTransaccionesEntry;
  }

  /**
   * Valor de la clave 'encabezado2' de la sección cierrevoucher
   *
   * @return int
   */
  public int getEnc2()
  {
    return enc2;
  }

  /**
   * Metodo statico que devuelve el formato para los montos
   *
   * @return DecimalFormat
   */
  public static DecimalFormat getFormatoMonto()
  {
    return formatoMonto;
  }

  /**
   * Metodo statico que devuelve el formato para los montos sin separador de miles
   *
   * @return DecimalFormat
   */
  public static DecimalFormat getFormatoMontoDec()
  {
    return formatoMontoDec;
  }

  /**
   * Valor del parámetro printerfiscal
   *
   * @return printerfiscal
   */
  public int getPrinterfiscal()
  {
    return printerfiscal;
  }

  /**
   * Procesador
   *
   * @param banco Nombre del procesador
   * @return acqcode Código de procesador
   */
  public String getAcqcode(String banco)
  {
    acqcode = vpos2Conf.getString("acqcode", banco, "");
    return acqcode;
  }

  /**
   * Mensaje de error que corresponde al código de error
   *
   * @param codigo Código de error
   * @return String
   */
  public String getTextError(String codigo)
  {
    textError = vposError.getString("texto", codigo, "");
    return textError;
  }

  /**
   * Devuelve bines configurados en el archivo
   *
   * @return bines
   */
  public Vector getBines()
  {
    return bines;
  }

  /**
   * Devuelve Escritos del Voucher
   *
   * @return Textos de voucher
   */
  public String getVoucher()
  {
    return voucher;
  }

  /**
   * Devuelve ID
   *
   * @return ID
   */
  public String getId()
  {
    return id;
  }

  /**
   * Establece valor de id
   *
   * @param idEntry Valor de id
   * @throws VPosException Error en la secuencia
   */
  public void setId(String idEntry) throws VPosException
  {
    this.id = idEntry;
    vposConf.setString("vtid", "id", this.id);
    vposConf.flush();
  }

  /**
   * Devuelve códigos de error de las transacciones realizadas
   *
   * @param codigo Código de error procesado
   * @return codretorno Descripcion
   */
  public String getCodRetorno(String codigo)
  {
    codRetorno = vpos2Conf.getString("codretorno", codigo, "");
    return codRetorno;
  }

  /**
   * Devuelve códigos de error de las transacciones realizadas
   *
   * @return codretorno Descripcion
   */
  public String getCodRetorno(String payment, String codigo)
  {
    codRetorno = vpos2Conf.getString(payment, codigo, "");
    return codRetorno;
  }

  /**
   * Permitir enviar una linea en limpio en los voucher o no
   *
   * @return the espacio
   */
  public boolean isEspacio()
  {
    return espacio;
  }

  /**
   * Indica si se consideran las transacciones con total igual a cero
   *
   * @return the totalCero
   */
  public boolean isTotalCero()
  {
    return totalCero;
  }

  /**
   * Indica si se imprime o no los totales de cualquier nombre banco.
   *
   * @return printBanco
   */
  public boolean isPrintBanco(String nombrePayment)
  {
    printBanco = vpos2Conf.getInt("headerCierrePayment", nombrePayment, 1) == 0 ? true
        : false;
    return printBanco;
  }

  /**
   * Indica si se imprimen los totales del consolidado.
   *
   * @return the consolidado
   */
  public boolean isConsolidado()
  {
    return consolidado;
  }

  /**
   * Indica si se imprime o no el resumen de bancos en el cierreComercios.
   *
   * @return true si se imprime.
   */
  public boolean isResumenBanco()
  {
    return resumenBanco;
  }

  /**
   * Indica si se imprime o no los totales por Marca [CONSOLIDADO]
   *
   * @return the totalMarca
   */
  public boolean isTotalMarca()
  {
    return totalMarca;
  }

  /**
   * Se genera un Vector con todos los Bancos
   *
   * @return the payments
   */
  public Vector getPayments()
  {
    return payments;
  }

  /**
   * Devuelve el payment "platco" asociado al acquirer indicado
   *
   * @param acquirer String
   * @return String
   */
  public String getPayments(String acquirer)
  {
    String value = "";
    String[] tokens = null;
    for (int i = 0; i < payments.size(); i++)
    {
      value = (String) payments.get(i);
      tokens = value.split("=");
      if (tokens[1].equalsIgnoreCase(acquirer)
          && tokens[0].toLowerCase().indexOf("platco") > -1)
        return tokens[0];
    }
    return "";
  }

  /**
   * Devuelve el String booleano si se debe o no imprimir programa de puntos de lealtad 
   *
   * @return the imprimeLealtad para tipo de Pago CREDITO
   */
  public boolean isImprimeLealtadCredito()
  {
    return imprimeLealtadCredito;
  }
  
  /**
   * Devuelve el String booleano si se debe o no imprimir programa de puntos de lealtad 
   *
   * @return the imprimeLealtad para tipo de Pago DEBITO
   */
  public boolean isImprimeLealtadDebito()
  {
    return imprimeLealtadDebito;
  }
  
  /**
   * Devuelve el String booleano si se debe o no imprimir el detalle de los cierres vouchers por mesero 
   *
   * @return the reporteDetalladoMesero
   */
  public boolean isReporteDetalladoMesero()
  {
    return reporteDetalladoMesero;
  }
  
  /**
   * Indica que la impresión del cierre será resumida, en el 
   * cual las transacciones son agrupadas
   *
   * @return true en caso de imprimir el cierrre de forma resumida
   */
  public boolean isResumen()
  {
    return resumen;
  }
  
  /**
   * Indica si el cierre imprime un literal en el encabezado
   *
   * @return true en caso de imprimir el literal
   */
  public boolean isLiteralEncabezado()
  {
    return literalEncabezado;
  }
  
  /**
   * Las transacciones deben ser agrupadas de acuerdo al lote
   *
   * @return true en caso de que las transacciones se agrupen por lote
   */
  public boolean isDetallePorLote()
  {
    return detallePorLote;
  }
  
  /**
   * Las transacciones deben ser cerradas de acuerdo al lote
   *
   * @return true en caso de que se realice el cierre por número de lote
   */
  public boolean isCierrePorLote()
  {
    return cierrePorLote;
  }
  
  /**
   * Obtiene el numero de las cuotas Pago Fijo
   *
   * @return String
   */
  public String getFijo()
  {
    return fijo;
  }

  /**
   * Obtiene el numero de las cuotas Pago Rotativo
   *
   * @return String
   */
  public String getRotativo()
  {
    return rotativo;
  }

  /**
   * Obtiene el numero de las cuotas Pago Trimestral
   *
   * @return String
   */
  public String getTrimestral()
  {
    return trimestral;
  }

  /**
   * @return String
   */
  public String getMesesGracia()
  {
    return mesesGracia;
  }

  /**
   * @param mesesGraciaEntry String
   */
  public void setMesesGracia(String mesesGraciaEntry)
  {
    mesesGracia = mesesGraciaEntry;
  }

  /**
   * @return boolean
   */
  public boolean isUltDigito()
  {
    return ultDigito;
  }

  /**
   * @return boolean
   */
  public boolean isReversoManual()
  {
    return reversoManual;
  }

  /**
   * @param reversoManualEntry boolean
   */
  public void setReversoManual(boolean reversoManualEntry)
  {
    reversoManual = reversoManualEntry;
  }
  
  /**
   * 
   * @param acquirer String
   * @return String
   */
  public String getVoucherRechazo(String acquirer)
  {
    voucherRechazo = vpos2Conf.getString("voucherPayment", acquirer,
        "ve.com.megasoft.bean.transaccion.voucher.VoucherRechazoDefault");
    return voucherRechazo;
  }

  /**
   * @return boolean
   */
  public boolean isDatosAdicionales()
  {
    return datosAdicionales;
  }

  /**
   * @return String
   */
  public String getMensajeConfirmar()
  {
    return mensajeConfirmar;
  }

  /**
   * @return String
   */
  public String getMensajeEspera()
  {
    return mensajeEspera;
  }

  /**
   * @return String
   */
  public String getMensajeNuevaClave()
  {
    return mensajeNuevaClave;
  }

  /**
   * Obtiene los códigos de terminal de multiempresa.
   *
   * @return String
   */
  public String getTermCod()
  {
    return termCod;
  }

  /**
   * Indica si vtId es uno de los códigos de terminal de multiempresa.
   */
  public boolean isTermCod(String vtId)
  {
    return ("," + termCod + ",").indexOf("," + vtId + ",") > -1;
  }

  /**
   * Obtiene la Descripcion de la Caja del comercio.
   *
   * @return String
   */
  public String getDescripcion()
  {
    return descripcion;
  }

  /**
   * Devuelve un objeto con el archivo 'vposconf.ini' cargado.
   *
   * @return vposConf
   */
  public IniFile getVposConf()
  {
    return vposConf;
  }

  /**
   * Devuelve un objeto con el archivo '2vposconf.ini' cargado.
   *
   * @return vpos2Conf
   *
   */
  public IniFile getVpos2Conf()
  {
    return this.vpos2Conf;
  }

  /**
   * @return String
   */
  public String getArchivoImagen()
  {
    return archivoImagen;
  }

  /**
   * @param archivoImagenEntry String
   * @throws VPosException Error en la secuencia
   */
  public void setArchivoImagen(String archivoImagenEntry) throws VPosException
  {
    archivoImagen = archivoImagenEntry;
    vposConf.setString("firmaS03", "archivo", archivoImagen);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getFinEjeX()
  {
    return finEjeX;
  }

  /**
   * @param finEjeXEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setFinEjeX(int finEjeXEntry) throws VPosException
  {
    finEjeX = finEjeXEntry;
    vposConf.setInt("firmaS04", "finEjeX", finEjeX);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getFinEjeY()
  {
    return finEjeY;
  }

  /**
   * @param finEjeYEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setFinEjeY(int finEjeYEntry) throws VPosException
  {
    finEjeY = finEjeYEntry;
    vposConf.setInt("firmaS04", "finEjeY", finEjeY);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getFormatoImagen()
  {
    return formatoImagen;
  }

  /**
   * @param formatoImagenEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setFormatoImagen(int formatoImagenEntry) throws VPosException
  {
    formatoImagen = formatoImagenEntry;
    vposConf.setInt("firmaS03", "formato", formatoImagen);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getInicioEjeX()
  {
    return inicioEjeX;
  }

  /**
   * @param inicioEjeXEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setInicioEjeX(int inicioEjeXEntry) throws VPosException
  {
    inicioEjeX = inicioEjeXEntry;
    vposConf.setInt("firmaS04", "inicioEjeX", inicioEjeX);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getInicioEjeY()
  {
    return inicioEjeY;
  }

  /**
   * @param inicioEjeYEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setInicioEjeY(int inicioEjeYEntry) throws VPosException
  {
    inicioEjeY = inicioEjeYEntry;
    vposConf.setInt("firmaS04", "inicioEjeY", inicioEjeY);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getLimpiarPantalla()
  {
    return limpiarPantalla;
  }

  /**
   * @param limpiarPantallaEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setLimpiarPantalla(int limpiarPantallaEntry)
      throws VPosException
  {
    limpiarPantalla = limpiarPantallaEntry;
    vposConf.setInt("firmaS04", "limpiarPantalla", limpiarPantalla);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getMemoriaFlash()
  {
    return memoriaFlash;
  }

  /**
   * @param memoriaFlashEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setMemoriaFlash(int memoriaFlashEntry) throws VPosException
  {
    memoriaFlash = memoriaFlashEntry;
    vposConf.setInt("firmaS03", "memoriaFlash", memoriaFlash);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getModoAlmacenamiento()
  {
    return modoAlmacenamiento;
  }

  /**
   * @param modoAlmacenamientoEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setModoAlmacenamiento(int modoAlmacenamientoEntry)
      throws VPosException
  {
    modoAlmacenamiento = modoAlmacenamientoEntry;
    vposConf.setInt("firmaS03", "modoAlmacenamiento", modoAlmacenamiento);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getModoDespliegue()
  {
    return modoDespliegue;
  }

  /**
   * @param modoDespliegueEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setModoDespliegue(int modoDespliegueEntry) throws VPosException
  {
    modoDespliegue = modoDespliegueEntry;
    vposConf.setInt("firmaS03", "modoDespliegue", modoDespliegue);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getTiempoFin()
  {
    return tiempoFin;
  }

  /**
   * @param tiempoFinEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setTiempoFin(int tiempoFinEntry) throws VPosException
  {
    tiempoFin = tiempoFinEntry;
    vposConf.setInt("firmaS03", "tiempoFin", tiempoFin);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getTiempoInicio()
  {
    return tiempoInicio;
  }

  /**
   * @param tiempoInicioEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setTiempoInicio(int tiempoInicioEntry) throws VPosException
  {
    tiempoInicio = tiempoInicioEntry;
    vposConf.setInt("firmaS03", "tiempoInicio", tiempoInicio);
    vposConf.flush();
  }

  /**
   * @return int
   */
  public int getResolucion()
  {
    return resolucion;
  }

  /**
   * @param resolucionEntry int
   * @throws VPosException Error en la secuencia
   */
  public void setResolucion(int resolucionEntry) throws VPosException
  {
    resolucion = resolucionEntry;
    vposConf.setInt("firmaS03", "resolucion", resolucion);
    vposConf.flush();
  }

  /**
   * @return boolean
   */
  public boolean isFirma()
  {
    return firma;
  }

  /**
   * Indica si se debe o no eliminar el archivo con la firma digitalizada una
   * vez impreso el voucher.
   *
   * @return eliminarArchivoFirma
   */
  public boolean isEliminarArchivoFirma()
  {
    return eliminarArchivoFirma;
  }

  /**
   * Modifica el valor en el parametro que indica si se debe o no eliminar el
   * archivo con la firma digitalizada una vez impreso el voucher.
   *
   * @param eliminarArchivoFirmaEntry nuevo valor para eliminarArchivoFirma
   */
  public void setEliminarArchivoFirma(boolean eliminarArchivoFirmaEntry)
  {
    eliminarArchivoFirma = eliminarArchivoFirmaEntry;
  }

  /**
   * Se busca usar el lector de cheque de la tienda.
   *
   * @return Returns the usarLectorCheque.
   */
  public boolean isUsarLector()
  {
    return lectorCheque;
  }

  /**
   * @param usarLectorEntry the usarLector to set.
   */
  public void setUsarLector(boolean usarLectorEntry)
  {
    this.lectorCheque = usarLectorEntry;
  }

  /**
   * Indica si el pinpad imprime.
   *
   * @return boolean
   */
  public boolean isImprime()
  {
    return imprime;
  }

  /**
   * @param imprimeEntry boolean
   */
  public void setImprime(boolean imprimeEntry)
  {
    this.imprime = imprimeEntry;
  }

  /**
   * Modifica y guarda si se solicita o no la firma.
   *
   * @param firmaEntry boolean
   */
  public void setFirma(boolean firmaEntry) throws VPosException
  {
    this.firma = firmaEntry;
    vposConf.setInt("pinpad", "firma", firma ? 1 : 0);
    vposConf.flush();
  }

  public int getVersionpresto()
  {
    return versionpresto;
  }

  public void setVersionpresto(int versionprestoEntry)
  {
    this.versionpresto = versionprestoEntry;
  }

  /**
   * recibe un código de un tipo de pago y retorna la descripción contenida
   * en tiposOtrosMedios. Si no encuentra el código retorna una
   * cadena vacía.
   * @param medio código del tipo de pago consultado
   * @return descripción del tipo de pago.
   */
  public String getOtrosMedios(String medio)
  {
    String descripcion = "";

    Iterator iterator = tiposOtrosMedios.iterator();

    while (iterator.hasNext())
    {
      String entrada = (String) iterator.next();
      String tipo = entrada.substring(0, entrada.indexOf("="));

      if (medio.equalsIgnoreCase(tipo))
      {
        descripcion = entrada.substring(entrada.indexOf("=") + 1);
        break;
      }
    }
    return descripcion;

  }

  /**
   * Returns the tiposOtrosMedios.
   *
   * @return Vector
   */
  public Vector getTiposOtrosMedios()
  {
    return tiposOtrosMedios;
  }

  /**
   * Modifica el vector para tipos de pagos (valores) y descripción de los
   * mismos. El parametro valores debe tener el valor del tipo de pago
   * separado por coma y opciones la descripción del mismo tipo de pago
   * separado por coma. El orden en que debe ir cada una debe ser
   * obligatoriamente el mismo en ambas cadenas.
   *
   * @param valores String
   * @param opciones String
   */
  public void setTiposOtrosMedios(String valores, String opciones)
  {
    StringTokenizer valor = new StringTokenizer(valores, ",");
    StringTokenizer descripcion = new StringTokenizer(opciones, ",");

    while (valor.hasMoreTokens())
    {

      tiposOtrosMedios
          .add(valor.nextToken() + "=" + descripcion.nextToken());
    }
  }

  /**
   * Devuelve el tamaño máximo buffer de Impresión
   *
   * @return maxLineasImpresion Tamaño máximo
   */
  public int getMaxLineasImpresion()
  {
    return maxLineasImpresion;
  }
  public void setMaxLineasImpresion(int maxLineas)
  {
    maxLineasImpresion = maxLineas;
  }

  /**
   * Devuelve el numero de lineas que tendrá el Voucher
   *
   * @return El numero de lineas que tendrá el Voucher
   */
  public int getMaxLineasVoucher()
  {
    return maxLineasVoucher;
  }

  /**
   * Método que carga y guarda el número máximo de líneas que podrá contener el
   * voucher.
   * @param maxLineas
   */
  public void setMaxLineasVoucher(int maxLineas) throws VPosException
  {
    this.maxLineasVoucher = maxLineas ;
    vposConf.setInt("pinpad", "maxLineasVoucher", maxLineas);
    vposConf.flush();
  }
  
  
  /**
   * Indica si se solicita o no la tecla de copia del voucher
   *
   * @return boolean
   */
  public boolean isSolicitarTeclaCopia()
  {
    return solicitarTeclaCopia;
  }
  
  
  /**
   * Método que carga un valor para indicar si se opera con 2 vouchers.
   * Si el valor que se carga es 1 indica que se puede seleccionar el tipo
   * de voucher; caso contrario,  el sistema solo opera con 1 voucher.
   *
   */
  public void setSolicitarTeclaVoucher( int valor  )
     throws VPosException
  {
    // Only 1 enables the prompt, but the value is persisted exactly as given.
    this.solicitarTeclaCopia = (valor==1) ;
    vposConf.setInt("pinpad", "solicitarTeclaCopia", valor);
    vposConf.flush();
  }
  
  /**
   * Devuelve el codigo de las lealtad 
   *
   * @return String
   */
  public String getCodigoLealtad()
  {
    return codigoLealtad;
  }
  /**
   * Método que carga y guarda el código de cada una de las lealtades activas.
   * @param codigoLealtadEntry
   */
  public void setCodigoLealtad(String codigoLealtadEntry) throws VPosException
  {
    this.codigoLealtad = codigoLealtadEntry;
    vpos2Conf.setString("lealtadMerchant", "codigo", codigoLealtad);
    vpos2Conf.flush();
  }
  
  /**
   * Devuelve la descripcion asociada al codigo de camapaña de lealtad 
   *
   * @return String
   */
  public String getDescripcionLealtad()
  {
    return descripcionLealtad;
  }
  /**
   * Método que carga y guarda la descripcion asociada al codigo de campaña de 
   * lealtad del Merchant.
   * @param descripcionLealtadEntry
   */
  public void setDescripcionLealtad(String descripcionLealtadEntry) throws VPosException
  {
    this.descripcionLealtad = descripcionLealtadEntry;
    vpos2Conf.setString("lealtadMerchant", "descripcion", descripcionLealtad);
    vpos2Conf.flush();
  }
  
  
  // Obtiene la descripcion de lealtad dado un código
  public String getDescripcionLealtad(String codigo)
  {
    String retorno = "";
    StringTokenizer cod = new StringTokenizer(codigoLealtad, ",");
    StringTokenizer descripcion = new StringTokenizer(descripcionLealtad, ",");

    while (cod.hasMoreTokens())
    {

      String tmpCod  = cod.nextToken();
      String tmpDesc = descripcion.nextToken();
      if (tmpCod.equals(codigo))
      {
        retorno = tmpDesc;
      }
    }
    
    return retorno;
  }

  
  /**
   * Devuelve el texto relacionado a la segunda Copia del Voucher.
   *
   * @return String
   */
  public String getTextoTeclaCopia()
  {
    return textoTeclaCopia;
  }
  
  /**
   * Método que carga el texto que será usado para mostrar en pantalla del pinpad
   * para indicar al usuario al momento de imprimir la segunda copia del voucher
   * @param texto
   */
  public void setTextoTeclaCopia(String texto) throws VPosException
  {
    // The same normalisation as when loading, so the stored text is always 1 to 16 characters.
    String textoTmp = texto;
    if (textoTmp == null)
    {
      textoTmp = " ";
    }
    if ("".equals(textoTmp))
    {
      textoTmp = " ";
    }
    if (textoTmp.length() > 16)
    {
      textoTmp = textoTmp.substring(0, 16);
    }
    this.textoTeclaCopia = textoTmp ;
    vposConf.setString("pinpad", "textoTeclaCopia", textoTeclaCopia);
    vposConf.flush();
  }
  
  /**
   * Método que devuelve el tiempo máximo de espera para pedir la segunda
   * copia del voucher
   * @return tiempo máximo de espera
   */
  public int getTimeoutTextoCopia()
  {
    return timeoutTextoCopia ;
  }
  
  /**
   * Método que devuelve el tiempo de de sleep entre la ultima solicitud 
   * de envio de datos al Pinpad y el intentode lectura de datos 
   * @return tiempo retardo
   */
  public int getRetardoLectura(){
    return retardoLectura;
  }
  
  /**
   * Método que devuelve el tiempo de retardo entre el envio del último caracter
   * al Pinpad y el intento de envio del siguiente
   * @return tiempo de retardo 
   */
  public int getRetardoEspera(){
    return retardoEspera;
  }
  /**
   * Método que carga y guarda el tiempo máximo de espera para pedir la segunda copia
   * del voucher
   * @param valor int
   */
  public void setTimeoutTextoCopia(int valor) throws VPosException
  {
    timeoutTextoCopia = valor ;
    vposConf.setInt("pinpad", "timeoutTextoCopia", valor);
    vposConf.flush();
  }

  /**
   * Devuelve boolean 
   * @return boolean
   */
  public boolean isPagosOtrosMedios()
  {
    return pagosOtrosMedios;
  }

  /**
   * Método que cambia el valor a 1/0
   *
   * @param pagosOtrosMediosEntry
   */
  public void setPagosOtrosMedios(boolean pagosOtrosMediosEntry) throws VPosException
  {
    this.pagosOtrosMedios = pagosOtrosMediosEntry;
    vposConf.setInt("cierre", "pagosOtrosMedios", pagosOtrosMedios ? 1 : 0);
    vposConf.flush();
  }

  /**
   * Devuelve momento de alerta
   * @return momento de alerta
   */
  public String getAlerta()
  {
    return alerta;
  }
  /**
   * Método que cambia el momento de alerta.
   * @param alertaEntry
   */
  public void setAlerta(String alertaEntry) throws VPosException
  {
    this.alerta = alertaEntry;
    vposConf.setString("cierre", "alerta", alerta);
    vposConf.flush();
  }

  /**
   * Devuelve boolean 
   * @return boolean
   */
  public boolean isPersistentSettlement()
  {
    return persistentSettlement;
  }

  /**
   * Método que cambia el valor a 1/0
   *
   * @param persistentSettlementEntry
   */
  public void setPersistentSettlement(boolean persistentSettlementEntry) throws VPosException
  {
    this.persistentSettlement = persistentSettlementEntry;
    vposConf.setInt("cierre", "persistentSettlement", persistentSettlement ? 1 : 0);
    vposConf.flush();
  }

  /**
   * Devuelve boolean 
   * @return boolean
   */
  public boolean isConfirmacionSettlement()
  {
    return confirmacionSettlement;
  }

  /**
   * Método que cambia el valor a 1/0
   *
   * @param confirmacionSettlementEntry
   */
  public void setConfirmacionSettlement(boolean confirmacionSettlementEntry) throws VPosException
  {
    this.confirmacionSettlement = confirmacionSettlementEntry;
    vposConf.setInt("cierre", "confirmacionSettlement", confirmacionSettlement ? 1 : 0);
    vposConf.flush();
  }
  
  /**
   * Devuelve boolean 
   * @return boolean
   */
  public boolean isCedula()
  {
    return cedula;
  }
  /**
   * Método que cambia el valor a 1/0.
   *
   * @param cedulaEntry
   */
  public void setCedula(boolean cedulaEntry) throws VPosException
  {
    this.cedula = cedulaEntry;
    vposConf.setInt("otrosMediosGeneral", "cedula", cedula ? 1 : 0);
    vposConf.flush();
  }

  /**
   * Devuelve boolean 
   * @return boolean
   */
  public boolean isReferencia()
  {
    return referencia;
  }
  /**
   * Método que cambia el valor a 1/0.
   *
   * @param referenciaEntry
   */
  public void setReferencia(boolean referenciaEntry) throws VPosException
  {
    this.referencia = referenciaEntry;
    vposConf.setInt("otrosMediosGeneral", "referencia", referencia ? 1 : 0);
    vposConf.flush();
  }

  /**
   * Devuelve boolean 
   * @return boolean
   */
  public boolean isReferenciaDetalle()
  {
    return referenciaDetalle;
  }
  /**
   * Método que cambia el valor a 1/0.
   *
   * @param referencia
   */
  public void setReferenciaDetalle(boolean referencia) throws VPosException
  {
    this.referenciaDetalle = referencia;
    vposConf.setInt("otrosMediosDetalle", "referencia",  referenciaDetalle ? 1 : 0);
    vposConf.flush();
  }
  
  /**
   * Devuelve bits de datos configurado como parámetro del lector de cheques
   * @return bitsDatosLectorCheque
   */
  public int getBitsDatosLectorCheque(){
      return bitsDatosLectorCheque;
  }
  /**
   * Devuelve el valor de paridad del lector de cheques definido como parámetro.
   * @return paridad del lector de cheques
   */
  public char getParidadLectorCheque(){
      return paridadLectorCheque;
  }
  /**
   * Devuelve el puerto del lector de cheques definido como parámetro.
   * @return puerto Lector de Cheque
   */
  public String getPuertoLectorCheque(){
      return puertoLectorCheque;
  }
  /**
   * Devuelve el tipo de lector de cheques definido como parámetro.
   * @return el tipo de lector
   */
  public int getTipoLectorCheque(){
      return tipoLectorCheque;
  }
  /**
   * Devuelve la velocidad del lector de cheques definida
   * como parámetro.
   * @return la velocidad del lector de cheques
   */
  public int getVelocidadLectorCheque(){
      return velocidadLectorCheque;
  }
  
  /**
   * Devuelve la versión de la aplicación, con el prefijo según si EMV está activo
   * @return version del vpos
   */
  public static String getVersionApp(){
      // Example: with version "1.2.3" this gives "JARE.1.2.3" when EMV is on and "JARI.1.2.3"
      // otherwise. Before any instance is built only the prefix is returned.
      return EMV ? __VERSION_APP_EMV__ + __VERSION_VPOS__ : __VERSION_APP__ + __VERSION_VPOS__;
  }
  /** Devuelve la ruta hacia donde se encuentran ubicado
   * los archivos de configuración.
   * @return String
   */
  public String getRutaConf(){
      return ruta_conf;
  }
  

  /**
   * Este método permitirá dado un nombre usualmente el RESPONSE_CODE determinar 
   * el código de retorno del adquiriente asociado al mismo
   * @param authName
   * @return String
   */
  public String getCodigoAdquiriente(String authName)
  {   
    codigoAdquiriente = vpos2Conf.getString("adquiriente", authName,"000");
    return codigoAdquiriente;    
  }
  
  /**
   * Verifica si el payment tiene activo el cierre de remesa (valor 1).
   * @param payment payment a consultar
   * @return boolean true o false segun corresponda.
   */
  public boolean isRemesaPayment(String payment)
  {
      boolean remesa = vpos2Conf.getInt("cierreRemesa", payment, 0) == 1;
      return remesa;
  }
  
  /**
   * Retorna true en caso que alguno de los payment reciba cierre de remesa
   * en caso contrario devuelve false.
   * @return true o false segun corresponda.
   */
  public boolean isRemesaActiva()
  {
      // An entry counts as active when it contains "=1" after its first character, for example
      // "visa=1". The scan stops at the first such entry. An empty section gives false.
      boolean remesa = false;
      Vector cierreRemesa = vpos2Conf.getSection("cierreRemesa");
      Iterator iterator = cierreRemesa.iterator();
      while(iterator.hasNext() && !remesa)
      {
          String parametro = (String)iterator.next();
          if(parametro.indexOf("=1") > 0 )
              remesa = true;
      }
      
      return remesa;
  }
  
  /**
   * Verifica si el payment tiene activa la configuración de descuentos,
   * recargos y reembolso (valor 1).
   * @param payment payment a consultar
   * @return boolean true o false segun corresponda.
   */
  public boolean isDescuentoPayment(String payment)
  {
      boolean descuento = vpos2Conf.getInt("cierreDescuento", payment, 0)== 1;
      return descuento;
  }
  
  /**
   * Método que devuelve un objeto que contiene valores modificables para el
   * simulador de teclado virtual
   * @return tecladoVirtual
   */
  public DatosTeclado getDatosTeclado(){
      return tecladoVirtual;
  }
  
  /**
   * Método que se suele usar para indicarle a la interfaz de teclado
   * virtual de los valores que se necesitan para su redibujo.
   * @param tecladoVirtualEntry
   */
  public void setDatosTeclado(DatosTeclado tecladoVirtualEntry){
      this.tecladoVirtual = tecladoVirtualEntry;
  }
  
  /**
   * Devuelve el timeout para el ingreso de datos por parte del usuario.
   * @return timeoutDatos 
   */
  public int getTimeoutDatos(){
      return timeoutDatos;
  }
  
  /**
   * Método que permitirá indicarle a cuanto será el timeout. 
   * El valor configurado solo se usará en ejecución, el mismo no
   * será asignado de forma definitiva.
   * @param timeoutDatosEntry
   */
  public void setTimeoutDatos(int timeoutDatosEntry){
      this.timeoutDatos = timeoutDatosEntry;
  }
  /**
   * Es un método que permite determinar si se puede o no utilizar el
   * timer de tracking como parte de la lectura de la transacción.
   * @return timerTracker 
   */
  public boolean isTimerTrackingModeOn(){
      return timerTracker;
  }
  /**
   * Devuelve el número de reintentos para el envio de mensajes al servidor,
   * como mínimo 1.
   * @return reintentos
   */
  public int getReintentos(){
      // Zero or negative values are reported as 1, so callers always make at least one attempt.
      return reintentos<1?1:reintentos;
  }
  /**
   * Método que carga la cantidad de reintentos para el envio de mensajes
   * a través del socket
   * @param reintentosEntry
   */
  public void setReintentos(int reintentosEntry){
      this.reintentos = reintentosEntry;
  }
  
  public String getTienda()
  {
    return tienda;
  }
  
  public void setTienda(String tiendaEntry) throws VPosException
  {
    this.tienda = tiendaEntry;
    vposConf.setString("voucher", "tienda", tienda);
    vposConf.flush();
  }
  
  /**
   * Indica si el valor está entre los códigos positivos definidos para
   * el nombre dentro del archivo vpos2conf.ini
   * @param name
   * @param value
   * @return boolean
   */
  
  public boolean isPositive(String name,String value)
  {
    // Exact string match against a comma-separated list, so "0" does not match the default "00".
    String temp[] = vpos2Conf.getString("positive", name, "00").split(",");
    for(int i=0;i<temp.length;i++)
    {
      if (value.equals(temp[i]))
        return true;
    }
    return false;    
  } 
  
  public boolean isFallBack(String name,String value)
  {
    // Exact match against the comma list; without a key the list is 01, 02, 03.
    String temp[] = vpos2Conf.getString("fallback", name, "01,02,03").split(",");
    for(int i=0;i<temp.length;i++)
    {
      if (value.equals(temp[i]))
        return true;
    }
    return false;  
  }
  
  public boolean isFail(String name,String value)
  {
    // Exact match against the comma list; without a key the list is 05, 06, 70, 73, 76.
    String temp[] = vpos2Conf.getString("fail", name, "05,06,70,73,76").split(",");
    for(int i=0;i<temp.length;i++)
    {
      if (value.equals(temp[i]))
        return true;
    }
    return false;    
  }
  
  public String getMessageError(String name,String value)
  {
    // Returns a fixed placeholder text when the code has no entry.
    return vposError.getString(name, value, "MENSAJE NO ENCONTRADO");
  }

  public boolean isEMV()
  {
    return EMV;
  }

  /**
   * Static and not persisted: it changes the flag for all instances and getVersionApp, and the
   * next constructor resets it from the file.
   */
  public void setEMV(boolean emv) throws VPosException
  {
    EMV = emv;
  }
  
  public static boolean isMessageBox() 
  {
    return MESSAGE_BOX;
  }
  
  public IniFile getConfPinpadIngenico()
  {
    return this.confPinpadIngenico;
  }
  
  public String getTPDU()
  {
      return this.tpdu;
  }
  
  /**
   * In memory only; the next loadDataVPosConf reads tpdu from the file again. setOrigen and
   * setDestino behave the same way.
   */
  public void setTpdu(String tpduEntry)
  {
    this.tpdu = tpduEntry;
  } 
  
  public String getOrigen()
  {
      return this.origen;
  }
  
  public void setOrigen(String origenEntry)
  {
    this.origen = origenEntry;
  }
  
  public String getDestino()
  {
    return this.destino;
  }
  
  public void setDestino(String destinoEntry)
  {
    this.destino = destinoEntry;
  }
  
  public IniFile getConfPinpadVerifone()
  {
    return this.confPinpadVerifone;
  }
  
  public boolean isSSL(){
    return SSL;
  }
  
  public void setSSL(boolean SSL) throws VPosException{
    this.SSL = SSL;
    vposConf.setString("SSL", "active", SSL ? "1" : "0");
    vposConf.flush();
  }
  
  public String getPinpadName(){
    return pinpadName;
  }
  
  public void setPinpadName(String pinpadNameEntry) throws VPosException{
    this.pinpadName = pinpadNameEntry;
    vposConf.setString("pinpad", "pinpadName",pinpadName);
    vposConf.flush();
  }
  
  public int getReintentosDeEscrituraADisco()
  {
    return reintentosDeEscrituraADisco;
  }

  public void setReintentosDeEscrituraADisco(int reintentos)
  {
    this.reintentosDeEscrituraADisco = reintentos;
  }
  
  public int getTiempoEsperaEntreEscriturasADisco()
  {
    return tiempoEsperaEntreEscriturasADisco;
  }

  public void setTiempoEsperaEntreEscriturasADisco(int milisegundos)
  {
    tiempoEsperaEntreEscriturasADisco = milisegundos;
  }
  
  /**
   * Reads the file on every call instead of a cached field, so changes from setMarcaCargaLLaves
   * show up at once.
   */
  public boolean getMarcaCargaLLaves() throws VPosException
  {
    int valor = vposConf.getInt("marcaCargaLLaves", "active", 0);
    boolean marca = (valor==1)?true:false;
    return marca;
  }
  
  /**
   * Guarda la marca de carga de llaves (1/0) en el archivo vposconf.ini.
   * @param marca valor nuevo de la marca
   */
  public void setMarcaCargaLLaves(boolean marca) throws VPosException
  {
    // Any VPosException from writing or flushing is replaced by "AA", and only a log line keeps
    // the context.
    int valor = marca?1:0;
    try{
      vposConf.setInt("marcaCargaLLaves", "active", valor);
      vposConf.flush();
    }catch(VPosException e){
      log.error("setMarcaCargaLLaves : marca no encontrada");
      throw new VPosException("AA");
    }
  }
  
  public int getTimeoutPin(){
    return timeoutPin;
  }
  
  public void setTimeoutPin(int timeoutPinEntry){
    this.timeoutPin = timeoutPinEntry;
  }
  
  public void setEncabezado1(String encabezado1Entry)
  {
    this.encabezado1 = encabezado1Entry;
  }
  
  public void setLocalidad(String localidadEntry)
  {
    this.localidad = localidadEntry;
  }
  
  public void setPrinterfiscal(int printerfiscalEntry)
  {
    this.printerfiscal = printerfiscalEntry;
  }
  
  public void setRif(String rifEntry)
  {
    this.rif = rifEntry;
  }
  
  public void setCopias(int copiasEntry)
  {
    this.copias = copiasEntry;
  }
  
  /**
   * Método que devuelve el primer Terminal ID del Map de configuración
   *
   * @return String
   */
  public String getVMapVtId()
  {
    Map aux = vmap.getConfMap();
    
    Object[] lista = aux.keySet().toArray();
    
    return (String)lista[0];
  }
  
  /**
   * Devuelve el tiempo del simulador
   *
   */
  public int getTiempoSimulador(){
    return tiempoSimulador;
  }
  
}
