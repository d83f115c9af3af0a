package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;

/**
 * Conformacion de un cheque: la forma muestra el cheque (posicion 6) y la cuenta (posicion 7) ya
 * leidos o recibidos, y el envio va por la variante de cheque de VPos.datosManuales, sin tarjeta.
 */
public class ConformacionCheque extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(ConformacionCheque.class);

    public ConformacionCheque(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource, final String numeroCuenta, final String numeroCheque) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("inicio");
        this.numeroCuenta = numeroCuenta;
        this.numeroCheque = numeroCheque;
        log.info("fin");
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");
        super.dialogo();
        if (aceptar) {
            // Sin lectura previa, el cheque y la cuenta son los que se escribieron en la forma
            if (datos[5].length() > 0) {
                numeroCheque = datos[5];
            }
            if (datos[6].length() > 0) {
                numeroCuenta = datos[6];
            }
            parametrosAdicionales = dialogo.getParametrosAdicionales();
        }
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        // El banco emisor es el codigo de banco de la cuenta: sus cuatro primeros digitos
        if (numeroCuenta.length() >= 4) {
            bancoEmisorCheque = numeroCuenta.substring(0, 4);
        }
        ImagenAccion img = new ImagenAccion(parent, "Transacci\u00f3n en proceso", imagenEspera, new EnvioCheque(vpos),
                configuracion.getTop(), configuracion.getLeft());
        if (img.getExcepcionActivacion() != null) {
            throw new VposUniversalException(img.getExcepcionActivacion().getMessage());
        }
        log.info("fin");
    }

    class EnvioCheque extends AbstractClaseGenerica {

        public EnvioCheque(final VPos vpos) {
            super(vpos);
        }

        @Override
        public void activar() throws VposUniversalException {
            try {
                vpos.setFormDialogoBase(formDialogoBase);
                vpos.datosManuales(datos[0], datos[1], numeroCheque, numeroCuenta, datos[8], parametrosAdicionales);
                vtId = datos[8];
                if (montoRecibido.length() == 0) {
                    montoRecibido = datos[1];
                }
            } catch (VPosException e) {
                throw new VposUniversalException(e.getMessage());
            }
        }
    }
}
