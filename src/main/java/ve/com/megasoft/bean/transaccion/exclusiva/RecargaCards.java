package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Recarga de saldo de una tarjeta CARDS (transCode 192, "recargaplata" en el cierre), con el
 * flujo de CompraCards.
 */
public class RecargaCards extends CompraCards {
    private static final Logger log = Logger.getLogger(RecargaCards.class);

    public RecargaCards(String vtId, int numseq, String amount, String cedula,
	    String tipoCuenta, String cvv2, Banda banda,
	    ConfiguracionVP sistConfiguracion, Pinpad tarjeta) throws VPosException {
	super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
	log.info("inicio");
	transCode = 192;
	// Codigo de procesamiento de las recargas (la recarga universal envia "10").
	tipoTxn = "10";
	descTxn = "Recarga Cards";
	log.info("fin");
    }
}
