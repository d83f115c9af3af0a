/*
 * Runs an extra-financing authorization as a Credito. The constructor checks through
 * ExtrafinanciamientoBean that the card has a pending authorization and, when no bank is preset,
 * that the card's bank is allowed. It then presets the amount, datos[4] and the extra-parameter
 * slot. accion shows the Credito dialog to collect the chosen plan, stores it in the bean and
 * datos[10], sends through Credito.accion and then clears the bean's authorization state.
 */
package ve.com.megasoft.universal.txn;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ExtrafinanciamientoBean;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

public class AutorizacionExtracredito extends Credito {
	
	/** log de la clase */
	private static final transient Logger log = Logger.getLogger(AutorizacionExtracredito.class);	
	

	/**
	 * @param parent
	 * @param vpos
	 * @param configuracion
	 * @param monto
	 * @param cedula
	 * @param resource
	 * @throws VposUniversalException
	 */
	public AutorizacionExtracredito(JFrame parent, VPos vpos,
			ConfiguracionVU configuracion, String monto,
			String cedula, String resource) throws VposUniversalException {
		super( parent, vpos, configuracion, monto,
				cedula, resource);
		
		if (log.isInfoEnabled()) {
            log.info("inicio");
        }		
		
		
		// Any failure here is turned into the CFD error after the card is released. That includes
		// the empty-message exception thrown once the authorization has been removed.
		try {
			
			if (!ExtrafinanciamientoBean
					.getAutorizacion(vpos.getNumeroTarjetaNoEnmascarado())) {
				ExtrafinanciamientoBean.removeAutorizacion(vpos.getVtId());
				throw new VposUniversalException("");
			}
		} 
		catch (Exception e) 
		{			
			try{
				vpos.removeCardProcess();
			}
			catch(Exception e2){}
			throw new VposUniversalException("VPOS_ERROR_CFD: " + vpos.getSistConfiguracion().getTextError("CFD"));
		}

		// With no bank preset in the bean, the card's first six digits are mapped to a bank
		// through configuracion.getBin; e.g. a number starting 123456 uses 123456. A bank missing
		// from the bean's list gives the CFB error.
		if (ExtrafinanciamientoBean.getBancoExtrafinancimiento().length() == 0) {
			String binTarjeta = vpos.getNumeroTarjeta().substring(0, 6);
			
			String bancoTH = configuracion
					.getBin(binTarjeta);
			
			if (!ExtrafinanciamientoBean.getListaBancoCF().containsKey(
					bancoTH)) 
			{
				log.fatal("Tarjeta inválida para este tipo de transacción");

				try {
					vpos.removeCardProcess();
				} catch (Exception e) {
				}
				throw new VposUniversalException("VPOS_ERROR_CFB : " + vpos.getSistConfiguracion().getTextError(
						"CFB"));
			}
			// vtId is taken from the bean only on this path.
			vtId = ExtrafinanciamientoBean.getVtId();
		}

		// Presets for the send: modo 0, the bean's amount, one extra parameter slot to be filled
		// by the dialog, enviarAdicionales true, mostrarDialogo false, aceptar true and datos[4]
		// set to 0140.
		modo = 0;
		montoRecibido = ExtrafinanciamientoBean.getMontoMS();
		parametrosAdicionales = new String[1];
		enviarAdicionales = true;
		mostrarDialogo = false;
		aceptar = true;
		datos[4] = "0140";
	
		
		if (log.isInfoEnabled()) {
			log.info("fin");
		}	
		
	}
	
	
	/* (non-Javadoc)
	 * @see ve.com.megasoft.universal.txn.Credito#accion()
	 */
	protected void accion() throws VposUniversalException {
		
		if (log.isInfoEnabled()) {
            log.info("inicio");
        }	

    	actualizarDatosTarjeta();    

    	// The inactivity timer is started before the dialog, and its flag is read right after it.
    	TimerInactividadUniversal.start();
    	
    	datos[0] = "";
		datos[1] = ExtrafinanciamientoBean
		.getMontoMS();
    	
		datos[8] = ExtrafinanciamientoBean
				.getVtId();
		
		// The dialog runs here inside accion, through the Credito dialogo, and its button flag
		// replaces aceptar.
		super.dialogo();
		
		aceptar = dialogo.isButtonFlag();
		
		if (!TimerInactividadUniversal.isIndTimeInactividad()){
					
			if (aceptar) {
			
				parametrosAdicionales = dialogo.getParametrosAdicionales();
				
		        // The plan chosen in the dialog must be present and non-empty; otherwise the B10
		        // error text is thrown.
		        if (!(enviarAdicionales && (parametrosAdicionales[0].length() != 0))) {	 
		            log.fatal("getopcion no pasó");
		            throw new VposUniversalException(vpos.getSistConfiguracion().getTextError("B10"));
		        }
		        
		        enviarAdicionales = false;
		        
				ExtrafinanciamientoBean
						.setPlanSeleccionado(parametrosAdicionales[0]);
				datos[8] = ExtrafinanciamientoBean.getVtId();
				
				datos[10] = parametrosAdicionales[0];
				
				// The authorization and the bean state are cleared only after super.accion
				// returns, so a failed send leaves them in place.
				super.accion();
				    
            
	            try {
					ExtrafinanciamientoBean.removeAutorizacion("");
					ExtrafinanciamientoBean.limpiar();
	            } catch (VPosException e) {
	                throw new VposUniversalException(e);
	            }
	            
	        }
            else{
                // A cancelled dialog is reported as the B10 error.
                throw new VposUniversalException(vpos.getSistConfiguracion().getTextError("B10"));
            }
		
		}
		else{
            // On timeout aceptar is set false, the card is released and the AM text is thrown
            // without the VPOS_ERROR prefix.
            aceptar = false;
            try{
				vpos.removeCardProcess();
			}
            catch(Exception e){}
            throw new VposUniversalException(vpos.getSistConfiguracion().getTextError("AM"));
        
		}
            
        if (log.isInfoEnabled()) {
            log.info("fin");
        }	
				    
        
	}
	
	
	

}
