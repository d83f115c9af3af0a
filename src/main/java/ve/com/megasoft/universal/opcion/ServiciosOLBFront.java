/*
 * Runs OLB services from the point of sale; the opcionOLB string picks configuration, closing,
 * purchase or payment. ejecutar maps the option to a configuration section and a bundle index,
 * checks that OLB processes are enabled, and for purchase or payment loads the section's
 * activation flag, timeout and allowed payment methods, then creates the external executor.
 * Purchase and payment go through ejecutarTrxServicios: capture the services amount, let the user
 * pick card or cash in a submenu, send a ServiciosOLB transaction, then apply the payment on the
 * executor and collect its transaction list, approved amount and voucher. Errors become
 * VposUniversalException messages shaped "VPOS_ERROR_<code>: <text>", with the text looked up from
 * the code.
 */
package ve.com.megasoft.universal.opcion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.transaccion.voucher.VoucherServicios;
import ve.com.megasoft.error.ProcesoOLBPosException;
import ve.com.megasoft.olbPos.EjecucionOLBPos;
import ve.com.megasoft.olbpos.beans.CamposAdicionales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.ServiciosOLB;

public class ServiciosOLBFront extends AbstractOpcion {
	private static final Logger log = Logger.getLogger(ServiciosOLBFront.class);
	private String seccionEjecutar = "";
	protected List listaTransServiciosOLB = null;
	protected int medioPagoOLB = -1;
	protected HashMap tipoCuentaVPosOLB = null;	
	/**
	 * Base error code; each failure point appends one letter, for example disabled OLB processes
	 * give "DOLBA", which is then looked up with getTextError.
	 */
	private String codError = "DOLB";
	private int timeOut = 0;
	private String opcionOLB = "";
	/**
	 * Index into bundleOLB: 0 for purchase, 2 for payment, -1 for configuration and closing, which
	 * never read the bundles.
	 */
	private int indiceOpcionOLB = 0;
	private String prefijoBundleOLB = "ve.com.megasoft.universal.resources.bundles.";
	/**
	 * Kept as card/cash pairs per option: card uses indiceOpcionOLB and cash uses
	 * indiceOpcionOLB+1, so purchase with cash resolves to "ServiciosOLBCompraEfectivo".
	 */
	private String[] bundleOLB = {
			"ServiciosOLBCompraTarjeta",
			"ServiciosOLBCompraEfectivo",
			"ServiciosOLBPagoTarjeta",
			"ServiciosOLBPagoEfectivo"
	};
	private EjecucionOLBPos classEjecutor = null;
	private String montoServicios = "";
	private String montoServiciosAprobado = "";
	/**
	 * Filled only in ejecutar for purchase or payment; procesarTarjeta and procesarEfectivo read
	 * position 2 from it.
	 */
	private Object[] parametrosOLB = null;
	
	/**
	 * A non-empty vtId and cedula are copied into vpos before the vtId is validated, and printing
	 * starts off until a card is read or a payment is applied.
	 */
	public ServiciosOLBFront(JFrame parent, ConfiguracionVU configuracion,String monto,
			String cedula,String vtId, String opcionOLB) throws VposUniversalException {
		super(parent,configuracion,monto,cedula);
		log.info("inicio");
		this.opcionOLB = opcionOLB;
		if (!vtId.equals(""))
			vpos.setVtId(vtId);
		if (!cedula.equals(""))
			vpos.setCedula(cedula);
		this.validarVtidMultiempresaOFallar(vtId);
		this.flagImpresion = false;		
	}

