package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Activacion de una tarjeta CARDS, con el flujo de CompraCards (valores por omision y PIN para
 * tarjetas P y C).
 */
public class ActivacionCards extends CompraCards {
    private static final Logger log = Logger.getLogger(ActivacionCards.class);

    public ActivacionCards(String vtId, int numseq, String amount, String cedula, String authId,
	    String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion,
	    Pinpad tarjeta) throws VPosException {
	super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
	log.info("inicio");
	descTxn = "Activacion Cards";
	this.authId = authId;
	// No mueve saldo: no deja registro de control para el cierre.
	registrar = false;
	log.info("fin");
    }
}
