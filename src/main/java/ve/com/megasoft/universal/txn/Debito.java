/*
 * Debit transaction whose dialog fills in the account and extra parameters before accion calls
 * procesar. The constructor turns cuentaDefault -1 into an empty default account and may switch
 * the wait image to iProcesando. dialogo refreshes card data first, then applies the default
 * account when datos[2] is empty.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;

public class Debito extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(Debito.class);

    /**
     * Account used when the dialog leaves datos[2] empty; an empty string when -1 was passed.
     */
    protected transient String cuentaDefault;

    public Debito(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource,
            final String cuentaDefault, final String vtid) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("cuentaDefault:" + cuentaDefault);
            log.debug("vtid:" + vtid);
        }
        if ("-1".equals(cuentaDefault)) {
            this.cuentaDefault = "";
            if (!vpos.getSistConfiguracion().isDatosAdicionales()) {
                imagenEspera = ConfiguracionVU.iProcesando;
            }
        } else {
            this.cuentaDefault = cuentaDefault;
        }
        this.vtId = vtid;
        log.info("fin");
    }

    public Debito(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource,
            final String cuentaDefault) throws VposUniversalException {
        // Delegates with a null vtId.
        this(parent, vpos, configuracion, monto, cedula, resource, cuentaDefault, null);
        log.info("constructor");
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");
        actualizarDatosTarjeta();
        aceptar = true;
        if (aceptar) {
            super.dialogo();
            datos[2] = datos[2].equals("") ? cuentaDefault : datos[2];
            if (log.isDebugEnabled()) {
                log.debug("datos[4]:" + datos[4]);
            }
            // datos[4] values 27 or 16 switch the wait image to iProcesando, as cuentaDefault -1
            // does in the constructor when datos adicionales is off.
            if ("27".equals(datos[4]) || "16".equals(datos[4])) {
                imagenEspera = ConfiguracionVU.iProcesando;
            }
            parametrosAdicionales = dialogo.getParametrosAdicionales();
            if (log.isDebugEnabled()) {
                log.debug("parametrosAdicionales:" + parametrosAdicionales);
            }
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
        log.info("fin");
    }

    /**
     * Generic class whose activar runs the enclosing Debito's procesar, so processing can be
     * started through the AbstractClaseGenerica activar contract.
     */
    class Imagen extends AbstractClaseGenerica {

        public Imagen(final VPos vpos) throws VposUniversalException {
            super(vpos);
            Debito.log.info("constructor");
        }

        @Override
        public void activar() throws VposUniversalException {
            Debito.log.info("inicio");
            Debito.this.procesar();
            Debito.log.info("fin");
        }

    }
}