	/**
	 * Reuses an existing VPos; only the closing option turns printing off here.
	 */
	public ServiciosOLBFront(JFrame parent, VPos vpos, String opcionOLB) throws VposUniversalException {
		super(parent,vpos);
		log.info("inicio");
		this.opcionOLB = opcionOLB;
		if (this.opcionOLB.equals("cierre"))
			this.flagImpresion = false;		
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		log.info("Servicio: " + this.opcionOLB);
		// Any other option string leaves seccionEjecutar empty and indiceOpcionOLB at its current
		// value, so it falls into the purchase/payment path below.
		if (this.opcionOLB.equals("configuracion")) {
			this.seccionEjecutar = "SERVICIOSOLB_CONF";
			this.indiceOpcionOLB = -1;
		} else
		if (this.opcionOLB.equals("cierre")) {
			this.seccionEjecutar = "SERVICIOSOLB_CIERRE";
			this.indiceOpcionOLB = -1;
		} else
		if (this.opcionOLB.equals("compra")) {
			this.seccionEjecutar = "SERVICIOSOLB_COMPRA";
			this.indiceOpcionOLB = 0;
		} else
		if (this.opcionOLB.equals("pago")) {
			this.seccionEjecutar = "SERVICIOSOLB_PAGO";
			this.indiceOpcionOLB = 2;
		}
		// The configured timeout goes into the field timeOut, which configurar, cierre and the
		// payment calls pass on.
		timeOut = 0;
		boolean flag = false;
		try {
			// Disabled OLB processes produce "DOLBA", which the catch below wraps with the prefix
			// and its text.
			if (!this.configuracion.isProcesosOLBActivo()) {
				log.error("No se configuraron servicios olb en vpos");
				this.codError+="A";
				throw new VposUniversalException(this.codError);
			}
			if (this.indiceOpcionOLB > -1) { // no aplica para servicios de configuracion y cierre
				this.parametrosOLB = this.configuracion.getDatosProcesosOLB(
						this.seccionEjecutar);
				// 0: activacion, 1: timeout, 2: medios de pago permitidos
				if (this.parametrosOLB == null) {
					this.codError+="A";
					throw new VposUniversalException(this.codError);
				}
				// Position 0 is unboxed as the activation flag; a false value appends "B" to the
				// error code.
				flag = (Boolean) parametrosOLB[0];
				if (!flag) {
					this.codError+="B";
					throw new VposUniversalException(this.codError);
				}
				timeOut = (Integer) parametrosOLB[1];
			}
		} catch (VposUniversalException e) {
			log.error(e);
			throw new VposUniversalException(
					"VPOS_ERROR_" + e.getMessage() + ": " +
					this.vpos.getSistConfiguracion().getTextError(e.getMessage()));			
		}
		try {
			// The executor is built from the configured application path and cancelar is called
			// immediately; failure of either turns printing off and reports the code with "F"
			// appended.
			classEjecutor = new EjecucionOLBPos(
					this.parent,
					configuracion.getPathApplServiciosOLB());	
			classEjecutor.cancelar();
		} catch (ProcesoOLBPosException e) {
			this.flagImpresion = false;
			this.codError+="F";
			throw new VposUniversalException(
					"VPOS_ERROR_" + this.codError + ": " +
					this.vpos.getSistConfiguracion().getTextError(this.codError));
		}
		VposUniversalException exc = null;
		// Configuration marks approval only when the executor reports no exception; otherwise vpos
		// keeps its previous response and nothing is thrown.
		if (this.seccionEjecutar.equals("SERVICIOSOLB_CONF")) {
			classEjecutor.configurar(timeOut);
			if (classEjecutor.getExcProcesoOLB() == null) {
				this.vpos.setCodRespuesta("00");
				this.vpos.setMensajeRespuesta("APROBADA");
			}
		} else
		if (this.seccionEjecutar.equals("SERVICIOSOLB_CIERRE")) {
			exc = this.procesarCierre();
		} else {
			// The account-type map must be loaded here because ejecutarTrxServicios translates the
			// response account type through it.
			tipoCuentaVPosOLB = configuracion.getTipoCuentaVPosOLB();
			exc=this.ejecutarTrxServicios();
		}
		if (exc != null)
			throw exc;
	}

