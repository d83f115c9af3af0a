/*
 * Server-side variant that holds one shared instance. getInstance creates it on first use and
 * forces the menu flag off on each call, so the operations run directly. Each public call logs its
 * start and end, resets inherited state with inicializarAtributos and passes an operation object
 * to enviarTxn. The two processing methods also raise InstanciaVPosUniversal's in-use flag while
 * they work and lower it in a finally block.
 */
package ve.com.megasoft.universal;

import java.util.Timer;

import ve.com.megasoft.service.InstanciaVPosUniversal;
import ve.com.megasoft.universal.bean.RespuestaError;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.CierreCajaFront;
import ve.com.megasoft.universal.opcion.Miscelaneos;
import ve.com.megasoft.universal.opcion.OpcionCards;
import ve.com.megasoft.universal.opcion.UltimaTransaccion;
import ve.com.megasoft.universal.opcion.UltimaTransaccionProcesada;
import ve.com.megasoft.universal.util.Util;

public class VPosUniversalServer extends AbstractVPosUniversal{
    /**
     * Null until the first getInstance and again after cancelar. It is the only reference
     * getInstance hands out.
     */
    private static VPosUniversalServer singleton = null;
    
    /** Don't let anyone else instantiate this class */
    private VPosUniversalServer(String rutaConf) throws VposUniversalException {
        super(rutaConf);
        log.info("constructor");
    }
    
    /**
     * rutaConf is used only when no instance exists (the first call, or the first after cancelar);
     * other calls return the existing instance and ignore it.
     */
    public static VPosUniversalServer getInstance(String rutaConf) throws VposUniversalException{
        // The catch rethrows the same exception, so a failed construction propagates and singleton
        // stays null, which lets a later call try again.
        try {
            if(singleton == null){
                singleton = new VPosUniversalServer(rutaConf);
            }
        } catch (VposUniversalException e) {
            throw e;
        }
        // Runs on every call, not only on creation, so a menu flag set between calls is cleared
        // again.
        singleton.configuracion.setMenuActivo(false);
        return singleton;
    }
    /**
     * This clears the configuration, window and timer references and drops the singleton, so the
     * next getInstance builds a new one.
     */
    public void cancelar()  throws VposUniversalException {
        // Once cancelled, this object must not be used again, because its methods dereference
        // configuracion. Only an instance from a new getInstance call can be used.
        configuracion = null;
        parent = null;
        timerTask = null;
        timer = null;
        singleton = null;
    }
    
    /**
     * Unlike the desktop class there is no menu guard here. inicializarAtributos runs here and
     * again inside procesarMetodoUniversal.
     */
    public void miscelaneos()  throws VposUniversalException {
        log.info("inicio");
        inicializarAtributos();
        procesarMetodoUniversal(new Miscelaneos(parent, configuracion));
        log.info("fin");
    }
    
    public void precierre()  throws VposUniversalException {
        log.info("inicio");
        // The guard passes whenever the menu flag is still false, as getInstance leaves it.
        if (!configuracion.isMenuActivo() || !megaVpos) {
            log.debug("!configuracion.isMenuActivo() || !megaVpos");
            inicializarAtributos();
            CierreCajaFront opMetodo = new CierreCajaFront(parent, configuracion, 1);
            enviarTxn(opMetodo);
        }
        log.info("fin");
    }
    /* Es llamado por el wrapper con el monto y la cedula ingresados */
    public void tecladoAbiertoWrapper(Integer seqNumWrapper, String monto, String cedula)  throws VposUniversalException {
        log.info("inicio");
        this.seqNumWrapper = seqNumWrapper;
        montoRecibido      = monto;
        exc          = validarMontoRecibido();
        if(exc != null){
            log.fatal("error",exc);
            throw new VposUniversalException(exc.getMessage());
        }
        tecladoAbierto(monto,cedula);
        log.info("fin");
    }
    
    /**
     * Has no menu guard, so it always queries and returns the fresh getArchivo result rather than
     * a stored one.
     */
    public String ultimaTransaccion()  throws VposUniversalException {
        log.info("inicio");
        inicializarAtributos();
        UltimaTransaccion opMetodo = new UltimaTransaccion(parent, configuracion);
        enviarTxn(opMetodo);
        ultimaTransaccion = opMetodo.getArchivo();
        codigoVacioProcesada();
        log.info("fin");
        return ultimaTransaccion;
    }
    
