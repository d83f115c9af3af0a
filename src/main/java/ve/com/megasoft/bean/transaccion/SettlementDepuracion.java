package ve.com.megasoft.bean.transaccion;

import java.io.File;

import org.apache.log4j.Logger;

import ve.com.megasoft.util.UtilFile;

/**
 * Depuracion de archivos luego de un cierre (Settlement): vouchers, vouchers de cierre viejos y
 * el lote cerrado del archivo de control.
 */
public class SettlementDepuracion {

	private static final Logger log = Logger.getLogger(SettlementDepuracion.class);

	private SettlementDepuracion() {
	}

	/**
	 * Elimina los vouchers de las transacciones del lote cerrado
	 * 
	 * @param rutaConf ruta de la caja, terminada en separador
	 */
	public static void limpiarDirectorioVouchers(String rutaConf) {
		eliminar(rutaConf + Transaccion.VOUCHER_ROOT);
	}

	/**
	 * Elimina los vouchers de cierre (o precierre) anteriores
	 * 
	 * @param rutaConf ruta de la caja, terminada en separador
	 * @param precierre true para los precierres
	 */
	public static void limpiarVoucherCierres(String rutaConf, boolean precierre) {
		eliminar(rutaConf + (precierre ? Transaccion.PRE_CLOSING_ROOT : Transaccion.CLOSING_ROOT));
	}

	/**
	 * Elimina las preautorizaciones junto con el resto del lote cerrado: el archivo de control
	 * queda vacio para el lote siguiente.
	 * 
	 * @param archivoDetalle archivo de control de la caja
	 */
	public static void eliminarPreautorizacion(String archivoDetalle) {
		log.info("eliminarPreautorizacion: " + archivoDetalle);
		UtilFile.borrarArchivo(archivoDetalle);
	}

	/**
	 * Elimina los archivos del directorio; un fallo solo se registra en el log
	 */
	private static void eliminar(String directorio) {
		log.info("eliminar: " + directorio);
		try {
			UtilFile.eliminarArchivos(directorio, "");
		} catch (Exception e) {
			log.error("eliminar: " + directorio + File.separator, e);
		}
	}
}