	/**
	 * Never throws VposUniversalException; it returns a ready exception on failure and null both
	 * on success and when the host response is not "00". The steps must run in order: capture
	 * amount, submenu, card or cash transaction, then aplicarPago.
	 */
	private VposUniversalException ejecutarTrxServicios() {
		VposUniversalException exc = null;
		CamposAdicionales valoresAdicionales = new CamposAdicionales();
		try {
			String[] termCod;
			String vtId = "";
			// With multi-company active, the first comma-separated terminal code is sent as VTID;
			// for example "A1,B2" sends "A1".
			if (this.vpos.getSistConfiguracion().isActivada()) {
				termCod = this.vpos.getSistConfiguracion().getTermCod().split(",");
				vtId = termCod[0];
			} else
				vtId = this.vpos.getSistConfiguracion().getVtId();
			valoresAdicionales.put("VTID", vtId);
			this.classEjecutor.capturaServicios(timeOut, valoresAdicionales);
			this.montoServicios = this.classEjecutor.getMontoServicios();
			// An empty amount raises codError plus "C", and the catch replaces codError with that
			// message, giving "DOLBC" from the base "DOLB".
			if (this.montoServicios.length() == 0) {
				log.error("No se recibio monto por Servicios");
				throw new ProcesoOLBPosException(this.codError + "C");
			}
		} catch (ProcesoOLBPosException e) {
			log.error(e);
			this.codError=e.getMessage();
			exc = new VposUniversalException(
					"VPOS_ERROR_" + this.codError + ": " +
					this.vpos.getSistConfiguracion().getTextError(this.codError));
			return exc;
		}
		configuracion.setIdTxn(9);
		try {
			this.dsmSubOpciones = new DialogoSubMenu(this.parent,
					true, this.configuracion, this.seccionEjecutar, this.vpos,
					this.montoRecibido, this.otrosDatos, true);
			if (this.dsmSubOpciones.getExcMenu() != null) {
				log.fatal("error",this.dsmSubOpciones.getExcMenu());
				this.excepcionOpcion = this.dsmSubOpciones.getExcMenu();
				throw new VposUniversalException(this.excepcionOpcion.getMessage());
			}
			// Declining the submenu throws with an empty message, which the catch maps to the
			// generic B10 error because it lacks the VPOS_ERROR_ prefix.
			if (!this.dsmSubOpciones.isOpcionOpcion()) {
				throw new VposUniversalException("");				
			}
		} catch (VposUniversalException e) {
			log.error(e);
			// Messages already carrying VPOS_ERROR_ pass through unchanged; anything else becomes
			// B10.
			if (e.getMessage().indexOf("VPOS_ERROR_") == -1)
				exc = new VposUniversalException(
						"VPOS_ERROR_B10: " +
						this.vpos.getSistConfiguracion().getTextError("B10"));
			else
				exc = e;
			return exc;
		}
		try {
			// Selection 1 means card and anything else means cash; medioPagoOLB records 1 or 0 for
			// getMedioPagoOLB.
			if (this.dsmSubOpciones.getOpcionOpcionSeleccionada() == 1) {
				this.medioPagoOLB = 1;
				this.procesarTarjeta();
			} else {
				this.medioPagoOLB = 0;
				this.procesarEfectivo();
			}
			this.transaccion.enviar();
		} catch (VposUniversalException e) {
			log.error(e);
			if (e.getMessage().indexOf("VPOS_ERROR_") == -1)
				exc = new VposUniversalException(
						"VPOS_ERROR_B10: " +
						this.vpos.getSistConfiguracion().getTextError("B10"));
			else
				exc = e;
			return exc;
		}
		// A non-approved response returns null without applying the payment, leaving the caller to
		// read the response code from vpos.
		if (!this.vpos.getCodRespuesta().equals("00"))
			return null;
		// The response account type overrides any earlier value (cash sets "E"), and then the map
		// translates it if it has an entry for that type.
		if (this.vpos.getTipoCuenta().length() > 0)
			this.tipoCuenta = this.vpos.getTipoCuenta();
		if (this.tipoCuentaVPosOLB.containsKey(this.tipoCuenta))
			this.tipoCuenta = (String) tipoCuentaVPosOLB.get(this.tipoCuenta);
		if (this.vpos.getCodRespuesta().equals("00") &&
				this.vpos.getMensajeRespuesta().length()==0)
			this.vpos.setMensajeRespuesta("APROBADA");
		// solo aplica para compra con tarjeta
		if (this.opcionOLB.equals("compra") && this.medioPagoOLB == 1) {
			valoresAdicionales.put("CODIGO_AUTORIZACION", this.vpos.getNumeroAutorizacion());
			valoresAdicionales.put("CODIGO_SECUENCIA", this.vpos.getNumSeq()+"");
		}
		valoresAdicionales.put("TIPO_CUENTA", this.tipoCuenta);
		valoresAdicionales.put("VTID", this.vpos.getVtId());
		valoresAdicionales.put("CEDULA_CLIENTE",this.vpos.getCedula()+"");
		try {
			this.classEjecutor.aplicarPago(timeOut, valoresAdicionales);
			// An executor error empties the list, sets the approved amount to "0" and discards its
			// voucher; with no error and an empty list, both fields keep their previous values.
			if (this.classEjecutor.getExcProcesoOLB() != null) {
				this.listaTransServiciosOLB=new ArrayList();
				this.montoServiciosAprobado="0";
			} else if (this.classEjecutor.getListaTrxServicios() != null &&
					this.classEjecutor.getListaTrxServicios().size() > 0) {
				this.listaTransServiciosOLB=this.classEjecutor.getListaTrxServicios();
				this.montoServiciosAprobado=this.classEjecutor.getMontoServiciosAprobado();
			}
			this.voucherServiciosOLB=this.classEjecutor.getVoucherServiciosOLB();
			if (this.classEjecutor.getExcProcesoOLB() != null) {
				log.error("No se recibio voucher de los pagos");
				this.voucherServiciosOLB = "";
			}
			// When no voucher came back but the executor holds transactions, one is built from
			// listaTransServiciosOLB.
			if ((this.voucherServiciosOLB == null || this.voucherServiciosOLB.length() == 0) &&
					this.classEjecutor.getListaTrxServicios() != null &&
					this.classEjecutor.getListaTrxServicios().size() > 0)
				this.voucherServiciosOLB = VoucherServicios.construir(
						listaTransServiciosOLB);
		} catch (Exception e) {
			log.error(e);
			// A null message is also treated as unprefixed and mapped to B10.
			if (e.getMessage() == null || e.getMessage().indexOf("VPOS_ERROR_") == -1)
				exc = new VposUniversalException(
						"VPOS_ERROR_B10: " +
						this.vpos.getSistConfiguracion().getTextError("B10"));
			else
				exc = new VposUniversalException( e.getMessage());
			return exc;
		}
		// Printing is enabled only after the payment has been applied on the executor.
		this.flagImpresion = true;		
		return null;
	}

