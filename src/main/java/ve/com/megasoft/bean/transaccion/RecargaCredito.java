package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Recarga de servicio pagada a credito (transCode 183). parametrosAdicionales[0] es el codigo de
 * procesamiento ("10" desde la recarga universal), [3] el numero de contrato y [4] el codigo del
 * proveedor del servicio.
 */
public class RecargaCredito extends Credito {
	private final static Logger log = Logger.getLogger(RecargaCredito.class);

	public RecargaCredito(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode, String[] parametrosAdicionales, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		log.info("inicio-RecargaCredito");
		this.transCode = 183;
		this.descTxn = "Recarga";
		this.parametrosAdicionales = parametrosAdicionales;
		log.info("fin-RecargaCredito");
	}

	@Override
	protected void preEnvio() throws VPosException {
		log.info("inicio-preEnvio");
		super.preEnvio();
		iso.addField("nro_contrato", parametrosAdicionales[3]);
		iso.addField("cod_proveedor", parametrosAdicionales[4]);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
		log.info("fin-preEnvio");
	}

	@Override
	protected boolean validar() throws VPosException {
		log.info("inicio-validar");
		// Hacen falta el codigo de procesamiento, el contrato y el proveedor.
		if (!super.validar() || parametrosAdicionales == null || parametrosAdicionales.length < 5
				|| parametrosAdicionales[0] == null
				|| parametrosAdicionales[3] == null || parametrosAdicionales[4] == null) {
			log.info("fin-validar:false");
			return false;
		}
		this.tipoTxn = parametrosAdicionales[0];
		log.info("fin-validar:true");
		return true;
	}
}
