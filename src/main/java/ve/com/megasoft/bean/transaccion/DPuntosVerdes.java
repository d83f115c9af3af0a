package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Compra a debito con Puntos Verdes (transCode 144).
 * Al aprobarse registra el programa con el descuento y la diferencia que devuelve el autorizador.
 */
public class DPuntosVerdes extends Debito {
	private static final Logger log = Logger.getLogger(DPuntosVerdes.class);

	public DPuntosVerdes(String vtId, int numseq, String amount, String cedula, String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
		log.info("inicio");
		this.transCode = 144;
		this.descTxn = "Puntos Verdes Debito";
		log.info("fin");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("postProceso: inicio");
		super.postProceso();
		// El reporte de cierre suma el descuento (tag 18) al programa y la diferencia (tag 19) a la
		// tarjeta.
		mensajeReg.setNombrePrograma("Puntos Verdes");
		mensajeReg.setMontoDescuento(mensajeIso.getMontoDescuento());
		mensajeReg.setMontoDiferencia(mensajeIso.getMontoDiferencia());
		log.info("postProceso: fin");
	}
}
