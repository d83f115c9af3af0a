package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Muestra el voucher de la ultima transaccion procesada, aprobada o no (ultTxnProc.txt de la ruta
 * de datos) y lo imprime si se pide.
 */
public class UltimaTransaccionProcesada extends UltimaTransaccion {

	public UltimaTransaccionProcesada(final JFrame parent, final ConfiguracionVU conf)
			throws VposUniversalException {
		super(parent, conf, "ultTxnProc.txt", "\u00daltima Transacci\u00f3n Procesada");
	}
}
