/*
 * Runs a recharge query for the service provider whose name contains "movistar". dialogo() presets
 * the cedula and contract fields from vpos, runs the base form, and then writes the contract into
 * slot 3 and the provider key into slot 4 of the form's additional parameters. accion() runs the
 * inner Proceso while ImagenAccion shows a waiting image. Proceso reads the outer cedula, vtId and
 * parametrosAdicionales, so dialogo() must have set them first.
 */
package ve.com.megasoft.universal.txn;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;

public class ConsultaRecargaMovistar extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(ConsultaRecargaMovistar.class);
    private static final String PROVEEDOR_MOVISTAR = "movistar";

    public ConsultaRecargaMovistar(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String resource) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, "", vpos.getCedula());
        log.info("inicio");

    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");
        // aceptar is preset to true. After super.dialogo() it is read again, and a false value
        // ends the method before any form data is used.
        aceptar = true;
        if (vpos.getCedula().length() > 0) {
            // Known values prefill field 1 (cedula) and field 12.3 (contract), both with mode 7.
            ceMap.put("1", new CamposEspeciales(vpos.getCedula(), 7));
        }

        if (vpos.getNroContrato().length() > 0) {
            ceMap.put("12.3", new CamposEspeciales(vpos.getNroContrato(), 7));
        }

        super.dialogo();

        if (log.isDebugEnabled()) {
            log.debug("aceptar:" + aceptar);
        }

        if (!aceptar) {
            return;
        }

        cedula = dialogo.getDatosExternos()[0];
        parametrosAdicionales = dialogo.getParametrosAdicionales();

        if (vpos.getNroContrato().length() > 0) {
            // The additional-parameters array must have at least five slots, because slots 3 and 4
            // are written here.
            parametrosAdicionales[3] = vpos.getNroContrato();
        }

        LinkedHashMap tablaValores = configuracion.getProveedorServicio();
        Set setKeyTablaValores = tablaValores.keySet();
        Iterator itKeyTablaValores = setKeyTablaValores.iterator();

        String claveTabla = "";
        String valorTabla = "";

        // Busca el codigo del proveedor de servicio correspondiente a Movistar
        while (itKeyTablaValores.hasNext()) {
            claveTabla = (String) itKeyTablaValores.next();
            log.info(claveTabla);
            valorTabla = (String) tablaValores.get(claveTabla);
            log.info(valorTabla);
            if (valorTabla.toLowerCase().indexOf(PROVEEDOR_MOVISTAR) > -1) {
                parametrosAdicionales[4] = claveTabla;
                break;
            }
        }

        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");

        ImagenAccion img = new ImagenAccion(parent, "Transacción en proceso", imagenEspera,
                new ConsultaRecargaMovistar.Proceso(vpos), configuracion.getTop(), configuracion.getLeft());

        // An activation error from the process is rethrown with only its message.
        Exception exc = img.getExcepcionActivacion();
        if (exc != null) {
            log.fatal("error, va a lanzar excepcion existente", exc);
            throw new VposUniversalException(exc.getMessage());
        }

        log.info("fin");
    }

    class Proceso extends AbstractClaseGenerica {

        public Proceso(VPos vpos) throws VposUniversalException {
            super(vpos);
            ConsultaRecargaMovistar.log.info("constructor");
        }

        @Override
        public void activar() throws VposUniversalException {
            ConsultaRecargaMovistar.log.info("inicio");
            Throwable exc = null;

            // formDialogoBase is handed to vpos before the query runs.
            vpos.setFormDialogoBase(formDialogoBase);

            try {
                vpos.consultaRecarga(ConsultaRecargaMovistar.this.cedula, ConsultaRecargaMovistar.this.vtId,
                        ConsultaRecargaMovistar.this.parametrosAdicionales);
            } catch (Throwable e) {
                exc = e;
            }

            if (exc != null) {
                throw new VposUniversalException(exc.getMessage());
            }
            ConsultaRecargaMovistar.log.info("fin");
        }
    }

}
