/*
 * Runs the cashback option. The constructor stores the company id (vtId) and passes it to vpos. It
 * then checks that id against the multi-company configuration, sets the section to "CASHBACK", and
 * keeps the advance amount only when it is non-empty. definirOpcion marks the transaction as id 2
 * and hands the advance amount to DialogoSubMenu in otrosDatos[1]. From that dialog it takes the
 * final amount and transaction. ejecutar only logs.
 */
package ve.com.megasoft.universal.opcion;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.DialogoSubMenu;

public class CashbackFront extends AbstractOpcion {
	
	private static transient final Logger log = Logger.getLogger(CashbackFront.class);

	

	public CashbackFront(JFrame parent, ConfiguracionVU configuracion, String monto, String cedula, String montoAvance,String vtId) throws VposUniversalException {
		super(parent, configuracion, monto, cedula);
		
		log.info("inicio");
		
		// A null vtId becomes "", so vpos and the validation both receive an empty id, which the
		// validation treats as "no company given".
		if (vtId == null) {
			vtId = "";
		}
		
		this.vtId = vtId;
		
		this.vpos.setVtId(vtId);
		
		// This must come after this.vtId is assigned, because the validation reads the field; a
		// rejected id throws and aborts construction.
		validarVtidMultiempresaOFallar();
		
		this.seccion = "CASHBACK";
		
		if (montoAvance.length() > 0) {			
			this.montoAvance = montoAvance;
		}
		
	}

	@Override
	protected void ejecutar() throws VposUniversalException {
		log.info("no hace nada");
	}

	@Override
	protected void definirOpcion() throws VposUniversalException {
		log.info("inicio");
		super.definirOpcion();
		configuracion.setIdTxn(2);//IDENTIFICADOR DE CASHBACK
		otrosDatos[1] = montoAvance;
		this.dsmSubOpciones = new 
		DialogoSubMenu(this.parent,true,this.configuracion,this.seccion,this.vpos, montoRecibido,this.otrosDatos,true);
		excepcionOpcion = dsmSubOpciones.getExcMenu();

		// A submenu error is logged and rethrown with only its message, leaving montoTransaccion
		// and transaccion unset.
		if (excepcionOpcion!=null){
			log.fatal("error",excepcionOpcion);
			throw new VposUniversalException(excepcionOpcion.getMessage());
		}		
		this.montoTransaccion = dsmSubOpciones.getMontoTransaccion();
		this.transaccion = dsmSubOpciones.getT();
		log.info("fin");
	}
	
	  /**
	   * An empty vtId passes unchecked. A non-empty one needs activated configuration and must
	   * be one of the comma-separated entries of termCod.
	   */
	  private void validarVtidMultiempresaOFallar() throws VposUniversalException {
		  // The configuration is loaded before the empty-id check, so a load failure aborts even
		  // when no vtId was given.
		  ConfiguracionVP sistConfiguracion = null;
		      try
		      {
		    	  sistConfiguracion = ConfiguracionVP.getInstance(configuracion.getRutaConf());
		      } catch (Exception e) {
		        throw new VposUniversalException(e);
		      }

		    if ((this.vtId != null) && (!this.vtId.equals("")))
		    {
		      if (!sistConfiguracion.isActivada())
		      {
		        throw new VposUniversalException("VPOS_ERROR_GA: NO PUEDE COLOCAR IDENTIFICADOR DE EMPRESA");
		      }

		      if (!sistConfiguracion.isTermCod(this.vtId)) {
		        throw new VposUniversalException("VPOS_ERROR_GA: IDENTIFICADOR DE EMPRESA NO VALIDO");
		      }
		    }
	  }

}
