package ve.com.megasoft.bean.transaccion;

import java.io.File;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.UtilFile;

/**
 * Pago por otros medios, detalle (transCode 206). Si el servidor no responde ("VS"), el pago
 * queda en archivosControl/pagos_&lt;vtId&gt;.txt y el cierre lo reenvia con su secuencia
 * (Settlement.enviarPagosPendientes); el reenvio, con secuencia distinta de 0, no se vuelve a
 * guardar.
 */
public class OtrosMediosDetalle extends OtrosMediosGeneral {

	private static final Logger log = Logger.getLogger(OtrosMediosDetalle.class);

	/**
	 * true cuando el cierre reenvia un pago pendiente
	 */
	protected boolean reenvio;

	public OtrosMediosDetalle(String vtId, int numseq, String amount, String cedula,
			ConfiguracionVP sistConfiguracion, String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion, parametrosAdicionales);
		this.transCode = 206;
		this.reenvio = numseq != 0;
	}

	protected void enviar() throws VPosException {
		try {
			super.enviar();
		} catch (VPosException e) {
			if (!reenvio && "VS".equals(e.getMessage())) {
				guardarPagoPendiente();
			}
			throw e;
		}
	}

	/**
	 * Una linea codificada por pago: transCode vtId secuencia monto cedula referencia tipo
	 */
	private void guardarPagoPendiente() throws VPosException {
		String file = sistConfiguracion.getPath()
				+ (sistConfiguracion.isActivada() ? vtId + File.separator : "")
				+ CONTROL_FILE_ROOT + File.separator + "pagos_" + vtId + ".txt";
		log.info("guardarPagoPendiente: " + file);
		String pago = transCode + " " + vtId + " " + numSeq + " " + amount + " " + cedula + " "
				+ parametrosAdicionales[0] + " " + parametrosAdicionales[1];
		UtilFile.writeFile(file, true, Encode.encode(pago) + "\r\n", "ED");
		// El pago queda en manos del cierre: no se reversa
		eliminarMarca();
	}
}
