package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.Mensaje;
import ve.com.megasoft.error.VPosException;

/**
 * Recarga de servicio pagada en efectivo (transCode 185). Como las recargas con tarjeta,
 * parametrosAdicionales[0] es el codigo de procesamiento, [3] el numero de contrato y [4] el
 * codigo del proveedor. El contrato queda como identificacion (etiqueta 3) del registro.
 */
public class RecargaEfectivo extends Financiera {

	private static final Logger log = Logger.getLogger(RecargaEfectivo.class);

	public RecargaEfectivo(String vtId, int numseq, String amount, String cedula,
			ConfiguracionVP sistConfiguracion, String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, sistConfiguracion);
		this.transCode = 185;
		this.descTxn = "Recarga Efectivo";
		this.parametrosAdicionales = parametrosAdicionales;
	}

	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		if (!validar()) {
			log.error("preEnvio: validar = false");
			throw new VPosException("GA");
		}
		mensajeReg = new Mensaje();
		mensajeReg.setPan(parametrosAdicionales[3]);
		reversarPrevia();
		numSeq = obtenerSecuencia(vtId, 0);
		iso = mensajeIso.getIsoCmd();
		iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
				sistConfiguracion.getRutaConf(), ConfiguracionVP.getVersionApp());
		iso.addField("SeqNum", numSeq);
		iso.addField("vtid", vtId);
		iso.addField("Ib003", tipoTxn + "0000");
		iso.addField("CID", cedula);
		iso.addField("b004", amount);
		iso.addField("nro_contrato", parametrosAdicionales[3]);
		iso.addField("cod_proveedor", parametrosAdicionales[4]);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}

	protected boolean validar() throws VPosException {
		// Hacen falta el codigo de procesamiento, el contrato y el proveedor
		if (!super.validar() || parametrosAdicionales == null || parametrosAdicionales.length < 5
				|| parametrosAdicionales[0] == null || parametrosAdicionales[3] == null
				|| parametrosAdicionales[3].length() == 0 || parametrosAdicionales[4] == null) {
			return false;
		}
		tipoTxn = parametrosAdicionales[0];
		return true;
	}
}
