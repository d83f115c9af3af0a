package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.transaccion.ConsultaDebito;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Clase consultaCards, derivada de ConsultaDebito
 * 
 */
public class ConsultaCards extends ConsultaDebito {
    private static final Logger log = Logger.getLogger(ConsultaCards.class);

    /**
     * Constructor de la clase
     * 
     * 
     * @param vtId
     *            Vtid
     * @param cedula
     *            cedula
     * @param tipoCuenta
     *            tipo de cuenta
     * @param cvv2
     *            verificacion de valor de la tarjeta
     * @param banda
     *            Banda
     * @param sistConfiguracion
     *            Configuracion
     * @param tarjeta
     *            Pinpad
     * @throws VPosException
     */
    public ConsultaCards(String vtId, String cedula, String cvv2,
	    String tipoCuenta, Banda banda, ConfiguracionVP sistConfiguracion,
	    Pinpad tarjeta) throws VPosException {
	super(vtId, cedula, cvv2, tipoCuenta, banda, sistConfiguracion, tarjeta);
	log.info("inicio");

	transCode = 121;
	tipoTxn = "32";

	// These are the same defaults as in CompraCards. A missing tipoCuenta, cvv2 or cedula is
	// filled in only for card types 'P' and 'C'.
	if (this.banda.getTipoTarjeta() == 'P'
		|| this.banda.getTipoTarjeta() == 'C') {
	    log.debug("tipoTarjeta P o C");
	    if (this.tipoCuenta == null || this.tipoCuenta.length() <= 0) {
		log.debug("tipoCuenta vacío");
		this.tipoCuenta = "8";
	    }
	    if (this.cvv2 == null || this.cvv2.length() <= 0) {
		log.debug("cvv2 vacío");
		this.cvv2 = "000";
	    }
	    if (this.cedula == null || this.cedula.length() <= 0) {
		log.debug("cedula vacía");
		this.cedula = "0";
	    }
	}
	log.info("fin");
    }

    /**
     * Metodo preProceso
     */
    @Override
    protected void preProceso() throws VPosException {
	log.info("inicio");
	// For 'P' and 'C' nothing is prepared here at all, not even the ISO command. The parent
	// preProceso runs only for other card types.
	if (banda.getTipoTarjeta() != 'P'
		&& banda.getTipoTarjeta() != 'C') {
	    log.debug("tarjeta NO es P ni C");
	    super.preProceso();
	}
	log.info("fin");
    }

}
