package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;
import ve.com.megasoft.universal.txn.CierreCaja;
import ve.com.megasoft.universal.txn.CierreServiciosOLB;
import ve.com.megasoft.universal.util.Util;

/**
 * Opción de cierre de caja: procesa los pagos por otros medios, el cierre,
 * la carga de llaves públicas EMV y el cierre de servicios.
 */

public class CierreCajaFront extends AbstractOpcion {

	private static transient final Logger log = Logger.getLogger(CierreCajaFront.class);
	

    /* indica si se debe realizar solo el precierre (1), cierre (0) o cierre multiempresa (2)*/
	private transient int procesarCierre  = 0;
    
	/**
	 * Used only in mode 2, the multiempresa cierre.
	 */
	private transient String vtId = "";
		
	
	/**
	 * Constructor con Int para ejecutar precierre con 1 y cierre con 0 como por defecto.
	 * @param parent 
	 * @param configuracion 
	 * @param indCierrePrecierre 
	 * @throws VposUniversalException
	 */
	public CierreCajaFront(JFrame parent, ConfiguracionVU configuracion, int indCierrePrecierre) throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("inicio");
		this.procesarCierre = indCierrePrecierre;
		this.vpos.setFormDialogoBase(parent);
		this.flagCierre = true;
		log.info("fin");
	}
	
	
	/**
	 * Constructor con vtId para ejecutar cierres de multiempresas
	 * @param parent 
	 * @param configuracion 
	 * @param vtId 
	 * @throws VposUniversalException
	 */
	public CierreCajaFront(final JFrame parent, final ConfiguracionVU configuracion, final String vtId) throws VposUniversalException {
		super(parent, configuracion, "", "");
		log.info("inicio");
		this.procesarCierre = 2;
		this.vtId = vtId;
		this.vpos.setFormDialogoBase(parent);
		this.flagCierre = true;
		log.info("fin");
	}	
	
	
	/**
	 * Set only when payments by other means are enabled.
	 */
	private PagoOtrosMedios pagos = null;
	
	@Override
	protected void ejecutar() throws VposUniversalException {

		// For precierre (1) and cierre (0), a failed other-means step stops the cierre.
		// Multiempresa (2) continues. procesarOtrosMedios returns false only after assigning
		// pagos, so pagos is non-null here.
		if (!this.procesarOtrosMedios()) {
			if (this.procesarCierre < 2) {
				throw new VposUniversalException("Cierre no procesado: "
						+ pagos.getDescripcionRespuesta());	
			}
		}
		
		// The exception is held so the warning dialog can be shown before it is rethrown.
		Exception exc = null;
		
		this.transaccion = new CierreCaja(this.parent, this.vpos, this.configuracion, "ve.com.megasoft.universal.resources.bundles.Cierre", this.procesarCierre,this.vtId);
		try {
			this.transaccion.enviar();
			this.flagImpresion = this.transaccion.isFlagImpresion();
		} catch (Exception e) {
			exc = e;	
		}
	
		if (exc != null) {
			// The pending-adjustments warning is only a dialog; the error is rethrown either way.
			if (exc.getMessage() != null && exc.getMessage().indexOf("AH")>=0) {
				OwnOptionPane.showMessageDialog( this.parent, 
						"Existen transacciones de Consumo no ajustadas."+Util.NEWLINE+"Realice el Cierre luego de los Ajustes pendientes." , 
						"Cierre" , 
						JOptionPane.WARNING_MESSAGE );
			}
			throw new VposUniversalException(exc.getMessage());
		}
		
		if (this.procesarCierre==0){//si el cierre fue exitoso procesar las llaves EMV y el cierre de servicios
			this.procesarLlavesPúblicasEMVSiHayMarca();
			
			this.procesarCierreServicios();
		}
	}
	
	/**
	 * Returns true when other means are disabled. Returns false when pagos.procesar() returns
	 * false or the response code is not "00".
	 */
	private boolean procesarOtrosMedios() throws VposUniversalException {
		// Payment types and their values come from the combo-dinamico section, defaulting to
		// empty.
		String opciones = this.configuracion.getVposUniversal().getString("combo-dinamico", "tipoPago", "");
		String valores = this.configuracion.getVposUniversal().getString("combo-dinamico", "tipoPagoValor", "");
		this.vpos.getSistConfiguracion().setTiposOtrosMedios(valores, opciones);
		if (this.vpos.getSistConfiguracion().isPagosOtrosMedios()) {
			log.debug("vpos.getSistConfiguracion().isPagosOtrosMedios()");
			
			pagos = new PagoOtrosMedios(this.parent, this.configuracion, ruta);
			if (!pagos.procesar())
				return false;

			log.debug("pagos.procesar()");
			
			if (pagos.getCodigoRespuesta().equals("00")==false) {
				log.fatal("Cierre no procesado: "+pagos.getDescripcionRespuesta());
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The mark is cleared only after a successful load, so a failed load leaves it set and the
	 * next cierre tries again.
	 */
	private final void procesarLlavesPúblicasEMVSiHayMarca() throws VposUniversalException{
		
		log.info("inicio");
		
		boolean procesar = false;
		
		//Un hasMarca false o una excepción en ese flujo significa que no hay que cargar las llaves EMV
		try {
			if (this.vpos.getSistConfiguracion().getMarcaCargaLLaves()) {
				procesar  = true;
			}
		} catch (VPosException e) {
			procesar = false;
		}
		
		if (procesar) {
			try {
				CargaLlavesPublicasEMVFront opcionIntercambio =
						new CargaLlavesPublicasEMVFront(this.parent, this.configuracion);
				opcionIntercambio.procesar();
				this.vpos.getSistConfiguracion().setMarcaCargaLLaves(false);
			} catch (VPosException e) {
				throw new VposUniversalException(e);
			} catch (Exception e) {
				throw new VposUniversalException(e);
			}		
		}

		
		
		log.info("fin");
	}
	
	
	/**
	 * The voucher is always set: from the OLB cierre when active, empty otherwise.
	 */
	private final void procesarCierreServicios() throws VposUniversalException{
		
		log.info("inicio");
		
		if (this.configuracion.isProcesosOLBActivo()){
			
    		log.debug("hay que realizar cierre de servicios");
    		if (this.vpos.getSistConfiguracion().isActivada())
    	      transaccion = new CierreServiciosOLB(this.parent, this.vpos, this.configuracion);
			
		    transaccion = new CierreServiciosOLB(this.parent, this.vpos, this.configuracion);
		    transaccion.enviar();
	        setVoucherServiciosOLB(transaccion.getVoucherServiciosOLB());
	        	        
		}else{
			setVoucherServiciosOLB("");
		}
		
		log.info("fin");
	}	
	

}
