/*
 * Sends a service top-up contract query as a pseudo transaction. preEnvio checks the parameters,
 * registers the contract as the PAN with zero amount, and builds the request with contract and
 * provider. postEnvio reads the response, fills the approval data and prints the voucher, or
 * prints an error voucher on rejection.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta del contrato de una recarga de servicio: parametrosAdicionales[3] es el numero de
 * contrato y [4] el codigo del proveedor. Aprobada o rechazada, deja su voucher.
 */
public class ConsultaRecarga extends Pseudo {

	private static final Logger log = Logger.getLogger(ConsultaRecarga.class);

	public ConsultaRecarga(String cedula, String vtId, ConfiguracionVP sistConfiguracion,
			String[] parametrosAdicionales) throws VPosException {
		super(vtId, sistConfiguracion);
		this.transCode = 125;
		this.tipoTxn = "32";
		this.descTxn = "Consulta Recarga";
		this.cedula = cedula;
		this.parametrosAdicionales = parametrosAdicionales;
	}

	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		// Runs before the parameter check, so a pending earlier transaction is reversed even when
		// this query then fails with GA.
		reversarPrevia();
		// The array needs at least five entries. The contract must be non-empty, but the provider
		// only has to be non-null, so an empty provider code passes.
		if (parametrosAdicionales == null || parametrosAdicionales.length < 5
				|| parametrosAdicionales[3] == null || parametrosAdicionales[3].length() == 0
				|| parametrosAdicionales[4] == null) {
			log.error("preEnvio: faltan contrato o proveedor");
			throw new VPosException("GA");
		}
		mensajeReg = new Mensaje();
		// The contract number takes the place of the card number in the record.
		mensajeReg.setPan(obtenerPan(parametrosAdicionales[3]));
		mensajeReg.setMonto("0");
		numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
				sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// Processing code built as tipoTxn plus four zeros: "32" becomes "320000".
		iso.addField("Ib003", tipoTxn + "0000");
		iso.addField("CID", cedula);
		iso.addField("nro_contrato", parametrosAdicionales[3]);
		iso.addField("cod_proveedor", parametrosAdicionales[4]);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}

	protected void postEnvio() throws VPosException {
		log.info("postEnvio: inicio");
		// With no response, the tracker closes with VA and the query fails without a voucher.
		if (respMessage == null) {
			tracker.trackerFin(transCode, "VA", "0", vtId);
			throw new VPosException("VA");
		}
		respCode = mensajeIso.getRespCode();
		tracker.trackerFin(transCode, respCode, "0", vtId);
		descripcionRespuesta = obtenerDescripcion(respCode, mensajeIso.getAcquirer(),
				mensajeIso.getDescRespuesta());
		// Neither voucher is printed when this check returns false. Approval data is read only for
		// "00".
		if (evaluarRespuestaTransaccion(respCode, mensajeIso.getSecuencia(), mensajeIso.getVtId())) {
			if (respCode.equals("00")) {
				transaccionAprobada = true;
				authId = mensajeIso.getAuthid();
				authName = mensajeIso.getAcquirer();
				referencia = mensajeIso.getReferencia();
				fechaMs = mensajeIso.getFecha();
				horaMs = mensajeIso.getHora();
				voucher = mensajeIso.getVoucher();
				voucher();
			} else {
				// The top-up query uses voucherError(1, true) for its rejection voucher.
				voucherError(1, true);
			}
		}
		log.info("postEnvio: fin");
	}
}
