package ve.com.megasoft.bean;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.transaccion.Logon;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.IniFile;

/**
 * Llaves para el PIN block: indice de la llave maestra del pinpad (mkey) y llave de trabajo
 * en hexadecimal (wkey). Se guardan en winpos.ini de la carpeta de configuracion:
 * <ul>
 * <li>[logon] logon=0 de vposconf.ini: una sola pareja fija, seccion [llaves] mkey, wkey.</li>
 * <li>[logon] logon=1: una pareja por caja, secciones [mkey] y [wkey] con lineas
 * &lt;vtId&gt;=valor, escritas por la transaccion Logon y borradas tras el cierre.</li>
 * </ul>
 */
public class ConfiguracionLogon {

	private static final Logger log = Logger.getLogger(ConfiguracionLogon.class);

	public static final String ARCHIVO = "winpos.ini";
	public static final String TODAS = "todas";

	private static String rutaConfWinpos = "./conf/";
	private static IniFile winpos = null;

	private static String vtId = "";
	// Datos de la transaccion en curso que reciben el modo 0; la pareja fija no depende de ellos
	private static String amount = "";
	private static String track2 = "";
	private static String tipoCuenta = "";
	private static String authName = "";

	private static String mkey = "";
	private static String wkey = "";

	/**
	 * @param rutaConf carpeta de configuracion, terminada en separador
	 */
	public static void setRutaConfWinpos(String rutaConf) {
		if (!rutaConf.equals(rutaConfWinpos)) winpos = null;
		rutaConfWinpos = rutaConf;
	}

	/**
	 * Carga winpos.ini.
	 *
	 * @throws VPosException si el archivo no existe o no se puede leer
	 */
	public static void leerArchivo() throws VPosException {
		log.info("leerArchivo: " + rutaConfWinpos + ARCHIVO);
		winpos = new IniFile(rutaConfWinpos + ARCHIVO);
	}

	private static IniFile archivo() throws VPosException {
		if (winpos == null) leerArchivo();
		return winpos;
	}

	/**
	 * Borra las llaves de la caja ("todas" borra las de todas las cajas), de modo que la
	 * proxima transaccion haga logon de nuevo.
	 */
	public static void iniConfLogon(String caja) throws VPosException {
		log.info("iniConfLogon - caja: " + caja);
		if (TODAS.equals(caja)) {
			archivo().clearSection("mkey");
			archivo().clearSection("wkey");
		} else {
			archivo().clearKey("mkey", caja);
			archivo().clearKey("wkey", caja);
		}
		archivo().flush(true);
	}

	/**
	 * Deja disponibles las llaves de la transaccion en curso. En modo 1 hace logon con el
	 * host si la caja aun no tiene llaves; en modo 0 toma la pareja fija.
	 *
	 * @throws VPosException si no quedan llaves, o el error del logon
	 */
	public static void getLogon() throws VPosException {
		log.info("getLogon - vtId: " + vtId);
		ConfiguracionVP conf = ConfiguracionVP.getInstance();
		if (conf.getLogon() == 1) {
			if (getMkey(vtId).equals("") || getWkey(vtId).equals("")) {
				log.info("caja sin llaves, se hace logon");
				new Logon(vtId, conf).procesar();
			}
			if (getMkey(vtId).equals("") || getWkey(vtId).equals("")) throw new VPosException("LL");
		} else {
			leerArchivo();
			mkey = archivo().getString("llaves", "mkey", "");
			wkey = archivo().getString("llaves", "wkey", "");
			if (mkey.equals("") || wkey.equals("")) throw new VPosException("LL");
		}
	}

	public static String getMkey() {
		return mkey;
	}

	public static String getWkey() {
		return wkey;
	}

	public static String getMkey(String vtId) throws VPosException {
		return archivo().getString("mkey", vtId, "");
	}

	public static String getWkey(String vtId) throws VPosException {
		return archivo().getString("wkey", vtId, "");
	}

	/**
	 * Guarda el indice de llave maestra que el host dio a la caja en el logon.
	 */
	public static void setMkey(String vtId, String mkey) throws VPosException {
		archivo().setString("mkey", vtId, mkey);
		archivo().flush(true);
	}

	/**
	 * Guarda la llave de trabajo que el host dio a la caja en el logon.
	 */
	public static void setWkey(String vtId, String wkey) throws VPosException {
		archivo().setString("wkey", vtId, wkey);
		archivo().flush(true);
	}

	public static void setVtId(String vtId) {
		ConfiguracionLogon.vtId = vtId;
	}

	public static void setAmount(String amount) {
		ConfiguracionLogon.amount = amount;
	}

	public static void setTrack2(String track2) {
		ConfiguracionLogon.track2 = track2;
	}

	public static void setTipoCuenta(String tipoCuenta) {
		ConfiguracionLogon.tipoCuenta = tipoCuenta;
	}

	public static void setAuthName(String authName) {
		ConfiguracionLogon.authName = authName;
	}
}
