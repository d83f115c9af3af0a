/*
 * Runs the sequenced financing query. In the constructor it checks, in order, the processors, the
 * card's bank and the credit card type 'C', then initializes bank and card in the static
 * ExtrafinanciamientoBean and picks the installment or non-installment form. dialogo() refreshes
 * card data and stores the selected plan. accion() processes, releases the card unless the process
 * name contains "SECUENCIA", sets authorization when approved under the bank's flags, and captures
 * the signature on "00".
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;

/**
 * Permite realizar ConsultaFinanciamientoSeq
 * 
 */
public class ConsultaFinanciamientoSeq extends AbstractTransaccion {

    private static final Logger log = Logger.getLogger(ConsultaFinanciamientoSeq.class);

    /**
     * Constructor de la clase que inicializa parametros y valida la tarjeta y el banco
     */
    public ConsultaFinanciamientoSeq(JFrame parent, VPos vpos, ConfiguracionVU configuracion, String monto, String cedula, String resource,
	    int tipoTrans) throws VposUniversalException {
	super(parent, vpos, configuracion, resource, monto, cedula);
	log.info("inicio");
	if (!ExtrafinanciamientoBean.validarProcesadoras()) {
	    throw new VposUniversalException("VPOS_ERROR_" + ExtrafinanciamientoBean.NOHAY_PROCESADORA + " : "
		    + vpos.getSistConfiguracion().getTextError(ExtrafinanciamientoBean.NOHAY_PROCESADORA));
	}

	String binTarjeta = vpos.getNumeroTarjeta().substring(0, 6);
	String bancoTH = configuracion.getBin(binTarjeta);
	if (!ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH)) {
	    log.fatal("Tarjeta inválida para este tipo de transacción");
	    throw new VposUniversalException("VPOS_ERROR_CFB : " + vpos.getSistConfiguracion().getTextError("CFB"));
	}

	// A non-credit card is rejected after the bank check. The rejection message (CFB text) is
	// shown before the exception, which carries the TARJETA_NO_ACEPTADA code instead.
	if (vpos.getTipoTarjeta() != 'C') {
	    log.fatal("Tarjeta inválida para este tipo de transacción");
	    mensajeRechazo(vpos.getSistConfiguracion().getTextError("CFB"));
	    throw new VposUniversalException("VPOS_ERROR_" + ExtrafinanciamientoBean.TARJETA_NO_ACEPTADA + " : "
		    + vpos.getSistConfiguracion().getTextError(ExtrafinanciamientoBean.TARJETA_NO_ACEPTADA));
	}

	ExtrafinanciamientoBean.inicalizarBanco(bancoTH);
	// This uses the inherited montoRecibido rather than the monto parameter. The bank must be
	// initialized first.
	ExtrafinanciamientoBean.inicalizarTarjeta(vpos.getNumeroTarjetaNoEnmascarado(), montoRecibido);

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
	actualizarDatosTarjeta();
	super.dialogo();
	if (log.isDebugEnabled()) {
	    log.debug("aceptar:" + aceptar);
	}
	if (aceptar) {
	    // The first additional parameter is the selected plan. It is stored only when the array
	    // and that element are present.
	    parametrosAdicionales = dialogo.getParametrosAdicionales();
	    if (log.isDebugEnabled() && parametrosAdicionales != null) {
		log.debug("parametrosAdicionales:" + parametrosAdicionales[0]);
	    }
	    if (parametrosAdicionales != null && parametrosAdicionales[0] != null) {
		ExtrafinanciamientoBean.setPlanSeleccionado(parametrosAdicionales[0]);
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
	// Card removal is skipped for processes named with "SECUENCIA" (case-insensitive). Removal
	// errors are ignored.
	if (ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("SECUENCIA") == -1) {
	    try {
		vpos.removeCardProcess();
	    } catch (Exception e) {

	    }
	}
	String codigo = vpos.getCodRespuesta();
	try {
	    // Authorization needs code "00" plus both the bank-plan and required-data flags. A
	    // VPosException is wrapped.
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

    /**
     * Removes the card only when it was read by EMV, ignoring any error, and then shows the
     * message as an error dialog.
     */
    private void mensajeRechazo(String mensaje) {
	if (vpos.getBanda().isEmvRead()) {
	    try {
		vpos.removeCardProcess();
	    } catch (Exception e) {

	    }
	}

	OwnOptionPane.showMessageDialog(parent, mensaje, configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE);
    }
}
