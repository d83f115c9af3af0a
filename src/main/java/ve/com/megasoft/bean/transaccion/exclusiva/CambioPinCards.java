package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.SerialConnectionException;
import ve.com.megasoft.error.VPosException;

/**
 * Cambio de PIN de una tarjeta CARDS, con el flujo de CompraCards: tras la clave actual pide en el
 * pinpad la clave nueva y su confirmacion, y envia el PIN block nuevo en nuevo_pinblock.
 */
public class CambioPinCards extends CompraCards {
    private static final Logger log = Logger.getLogger(CambioPinCards.class);

    public CambioPinCards(String vtId, int numseq, String amount, String cedula, String authId,
	    String tipoCuenta, String cvv2, Banda banda, ConfiguracionVP sistConfiguracion,
	    Pinpad tarjeta) throws VPosException {
	super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda, sistConfiguracion, tarjeta);
	log.info("inicio");
	transCode = 316;
	tipoTxn = "70";
	descTxn = "Cambio PIN Cards";
	this.authId = authId;
	// No mueve saldo: no deja registro de control para el cierre.
	registrar = false;
	log.info("fin");
    }

    /**
     * Una confirmacion distinta de la clave nueva no se envia: 55 (clave invalida).
     */
    @Override
    protected void preProceso() throws VPosException {
	super.preProceso();
	try {
	    String pinNuevo = tarjeta.pinBlock(pinPadIdx, banda, "", wk, sistConfiguracion.getMensajeNuevaClave());
	    if (!pinNuevo.equals(tarjeta.pinBlock(pinPadIdx, banda, "", wk, sistConfiguracion.getMensajeConfirmar())))
		throw new VPosException("55");
	    iso.addField("nuevo_pinblock", pinNuevo);
	} catch (SerialConnectionException se) {
	    log.error("preProceso: SerialConnectionException", se);
	    throw new VPosException(se.getMessage());
	}
    }
}
