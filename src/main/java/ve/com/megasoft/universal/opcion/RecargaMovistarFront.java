/*
 * Runs a two-step Movistar top-up: a query transaction first, then a cash top-up transaction. Both
 * are sent through the shared transaccion field, and each one replaces the shared vpos object with
 * the one it returns. When the caller passed no ID number or contract number, the query step takes
 * them from its response, along with the top-up type and provider. A failed query throws before
 * the top-up starts. After each step a voucher is printed if the response names one and printing
 * is enabled, and failures surface as VposUniversalException carrying either the caught
 * exception's message or the response message.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.AbstractTransaccion;
import ve.com.megasoft.universal.txn.ConsultaRecargaMovistar;
import ve.com.megasoft.universal.txn.RecargaEfectivoMovistar;

public class RecargaMovistarFront extends AbstractOpcion {
	private static final Logger log = Logger.getLogger(RecargaMovistarFront.class);
	
	public RecargaMovistarFront(JFrame parent, ConfiguracionVU configuracion, String cedula, String nroContrato) throws VposUniversalException {
		super(parent,configuracion,"",cedula);
		this.nroContrato = nroContrato;
		// Printing starts from whether the menu is active, and each voucher branch below clears it
		// once a voucher has been printed or when the response names none.
		flagImpresion = configuracion.isMenuActivo();
		log.info("constructor");
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");
		Exception exc = null;
		if (this.numeroCedula.length() > 0)
			this.vpos.setCedula(this.numeroCedula);
		if (nroContrato.length() > 0)
			vpos.setNroContrato(nroContrato);
		try{
			this.transaccion =  new ConsultaRecargaMovistar(
							this.parent, this.vpos, this.configuracion,
							"ve.com.megasoft.universal.resources.bundles.ConsultaRecargaMovistar");
			// A false result means the user did not accept, so the method returns quietly without
			// an error and without reaching the top-up step.
			boolean aceptar = this.transaccion.enviar();
			if (!aceptar)
				return;
			this.vpos = this.transaccion.getVpos();
			if (this.numeroCedula.length() == 0) {
				this.vpos.setCedula(this.transaccion.getCedula());
				this.numeroCedula = this.transaccion.getCedula();
			}
			if (this.nroContrato.length()==0)
				this.nroContrato = this.vpos.getNroContrato();
			// Positions 2 and 4 of the query's additional parameters hold the top-up type and
			// provider; a shorter array throws here and is caught below as a failed query.
			this.tipoRecarga = this.vpos.getParmAdicionales()[2];
			this.proveedorRecarga = this.vpos.getParmAdicionales()[4];
		} catch (Exception e) {
			log.error("", e);
			exc = e;
		}
		// Any exception or a response code other than "00" counts as failure, and the voucher is
		// printed before throwing so a rejection still gets a receipt.
		if (exc != null || (!this.vpos.getCodRespuesta().equals("00"))) {
			if (this.vpos.getNombreVoucher().length() == 0) {
				this.flagImpresion = false;
			} else {
				if (this.configuracion.isImpresoraActiva()|| this.vpos.getSistConfiguracion().isImprime()) {
					try {
						ImagenAccion img = new ImagenAccion(this.parent, "Imprimiendo Voucher",
								ConfiguracionVU.iProcesando,
								new ProcesoImpresion(this.vpos,""),
								this.configuracion.getTop(),
								this.configuracion.getLeft());
						exc = img.getExcepcionActivacion();
						if (exc != null) {
							log.fatal("error, lanza una excepcion previa",exc);
							throw new VposUniversalException(exc.getMessage());
						}
						this.flagImpresion = false;
					} catch (VposUniversalException e) {
						throw e;
					}
				}
			}
			log.info("fin-error 1er paso " + this.vpos.getCodRespuesta());
			if (exc != null) {
				throw new VposUniversalException(exc.getMessage());
			} else {
				throw new VposUniversalException(this.vpos.getMensajeRespuesta());
			}
		}
		// Cleared so that only errors from the top-up step decide the outcome below.
		exc = null;
		try{
			this.transaccion =  new RecargaEfectivoMovistar(
							this.parent, this.vpos, this.configuracion,
							"ve.com.megasoft.universal.resources.bundles.RecargaEfectivoMovistar");
			boolean aceptar = this.transaccion.enviar();
			if (!aceptar)
				return;
			this.vpos = this.transaccion.getVpos();
			this.montoRecibido = this.vpos.getAmount();
		} catch (Exception e) {
			log.error("", e);
			exc = e;
		}
		// Unlike the first step, this printing runs whether the top-up was approved or not.
		if (this.vpos.getNombreVoucher().length() == 0) {
			this.flagImpresion = false;
		} else {
			if (this.configuracion.isImpresoraActiva()|| this.vpos.getSistConfiguracion().isImprime()) {
				try {
					ImagenAccion img = new ImagenAccion(this.parent, "Imprimiendo Voucher",
							ConfiguracionVU.iProcesando,
							new ProcesoImpresion(this.vpos,""),
							this.configuracion.getTop(),
							this.configuracion.getLeft());
					exc = img.getExcepcionActivacion();
					if (exc != null) {
						log.fatal("error, lanza una excepcion previa",exc);
						throw new VposUniversalException(exc.getMessage());
					}
					this.flagImpresion = false;
				} catch (VposUniversalException e) {
					throw e;
				}
			}
		}
		// Success needs both no exception and code "00"; anything else falls through to the throw
		// below.
		if (exc == null && this.vpos.getCodRespuesta().equals("00")) {
			this.transaccion.setAceptar(false);
			log.info("fin");
			return;			
		}
		log.info("fin-error 2do paso " + this.vpos.getCodRespuesta());
		if (exc != null) {
			throw new VposUniversalException(exc.getMessage());
		} else {
			throw new VposUniversalException(this.vpos.getMensajeRespuesta());
		}
	}
	/**
	 * Returns the transaction created last: the cash top-up after a full run, or the query when
	 * the flow stopped after the first step.
	 */
	public AbstractTransaccion getTransaccion() {
		return transaccion;
	}
}
