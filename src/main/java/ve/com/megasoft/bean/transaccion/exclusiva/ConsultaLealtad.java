package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Consulta de lealtad de una tarjeta CARDS, con el flujo de ConsultaCards. Deja en productoCards
 * los productos disponibles que devuelve el autorizador ("cod;desc,cod;desc").
 */
public class ConsultaLealtad extends ConsultaCards {
    private static final Logger log = Logger.getLogger(ConsultaLealtad.class);

    public ConsultaLealtad(String vtId, String cedula, String cvv2,
	    String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion,
	    Pinpad tarjeta, String mode) throws VPosException {
	super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);
	log.info("inicio");
	descTxn = "Consulta Lealtad";
	// mode ("0" desde VPos, lectura de banda) ya lo fija ConsultaDebito segun la lectura.
	log.info("fin");
    }

    /**
     * Metodo postProceso
     */
    @Override
    protected void postProceso() throws VPosException {
	log.info("inicio");
	super.postProceso();
	productoCards = mensajeIso.getProductosCards();
	log.info("fin");
    }
}
