package ve.com.megasoft.bean.transaccion;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Devolucion (transCode 171) de la transaccion registrada con la secuencia dada; se valida como
 * una anulacion y se envia con el monto indicado (campo 4) y el codigo de proceso de la devolucion.
 */
public class Devolucion extends Anulacion {

	public Devolucion(String vtId, int numseq, String amount, String cedula, String cvv2,
			Banda banda, ConfiguracionVP sistConfiguracion, String digitosChequeo,
			Pinpad tarjeta, String mode, String[] parametrosAdicionales) throws VPosException {
		super(vtId, numseq, amount, cedula, cvv2, banda, sistConfiguracion, digitosChequeo,
				tarjeta, mode);
		this.transCode = 171;
		tipoTxn = "20";
		this.parametrosAdicionales = parametrosAdicionales;
	}

	/**
	 * Busca la transaccion original como la anulacion, pero conserva el monto de la devolucion.
	 */
	protected void preProceso() throws VPosException {
		String montoDevolucion = amount;
		super.preProceso();
		amount = montoDevolucion;
	}

	/**
	 * Mensaje de la anulacion con el monto de la devolucion en el campo 4.
	 */
	protected void preEnvio() throws VPosException {
		super.preEnvio();
		iso.addField("b004", amount);
		mensajeIso.setIsoCmd(iso);
		reqMessage = mensajeIso.getRequest();
	}
}
