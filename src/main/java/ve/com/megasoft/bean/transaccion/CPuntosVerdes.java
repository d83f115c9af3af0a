package ve.com.megasoft.bean.transaccion;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Compra a credito con Puntos Verdes (transCode 143). Al aprobarse registra el programa con el
 * descuento y la diferencia que devuelve el autorizador.
 */
public class CPuntosVerdes extends Credito {
	private final static Logger log = Logger.getLogger(CPuntosVerdes.class);

	public CPuntosVerdes(String vtId, int numseq, String amount, String cvv2, String cedula, String authId, Banda banda, ConfiguracionVP sistConfiguracion, String mode, Pinpad tarjeta) throws VPosException {
		super(vtId, numseq, amount, cvv2, cedula, authId, banda, sistConfiguracion, "", mode, tarjeta);
		log.info("inicio-CPuntosVerdes");
		this.transCode = 143;
		this.descTxn = "Puntos Verdes Credito";
		log.info("fin-CPuntosVerdes");
	}

	@Override
	protected void postProceso() throws VPosException {
		log.info("inicio-postProceso");
		super.postProceso();
		// El reporte de cierre suma el descuento (tag 18) al programa y la diferencia (tag 19) a la
		// tarjeta.
		mensajeReg.setNombrePrograma("Puntos Verdes");
		mensajeReg.setMontoDescuento(mensajeIso.getMontoDescuento());
		mensajeReg.setMontoDiferencia(mensajeIso.getMontoDiferencia());
		log.info("fin-postProceso");
	}
}
