package ve.com.megasoft.bean.transaccion;

import java.net.SocketException;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;

/**
 * Transaccion no financiera - Abstracta (consultas, pruebas, cierres, logon, reversos...).
 * Envia el mensaje y deja la respuesta en mensajeIso; cada subclase arma el mensaje en preEnvio
 * y evalua la respuesta en postEnvio.
 */
public abstract class Pseudo extends Transaccion {

	private static final Logger log = Logger.getLogger(Pseudo.class);

	/**
	 * Indica si una respuesta nula o no evaluada se reversa (Consulta.postEnvio)
	 */
	protected boolean reversoOn = false;

	/**
	 * Constructor
	 * 
	 * @param vtId
	 * @param sistConfiguracion
	 * @throws VPosException
	 */
	public Pseudo(String vtId, ConfiguracionVP sistConfiguracion) throws VPosException {
		super(vtId, 0, sistConfiguracion);
	}

	/**
	 * Metodo a ejecutar antes del envio
	 */
	protected void preProceso() throws VPosException {
	}

	/**
	 * Comunicacion con el servidor
	 */
	protected void enviar() throws VPosException {
		log.info("inicio-enviar");
		try {
			respMessage = socket.enviarMensaje(reqMessage);
			if (respMessage != null) {
				mensajeIso.getResponse(respMessage);
			}
		} catch (SocketException e) {
			log.error("enviar: SocketException", e);
			tracker.trackerFin(transCode, "VS", "0", vtId);
			throw new VPosException("VS");
		}
		log.info("fin-enviar");
	}

	/**
	 * Metodo a ejecutar despues de evaluar la respuesta
	 */
	protected void postProceso() throws VPosException {
	}
}