	private void procesarTarjeta() throws VposUniversalException {
		// For payment the pin pad receives the services amount instead of the received amount.
		String montoRecibidoPinpad = this.montoRecibido;
		if (this.opcionOLB.equals("pago"))
			montoRecibidoPinpad = this.montoServicios;
		this.flagImpresion = true;		
		this.imagenOpcion = ConfiguracionVU.iDesliceChip;
		clase = new LecturaBanda(
				this.vpos, 0,
				montoRecibidoPinpad,
				this.montoServicios,
				this.parent, true);
		this.opcionImagen = new ImagenAccion(this.parent,
				this.titulo, this.imagenOpcion,clase, configuracion.getTop(),
				configuracion.getLeft());
		if (this.opcionImagen.getExcepcionActivacion() != null) {
			log.fatal("error",this.opcionImagen.getExcepcionActivacion());
			throw new VposUniversalException(this.opcionImagen.getExcepcionActivacion().getMessage());
		}
		// A card read that ends in AAC or TC stops the flow with that code; TC wins when both
		// flags are set.
		if (vpos.getBanda().isAAC() || vpos.getBanda().isTC()) {
			log.info("Salida por 1er Certificado");
			String codRet = "AAC";
			if (vpos.getBanda().isTC())
				codRet="TC";
			throw new VposUniversalException(
					"VPOS_ERROR_" + codRet + ": " +
					this.vpos.getSistConfiguracion().getTextError(codRet));
		}
		// se valida que el tipo de tarjeta este entre los permitidos (posicion 2)
		String campoAux = "TD" + vpos.getTipoTarjeta(); 
		// For example, card type 'C' requires "TDC" to appear in the allowed-methods string.
		if (((String) this.parametrosOLB[2]).indexOf(campoAux) == -1) {
			throw new VposUniversalException(
					"VPOS_ERROR_DOLBD: " +
					this.vpos.getSistConfiguracion().getTextError("DOLBD"));
		}
		// Purchase keeps the given amount, or takes the one read with the card when it is empty;
		// payment always sends "000".
		if (this.opcionOLB.equals("compra")) {
			if (this.montoRecibido.length() == 0)
				this.montoRecibido = ((LecturaBanda) this.clase).getMontoRecibido();
		} else
			this.montoRecibido="000";
		// For example, purchase with a debit card resolves to
		// "...ServiciosOLBCompraTarjetaDebito"; card types other than C and D are rejected with
		// DOLBD.
		String nombreRecurso = 
				this.prefijoBundleOLB +
				this.bundleOLB[this.indiceOpcionOLB];
		switch (vpos.getTipoTarjeta()) {
			case 'C':
				nombreRecurso += "Credito";
				break;
			case 'D':
				nombreRecurso += "Debito";
				break;
			default:
				throw new VposUniversalException(
						"VPOS_ERROR_DOLBD: " +
						this.vpos.getSistConfiguracion().getTextError("DOLBD"));		
		}
		try {
			this.transaccion = new ServiciosOLB(
					this.parent, this.vpos, this.configuracion,
					this.montoRecibido, vpos.getCedula(),
					nombreRecurso, this.seccionEjecutar);
			this.transaccion.setMontoServicios(this.montoServicios);
		} catch (VposUniversalException e) {
			log.error(e.getMessage());
			throw e;
		}
	}

