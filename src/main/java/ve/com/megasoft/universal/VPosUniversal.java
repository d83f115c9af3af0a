/*
 * Wraps terminal operations behind a small set of public calls. Each call builds an operation
 * object from the opcion package with the shared window and configuration and hands it to the
 * inherited enviarTxn; the card path instead runs its object directly and copies the results into
 * datosTxn. Every call is skipped when the menu is active and megaVpos is set, because in that
 * mode the constructor opens Todas instead. Values read back, such as the last transaction text,
 * live in inherited fields, so a skipped call returns whatever an earlier call stored.
 */
package ve.com.megasoft.universal;

import java.util.Timer;

import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.CierreCajaFront;
import ve.com.megasoft.universal.opcion.Miscelaneos;
import ve.com.megasoft.universal.opcion.OpcionCards;
import ve.com.megasoft.universal.opcion.Todas;
import ve.com.megasoft.universal.opcion.UltimaTransaccion;
import ve.com.megasoft.universal.opcion.UltimaTransaccionProcesada;
import ve.com.megasoft.universal.util.Util;

public class VPosUniversal extends AbstractVPosUniversal {
    
    /**
     * After the superclass has loaded the configuration, a Todas is created only when the menu is
     * active and megaVpos is set. Any exception from that is printed and swallowed, so
     * construction still succeeds. The finally block disposes the parent window unless the system
     * tray is active, and it checks configuracion for null because it runs even when the try
     * fails.
     */
    public VPosUniversal(String rutaConf) throws VposUniversalException {
        super(rutaConf);
        try {
            if (configuracion.isMenuActivo() && megaVpos) {
                new Todas(parent, configuracion, this.rutaConf, megaVpos);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (configuracion != null && ! configuracion.isSystemTrayActive()) {
                parent.dispose();
            }
            
        }
    }
    public void miscelaneos()  throws VposUniversalException {
        if (!configuracion.isMenuActivo() || !megaVpos) {
            inicializarAtributos();
            procesarMetodoUniversal(new Miscelaneos(parent, configuracion));
        }
    }
    
    public void precierre()  throws VposUniversalException {
        if (!configuracion.isMenuActivo() || !megaVpos) {
            inicializarAtributos();
            // Passes the int 1 to CierreCajaFront, whereas ultimoCierre uses the overload that
            // takes a String id.
            CierreCajaFront opMetodo = new CierreCajaFront(parent, configuracion, 1);
            enviarTxn(opMetodo);
        }
    }
    
    /**
     * The local starts as "" but is always overwritten by the field. So when the guard skips the
     * call, the method returns the value left by an earlier call, or the field's initial value.
     */
    public String ultimaTransaccion()  throws VposUniversalException {
        String retorno = "";
        if (!configuracion.isMenuActivo() || !megaVpos) {
            inicializarAtributos();
            UltimaTransaccion ultima = new UltimaTransaccion(parent, configuracion);
            enviarTxn(ultima);
            ultimaTransaccion = ultima.getArchivo();
            codigoVacioProcesada();
        }
        retorno =  ultimaTransaccion;
        return retorno;
    }
    
    public String ultimaTransaccionRealizada()  throws VposUniversalException {
        String retorno = "";
        if (!configuracion.isMenuActivo() || !megaVpos) {
            inicializarAtributos();
            UltimaTransaccionProcesada ultima = new UltimaTransaccionProcesada(parent, configuracion);
            enviarTxn(ultima);
            ultimaTransaccionProc = ultima.getArchivo();
            codigoVacioProcesada();
        }
        retorno =  ultimaTransaccionProc;
        return retorno;
    }
    
    public void ultimoCierre(String vtId)  throws VposUniversalException {
        // A null id is turned into "" so CierreCajaFront always receives a non-null String.
        vtId = vtId == null ? "" : vtId;
        if (!configuracion.isMenuActivo() || !megaVpos) {
            inicializarAtributos();
            CierreCajaFront opMetodo = new CierreCajaFront(parent, configuracion, vtId);
            enviarTxn(opMetodo);
        }
    }
    
    /**
     * Runs the operation through enviarTxn under the same menu guard, and requests garbage
     * collection before and after when the optimizer flag is on. If enviarTxn throws, the second
     * request is skipped. Callers are expected to call inicializarAtributos first, as miscelaneos
     * does.
     */
    protected void procesarMetodoUniversal(AbstractOpcion opMetodo) throws VposUniversalException {
        if (configuracion.isOptimizer()) {
            System.gc();
        }
        if (!configuracion.isMenuActivo() || !megaVpos) {
            enviarTxn(opMetodo);
        }
        if (configuracion.isOptimizer()) {
            System.gc();
        }
    }
    
    /**
     * Returns at once in menu mode. Otherwise it resets state, runs OpcionCards and copies each of
     * its result getters into datosTxn.
     */
    protected void procesarMetodoCARDS(String opMetodo, String vtid, String cedula) throws VposUniversalException {
        if (configuracion.isMenuActivo() && megaVpos) { //Desde el menu ya se hace llamada
            return;
        }
        if (configuracion.isOptimizer()) {
            System.gc();
        }
        inicializarAtributos();
        OpcionCards trans = new OpcionCards(parent, configuracion, vtid, cedula, opMetodo);
        try {
            trans.procesar();
            datosTxn.setCodRespuesta(trans.getCodigoRespuesta());
            datosTxn.setCodRespAvance(trans.getCodigoRespuestaAvance());
            datosTxn.setMensajeRespuesta(trans.getDescripcionRespuesta());
            datosTxn.setArchivoCierre(trans.getArchivoCierre());
            datosTxn.setNombreVoucher(trans.getNombreVoucher());
            datosTxn.setNumSeq(trans.getNumSeq());
            datosTxn.setTipoTarjeta(trans.getTipoTarjeta());
            datosTxn.setAuthId(trans.getNumeroAutorizacion());
            datosTxn.setNombreAutorizador(trans.getNombreAutorizador());
            datosTxn.setCodigoAdquiriente(trans.getCodigoAutorizador());
            datosTxn.setMontoTransaccion(trans.getMonto());
            datosTxn.setMontoPendienteTransaccion(trans.getMontoPendiente());
            datosTxn.setBin(trans.getBinTarjeta());
            datosTxn.setNumeroCheque(trans.getNumeroCheque());
            datosTxn.setNumeroCuenta(trans.getNumeroCuenta());
            datosTxn.setBancoEmisorCheque(trans.getBancoEmisorCheque());
            datosTxn.setTipoProducto(trans.getTipoProducto());
            // A null product type is stored as "" so later readers of datosTxn do not get null
            // here.
            datosTxn.setTipoProducto(datosTxn.getTipoProducto() == null ? "" : datosTxn.getTipoProducto());
            datosTxn.setCopiaVoucher(trans.isCopiaVoucher());
            datosTxn.setTerminalVirtual(trans.getVtid());
            datosTxn.setTid(trans.getTerminal());
            datosTxn.setNumeroLote(trans.getNumeroLote());
            datosTxn.setFechaTransaccion(trans.getFecha());
            datosTxn.setHoraTransaccion(trans.getHora());
            datosTxn.setCodigoAfiliacion(trans.getCodigoAfiliacion());
            datosTxn.setNumeroTarjeta(trans.getNumeroTarjeta());
            datosTxn.setNumeroReferencia(trans.getNumeroReferencia());
            datosTxn.setCedula(trans.getCedula());
            datosTxn.setFechaExpiracion(trans.getFechaExpiracion());
            datosTxn.setTipoCuenta(trans.getTipoCuenta());
            datosTxn.setNroContrato(trans.getNroContrato());
            datosTxn.setTipoRecarga(trans.getTipoRecarga());

        } catch(VposUniversalException e) {
            // The trimmed exception message is mapped to a code and description for datosTxn
            // before the same exception is rethrown. Callers get both the failure and the
            // filled-in response fields.
            RespuestaError respError = Util.detalleRespuesta(e.getMessage().trim());
            datosTxn.setCodRespuesta(respError.getCodigo());
            datosTxn.setMensajeRespuesta(respError.getDescripcion());
            throw e;
        } finally {
            // Type, voucher name and sequence number are copied again here so they are also set on
            // failure. The transaction is then registered only when its type is non-null and not
            // "0".
            if (trans != null) {
                datosTxn.setTipoTransaccion(trans.getTipoTransaccion());
                datosTxn.setNombreVoucher(trans.getNombreVoucher());
                datosTxn.setNumSeq(trans.getNumSeq());
            }
            if (datosTxn.getTipoTransaccion() != null && ! datosTxn.getTipoTransaccion().equals("0"))
            registrarTransaccion();
            // Replaces the reminder with a fresh RemindTask on a new Timer, using frecuencia as
            // both delay and period in milliseconds; for example, 60000 runs it first after one
            // minute and then every minute. procesando is cleared afterwards whatever the outcome.
            if (frecuencia > 0 && timerTask != null) {
                timerTask.cancel();
                timerTask = new RemindTask();
                timer = new Timer();
                timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
            }
            procesando = false;
        }
        // Reached only when no exception was rethrown, so a failed card operation skips this
        // collection request.
        if (configuracion.isOptimizer()) {
            System.gc();
        }
    }
    
}
