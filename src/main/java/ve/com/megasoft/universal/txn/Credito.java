package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Credit transaction: the form asks the data of the card already read and accion() only sends,
 * so the classes that fill datos themselves can call it directly.
 */
public class Credito extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(Credito.class);

    public Credito(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource,
            final String vtid) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("vtid:" + vtid);
        }
        this.vtId = vtid;
        log.info("fin");
    }

    public Credito(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource)
            throws VposUniversalException {
        this(parent, vpos, configuracion, monto, cedula, resource, null);
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");
        actualizarDatosTarjeta();
        super.dialogo();
        if (aceptar) {
            parametrosAdicionales = dialogo.getParametrosAdicionales();
            if (parametrosAdicionales != null) {
                enviarAdicionales = true;
            }
        }
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        procesar();
        actualizarDatosTarjeta();
        // La firma se captura solo si la transaccion fue aprobada
        if ("00".equals(vpos.getCodRespuesta())) {
            capturarFirma();
        }
        log.info("fin");
    }
}
