/*
 * Runs the closing of the OLB services with no form. The constructor turns the dialog off, marks
 * the transaction accepted and takes the terminal id from the VPos. accion runs a
 * ProcesoCierreServiciosOLB behind an ImagenAccion processing image.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;

/**
 * Closing of the OLB services after the batch closing: runs the services "cierre" without a form
 * and keeps its voucher (getVoucherServiciosOLB).
 */
public class CierreServiciosOLB extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(CierreServiciosOLB.class);

    public CierreServiciosOLB(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion) throws VposUniversalException {
        super(parent, vpos, configuracion, "", "", "");
        log.info("inicio");
        // With no form to answer, aceptar is set here instead.
        mostrarDialogo = false;
        aceptar = true;
        vtId = vpos.getVtId();
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        ImagenAccion img = new ImagenAccion(parent, "Cierre de servicios", ConfiguracionVU.iProcesando,
                new ProcesoCierreServiciosOLB(vpos, vtId), configuracion.getTop(), configuracion.getLeft());
        // Any failure of the process is read from the image once its constructor returns. It is
        // logged as fatal with its stack trace and rethrown with only its message.
        Exception exc = img.getExcepcionActivacion();
        if (exc != null) {
            log.fatal("error", exc);
            throw new VposUniversalException(exc.getMessage());
        }
        log.info("fin");
    }
}
