package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionLogon;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

/**
 * Logon de llaves que el servidor fuerza (forcedlogon = 1) en la respuesta de una transaccion
 * financiera: el mismo logon de LogonPinpad (transCode 104, "850000") sin los datos del pinpad.
 * Al aprobarse guarda la working key y el indice de la master key de la caja.
 */
public class Logon extends Pseudo {

	private static final Logger log = Logger.getLogger(Logon.class);

	public Logon(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId, sistConfiguracion);
		this.transCode = 104;
		this.tipoTxn = "85"; //LOGON
	}

	/**
	 * Sin reversarPrevia: Financiera.enviar ejecuta este logon con la marca de su propia
	 * transaccion aun puesta, y reversarla aqui anularia la transaccion en curso.
	 */
	protected void preEnvio() throws VPosException {
		numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Logon",
				sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		iso.addField("Ib003", tipoTxn + "0000");
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}

	protected void postEnvio() throws VPosException {
		log.info("postEnvio: inicio");
		if (respMessage == null) {
			tracker.trackerFin(transCode, "VA", "0", vtId);
			throw new VPosException("VA");
		}
		respCode = mensajeIso.getRespCode();
		tracker.trackerFin(transCode, respCode, "0", vtId);
		if (!respCode.equals("00")) {
			throw new VPosException(respCode);
		}
		descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(),
				mensajeIso.getDescRespuesta());
		if (mensajeIso.getWorkingKey().length() > 0) {
			ConfiguracionLogon.setWkey(vtId, mensajeIso.getWorkingKey());
		}
		if (mensajeIso.getIndiceWk().length() > 0) {
			ConfiguracionLogon.setMkey(vtId, mensajeIso.getIndiceWk());
		}
		log.info("postEnvio: fin");
	}
}
