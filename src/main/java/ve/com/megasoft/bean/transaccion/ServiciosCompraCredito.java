/*
 * Runs the Credito flow with an empty plan and the cedula forced to "0", and adds the service
 * amount. validar normalizes the amount and also copies it into montoServicios. preEnvio lets
 * Credito build the message, then flags bit 54 in the primary bitmap, sets b054 and rebuilds
 * reqMessage.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Util;

import xmlIso.XMLMessage;

/**
 * Compra de servicio a credito (transCode 172, tipoTxn "44"), gemela de CompraServicioDebito: el
 * monto del servicio (parametrosAdicionales[0]) viaja en el campo 54.
 */
public class ServiciosCompraCredito extends Credito {
	private final static Logger log = Logger.getLogger(ServiciosCompraCredito.class);

	/**
	 * Normalized service amount, set by validar and sent as b054; it stays null until validar
	 * reaches its assignment.
	 */
	protected String montoServicio;

	public ServiciosCompraCredito(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode, String[] parametrosAdicionales, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		log.info("inicio-ServiciosCompraCredito");
		this.transCode = 172;
		this.tipoTxn = "44";
		this.descTxn = "Compra Servicio";
		// Overwrites whatever cedula the caller passed.
		this.cedula = "0";
		this.parametrosAdicionales = parametrosAdicionales;
		log.info("fin-ServiciosCompraCredito");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("inicio-preEnvio");
		super.preEnvio();
		// Bit 54 must be marked in the bitmap as well as filled, or the field would not be flagged
		// as present in the message.
		iso.addField("PrimaryBitmap", XMLMessage.addBitmapField(iso.getString("PrimaryBitmap"), 54));
		iso.addField("b054", montoServicio);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("fin-preEnvio");
	}

	@Override
	protected boolean validar() throws VPosException {
		log.info("inicio-validar");
		if (!super.validar()) {
			log.info("fin-validar:false");
			return false;
		}
		// Como en CompraServicioDebito: "0" si no viene, sin separadores y numerico.
		if (parametrosAdicionales == null || parametrosAdicionales[0] == null) {
			montoServicio = "0";
		} else {
			montoServicio = Util.replace(Util.replace(parametrosAdicionales[0], ",", ""), ".", "");
		}
		try {
			Double.parseDouble(montoServicio);
		} catch (NumberFormatException e) {
			log.fatal("error", e);
			log.info("fin-validar:false");
			return false;
		}
		montoServicios = montoServicio;
		log.info("fin-validar:true");
		return true;
	}
}
