package ve.com.megasoft.bean;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;

/**
 * Credenciales guardadas en la carpeta de configuracion.
 * Las del logon del pinpad estan en claves.ini, seccion [pinpad] (username, password);
 * las del asistente de configuracion son las de vposuniversal.ini, seccion [login],
 * que maneja ConfiguracionVU. Las claves se guardan tal como las comparan los llamadores.
 */
public class ClaveUsuario {

	private static final Logger log = Logger.getLogger(ClaveUsuario.class);

	public static final String ARCHIVO = "claves.ini";
	private static final String SECCION_PINPAD = "pinpad";

	private IniFile claves;

	/**
	 * Carga claves.ini de la carpeta de configuracion de ConfiguracionVP.
	 *
	 * @throws VPosException si la configuracion no esta cargada o el archivo no existe
	 */
	public ClaveUsuario() throws VPosException {
		log.info("constructor");
		claves = new IniFile(ConfiguracionVP.getInstance().getRutaConf() + ARCHIVO);
	}

	public String getUsernamePinpad() {
		return claves.getString(SECCION_PINPAD, "username", "");
	}

	public String getPasswordPinpad() {
		return claves.getString(SECCION_PINPAD, "password", "");
	}

	public void setPasswordPinpad(String password) throws VPosException {
		claves.setString(SECCION_PINPAD, "password", password);
		claves.flush(true);
	}

	public String getUsername() throws VPosException {
		return configuracionVU().getUsername();
	}

	public String getPassword() throws VPosException {
		return configuracionVU().getPassword();
	}

	public void setPassword(String password) throws VPosException {
		try {
			configuracionVU().setPassword(password);
		} catch (VposUniversalException e) {
			throw new VPosException(e);
		}
	}

	private ConfiguracionVU configuracionVU() throws VPosException {
		try {
			return ConfiguracionVU.getInstance();
		} catch (VposUniversalException e) {
			log.error("error", e);
			throw new VPosException(e);
		}
	}
}