    public String ultimaTransaccionRealizada()  throws VposUniversalException {
        log.info("inicio");
        inicializarAtributos();
        UltimaTransaccionProcesada metodoOP = new UltimaTransaccionProcesada(parent, configuracion);
        enviarTxn(metodoOP);
        ultimaTransaccionProc = metodoOP.getArchivo();
        codigoVacioProcesada();
        log.info("fin");
        return ultimaTransaccionProc;
    }
    
    public void ultimoCierre(String vtId)  throws VposUniversalException {
        log.info("inicio");
        // A null id is replaced by "" before the closing operation is built.
        vtId = vtId == null ? "" : vtId;
        inicializarAtributos();
        CierreCajaFront opMetodo = new CierreCajaFront(parent, configuracion, vtId);
        enviarTxn(opMetodo);
        log.info("fin");
    }
    
    /**
     * The in-use flag is raised before the try and lowered in finally, so it is cleared even when
     * inicializarAtributos or enviarTxn throws. Unlike the desktop class, this method makes no
     * garbage collection requests and applies no menu guard.
     */
    protected void procesarMetodoUniversal(AbstractOpcion opMetodo) throws VposUniversalException {
        log.info("inicio");
        if(log.isDebugEnabled()){
            log.debug("opMetodo:"+opMetodo);
            if(opMetodo!= null){
                log.debug("opMetodo.getTipoTransaccion():"+opMetodo.getTipoTransaccion());
                log.debug("configuracion.isMenuActivo():"+configuracion.isMenuActivo());
                log.debug("megaVpos:"+megaVpos);
                log.debug("procesandoTest:"+procesandoTest);
            }
        }
        InstanciaVPosUniversal.setEnUso(true);
        try {
            inicializarAtributos();
            enviarTxn(opMetodo);
        } finally {
            InstanciaVPosUniversal.setEnUso(false);
        }
        log.info("fin");
    }

    
    /**
     * Follows the desktop card path without the menu check. The in-use flag is raised before the
     * state reset and before OpcionCards is constructed.
     */
    protected void procesarMetodoCARDS(String opMetodo, String vtid, String cedula) throws VposUniversalException {
        log.info("inicio");
        if(log.isDebugEnabled()){
            log.debug("opMetodo:"+opMetodo);
            log.debug("configuracion.isMenuActivo():"+configuracion.isMenuActivo());
            log.debug("megaVpos:"+megaVpos);
        }
        InstanciaVPosUniversal.setEnUso(true);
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
            // Normalises a null product type to "".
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
            log.warn("error",e);
            // The trimmed message is turned into a response code and description for datosTxn,
            // then the original exception is rethrown to the caller.
            RespuestaError respError = Util.detalleRespuesta(e.getMessage().trim());
            datosTxn.setCodRespuesta(respError.getCodigo());
            datosTxn.setMensajeRespuesta(respError.getDescripcion());
            throw e;
        } finally {
            if(log.isDebugEnabled()){
                log.debug("trans:"+trans);
            }
            // Type, voucher name and sequence number are copied whether or not procesar succeeded.
            // Registration follows only for a non-null type other than "0".
            if (trans != null) {
                datosTxn.setTipoTransaccion(trans.getTipoTransaccion());
                datosTxn.setNombreVoucher(trans.getNombreVoucher());
                datosTxn.setNumSeq(trans.getNumSeq());
            }
            if (datosTxn.getTipoTransaccion() != null && ! datosTxn.getTipoTransaccion().equals("0"))
                registrarTransaccion();
            // Restarts the reminder with frecuencia milliseconds as both delay and period; for
            // example, 30000 gives a first run after 30 seconds and then one every 30 seconds. The
            // procesando and in-use flags are cleared last.
            if (frecuencia > 0 && timerTask != null) {
                timerTask.cancel();
                timerTask = new RemindTask();
                timer = new Timer();
                timer.scheduleAtFixedRate(timerTask, frecuencia, frecuencia);
            }
            procesando = false;
            InstanciaVPosUniversal.setEnUso(false);
            log.info("fin");
        }
        // Reached only on success, since a rethrown exception skips this collection request.
        if(configuracion.isOptimizer()){
            System.gc();
        }
        log.info("fin");
    }

    
}
