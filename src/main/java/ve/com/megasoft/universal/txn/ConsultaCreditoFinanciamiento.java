/*
 * Runs a credit-card financing query on top of the static state in ExtrafinanciamientoBean. The
 * validating constructor checks processors and the card's bank, then initializes bank and card
 * data in the bean. Both constructors pick the resource bundle by whether installments are
 * indicated. dialogo() stores the chosen plan and the entered cedula. accion() processes the
 * query, releases the card unless the flow is sequenced, fills defaults, and on approval "00" sets
 * authorization and captures the signature.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Permite realizar la consulta de financiamiento con tarjeta de credito
 * 
 */
public class ConsultaCreditoFinanciamiento extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(ConsultaCreditoFinanciamiento.class);

    /**
     * Constructor de la clase que inicializa parametros
     */
    public ConsultaCreditoFinanciamiento(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource,
	    boolean iniciado) throws VposUniversalException {
	super(parent, vpos, configuracion, resource, monto, cedula);
	log.info("inicio");
	// This constructor runs no processor or bank checks and only picks the installment or
	// non-installment form.
	if (ExtrafinanciamientoBean.isIndicaCuotas()) {
	    this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCuotaCredito";
	} else {
	    this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCredito";
	}

	log.info("fin");
    }

    /**
     * Constructor de la clase que inicializa parametros y valida la tarjeta y el banco
     */
    public ConsultaCreditoFinanciamiento(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource)
	    throws VposUniversalException {
	super(parent, vpos, configuracion, resource, monto, cedula);
	log.info("inicio");
	// Errors follow the format "VPOS_ERROR_<code> : <text>", with the text taken from the system
	// configuration.
	if (!ExtrafinanciamientoBean.validarProcesadoras()) {
	    throw new VposUniversalException("VPOS_ERROR_" + ExtrafinanciamientoBean.NOHAY_PROCESADORA + " : "
		    + vpos.getSistConfiguracion().getTextError(ExtrafinanciamientoBean.NOHAY_PROCESADORA));
	}

	// The BIN is the first six characters of the masked card number, and it is mapped to a bank
	// through the configuration. A bank missing from getListaBancoCF is rejected with code CFB.
	String binTarjeta = vpos.getNumeroTarjeta().substring(0, 6);
	String bancoTH = configuracion.getBin(binTarjeta);
	if (!ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH)) {
	    log.fatal("Tarjeta inválida para este tipo de transacción");
	    throw new VposUniversalException("VPOS_ERROR_CFB : " + vpos.getSistConfiguracion().getTextError("CFB"));
	}

	// The bank is initialized before the card. Card initialization uses the unmasked number and
	// the amount received.
	ExtrafinanciamientoBean.inicalizarBanco(bancoTH);
	ExtrafinanciamientoBean.inicalizarTarjeta(vpos.getNumeroTarjetaNoEnmascarado(), monto);

	if (ExtrafinanciamientoBean.isIndicaCuotas()) {
	    this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCuotaCredito";
	} else {
	    this.resource = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCredito";
	}

	log.info("fin");
    }

    /**
     * Dialogo principal de la transaccion
     */
    @Override
    protected void dialogo() throws VposUniversalException {
	log.info("inicio");
	// Card data is refreshed before the form is shown.
	actualizarDatosTarjeta();
	super.dialogo();
	if (log.isDebugEnabled()) {
	    log.debug("aceptar:" + aceptar);
	}
	if (aceptar) {
	    // The first additional parameter holds the selected financing plan; it is stored only when
	    // present.
	    parametrosAdicionales = dialogo.getParametrosAdicionales();
	    if (log.isDebugEnabled()) {
		log.debug("parametrosAdicionales:" + parametrosAdicionales);
	    }
	    if (parametrosAdicionales != null && parametrosAdicionales[0] != null) {
		ExtrafinanciamientoBean.setPlanSeleccionado(parametrosAdicionales[0]);
	    }
	    // The cedula from datos[0] is written back to vpos only when it differs from the current
	    // one.
	    if (!datos[0].equals(vpos.getCedula())) {
		vpos.setCedula(datos[0]);
	    }

	}
	log.info("fin");
    }

    /**
     * Acciones a ejecutar luego del dialogo
     */
    @Override
    protected void accion() throws VposUniversalException {
	log.info("inicio");
	procesar();
	// The card is removed unless the process name contains "SECUENCIA" (case-insensitive). Errors
	// from the removal are ignored.
	if (ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("SECUENCIA") == -1) {
	    try {
		vpos.removeCardProcess();
	    } catch (Exception e) {
	    }
	}
	String codigo = vpos.getCodRespuesta();

	// An empty MontoMS falls back to the original amount.
	if (ExtrafinanciamientoBean.getMontoMS().length() == 0) {
	    ExtrafinanciamientoBean.setMontoMS(ExtrafinanciamientoBean.getMontoOriginal());
	}
	try {
	    // Authorization is set only for code "00" with both bank-plan and required-data flags on.
	    // A VPosException is wrapped.
	    if ("00".equals(codigo) && ExtrafinanciamientoBean.isIndicaPlanesBanco() && ExtrafinanciamientoBean.isIndicaDatosRequeridos()) {
		ExtrafinanciamientoBean.setAutorizacion();
	    }
	} catch (VPosException e) {
	    throw new VposUniversalException(e);
	}

	if ("00".equals(codigo)) {
	    capturarFirma();
	}

	log.info("fin");
    }
}
