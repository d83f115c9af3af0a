package ve.com.megasoft.bean.transaccion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Encode;
import ve.com.megasoft.util.Util;

/**
 * Anulacion sin tarjeta (transCode 161): anula por secuencia la transaccion registrada en el
 * archivo de control, sin leer ni comparar la tarjeta.
 */
public class Anulacion161 extends Anulacion {

	private static final Logger log = Logger.getLogger(Anulacion161.class);

	public Anulacion161(String vtId, int numseq, String amount, String cedula, String cvv2,
			ConfiguracionVP sistConfiguracion, String mode) throws VPosException {
		super(vtId, numseq, amount, cedula, cvv2, null, sistConfiguracion, "", null, mode);
		this.transCode = 161;
	}

	/**
	 * Busca la transaccion original por su secuencia (etiqueta 8) y toma de ella el monto y los
	 * datos del registro de la anulacion
	 */
	protected void preProceso() throws VPosException {
		log.info("preProceso: inicio");
		String file = sistConfiguracion.getPath();
		if (sistConfiguracion.isActivada()) {
			file += vtId + File.separator;
		}
		file += CONTROL_FILE_ROOT + File.separator + vtId + ".txt";

		String registro = null;
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			while ((registro = in.readLine()) != null
					&& !Util.tagMessage(registro, "8").equals(seqOrig)) {
			}
		} catch (IOException e) {
			log.error("preProceso: IOException", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				log.error("preProceso: finally IOException", e);
			}
		}
		if (registro == null) {
			numSeq = 0;
			log.error("preProceso: transaccion no registrada");
			throw new VPosException("GA");
		}
		String transcode = Util.tagMessage(registro, "1");
		amount = Util.tagMessage(registro, "5");
		idMesero = Util.tagMessage(registro, "28");
		cardName = Util.tagMessage(registro, "4");
		tipo = Util.tagMessage(registro, "7");
		mensajeReg = new Mensaje(Encode.decode(Util.tagMessage(registro, "3")),
				Util.tagMessage(registro, "6"), seqOrig, Util.tagMessage(registro, "10"), "",
				transcode, Util.tagMessage(registro, "16"), Util.tagMessage(registro, "17"),
				Util.tagMessage(registro, "18"), Util.tagMessage(registro, "19"),
				Util.tagMessage(registro, "20"));
		// Como en Anulacion: solo 197 y 198 llevan el monto de avance en la etiqueta 27
		amountAvance = (transcode.equals("197") || transcode.equals("198"))
				? Util.tagMessage(registro, "27") : "0.00";
		log.info("preProceso: fin");
	}
}
