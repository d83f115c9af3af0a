package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.transaccion.Debito;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.util.Conversion;

/**
 * Clase CanjePuntos, derivada de Debito
 * 
 */
public class CanjePuntos extends Debito {
    private static final Logger log = Logger.getLogger(CanjePuntos.class);

    /**
     * Constructor de la clase, Asigna el codigo de transaccion y tipo de transaccion
     * 
     * @param vtId
     *            Vtid
     * @param numseq
     *            numero de secuencia
     * @param amount
     *            Monto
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
    public CanjePuntos(final String vtId, final int numseq,
	    final String amount, String cedula, final String tipoCuenta,
	    String cvv2, Banda banda, ConfiguracionVP sistConfiguracion,
	    final Pinpad tarjeta) throws VPosException {
	super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
		sistConfiguracion, tarjeta);
	log.info("inicio");

	// These replace values set by the parent constructor. The tipoCuenta argument the caller
	// passes never takes effect here, and mode is always "0".
	transCode = 319;
	tipoTxn = "14";
	this.tipoCuenta = "7";
	this.mode = "0";

	log.info("fin");
    }

    /**
     * Metodo preEnvio
     */
    @Override
    protected void preEnvio() throws VPosException {
	log.info("inicio");
	// The parent runs first, so the program name set next replaces whatever the parent wrote.
	super.preEnvio();

	mensajeReg.setNombrePrograma("Canje");

	log.info("fin");
    }

    /**
     * Metodo postProceso
     */
    @Override
    protected void postProceso() throws VPosException {
	log.info("inicio");
	super.postProceso();

	// This runs after the parent, so these two amounts replace its values. The difference is
	// always zero and the whole amount is recorded as the discount.
	mensajeReg.setMontoDiferencia(Conversion.formatMontoString("0"));
	mensajeReg.setMontoDescuento(Conversion.formatMontoString(amount));

	log.info("fin");
    }

}
