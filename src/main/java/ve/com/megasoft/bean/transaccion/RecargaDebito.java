/*
 * Extends the Debito flow with two service fields. validar checks the extra parameters and takes
 * tipoTxn from entry 0. preEnvio lets Debito build the message, then appends nro_contrato and
 * cod_proveedor.
 */
package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Recarga de servicio pagada a debito (transCode 184), gemela de RecargaCredito:
 * parametrosAdicionales[0] es el codigo de procesamiento, [3] el contrato y [4] el proveedor.
 */
public class RecargaDebito extends Debito {
	private static final Logger log = Logger.getLogger(RecargaDebito.class);

	public RecargaDebito(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta, String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio-RecargaDebito");
		this.transCode = 184;
		this.descTxn = "Recarga";
		this.parametrosAdicionales = parametrosAdicionales;
		log.info("fin-RecargaDebito");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("preEnvio: inicio");
		// The fields are added after Debito has built the message, so iso is stored again and
		// reqMessage rebuilt here, so that the request carries them.
		super.preEnvio();
		iso.addField("nro_contrato", parametrosAdicionales[3]);
		iso.addField("cod_proveedor", parametrosAdicionales[4]);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("preEnvio: fin");
	}

	@Override
	protected boolean validar() throws VPosException {
		log.info("inicio-validar");
		// Five entries are required, with 0, 3 and 4 non-null; entries 1 and 2 are not checked,
		// and an empty contract still passes, unlike in RecargaEfectivo.
		if (!super.validar() || parametrosAdicionales == null || parametrosAdicionales.length < 5
				|| parametrosAdicionales[0] == null
				|| parametrosAdicionales[3] == null || parametrosAdicionales[4] == null) {
			log.info("fin-validar:false");
			return false;
		}
		// tipoTxn is replaced only when validation succeeds; on failure it keeps the value Debito
		// gave it.
		this.tipoTxn = parametrosAdicionales[0];
		log.info("fin-validar:true");
		return true;
	}
}
