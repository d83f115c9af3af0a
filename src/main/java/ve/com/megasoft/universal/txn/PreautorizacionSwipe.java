/*
 * Starts a preauthorization by reading the card in the constructor, before any dialog runs. A
 * LecturaBanda read is shown through ImagenAccion, with type -1 for resources ending in
 * "CompletitudSwipe" and 0 otherwise. The constructor then aborts on inactivity timeout, a read
 * exception, or an AAC/TC certificate. Only cards whose configured type is "Credito" and whose
 * type letter is not 'V' pass. For those, the resource may be switched to a bank-specific bundle;
 * any other card gets an error message, an attempt to eject it, and an exception.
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

public class PreautorizacionSwipe extends Credito {

    private static final Logger log = Logger.getLogger(PreautorizacionSwipe.class);

    /**
     * Holds the card-read window so its read result and amount can be collected once it returns.
     */
    protected transient ImagenAccion opcion = null; 

    public PreautorizacionSwipe(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource) throws VposUniversalException {
        super(parent, vpos, configuracion, monto, cedula, resource);

        log.info("inicio");

        int typeTransaction = 0;
        if (this.resource.endsWith("CompletitudSwipe")) {
            //Se agrega validacion para colocar la completitud mag
            log.debug("CompletitudSwipe");
            typeTransaction =-1;
        }else{
            log.debug("NO tiene CompletitudSwipe");
            typeTransaction =0;
        }

        imagenEspera = ConfiguracionVU.iDesliceChip;
        opcion = new ImagenAccion(parent, "", imagenEspera, new LecturaBanda(vpos,typeTransaction,montoRecibido,null,parent), configuracion.getTop(), configuracion.getLeft());
       //sale si se agoto el tiempo de inactividad
        if(TimerInactividadUniversal.isIndTimeInactividad()){ 
            // The inactivity timer flag is checked before the read result, so a timeout is
            // reported as error AM even if the read also failed.
            throw new VposUniversalException("VPOS_ERROR_AM" + " : " + vpos.getSistConfiguracion().getTextError("AM"));
        }
        if (opcion.getExcepcionActivacion() != null) {
            log.fatal("error", opcion.getExcepcionActivacion());
            throw new VposUniversalException(opcion.getExcepcionActivacion().getMessage());
        }

        // A certificate returned at this stage stops the preauthorization. The error text is built
        // from its name, e.g. "VPOS_ERROR_TC: " followed by the configured TC message.
        if (vpos.getBanda().isAAC() || vpos.getBanda().isTC()) {
            log.info("Salida por 1er Certificado");
            String codRet = "AAC";

            if (vpos.getBanda().isTC()) {
                codRet = "TC";
            }

            throw new VposUniversalException("VPOS_ERROR_" + codRet + ": " + vpos.getSistConfiguracion().getTextError(codRet));
        }


        // The amount is taken back from the reader, since the value passed in may have changed
        // during the read.
        montoRecibido = ((LecturaBanda)(opcion.getClase())).getMontoRecibido();
        actualizarDatosTarjeta();

        final String tipo = configuracion.getTipoTarjeta(vpos.getTipoTarjeta());
        if ("Credito".equals(tipo) && vpos.getTipoTarjeta() != 'V') 
        {
            imagenEspera = ConfiguracionVU.iProcesando;
                         
            //Usa el recurso de preautorizacion del banco si la configuracion lo permite para la tarjeta
            if (configuracion.validarOpcionPreautorizacion(vpos.getNumeroTarjeta())) {
                final String tarjeta = vpos.getNumeroTarjeta();
                // The BIN is the first six digits, e.g. "4123456789" gives "412345"; a number of
                // six digits or fewer gives an empty BIN.
                final String binTarjeta = tarjeta.length() > 6 ? tarjeta.substring(0, 6) : "";
                final String banco=configuracion.getBin(binTarjeta).toUpperCase();
                final String baseBundles = configuracion.getTipoTxn(banco, "tipo0");
                // With a base of "X" the resource becomes
                // "ve.com.megasoft.universal.resources.bundles.XPreAutorizacionSwipe".
                this.resource = "ve.com.megasoft.universal.resources.bundles." + baseBundles + "PreAutorizacionSwipe";
            }
            log.info("fin");
            return;
        } else {
            log.fatal("Tarjeta inválida para este tipo de transacción.");
            OwnOptionPane.showMessageDialog(this.parent, "Tarjeta inválida para este tipo de transacción.", configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);

            //retira la tarjeta
            try {
                // Ejection failures are ignored so the invalid-card exception below is still
                // thrown.
                vpos.removeCardProcess();
            }
            catch (Exception e1) {

            }
            throw new VposUniversalException("Tarjeta inválida para este tipo de transacción.");
        }

}
}
