package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.transaccion.Credito;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

/**
 * Clase AcreditacionBs, derivada de Credito
 * 
 */
public class AcreditacionBs extends Credito {
    private static final Logger log = Logger.getLogger(AcreditacionBs.class);

    /**
     * Constructor de la clase, Asigna el codigo de transaccion y tipo de transaccion
     * 
     * @param vtId
     *            Vtid
     * @param numseq
     *            numero de secuencia
     * @param amount
     *            Monto
     * @param cvv2
     *            verificacion de valor de la tarjeta
     * @param cedula
     *            cedula
     * @param authId
     *            authId
     * @param banda
     *            Banda
     * @param sistConfiguracion
     *            Configuracion
     * @param mode
     *            tipo de captura
     * @param tarjeta
     *            Pinpad
     * @throws VPosException
     */
    public AcreditacionBs(String vtId, int numseq, String amount, String cvv2,
	    String cedula, String authId, Banda banda,
	    ConfiguracionVP sistConfiguracion, String mode, Pinpad tarjeta)
	    throws VPosException {
	// An empty string is passed in the slot after the configuration. The fields set below replace
	// what the parent constructor assigned, so they must come after this call.
	super(vtId, numseq, amount, cvv2, cedula, authId, banda,
		sistConfiguracion, "", mode, tarjeta);
	log.info("inicio");
	transCode = 318;
	tipoTxn = "23";
	tipoCuenta = "7";
	log.info("fin");
    }

    /**
     * Metodo validar
     */
    @Override
    protected boolean validar() throws VPosException {
	log.info("inicio");
	// A failed parent validation is accepted only when cvv2 is blank. Then cvv2 becomes "000" and
	// the method returns true. Any failure with a non-blank cvv2 returns false.
	if (!super.validar()) {
	    /*
	     * El código de seguridad (CVV2) debe permitirse que sea opcional.
	     * En caso de que esté en blanco se asume "000".
	     */
	    if (!cvv2.equals("")) {
		log.info("fin:false");
		return false;
	    } else {
		log.debug("cvv2 en blanco");
		cvv2 = "000";
	    }
	}
	log.info("fin:true");
	return true;
    }

}
