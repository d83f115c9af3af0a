/*
 * Calls vpos.lecturaBanda with a transaction type and amounts, and retries after a failure when
 * the user agrees, up to the configured retry count. The constructors store the type, the amounts
 * and the owner window. activar sends these to VPos and copies the EMV amounts that VPos reports
 * back into the fields. It turns either a VPos error code or the last caught VPosException into a
 * VposUniversalException. The getters return the updated amounts after activar has run.
 */
package ve.com.megasoft.universal.clase;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.forma.OwnOptionPane;

public class LecturaBanda extends AbstractClaseGenerica {
	
	public static final Logger log = Logger.getLogger(LecturaBanda.class);
	
	
	/**
	 * Tipo de transaccion
	 */
	private int typeTransaction;


	/**
	 * Sent to vpos.lecturaBanda, then replaced after each call by vpos.getMontoRecibidoEMV(), so
	 * the getter returns the value VPos reported.
	 */
	private String montoRecibido = "";

	private String montoAvance = "";

	/**
	 * Owner window passed to vpos.lecturaBanda and to the retry dialog. It stays null when the
	 * two-argument constructor is used.
	 */
	private JFrame parent = null;


    /**
     * 
     * @param vpos
     * @param type
     */
    public LecturaBanda(VPos vpos,int type){
    	super(vpos);
        log.info("inicio");
		if(log.isDebugEnabled()) {
			log.debug("vpos:"+vpos);
			log.debug("type:"+type);
		}
		this.typeTransaction=type;
    	
    	log.info("fin");
    }

    
    /**
     * 
     * @param vpos
     * @param type
     * @param montoRecibido
     * @param montoAvance
     * @param formDialogoBase
     */
    public LecturaBanda(VPos vpos,int type,String montoRecibido,String montoAvance,JFrame formDialogoBase){
    	super(vpos);
        log.info("inicio");
		if(log.isDebugEnabled()){
			log.debug("type:"+type);
			log.debug("montoRecibido:"+montoRecibido);
			log.debug("montoAvance:"+montoAvance);
		}
		this.typeTransaction=type;
		this.montoRecibido=montoRecibido;
		this.montoAvance=montoAvance;
		this.parent=formDialogoBase;
    	
    	log.info("fin");
    }

    /**
     * 
     * @param vpos
     * @param type
     * @param montoRecibido
     * @param montoServicio
     * @param formDialogoBase
     * @param servicio
     */
    public LecturaBanda(VPos vpos,int type,String montoRecibido,String montoServicio,JFrame formDialogoBase,boolean servicio){
    	super(vpos);
        log.info("inicio");
		if(log.isDebugEnabled()){
			log.debug("type:"+type);
			log.debug("montoRecibido:"+montoRecibido);
			log.debug("montoServicio:"+montoServicio);
		}
		this.typeTransaction=type;
		this.montoRecibido=montoRecibido;
		this.parent=formDialogoBase;
    	
    	log.info("fin");
    }
    
    
    public void activar() throws VposUniversalException {
		log.info("inicio");
		Exception exc=null;
		// Runs at most getReintentos() times. With a count of 0, nothing is called and no
		// exception is thrown. A successful pass reaches the final break, so the loop repeats only
		// through continue.
		for (int i=0;i<vpos.getSistConfiguracion().getReintentos();i++){
			// Cleared on each pass, so only the outcome of the last pass decides whether an
			// exception is thrown after the loop.
			exc=null;
			try {
				vpos.lecturaBanda(typeTransaction, 
						  			this.montoRecibido, 
						  			this.montoAvance, 
									parent);
				this.montoRecibido=vpos.getMontoRecibidoEMV();
				this.montoAvance=vpos.getMontoAvanceEMV();
				// A non-empty error code from VPos counts as a failure even when no exception was
				// thrown. The text comes from the configuration, with a second lookup under a
				// fixed key when the first result is empty and the configured type is 1.
				if(! vpos.getMensajeError().equals("")){
					String mensaje=vpos.getSistConfiguracion().getTextError(vpos.getMensajeError());
					if ((mensaje.length()==0)&&(vpos.getSistConfiguracion().getTipo()==1)) mensaje=vpos.getSistConfiguracion().getMessageError("verifone", vpos.getMensajeError());
					throw new VposUniversalException( 
							"VPOS_ERROR_"+vpos.getMensajeError()+": "+
										mensaje);
				}
			} catch (VPosException e) {
				log.fatal("error", e);
				exc=e;
				// A message containing AM, B10 or NK ends the retries at once, without asking the
				// user.
				if((e.getMessage().indexOf("AM")>-1)||(e.getMessage().indexOf("B10")>-1)||(e.getMessage().indexOf("NK")>-1)) {
					exc=e;
					break;
				}
				// There is also no retry when getBanda() is present and reports isAAC or isTC.
				if (((vpos.getBanda()!=null)&&(vpos.getBanda().isAAC()||vpos.getBanda().isTC()))) {
					exc=e;
					break;
				}
				String[] nomOpciones={"Si","No"};
				JLabel mensaje=new JLabel("<html>Fallo en la lectura<br>¿Desea realizar un reintento de lectura?</html>");
				if (ThemeMetal.isModoAmpliado) mensaje.setFont(ThemeMetal.userFont);
				// Returns the index of the chosen option, and Si maps to YES_OPTION. Choosing No,
				// or closing the dialog, keeps the exception and stops the loop.
				int seleccion=OwnOptionPane.showOptionDialog(parent,mensaje, "Vpos Universal",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE,null,nomOpciones,"si");
				if (seleccion==JOptionPane.YES_OPTION){
					// On the last pass, continue ends the loop with exc still set. With 3 retries,
					// a third failure therefore throws even if the user picks Si.
					continue;
				} else {
					exc=e;
					break;
				}
			}
			break;
		}
		// exc is non-null only when the last pass ended in a caught VPosException.
		if(exc!=null) {
			log.fatal("error");
			throw new VposUniversalException( "VPOS_ERROR_"+exc.getMessage()+": "+vpos.getSistConfiguracion().getTextError(exc.getMessage()));
		}
		log.info("fin");
	}

	
	public String getMontoRecibido() {
		return montoRecibido;
	}

	public void setMontoRecibido(String montoRecibido) {
		this.montoRecibido = montoRecibido;
	}

	public String getMontoAvance() {
		return montoAvance;
	}

	public void setMontoAvance(String montoAvance) {
		this.montoAvance = montoAvance;
	}

	
}//end class
