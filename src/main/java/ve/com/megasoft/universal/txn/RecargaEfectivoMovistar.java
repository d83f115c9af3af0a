package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Cash top-up (code 185), the second step after ConsultaRecargaMovistar on the same VPos: the
 * form shows the cedula and contract of the query and asks the amount; the query's additional
 * data (top-up type, contract, provider) is sent again with the top-up processing code.
 */
public class RecargaEfectivoMovistar extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(RecargaEfectivoMovistar.class);

    public RecargaEfectivoMovistar(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String resource)
            throws VposUniversalException {
        super(parent, vpos, configuracion, resource, "", vpos.getCedula());
        log.info("constructor");
    }

    @Override
    protected void dialogo() throws VposUniversalException {
        log.info("inicio");
        aceptar = true;
        if (cedula.length() > 0) {
            ceMap.put("1", new CamposEspeciales(cedula, 7));
        }
        if (vpos.getNroContrato().length() > 0) {
            ceMap.put("12.3", new CamposEspeciales(vpos.getNroContrato(), 7));
        }
        super.dialogo();
        if (!aceptar) {
            return;
        }
        // Los campos mostrados como etiqueta no vuelven de la forma
        if (datos[0].length() == 0) {
            datos[0] = cedula;
        }
        datos[4] = "185";
        String[] consulta = vpos.getParmAdicionales();
        String[] forma = dialogo.getParametrosAdicionales();
        parametrosAdicionales = consulta == null ? forma : consulta.clone();
        // Lo que la forma pidio reemplaza el dato de la consulta
        if (consulta != null && forma != null) {
            for (int i = 0; i < forma.length && i < parametrosAdicionales.length; i++) {
                if (forma[i] != null && forma[i].length() > 0) {
                    parametrosAdicionales[i] = forma[i];
                }
            }
        }
        // Codigo de procesamiento para recarga, como en Recarga
        parametrosAdicionales[0] = "10";
        enviarAdicionales = true;
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        procesar();
        log.info("fin");
    }
}
