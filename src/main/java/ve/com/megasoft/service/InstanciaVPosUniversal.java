/*
 * Holds the process-wide VPosUniversalServer and VPos instances in static fields, along with an
 * in-use flag. Both setters must run before cancelVposUniversalServer. InstanciaConfiguracion
 * reads the flag and skips configuration reloads while it is set.
 */
package ve.com.megasoft.service;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.VPosUniversalServer;
import ve.com.megasoft.universal.error.VposUniversalException;

public class InstanciaVPosUniversal {

	private static VPosUniversalServer vposUniversalServer = null;
	private static VPos vpos = null;
	private static volatile boolean enUso = false;	
	

	public static VPosUniversalServer getVposUniversalServer() {
		return vposUniversalServer;
	}

	
	
	public static void setVposUniversalServer(String rutaConf) throws VposUniversalException {
		try {
			vposUniversalServer = VPosUniversalServer.getInstance(rutaConf);
		} catch (VposUniversalException e) {
			throw e;
		}
	}

	public static void setVpos() throws VposUniversalException {
		try {
			vpos = VPos.getInstance();
		} catch (VPosException e) {
			throw new VposUniversalException(e);
		}
	}

	public static void cancelVposUniversalServer(String rutaConf) throws VposUniversalException {
		try {
			// The server is cancelled first, so if it throws, vpos is not cancelled; the rutaConf
			// argument is not read.
			vposUniversalServer.cancelar();
			vpos.cancelar();
		} catch (VposUniversalException e) {
			throw e;
		} catch (VPosException e) {
			throw new VposUniversalException(e);
		}
	}

	public static boolean isEnUso() {
		return enUso;
	}

	public static void setEnUso(boolean enUso) {
		InstanciaVPosUniversal.enUso = enUso;
	}

}
