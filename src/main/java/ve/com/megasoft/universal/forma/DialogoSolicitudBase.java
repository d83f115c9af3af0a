package ve.com.megasoft.universal.forma;

import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;

/**
 * Base de las formas que arman sus campos desde un archivo de recursos (y, si este nombra uno en
 * txn.referencia, desde el archivo referencial, cuyos campos van primero). Los datos aceptados
 * quedan en datosExternos y en parametrosAdicionales.
 */
public abstract class DialogoSolicitudBase extends AbstractDialogoBase {

	private static final long serialVersionUID = 1L;

	private static final Logger log = Logger.getLogger(DialogoSolicitudBase.class);

	protected String resourceFile;

	protected String refFile = null;

	protected ResourceBundle resources = null;

	protected ResourceBundle resourceReferencia = null;

	protected Map validacion;

	protected String[] datosExternos;

	protected String[] parametrosAdicionales = null;

	protected String mensajeError = "";

	/**
	 * Cantidad de campos del archivo referencial y del archivo propio.
	 */
	protected int maxRef;

	protected int maxOrig;

	/**
	 * Indica si la forma se personaliza (CustomizeWindows).
	 */
	protected boolean indicaPersonalizado = false;

	protected boolean autenticacionExitosa = false;

	public DialogoSolicitudBase(JFrame parent, boolean modal, String resourceFile, Map validacion,
			String[] datosExternos, ConfiguracionVU configuracion) {
		super(parent, modal, configuracion);
		this.resourceFile = resourceFile;
		this.validacion = validacion;
		this.datosExternos = datosExternos;
	}

	/**
	 * Cuenta los campos de los archivos de recursos ya cargados (clave window.campos).
	 * @return false si la forma no tiene campos que pedir
	 */
	protected boolean mostrarDialogo() {
		maxOrig = cantidadCampos(resources);
		maxRef = cantidadCampos(resourceReferencia);
		// Las formas se personalizan cuando la configuracion indica el directorio de la
		// personalizacion ([general] directorioPersonalizado).
		indicaPersonalizado = configuracion.getVposUniversal()
				.getString("general", "directorioPersonalizado", "").length() > 0;
		if (log.isDebugEnabled()) {
			log.debug("maxRef:" + maxRef + " maxOrig:" + maxOrig);
		}
		return maxRef + maxOrig > 0;
	}

	private int cantidadCampos(ResourceBundle recursos) {
		if (recursos == null) {
			return 0;
		}
		try {
			return Integer.parseInt(recursos.getString("window.campos").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String[] getDatosExternos() {
		return datosExternos;
	}

	public String[] getParametrosAdicionales() {
		return parametrosAdicionales;
	}

	public boolean isAutenticacionExitosa() {
		return autenticacionExitosa;
	}
}
