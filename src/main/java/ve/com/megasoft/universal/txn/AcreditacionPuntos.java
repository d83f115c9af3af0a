package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Points/Bs credit without reading the card: the tracks come in datosAdicionales {track1, track2,
 * vtid} and VPos builds the band from them (code 27). The form asks amount and cedula.
 */
public class AcreditacionPuntos extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(AcreditacionPuntos.class);

    public AcreditacionPuntos(final JFrame parent, final VPos vpos, final ConfiguracionVU configuracion, final String monto, final String cedula,
            final String resource, final String[] datosAdicionales) throws VposUniversalException {
        super(parent, vpos, configuracion, resource, monto, cedula);
        log.info("inicio");
        parametrosAdicionales = datosAdicionales;
        enviarAdicionales = true;
        vtId = datosAdicionales[2];
        datos[4] = "27";
        datos[8] = vtId == null ? "" : vtId;
        // No se pide PIN: se muestra la imagen de procesando
        imagenEspera = ConfiguracionVU.iProcesando;
        log.info("fin");
    }

    @Override
    protected void accion() throws VposUniversalException {
        log.info("inicio");
        procesar();
        log.info("fin");
    }
}
