/*
 * Sends a link test transaction, optionally under a timeout of its own. enviar applies that
 * timeout to the socket only for this send and always restores the previous value. A reply that
 * passes evaluation but is not "00" produces an error voucher.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

public class Test extends Pseudo {
	private static final Logger log = Logger.getLogger(Test.class);
	/**
	 * Seconds or other unit as the socket uses. 0 means the socket's current timeout is kept, and
	 * a non-numeric constructor value also ends up as 0.
	 */
	int tiempoEspera;

	/**
	 * Crea un objeto de Prueba de Enlace <br>
	 * 
	 * @param vtId
	 *            Identificacion del datafono <br>
	 * @param sistConfiguracion
	 *            Clase con las configuraciones del sistema <br>
	 * @param timeout
	 *            Tiempo para el timeout de la conexion por Socket; 0 o no
	 *            numerico usa el timeout actual del socket <br>
	 */
	public Test(String vtId, ConfiguracionVP sistConfiguracion, String timeout)
			throws VPosException {
		super(vtId, sistConfiguracion);
		log.info("inicio-Test");
		if (log.isDebugEnabled()) {
			log.debug("timeout:" + timeout);
		}
		this.transCode = 101;
		this.tipoTxn = "97";
		try {
			this.tiempoEspera = Integer.parseInt(timeout);
		} catch (NumberFormatException e) {
			log.fatal("error", e);
			this.tiempoEspera = 0;
		}
		log.info("fin-Test");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		reversarPrevia();
		numSeq = obtenerSecuencia(vtId, 0);
		iso = this.mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, "Test Merchant", sistConfiguracion.getRutaConf(),ConfiguracionVP.getVersionApp());
		
		// Clears bit 62 in the primary bitmap after the transcode info is added, so the request
		// goes out without that field.
		iso.addField("PrimaryBitmap",
						XMLMessage.removeBitmapField(iso.getString("PrimaryBitmap"),62));
		
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		iso.addField("Ib003",
				tipoTxn + "0000");
		mensajeIso.setIsoCmd(iso);
		this.reqMessage = mensajeIso.getRequest();

		log.info("preEnvio: fin");
	}

	@Override
	protected void enviar() throws VPosException {
		log.info("enviar: inicio");
		// The original timeout is captured before the change and restored in finally, even when
		// the send fails, so later uses of this socket are unaffected.
		int timeoutSocket = socket.getTimeout();
		try {
			socket.setTimeout((this.tiempoEspera == 0 ? timeoutSocket
					: this.tiempoEspera));
			super.enviar();
		} catch (VPosException e) {
			log.info("enviar: VPosException", e);
			// Rewrapped keeping only the message, which carries the error code.
			throw new VPosException(e.getMessage());
		} finally {
			socket.setTimeout(timeoutSocket);
		}
		log.info("enviar: fin");
	}

	@Override
	protected void postEnvio() throws VPosException {
		log.info("inicio-postEnvio");
		if (this.respMessage == null) {
			log.error("postEnvio: respMessage == null");
			tracker.trackerFin(transCode, "VA", "0", vtId);
			throw new VPosException("VA");
		} else {
			this.respCode = mensajeIso.getRespCode();
			if (evaluarRespuestaTransaccion(mensajeIso.getRespCode(),
					mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
				log.debug(this.respCode );
				tracker.trackerFin(transCode, respCode, "0", vtId);
				// Only evaluated replies reach here, and only a non-"00" code writes the error
				// voucher.
				if (!this.respCode.equals("00")) {
					// Transaccion no aprobada
					voucherError(1, true);
				}
			}
		}
		log.info("fin-postEnvio");
	}

}
