package ve.com.megasoft.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;
import ve.com.megasoft.util.UtilFile;

/**
 * Registra la duracion de cada transaccion cuando [timerTracker] onMode=1 en vposconf.ini.
 * Cada trackerFin agrega una linea a [path] pathtimer + (caja/ en multiempresa) +
 * timeTracker_yyyyMMdd.txt: caja|secuencia|transCode|respCode|pan|inicio|fin|milisegundos.
 */
public class TimeTracker {

	private static final Logger log = Logger.getLogger(TimeTracker.class);

	private ConfiguracionVP sistConfiguracion;
	private String caja = "";
	private int seqNum;
	private long inicio = System.currentTimeMillis();

	public TimeTracker(ConfiguracionVP sistConfiguracion) {
		this.sistConfiguracion = sistConfiguracion;
	}

	/**
	 * Marca el inicio de la transaccion.
	 */
	public void trackerInicio(String caja, int seqNum) {
		this.caja = caja;
		this.seqNum = seqNum;
		inicio = System.currentTimeMillis();
	}

	/**
	 * Escribe la linea de la transaccion; un error de escritura solo se registra en el log.
	 */
	public void trackerFin(int transCode, String respCode, String pan, String vtId) {
		if (!sistConfiguracion.isTimerTrackingModeOn()) return;
		long fin = System.currentTimeMillis();
		SimpleDateFormat hora = new SimpleDateFormat("HH:mm:ss.SSS");
		String archivo = sistConfiguracion.getPathtimer()
				+ (sistConfiguracion.isActivada() ? vtId + "/" : "")
				+ "timeTracker_" + new SimpleDateFormat("yyyyMMdd").format(new Date(fin)) + ".txt";
		String linea = caja + "|" + seqNum + "|" + transCode + "|" + respCode + "|" + pan + "|"
				+ hora.format(new Date(inicio)) + "|" + hora.format(new Date(fin)) + "|" + (fin - inicio)
				+ Util.NEWLINE;
		try {
			UtilFile.writeFile(archivo, true, linea, "OB");
		} catch (VPosException e) {
			log.warn("no se pudo escribir " + archivo, e);
		}
	}
}
