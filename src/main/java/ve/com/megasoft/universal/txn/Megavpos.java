/*
 * Dispatches a front-end menu option chosen by the last segment of the resource name, runs it, and
 * keeps its response description. The constructor stores ruta, passes empty amount and id number,
 * turns off the dialog and pre-accepts, so accion does all the work. accion picks one
 * AbstractOpcion subclass, calls its procesar, and copies getDescripcionRespuesta into respuesta,
 * which getMensaje returns.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.opcion.AbstractOpcion;
import ve.com.megasoft.universal.opcion.AnulacionFront;
import ve.com.megasoft.universal.opcion.CashbackFront;
import ve.com.megasoft.universal.opcion.Cheque;
import ve.com.megasoft.universal.opcion.CierreCajaFront;
import ve.com.megasoft.universal.opcion.CompraFinanciamientoFront;
import ve.com.megasoft.universal.opcion.ConsultaFront;
import ve.com.megasoft.universal.opcion.ConsumoAjuste;
import ve.com.megasoft.universal.opcion.Devolucion;
import ve.com.megasoft.universal.opcion.InterfazOperacionesManuales;
import ve.com.megasoft.universal.opcion.InterfazPagoOtrosMedios;
import ve.com.megasoft.universal.opcion.Miscelaneos;
import ve.com.megasoft.universal.opcion.PreautorizacionCompletitud;
import ve.com.megasoft.universal.opcion.RecargaServicios;
import ve.com.megasoft.universal.opcion.ReportesMesero;
import ve.com.megasoft.universal.opcion.ServiciosOLBFront;
import ve.com.megasoft.universal.opcion.Tarjeta;
import ve.com.megasoft.universal.opcion.TecladoAbierto;
import ve.com.megasoft.universal.opcion.UltimaTransaccion;
import ve.com.megasoft.universal.opcion.UltimaTransaccionProcesada;

public class Megavpos extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(Megavpos.class);


    /**
     * Option built by the last accion call; stays null when the resource suffix matches no known
     * name.
     */
    protected transient AbstractOpcion opcion = null;

    /**
     * Passed on only to AnulacionFront and ReportesMesero.
     */
    protected transient String ruta;
    
    protected transient String mensaje;
    
    public Megavpos(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String resource, final String ruta) throws VposUniversalException{
        super(parent, vpos, configuracion, resource, "", "");        
        log.info("ruta:" + ruta);
        this.ruta=ruta;
        mostrarDialogo=false;
        aceptar=true;
        
    }
    
    
    @Override
    protected void accion() throws VposUniversalException {
        // The suffix after the last dot selects the option and is compared case-insensitively. For
        // example, com.x.PreCierre yields PreCierre and a CierreCajaFront built with 1, while
        // Cierre gives one built with 0. A resource with no dot has lastIndexOf -1, so the whole
        // string is used.
        final int posicion= resource.lastIndexOf('.');
        final String tipoTransaccion=resource.substring(posicion+1);
        if(tipoTransaccion.equalsIgnoreCase("Tarjeta")){
            opcion= new Tarjeta(parent, configuracion, "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("TecladoAbierto")) {
            opcion= new TecladoAbierto(parent, configuracion, "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("Cheque")) {
            opcion= new Cheque(parent, configuracion, "", "", null);
        }else if(tipoTransaccion.equalsIgnoreCase("Recarga")) {
            opcion= new RecargaServicios(parent, configuracion, "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("PreautorizacionCompletitud")) {
            opcion= new PreautorizacionCompletitud(parent, configuracion, "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("Anulacion")) {
            opcion= new AnulacionFront(parent, configuracion, ruta);
        }else if(tipoTransaccion.equalsIgnoreCase("Cierre")) {
            opcion= new CierreCajaFront(parent, configuracion, 0);         
        }else if(tipoTransaccion.equalsIgnoreCase("PreCierre")) {
            opcion= new CierreCajaFront(parent, configuracion, 1);
        }else if(tipoTransaccion.equalsIgnoreCase("UltimaTransaccion")) {
            opcion= new UltimaTransaccion(parent, configuracion);
        }else if(tipoTransaccion.equalsIgnoreCase("Miscelaneos")) {
            opcion= new Miscelaneos(parent, configuracion);
        }else if(tipoTransaccion.equalsIgnoreCase("ReportesMesero")) {
            opcion= new ReportesMesero(parent, configuracion, ruta, vpos);
        }else if(tipoTransaccion.equalsIgnoreCase("Devolucion")) {
            opcion= new Devolucion(parent, configuracion, "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("Cashback")){
            opcion= new CashbackFront(parent, configuracion, "", "", "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("ConsumoAjuste")) {
            opcion= new ConsumoAjuste(parent, configuracion,"","");
        }else if(tipoTransaccion.equalsIgnoreCase("OtrosMedios")){
            opcion= new InterfazPagoOtrosMedios(parent, configuracion, "", "", "", "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("OperacionManual")){
            opcion= new InterfazOperacionesManuales(parent, configuracion, "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("CompraFinancimientoProcesadoras")) {
            opcion= new CompraFinanciamientoFront(parent, configuracion, "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("ConsultaSwipe")) {
            opcion= new ConsultaFront(parent, configuracion, "", "");
        }else if(tipoTransaccion.equalsIgnoreCase("UltimaTransaccionProcesada")){
            opcion= new UltimaTransaccionProcesada(parent, configuracion);
        }else if(tipoTransaccion.equalsIgnoreCase("ServiciosOLBCompraFront")) {
            // Both ServiciosOLB names build the same front end and differ only in the compra or
            // pago argument.
            opcion= new ServiciosOLBFront(parent, configuracion, "", "", "", "compra");
        }else if(tipoTransaccion.equalsIgnoreCase("ServiciosOLBPagoFront")) {
            opcion= new ServiciosOLBFront(parent, configuracion, "", "", "", "pago");
        }

        
        log.info("opcion:" + opcion);
        // With no match nothing runs and respuesta keeps its previous value.
        if (opcion != null){
            opcion.procesar();
            respuesta=opcion.getDescripcionRespuesta();
            // The bank and processor holder fields of the shared configuration are cleared after
            // every dispatched option, so a later reader of configuracion sees them empty.
            configuracion.setBancoTH("");
            configuracion.setProcesadoraTH("");
            // A null description is stored as empty, so getMensaje returns a non-null value after
            // any option has run.
            respuesta=respuesta==null?"":respuesta;
            log.info("respuesta:" + respuesta);
        }
    }
    /**
     * Returns respuesta, the description set by accion.
     */
    public String getMensaje(){
        return respuesta;
    }
    
    
}