	private void procesarEfectivo() throws VposUniversalException {
		// se valida que el pago en efectivo este entre los permitidos (posicion 2)
		this.seccionEjecutar="EFECTIVO";
		if (((String) this.parametrosOLB[2]).indexOf(this.seccionEjecutar) == -1) {
			throw new VposUniversalException(
					"VPOS_ERROR_DOLBD: " +
					this.vpos.getSistConfiguracion().getTextError("DOLBD"));
		}
		String nombreRecurso = 
				this.prefijoBundleOLB +
				this.bundleOLB[this.indiceOpcionOLB+1];
		try {
			this.transaccion = new ServiciosOLB(
					this.parent, this.vpos, this.configuracion,
					this.montoRecibido, this.vpos.getCedula(),
					nombreRecurso, this.seccionEjecutar);
			this.transaccion.setMontoServicios(this.montoServicios);
		} catch (VposUniversalException e) {
			log.error("", e);
			// Messages of three characters or fewer are treated as bare error codes and wrapped
			// with prefix and text; longer ones are rethrown as they are.
			if (e.getMessage().length() <= 3)
				throw new VposUniversalException(
						"VPOS_ERROR_" + e.getMessage() + ": " +
						this.vpos.getSistConfiguracion().getTextError(e.getMessage()));
			else
				throw e;
		}
		this.tipoCuenta = "E";
	
	}

	/**
	 * Sends VTID, id and rif to the executor's closing; with multi-company active, rif is the one
	 * for the current VT. Reading the identification fails with DOLBE, and once a voucher is in
	 * hand the closing is marked approved.
	 */
	private VposUniversalException procesarCierre() {
		VposUniversalException exc = null;
		this.flagImpresion = false;
		CamposAdicionales valoresAdicionales = new CamposAdicionales();
		valoresAdicionales.put("VTID", this.vpos.getVtId());
		// se envian los datos de identificacion
		String id = "";
		String rif = "";
		try {
			id = this.vpos.getSistConfiguracion().getId();
			if (this.vpos.getSistConfiguracion().isActivada())
				rif = this.vpos.getSistConfiguracion().getRif(this.vpos.getVtId());
			else
				rif = this.vpos.getSistConfiguracion().getRif();
		} catch (Exception e) {
			log.error(e.getMessage());
			exc = new VposUniversalException(
					"VPOS_ERROR_DOLBE: " +
					this.vpos.getSistConfiguracion().getTextError("DOLBE"));
			return exc;
		}
		valoresAdicionales.put("id", id);
		valoresAdicionales.put("rif", rif);
		// se ejecuta el cierre; si no devuelve voucher se construye uno
		this.voucherServiciosOLB = this.classEjecutor.cierre(
				timeOut, valoresAdicionales);
		if (this.voucherServiciosOLB == null) {
			try {
				this.voucherServiciosOLB = VoucherServicios.construir();
				// A null from construir counts as failure too; it is thrown inside the try and
				// reported as DOLBE by the catch.
				if (this.voucherServiciosOLB == null) {
					throw new VposUniversalException(
							"VPOS_ERROR_DOLBE: " +
							this.vpos.getSistConfiguracion().getTextError("DOLBE"));
				}
			} catch (Exception e) {
				log.error(e.getMessage());
				exc = new VposUniversalException(
						"VPOS_ERROR_DOLBE: " +
						this.vpos.getSistConfiguracion().getTextError("DOLBE"));
				return exc;
			}
		}
		this.vpos.setCodRespuesta("00");
		this.vpos.setMensajeRespuesta("APROBADA");
		return null;
	}

	public String getMontoServicios() {
		return montoServicios;
	}

	public List getListaTransServiciosOLB() {
		return listaTransServiciosOLB;
	}

	public int getMedioPagoOLB() {
		return medioPagoOLB;
	}

	@Override
	public String getVoucherServiciosOLB() {
		return voucherServiciosOLB;
	}

	public String getMontoServiciosAprobado() {
		return montoServiciosAprobado;
	}

	public void setMontoServiciosAprobado(String montoServiciosAprobado) {
		this.montoServiciosAprobado = montoServiciosAprobado;
	}
	
	// valida el VT recibido: solo se permite si esta activado multiempresa
	// y el VT esta dentro de la lista de VT permitidos
	// si no, se arroja una excepcion
	private void validarVtidMultiempresaOFallar(String vtid) throws VposUniversalException {
		// A null or empty vtid is accepted without any checks.
		if (vtid == null || vtid.equals(""))
			return;
		if (!this.vpos.getSistConfiguracion().isActivada())
			throw new VposUniversalException("VPOS_ERROR_GA: NO PUEDE COLOCAR IDENTIFICADOR DE EMPRESA");
		if (!this.vpos.getSistConfiguracion().isTermCod(vtid))
			throw new VposUniversalException("VPOS_ERROR_GA: IDENTIFICADOR DE EMPRESA NO VALIDO");
	}
}
