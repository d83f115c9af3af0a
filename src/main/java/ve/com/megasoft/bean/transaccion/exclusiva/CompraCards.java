package ve.com.megasoft.bean.transaccion.exclusiva;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.Banda;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.bean.transaccion.Debito;
import ve.com.megasoft.comm.serial.Pinpad;
import ve.com.megasoft.error.VPosException;

import xmlIso.XMLMessage;

/**
 * Clase CompraCards, derivada de Debito
 * 
 */
public class CompraCards extends Debito {
    private static final Logger log = Logger.getLogger(CompraCards.class);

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
    public CompraCards(String vtId, int numseq, String amount, String cedula,
	    String tipoCuenta, String cvv2, Banda banda,
	    ConfiguracionVP sistConfiguracion, Pinpad tarjeta)
	    throws VPosException {
	super(vtId, numseq, amount, cedula, tipoCuenta, cvv2, banda,
		sistConfiguracion, tarjeta);
	log.info("inicio");
	transCode = 180;
	tipoTxn = "12";
	// Only card types 'P' and 'C' get defaults for a null or empty tipoCuenta, cvv2 or cedula.
	// Other card types keep what the caller passed, even if it is empty.
	if (this.banda.getTipoTarjeta() == 'P'
		|| this.banda.getTipoTarjeta() == 'C') {
	    log.debug("tarjeta es P o C");
	    if (this.tipoCuenta == null || this.tipoCuenta.length() <= 0) {
		log.debug("no hay tipoCuenta");
		this.tipoCuenta = "8";
	    }
	    if (this.cvv2 == null || this.cvv2.length() <= 0) {
		log.debug("no hay cvv2");
		this.cvv2 = "000";
	    }
	    if (this.cedula == null || this.cedula.length() <= 0) {
		log.debug("no hay cedula");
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

	// For 'P' and 'C' the parent preProceso is skipped entirely. The ISO command is built here and
	// field 52 is taken out of the primary bitmap. Other card types use the parent's build
	// unchanged.
	if (this.banda.getTipoTarjeta() == 'P'
		|| this.banda.getTipoTarjeta() == 'C') {
	    log.debug("tipo tarjeta P o C");
	    iso = mensajeIso.getIsoCmd();
	    iso = mensajeIso.agregarInfoTranscode(transCode, iso, descTxn,
		    sistConfiguracion.getRutaConf(), ConfiguracionVP
			    .getVersionApp());
	    iso.addField("PrimaryBitmap", XMLMessage.removeBitmapField(
		    iso.getString("PrimaryBitmap"), 52));
	} else {
	    log.debug("tipoTarjeta NO es P o C");
	    super.preProceso();
	}

	log.info("fin");
    }

}
