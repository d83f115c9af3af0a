/*
 * Sends a test transaction to check the connection, with no wait image and no user dialog. One
 * constructor takes the VTID directly. The other takes the configuration's mapped VTID when it is
 * activated, otherwise the VPos object's current VTID. dialogo only fills datos with code "101",
 * the VTID and the configured timeout, and pre-accepts. accion sends the request and replaces the
 * response message with a success or failure text based on code "00".
 */
package ve.com.megasoft.universal.txn;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

public class TestMerchant extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(TestMerchant.class);
    /**
     * A null icon, so the wait image is empty.
     */
    private static final ImageIcon SIN_IMAGEN = null;

    /**
     * Constructor con VTID
     * @param parent
     * @param vpos
     * @param configuracion
     * @param vtId VTID
     * @param resource resource
     * @throws VposUniversalException 
     */
    public TestMerchant(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String vtId, final String resource) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, "", "");
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("vtid:" + vtId);
        }
        this.vtId = vtId;
        imagenEspera = SIN_IMAGEN;
        log.info("fin");
    }

    /**
     * Constructor que toma el VTID de la configuracion o del vpos
     * @param parent
     * @param vpos
     * @param configuracion
     * @param resource resource
     * @throws VposUniversalException 
     */
    public TestMerchant(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String resource) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, "", "");
        log.info("inicio");
        // A failed configuration lookup ends construction with an error.
        vtId = "";
        try {
            // An activated configuration supplies its mapped VTID; otherwise the VPos instance's
            // current VTID is used.
            final ConfiguracionVP sistConfiguracion = ConfiguracionVP.getInstance();
            if (sistConfiguracion.isActivada()) {
                vtId = sistConfiguracion.getVMapVtId();
            }
            else {
                vtId = vpos.getVtId();
            }
        }
        catch (VPosException e) {
            throw new VposUniversalException(e.getMessage());
        }
        imagenEspera = SIN_IMAGEN;
        log.info("fin");
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");
        datos[4] = "101";
        datos[8] = vtId;
        // The configured timeout is stored as text, e.g. 30 becomes "30".
        datos[10] = String.valueOf(configuracion.getTimeout());

        // Accepted without user input, since this transaction has no dialog.
        aceptar = true;
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        // vtId is written again just before sending, so the request carries it even if datos[8]
        // changed after dialogo.
        datos[8] = vtId;
        procesar();
        // Any response code other than "00" gets the generic send-error message.
        if (vpos.getCodRespuesta().equals("00")) {
            vpos.setMensajeRespuesta("Transacción de prueba correcta");
        }
        else {
            vpos.setMensajeRespuesta("Error en el envio de la transacción");
        }
        log.info("fin");
    }

}
