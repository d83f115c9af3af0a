/*
 * Reads a card during construction and rejects it unless it qualifies for a credit transaction.
 * Each constructor shows an ImagenAccion wait screen that drives a LecturaBanda read, and turns an
 * inactivity timeout or a read failure into VposUniversalException. It then copies back the
 * received amount and card data, and requires the configured card type to be Credito with a card
 * type code other than V. The second constructor also handles completion flows: it stores the
 * authorizer number, removes the card right after reading, and stops early when the band reports
 * AAC or TC.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class CreditoSwipe extends Credito {

    private static final Logger log = Logger.getLogger(CreditoSwipe.class);
    /**
     * Wait screen that performs the read; getClase returns the LecturaBanda whose amount is copied
     * back into montoRecibido.
     */
    protected transient ImagenAccion opcion = null;

    public CreditoSwipe(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource) throws VposUniversalException {
        super(parent, vpos, configuracion, monto, cedula, resource);
        log.info("inicio");
        int typeTransaction = 0;
        // Resources ending in CompletitudSwipe read with type -1, all others with 0.
        if (this.resource.endsWith("CompletitudSwipe")) {
            log.debug("CompletitudSwipe");
            typeTransaction = -1;
        } else {
            log.debug("NO tiene CompletitudSwipe");
            typeTransaction = 0;
        }

        imagenEspera = ConfiguracionVU.iDesliceChip;
        opcion = new ImagenAccion(parent, "", imagenEspera, new LecturaBanda(vpos, typeTransaction, montoRecibido, null, parent), configuracion.getTop(), configuracion.getLeft());
        // This is checked before the activation exception, so an inactivity timeout reports the AM
        // error text even if the read also failed.
        if (TimerInactividadUniversal.isIndTimeInactividad()) {
            throw new VposUniversalException("VPOS_ERROR_AM : " + vpos.getSistConfiguracion().getTextError("AM"));
        }
        if (opcion.getExcepcionActivacion() != null) {
            log.fatal("error", opcion.getExcepcionActivacion());
            throw new VposUniversalException(opcion.getExcepcionActivacion().getMessage());
        }
        montoRecibido = ((LecturaBanda) opcion.getClase()).getMontoRecibido();
        actualizarDatosTarjeta();
        final String tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
        // On rejection the code shows an error dialog, then attempts card removal with any
        // exception from it discarded, then throws the exception that aborts construction.
        if ("Credito".equals(tipo) && vpos.getTipoTarjeta() != 'V') {
            log.info("fin");
        } else {
            final String msg = "Tarjeta inválida para este tipo de transacción.";
            log.fatal(msg);
            OwnOptionPane.showMessageDialog(this.parent, msg, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
            try {
                vpos.removeCardProcess();
            } catch (Exception e) {
            }
            throw new VposUniversalException(msg);
        }
    }

    public CreditoSwipe(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource, final String nroAutorizador) throws VposUniversalException {
        super(parent, vpos, configuracion, monto, cedula, resource);
        log.info("inicio");
        if (log.isDebugEnabled()) {
            log.debug("nroAutorizador:" + nroAutorizador);
        }
        int typeTransactionEMV;
        if (this.resource.endsWith("CompletitudSwipe")) {
            log.debug("CompletitudSwipe");
            typeTransactionEMV = -1;
            datos[9] = nroAutorizador;
        } else {
            log.debug("NO contiene CompletitudSwipe");
            typeTransactionEMV = 0;
        }

        opcion = new ImagenAccion(parent, "", ConfiguracionVU.iDesliceChip, new LecturaBanda(vpos, typeTransactionEMV,
                montoRecibido, null, parent), configuracion.getTop(), configuracion.getLeft());
        if (TimerInactividadUniversal.isIndTimeInactividad()) {
            throw new VposUniversalException("VPOS_ERROR_AM : " + vpos.getSistConfiguracion().getTextError("AM"));
        }
        if (opcion.getExcepcionActivacion() != null) {
            log.fatal("error", opcion.getExcepcionActivacion());
            throw new VposUniversalException(opcion.getExcepcionActivacion().getMessage());
        }
        if (typeTransactionEMV == -1) {
            try {
                vpos.removeCardProcess();
            } catch (Exception e) {
            }
        }
        // The card type check only runs when neither AAC nor TC is reported; if both are reported
        // TC wins, giving VPOS_ERROR_TC with that configuration text.
        if (!vpos.getBanda().isAAC() && !vpos.getBanda().isTC()) {
            montoRecibido = ((LecturaBanda) opcion.getClase()).getMontoRecibido();
            actualizarDatosTarjeta();

            final String tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
            if ("Credito".equals(tipo) && vpos.getTipoTarjeta() != 'V') {
                log.info("fin");
            } else {
                final String msg = "Tarjeta inválida para este tipo de transacción";
                log.fatal(msg);
                OwnOptionPane.showMessageDialog(this.parent, msg + ".", configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
                try {
                    vpos.removeCardProcess();
                } catch (Exception e) {
                }
                // Unlike the first constructor, the thrown message carries the VPOS_ERROR_GA
                // prefix and upper-case text.
                final StringBuffer error = new StringBuffer("VPOS_ERROR_GA: ");
                error.append("TARJETA INVÁLIDA PARA ESTE TIPO DE TRANSACCIÓN.");
                throw new VposUniversalException(error.toString());
            }
        } else {
            log.info("Salida por 1er Certificado");
            String codRet = "AAC";
            if (vpos.getBanda().isTC()) {
                codRet = "TC";
            }

            throw new VposUniversalException("VPOS_ERROR_" + codRet + ": " + vpos.getSistConfiguracion().getTextError(codRet));
        }
    }
}
