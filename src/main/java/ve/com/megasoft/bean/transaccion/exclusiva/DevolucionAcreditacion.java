package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.transaccion.Debito;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

/**
 * Clase DevolucionAcreditacion, derivada de Debito
 * 
 */
public class DevolucionAcreditacion extends Debito {
    private static final Logger log = Logger
	    .getLogger(DevolucionAcreditacion.class);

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
    public DevolucionAcreditacion(String vtId, int numseq, String amount,
	    String cedula, String tipoCuenta, String cvv2, Banda banda,
	    ConfiguracionVP sistConfiguracion, Pinpad tarjeta)
	    throws VPosException {
	super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
		sistConfiguracion, tarjeta);
	log.info("inicio");

	transCode = 361;
	tipoTxn = "24";
	// This replaces the tipoCuenta argument already handed to the parent, so the caller's value
	// never takes effect.
	this.tipoCuenta = "7";

	log.info("fin");
    }

    /**
     * Metodo preProceso
     */
    @Override
    protected void preProceso() throws VPosException {
	log.info("inicio");

	// The parent must run first so that iso is built. Field 52 is then added to its primary
	// bitmap.
	super.preProceso();

	iso.addField("PrimaryBitmap", XMLMessage
		.addBitmapField(iso.getString("PrimaryBitmap"), 52));

	log.info("fin");
    }

    /**
     * Metodo preEnvio
     */
    @Override
    protected void preEnvio() throws VPosException {
	log.info("inicio");

	// This runs after the parent, so the payment mode set next replaces the parent's.
	super.preEnvio();

	mensajeReg.setModoPago("0318");

	log.info("fin");
    }

}
