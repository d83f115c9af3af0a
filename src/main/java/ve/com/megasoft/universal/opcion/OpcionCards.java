/*
 * Runs card-issuer service operations (activation, PIN change, product redemption, loyalty query)
 * for cards whose BIN maps to bank "CARDS". The constructor stores the requested operation and
 * puts the vtid in slot 2 of datosAdicionales. procesar is overridden to run the whole flow: it
 * reads the card, checks the bank, picks a resource bundle from opMetodo, sends a Debito
 * transaction and may print its voucher. ejecutar is empty because nothing is left for it.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.txn.Debito;
import ve.com.megasoft.util.Util;

public class OpcionCards extends AbstractOpcion {

	private static transient final Logger log = Logger.getLogger(OpcionCards.class);

	/**
	 * procesar matches only "activacion", "cambioPIN", "canjeProducto" and "consultaLealtad"; any
	 * other value leaves the resource name empty.
	 */
	private String opMetodo = "consulta";
	private String [] datosAdicionales ;
	
	public OpcionCards(JFrame parent, ConfiguracionVU configuracion, String vtid, String cedula, String opMetodo)
			throws VposUniversalException {
		super(parent, configuracion, "", cedula);
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("vtid:"+vtid);
			log.debug("opMetodo:"+opMetodo);
		}
		
		this.opMetodo = opMetodo;
		this.datosAdicionales = new String[3];
		this.datosAdicionales[0] = "";
		this.datosAdicionales[1] = "";
		this.datosAdicionales[2] = vtid;
		
		this.datosAdicionales[0] = Util.replace(this.datosAdicionales[0], " ", "_");
		if (log.isDebugEnabled()) {
			log.debug("datosAdicionales[0]:"+datosAdicionales[0]);
		}
		log.info("fin");
	}

	@Override
	public boolean procesar() throws VposUniversalException {
		log.info("inicio");
		// The card read always uses the fixed amount "100", whatever was passed in.
		this.montoRecibido = "100";
		this.imagenOpcion = ConfiguracionVU.iDesliceChip;
		this.clase = new LecturaBanda(this.vpos , -1, this.montoRecibido, "", this.parent);
		this.mostrarImagen();
		if ( this.opcionImagen.getExcepcionActivacion()!= null ) {
			log.fatal( "error" , this.opcionImagen.getExcepcionActivacion() );
			throw new VposUniversalException(this.opcionImagen.getExcepcionActivacion().getMessage());			
		}
		this.numeroTarjeta = this.vpos.getNumeroTarjeta();
		// A BIN is taken only when the card number has more than six digits; otherwise the empty
		// string is looked up.
		this.binTarjeta = this.numeroTarjeta.length()>6 ? this.numeroTarjeta.substring(0,6) : "";
		String banco = this.configuracion.getBin(this.binTarjeta).toUpperCase();
		this.tipoTarjeta = this.vpos.getTipoTarjeta();
		// The bank name is upper-cased first, so a mapping such as "cards" also matches. The bank
		// must also be active; otherwise error AJ is thrown.
		if ( "CARDS".equals( banco) && this.configuracion.isBancoActivo( banco ) ) {
			String nombreRecurso = "";										
			if (this.opMetodo.equals("activacion")) {
				nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ActivacionDebito";										
			}else if (this.opMetodo.equals("cambioPIN")) {
				nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CambioPinDebito";
			}else if (this.opMetodo.equals("canjeProducto")) {
				nombreRecurso = "ve.com.megasoft.universal.resources.bundles.CanjeProductoDebito";
			}else if (this.opMetodo.equals("consultaLealtad")) {
				nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ConsultaLealtadDebito";
			}
			try {
				// The cedula passed to the debit comes from otrosDatos[0].
				this.transaccion = new Debito(this.parent,this.vpos,this.configuracion,"",this.otrosDatos[0],nombreRecurso, "") ;
				this.transaccion.enviar();
			} catch (VposUniversalException e) {
				log.error(e.getMessage());
				String mensaje  = e.getMessage().trim();
				if (mensaje.length() == 0) {
					throw new VposUniversalException("VPOS_ERROR_B10 : TRANSACCION CANCELADA. EL USUARIO ABORTO EL FLUJO");
				}
				throw e;
			}
			// Printing can only be turned off here, by taking the transaction's acceptance when a
			// transaction exists.
			if (this.flagImpresion) {
				if (log.isDebugEnabled()) {
					log.debug("transaccion:"+this.transaccion);
					if (this.transaccion!=null) {
						log.debug("transaccion.isAceptar():"+this.transaccion.isAceptar());
					}
				}
				if (this.transaccion!=null) {
					this.flagImpresion = this.transaccion.isAceptar();
				}
			}
			if (this.flagImpresion) {
				if (log.isDebugEnabled()) {
					log.debug("configuracion.isImpresoraActiva():"+this.configuracion.isImpresoraActiva());
					log.debug("vpos.getSistConfiguracion().isImprime():"+this.vpos.getSistConfiguracion().isImprime());					
				}
				if (this.configuracion.isImpresoraActiva() || 
						this.vpos.getSistConfiguracion().isImprime()
						) {
					ImagenAccion img = new ImagenAccion( this.parent, "Imprimiendo Voucher", 
							ConfiguracionVU.iProcesando, new ProcesoImpresion(this.vpos,""),this.configuracion.getTop(),this.configuracion.getLeft());
					// The flag is cleared before checking the result, so this voucher is never
					// printed a second time. A failure message is translated with getTextError and
					// falls back to the raw message when the translated text is empty.
					this.flagImpresion = false;
					Exception exc = img.getExcepcionActivacion();
					if (exc != null) {
						log.fatal( "error, lanza una excepcion previa" , exc );
						String respuesta = this.vpos.getSistConfiguracion().getTextError(exc.getMessage());
						if (respuesta.length()==0) {
							respuesta = exc.getMessage();
						}
						throw new VposUniversalException( respuesta );			
					}
				}								
			}
			
		} else {
			throw new VposUniversalException("VPOS_ERROR_AJ :TRANSACCION NO PERMITIDA");
		}
		log.info("fin");
		return true;
	}


	@Override
	protected void ejecutar() throws VposUniversalException {
	}

}
