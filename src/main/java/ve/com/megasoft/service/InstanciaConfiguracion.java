/*
 * Runs a background thread that reloads the shared configuration objects when their ini files
 * change on disk. The constructor loads both configurations into static fields. run then sleeps
 * for the configured interval, and on each wake, unless InstanciaVPosUniversal reports the service
 * in use, compares each file's modification time with the date stored under vigenciaVersion/fecha
 * and calls refresh on the matching configuration. The loop ends on interrupt, on the first
 * exception (kept for getExc), or after the current sleep once setLoopExecute(false) is called.
 */
package ve.com.megasoft.service;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.Util;

public class InstanciaConfiguracion extends Thread {
	private static final Logger log = Logger
			.getLogger(InstanciaConfiguracion.class);
	private static ConfiguracionVU configuracion = null;
	private static ConfiguracionVP sistConfiguracion = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private volatile boolean loopExecute = true;
	private Exception exc = null;

	public InstanciaConfiguracion() throws VposUniversalException {
		log.info("constructor-inicio");
		try {
			configuracion = ConfiguracionVU.getInstance(Util.CONFIG_ROOT);
		} catch (VposUniversalException e) {
			log.error(e);
			throw e;
		}
		try {
			sistConfiguracion = ConfiguracionVP.getInstance(Util.CONFIG_ROOT);
		} catch (VPosException e) {
			log.error(e);
			throw new VposUniversalException(e);
		}

		log.debug("constructor-fin");
	}

	public void run() {
		log.info("inicio");
		File file = null;
		Date fechaIni = null;
		Calendar calFile = Calendar.getInstance();
		Calendar calIni = Calendar.getInstance();
		// The interval is in minutes with a default of 15, and 0 ends the thread at once. Example:
		// 15 becomes 15*60*1000 = 900000 ms.
		int retardo = configuracion.getVposUniversal().getInt("server", "intervaloSincronizarArchivos", 15);
		if (retardo == 0)
			return;
		retardo = retardo * 60 * 1000;
		try {
			while (loopExecute) {
				try {
					sleep(retardo);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
				if (!InstanciaVPosUniversal.isEnUso()) {
					file = new File(Util.CONFIG_ROOT + "vposuniversal.ini");
					// The pattern reads only up to the minutes, so the trailing seconds in the
					// stored value, as in the default, are not parsed.
					fechaIni = (Date) sdf.parse(configuracion.getVposUniversal().getString("vigenciaVersion",
							"fecha", "01/01/2000 00:00:00"));
					calFile.setTimeInMillis(file.lastModified());
					calIni.setTime(fechaIni);
					if (calFile.after(calIni)) {
						log.info(" vposuniversal " + fechaIni + "  " + calFile);
						configuracion.refresh();
					}
					// Both vpos files share one refresh. A newer vposconf.ini or a newer
					// 2vposconf.ini each sets cambio, and the seconds are cleared on both sides
					// before comparing.
					boolean cambio = false;
					fechaIni = (Date) sdf.parse(sistConfiguracion.getVposConf().getString("vigenciaVersion", "fecha",
							"01/01/2000 00:00:00"));
					calIni.setTime(fechaIni);
					calIni.set(Calendar.SECOND, 0);
					file = new File(Util.CONFIG_ROOT + "vposconf.ini");
					calFile.setTimeInMillis(file.lastModified());
					calFile.set(Calendar.SECOND, 0);
					if (calFile.after(calIni)) {
						cambio = true;
					}
					fechaIni = (Date) sdf.parse(sistConfiguracion.getVpos2Conf().getString("vigenciaVersion",
							"fecha", "01/01/2000 00:00:00"));
					calIni.setTime(fechaIni);
					calIni.set(Calendar.SECOND, 0);
					file = new File(Util.CONFIG_ROOT + "2vposconf.ini");
					calFile.setTimeInMillis(file.lastModified());
					calFile.set(Calendar.SECOND, 0);
					if (calFile.after(calIni)) {
						cambio = true;
					}
					if (cambio) {
						log.info(" vpos " + calIni.getTime() + "  " + calFile.getTime());
						sistConfiguracion.refresh();
					}

				}
			}
		} catch (Exception e) {
			// Any failure, such as an unparsable date, stops the loop for good, and the cause
			// stays readable through getExc.
			log.info(e);
			exc = e;
			loopExecute = false;
		}
		log.debug("fin");
	}

	public void setLoopExecute(boolean loopExecute) {
		this.loopExecute = loopExecute;
	}

	public Exception getExc() {
		return exc;
	}

}
