package ve.com.megasoft.bean.transaccion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Anulacion de una preautorizacion (transCode 162). La preautorizacion (135) se busca por su
 * numero de aprobacion (etiqueta 24); aprobada la anulacion, su registro queda marcado como
 * anulado (etiqueta 33 = 1) y el cierre ya no la lista.
 */
public class AnulacionPreautorizacion extends Anulacion {

	private static final Logger log = Logger.getLogger(AnulacionPreautorizacion.class);

	/**
	 * Numero de aprobacion de la preautorizacion
	 */
	protected String authIdPreautorizacion;

	public AnulacionPreautorizacion(String vtId, int numseq, String amount, String cedula,
			String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, String digitosChequeo,
			String mode, String authId) throws VPosException {
		this(vtId, numseq, amount, cedula, cvv2, banda, sistConfiguracion, digitosChequeo, null,
				mode, authId);
	}

	public AnulacionPreautorizacion(String vtId, int numseq, String amount, String cedula,
			String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, String digitosChequeo,
			Pinpad tarjeta, String mode, String authId) throws VPosException {
		super(vtId, numseq, amount, cedula, cvv2, banda, sistConfiguracion, digitosChequeo,
				tarjeta, mode);
		this.transCode = 162;
		this.authIdPreautorizacion = authId;
	}

	/**
	 * Toma la secuencia de la preautorizacion vigente con ese numero de aprobacion y la valida
	 * como cualquier anulacion
	 */
	protected void preProceso() throws VPosException {
		List registros = leerRegistros();
		for (int i = 0; i < registros.size(); i++) {
			String registro = (String) registros.get(i);
			if (esPreautorizacion(registro) && authIdPreautorizacion.length() > 0
					&& Util.tagMessage(registro, "24").equals(authIdPreautorizacion)) {
				seqOrig = Util.tagMessage(registro, "8");
			}
		}
		log.info("preProceso: seqOrig " + seqOrig);
		super.preProceso();
	}

	/**
	 * Registra la anulacion y marca la preautorizacion como anulada
	 */
	protected void registrarMontoTxn() throws VPosException {
		super.registrarMontoTxn();
		List registros = leerRegistros();
		StringBuffer contenido = new StringBuffer();
		for (int i = 0; i < registros.size(); i++) {
			String registro = (String) registros.get(i);
			if (esPreautorizacion(registro) && Util.tagMessage(registro, "8").equals(seqOrig)) {
				registro = Util.modificarTags(registro, "33", "1");
			}
			contenido.append(registro).append("\r\n");
		}
		UtilFile.writeFile(archivoControl(), false, contenido.toString(), "ED");
	}

	private boolean esPreautorizacion(String registro) {
		return Util.tagMessage(registro, "1").equals("135") && Util.tagMessage(registro, "33").equals("0");
	}

	/**
	 * Lineas del archivo de control; sin archivo no hay registros
	 */
	private List leerRegistros() throws VPosException {
		List registros = new ArrayList();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(archivoControl()));
			String registro;
			while ((registro = in.readLine()) != null) {
				registros.add(registro);
			}
		} catch (IOException e) {
			log.error("leerRegistros: IOException", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				log.error("leerRegistros: finally IOException", e);
			}
		}
		return registros;
	}

	private String archivoControl() {
		return sistConfiguracion.getPath() + (sistConfiguracion.isActivada() ? vtId + File.separator : "")
				+ CONTROL_FILE_ROOT + File.separator + vtId + ".txt";
	}
}
