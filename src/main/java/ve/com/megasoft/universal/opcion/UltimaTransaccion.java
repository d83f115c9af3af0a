package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoArchivo;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Muestra el voucher de la ultima transaccion aprobada (vpos.txt de la ruta de datos) y lo imprime
 * si se pide.
 */
public class UltimaTransaccion extends AbstractOpcion {

	private static final Logger log = Logger.getLogger(UltimaTransaccion.class);

	private final transient String nombreArchivo;
	private final transient String tituloDialogo;

	/** texto del voucher mostrado */
	private transient String archivo = "";

	public UltimaTransaccion(final JFrame parent, final ConfiguracionVU conf) throws VposUniversalException {
		this(parent, conf, "vpos.txt", "\u00daltima Transacci\u00f3n Aprobada");
	}

	protected UltimaTransaccion(final JFrame parent, final ConfiguracionVU conf,
			final String nombreArchivo, final String tituloDialogo) throws VposUniversalException {
		super(parent, conf, "", "");
		log.info("inicio");
		seccion = "";
		this.nombreArchivo = nombreArchivo;
		this.tituloDialogo = tituloDialogo;
		// El voucher se imprime como archivo de cierre, que no se borra al imprimir
		flagCierre = true;
		log.info("fin");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		String ruta = vpos.getSistConfiguracion().getPath() + nombreArchivo;
		if (!UtilFile.existeArchivo(ruta)) {
			throw new VposUniversalException("VPOS_ERROR_AK: " + vpos.getSistConfiguracion().getTextError("AK"));
		}
		archivo = Util.getFileContent(ruta, "VOUCHER");
		DialogoArchivo dialogo = new DialogoArchivo(parent, true, ruta, tituloDialogo, configuracion);
		flagImpresion = dialogo.isButtonFlag();
		vpos.setArchivoCierre(ruta);
		log.info("fin");
	}

	/**
	 * @return el texto del voucher mostrado, vacio si no se mostro ninguno
	 */
	public String getArchivo() {
		return archivo;
	}
}
