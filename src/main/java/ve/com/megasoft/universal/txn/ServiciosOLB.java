/*
 * Runs a service transaction whose behaviour depends on the accion string. With "EFECTIVO", the
 * constructor resolves the VTID through vpos, disables the dialog and pre-accepts. accion then
 * only sets response "00". Any other value updates card data and shows the dialog in dialogo.
 * accion writes the amount and VTID into datos, processes, ejects the card, marks EMV finished,
 * and captures a signature on response "00".
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

public class ServiciosOLB extends AbstractTransaccion {

    private final static Logger log = Logger.getLogger(ServiciosOLB.class);
    private String accion = "";
    
    public ServiciosOLB(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula, final String resource,final String accion) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        this.accion = accion;
        if (this.accion.equals("EFECTIVO")) {
           
            try {
                // The VTID is resolved right away, so a lookup failure stops construction.
                vpos.setVtId(vpos.obtenerVtId(vpos.getVtId()));
            }
            catch (VPosException e) {
                // Printing is disabled before the error is reported.
                this.flagImpresion = false;
                throw new VposUniversalException(e.getMessage());
            }
            mostrarDialogo = false;
            aceptar = true;
        }
        log.info("inicio");
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");
        actualizarDatosTarjeta();

        super.dialogo();

        if (log.isDebugEnabled()) {
            log.debug("aceptar:" + aceptar);
        }
        if (aceptar) {
            parametrosAdicionales = dialogo.getParametrosAdicionales();
            if (parametrosAdicionales != null) {
                // Additional parameters are sent only when the dialog returned some.
                enviarAdicionales = true;
            }
        }
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
      
        if (this.accion.equals("EFECTIVO")) {
          
            
            vpos.setCodRespuesta("00");
        }else{
      


        log.info(datos[1]);
        // The amount received at construction replaces whatever the dialog placed in datos[1].
        datos[1] = montoRecibido;

        // The VPos VTID goes to datos[8] only when the configuration is activated and a VTID
        // exists.
        if (vpos.getSistConfiguracion().isActivada() && vpos.getVtId().length() > 0) {
            datos[8] = vpos.getVtId();
        }
        
        procesar();
            // Card removal and the EMV finish flag are tried whatever the response; errors here
            // are ignored so the signature step still runs.
            try {
                vpos.removeCardProcess();
                vpos.getBanda().setEmvFinish(true);
            }
            catch (Exception e) {
            }
        if ("00".equals(vpos.getCodRespuesta())) {
                capturarFirma();
            }
        log.info("fin");
        }
    }
}
