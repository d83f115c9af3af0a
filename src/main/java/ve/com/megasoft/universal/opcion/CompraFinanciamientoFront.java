/*
 * Runs a financed credit purchase. ejecutar first checks that a financing processor exists and
 * reads the card if none has been read yet. It accepts only type 'C' cards whose bank, found from
 * the first six card digits, is in the financing bank list. It then initialises
 * ExtrafinanciamientoBean with the bank, card and amount and chooses a flow from the process
 * string. The sequential flow runs a credit query, may print its voucher, asks for confirmation
 * and then sends the purchase. The independent flow delegates to DialogoSubMenu. Every rejection
 * goes through mensajeRechazo before the exception is thrown.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.clase.LecturaBanda;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.CompraFinancOptionPane;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.universal.forma.ImagenAccion;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.CompraFinanciamiento;
import ve.com.megasoft.universal.txn.ConsultaCreditoFinanciamiento;
import ve.com.megasoft.universal.util.TimerInactividadFinanciamiento;

public class CompraFinanciamientoFront extends AbstractOpcion {

	private static transient final Logger log = Logger.getLogger(CompraFinanciamientoFront.class);


	public CompraFinanciamientoFront(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula)
			throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		log.info("constructor");
		// The cedula is copied into vpos so later steps that compare against vpos.getCedula()
		// start from the same value.
		this.vpos.setCedula(cedula);
	}
	
	
	/**
	 * This builds the option from an existing vpos. otrosDatos gets six slots only if the
	 * superclass left it null, and vpos's cedula fills slot 0 and numeroCedula.
	 */
	public CompraFinanciamientoFront(JFrame parent,VPos vpos , String montoRecibido) throws VposUniversalException {
		super(parent,vpos);
		this.montoRecibido=montoRecibido;
		if (this.otrosDatos==null) this.otrosDatos= new String[6];
	    this.otrosDatos[0]=vpos.getCedula();
	    this.numeroCedula = vpos.getCedula();
	    log.info("constructor");
	}



	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("inicio");

		// The processor check runs before any card reading, so no card is requested when financing
		// is unavailable.
		if (!ExtrafinanciamientoBean.validarProcesadoras()) {
			throw new VposUniversalException("VPOS_ERROR_" + ExtrafinanciamientoBean.NOHAY_PROCESADORA + " : "
					+ this.vpos.getSistConfiguracion().getTextError(ExtrafinanciamientoBean.NOHAY_PROCESADORA));
		}
		
		if (this.vpos.getBanda() == null) { //sin tarjeta leída: solicitar la lectura
			this.imagenOpcion = ConfiguracionVU.iDesliceChip;
			this.clase = new LecturaBanda(this.vpos,  0, this.montoRecibido, null,this.parent);
			this.opcionImagen = new ImagenAccion(this.parent,this.titulo,this.imagenOpcion, this.clase,this.configuracion.getTop(),this.configuracion.getLeft());
			if (this.opcionImagen.getExcepcionActivacion()!=null){
				log.fatal("error",this.opcionImagen.getExcepcionActivacion());
				throw new VposUniversalException(this.opcionImagen.getExcepcionActivacion().getMessage());
			}
			// After the read, the amount is taken back from LecturaBanda rather than keeping the
			// value passed in.
			this.montoRecibido = ((LecturaBanda)this.clase).getMontoRecibido();
		}
		
		// Only cards typed 'C' are accepted; any other type shows the CFB text and throws
		// TARJETA_NO_ACEPTADA.
		if (this.vpos.getTipoTarjeta() != 'C') {
			log.fatal("Tarjeta inválida para este tipo de transacción");
			this.mensajeRechazo(this.vpos.getSistConfiguracion().getTextError("CFB"));
			throw new VposUniversalException("VPOS_ERROR_" + ExtrafinanciamientoBean.TARJETA_NO_ACEPTADA + " : "
					+ this.vpos.getSistConfiguracion().getTextError(ExtrafinanciamientoBean.TARJETA_NO_ACEPTADA));
		}
			
		
		//Validar que la tarjeta que ha pasado es valida para el proceso
		String binTarjeta = this.vpos.getNumeroTarjeta().substring(0, 6);
		// The BIN is the first six digits, e.g. card 4123456789012345 gives "412345", which getBin
		// maps to a bank name that must be a key of the financing bank list.
		String bancoTH = this.configuracion.getBin(binTarjeta);

		if(!ExtrafinanciamientoBean.getListaBancoCF().containsKey(bancoTH)) {
			log.fatal("Tarjeta inválida para este tipo de transacción");
			this.mensajeRechazo(this.vpos.getSistConfiguracion().getTextError("CFB"));
			throw new VposUniversalException("VPOS_ERROR_" + ExtrafinanciamientoBean.TARJETA_NO_ACEPTADA + " : "
					+ this.vpos.getSistConfiguracion().getTextError(ExtrafinanciamientoBean.TARJETA_NO_ACEPTADA));
		}
		
		ExtrafinanciamientoBean.inicalizarBanco(bancoTH);
		ExtrafinanciamientoBean.inicalizarTarjeta(this.vpos.getNumeroTarjetaNoEnmascarado(), this.montoRecibido);
		
		// The match is a case-insensitive substring test, e.g. "Secuencia" selects the sequential
		// flow; because SECUENCIA is tested first, it wins if the string contains both words.
		if (ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("SECUENCIA")>-1) {
			this.procesoSecuencia();
		} else if (ExtrafinanciamientoBean.getProcesoExtrafinancimiento().toUpperCase().indexOf("INDEPENDIENTE")>-1) {
			this.procesoIndependiente();
		}else {
			log.fatal("Solicite la transaccion por la opcion de compra");
			this.mensajeRechazo(this.vpos.getSistConfiguracion().getTextError(ExtrafinanciamientoBean.EJECUTAR_OPCION_COMPRA));
			// Card-removal failures are ignored so the rejection exception is still thrown.
			try {this.vpos.removeCardProcess();} catch (Exception e) {}			
			throw new VposUniversalException("VPOS_ERROR_" + ExtrafinanciamientoBean.NOHAY_PROCESADORA + " : "
					+ this.vpos.getSistConfiguracion().getTextError(ExtrafinanciamientoBean.EJECUTAR_OPCION_COMPRA));
		}
		
	}
	
	
	/**
	 * Runs the sequential flow: a credit query, an optional voucher, user confirmation, then the
	 * financed purchase for the original amount from ExtrafinanciamientoBean.
	 */
	private void procesoSecuencia() throws VposUniversalException {

		String nombreRecurso = "ve.com.megasoft.universal.resources.bundles.ConsultaFinanciamientoCredito";

		this.transaccion = new ConsultaCreditoFinanciamiento(this.parent, this.vpos, this.configuracion, 
				ExtrafinanciamientoBean.getMontoOriginal(), this.numeroCedula, nombreRecurso, true);

		this.transaccion.enviar();

		// flagImpresion can only drop here: if it is already false it stays false; otherwise it
		// takes the query's acceptance.
		if (flagImpresion) this.flagImpresion = this.transaccion.isAceptar();				

		if (log.isDebugEnabled()) log.debug("flagImpresion:" + this.flagImpresion);

		// The voucher prints only on response "00" with printing still flagged and either printer
		// setting on. A print failure throws before the purchase is attempted.
		if (this.vpos.getCodRespuesta().equals("00") && this.flagImpresion) {

			if (this.configuracion.isImpresoraActiva() || 
					this.vpos.getSistConfiguracion().isImprime()
					) {
				ImagenAccion img = new ImagenAccion(this.parent, "Imprimiendo Voucher", ConfiguracionVU.iProcesando,
						new ProcesoImpresion(this.vpos, ""), this.configuracion.getTop(), this.configuracion.getLeft());
				Exception exc = img.getExcepcionActivacion();
				if (exc != null) {
					log.fatal("error, lanza una excepcion previa", exc);
					throw new VposUniversalException(exc.getMessage());
				}
			}
		}

		// A non-approved query ends without an exception, leaving its response code in vpos for
		// the caller.
		if (!this.vpos.getCodRespuesta().equals("00")) {
			log.info("fin-error 1er paso "+this.vpos.getCodRespuesta());
			return;
		}

		// The query may have changed the cedula held by vpos, so the purchase uses vpos's value.
		if (!this.numeroCedula.equals(this.vpos.getCedula())) {
			this.numeroCedula = this.vpos.getCedula();
		}

		Object[] mensaje = new Object[1];
		mensaje[0] = "¿Desea realizar la Compra Financiada?";
		CompraFinancOptionPane dialogo = new CompraFinancOptionPane(this.parent, mensaje, "Credito Financiamiento");

		// The inactivity flag is checked after the dialog returns. If it fired, the card is
		// removed, printing is turned off and the timer's error text is thrown.
		if (TimerInactividadFinanciamiento.isIndTimeInactividad()) {
			try {this.vpos.removeCardProcess();} catch (Exception e) {log.error(e.getMessage());}
			this.flagImpresion = false;
			throw new VposUniversalException(this.vpos.getSistConfiguracion().getTextError(TimerInactividadFinanciamiento.COD_ERROR));
		}
		int seleccion = dialogo.getOpcion();
		if (seleccion == 1) { //declina
			try {this.vpos.removeCardProcess();} catch (Exception e) {}
			this.flagImpresion = false;
			throw new VposUniversalException(this.vpos.getSistConfiguracion().getTextError("B10"));
		}

		// The purchase uses ExtrafinanciamientoBean's original amount, not montoRecibido.
		this.transaccion = new CompraFinanciamiento(this.parent, this.vpos, this.configuracion, 
				ExtrafinanciamientoBean.getMontoOriginal(), this.numeroCedula, "ve.com.megasoft.universal.resources.bundles.CompraFinanciamientoCredito",true);
		this.transaccion.enviar();

		log.info("fin");	
	}
	
	
	/**
	 * Runs the independent flow through the COMPRA-FINANCIADA submenu. A submenu error mentioning
	 * "CFG" is reported with the CFE text; any other error keeps its own message. On success,
	 * account type, cedula and print acceptance are copied from the submenu's transaction, and
	 * they stay unchanged if there is none.
	 */
	private void procesoIndependiente() throws VposUniversalException {
		log.info("inicio");
		this.seccion = "COMPRA-FINANCIADA";
		this.dsmSubOpciones = new 
		DialogoSubMenu(this.parent,true,this.configuracion,this.seccion,this.vpos, montoRecibido,this.otrosDatos,true);
		if (this.dsmSubOpciones.getExcMenu()!=null){
			this.excepcionOpcion = this.dsmSubOpciones.getExcMenu();
			log.fatal("error",this.excepcionOpcion);
			if (this.excepcionOpcion.getMessage().indexOf("CFG")>-1 ){
				throw new VposUniversalException("VPOS_ERROR_AS: " + this.vpos.getSistConfiguracion().getTextError("CFE"));
			}else{
				throw new VposUniversalException(this.excepcionOpcion.getMessage());					
			}
		}
		if (this.dsmSubOpciones.getT()!= null){
			log.debug("dsmSubOpciones.getT() != null");
			this.tipoCuenta = this.dsmSubOpciones.getT().getTipoCuenta();
			this.numeroCedula = this.dsmSubOpciones.getT().getCedula();
			this.flagImpresion =this.dsmSubOpciones.getT().isAceptar();
		}
		log.info("fin");
	}
	
	/**
	 * This assumes a card has been read, since it calls vpos.getBanda() without a null check.
	 * Removal is requested only for EMV reads, and removal failures are only logged.
	 */
	private void mensajeRechazo(String mensaje) {
		if(this.vpos.getBanda().isEmvRead()) {
			try {this.vpos.removeCardProcess();} catch (Exception e) {log.error("Excepcion al solicitar retiro de tarjeta");}
		}
		OwnOptionPane.showMessageDialog(this.parent, mensaje, this.configuracion.getTitulo(), JOptionPane.ERROR_MESSAGE );
	}
}
