/*
 * Manual reversal, code 111, of the given sequence on the given terminal. The constructor fixes
 * everything: no form, aceptar already true, and datos filled. So accion only calls procesar.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Reverso manual (codigo 111) de la transaccion indicada por su secuencia. Va sin tarjeta y sin
 * forma, como TestMerchant.
 */
public class ReversoManual extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(ReversoManual.class);

    public ReversoManual(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String vtId, final String secuencia) throws VposUniversalException {
        super(parent, vpos, configuracion, "", "", "");
        log.info("inicio");
        // The guard skips building the debug strings when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("vtId:" + vtId);
            log.debug("secuencia:" + secuencia);
        }
        this.vtId = vtId;
        // The sequence is kept both in seqNum and in datos[7].
        this.seqNum = secuencia;
        mostrarDialogo = false;
        aceptar = true;
        // Slot 4 holds the processing code, slot 7 the sequence and slot 8 the terminal id, none
        // of them checked for null.
        datos[4] = "111";
        datos[7] = secuencia;
        datos[8] = vtId;
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        procesar();
        log.info("fin");
    }
}
