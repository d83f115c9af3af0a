/*
 * Validates, builds and labels a payment by other means. validar checks the extra parameters, and
 * preEnvio fails with "GA" when that check fails. Otherwise preEnvio assembles the ISO request
 * with sequence, terminal, amount, cedula, reference and payment type, and postProceso copies the
 * type index into the card name. The constructor must receive parametrosAdicionales, because every
 * later step indexes entries 0 and 1.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;

/**
 * Pago por otros medios (transCode 205). parametrosAdicionales[0] es la referencia del pago y
 * [1] el indice del tipo de pago, que queda como marca (etiqueta 4) del registro: los reportes
 * la buscan en los tipos de otros medios.
 */
public class OtrosMediosGeneral extends Financiera {

	private static final Logger log = Logger.getLogger(OtrosMediosGeneral.class);

	public OtrosMediosGeneral(String vtId, int numseq, String amount, String cedula,
			ConfiguracionVP sistConfiguracion, String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		this.transCode = 205;
		this.tipoTxn = "00";
		this.descTxn = "Otros Medios";
		this.parametrosAdicionales = parametrosAdicionales;
	}

	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		// Validation runs before reversarPrevia and obtenerSecuencia, so an invalid payment never
		// reaches either of them.
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}
		mensajeReg = new Mensaje();
		reversarPrevia();
		// A new sequence is drawn only when numSeq is 0; a caller that passes its own, such as a
		// resend from OtrosMediosDetalle, keeps it in SeqNum.
		if (numSeq == 0) {
			numSeq = obtenerSecuencia(vtId, 0);
		}
		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
				sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		// With tipoTxn "00" this gives "000000".
		iso.addField("Ib003", tipoTxn + "0000");
		iso.addField("CID", cedula);
		iso.addField("b004", amount);
		iso.addField("referencia_pago", parametrosAdicionales[0]);
		iso.addField("tipo_pago", parametrosAdicionales[1]);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}

	protected void postProceso() throws VPosException {
		mensajeIso.setCardName(parametrosAdicionales[1]);
	}

	/**
	 * At least two non-null entries are required and the second must parse as an int: {"123","2"}
	 * passes, {"123","x"} fails, and extra entries are ignored.
	 */
	protected boolean validar() throws VPosException {
		if (!super.validar() || parametrosAdicionales == null || parametrosAdicionales.length < 2
				|| parametrosAdicionales[0] == null || parametrosAdicionales[1] == null) {
			return false;
		}
		try {
			Integer.parseInt(parametrosAdicionales[1]);
		} catch (NumberFormatException e) {
			log.error("validar: tipo de pago", e);
			return false;
		}
		return true;
	}
}
