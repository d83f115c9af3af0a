package ve.com.megasoft.universal.clase;

import java.awt.Component;

import org.apache.log4j.Logger;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.error.VposUniversalException;

/**
 * Base for actions that work on a VPos instance. Subclasses put their work in activar().
 */
public abstract class AbstractClaseGenerica {
	
	private static final Logger log = Logger.getLogger(AbstractClaseGenerica.class);
	
	
    /**
     * Formulario
     */
    protected Component formDialogoBase = null;
    
    
    /**
     * Referencia a vPos para objeto privado<br>
     */
	protected transient VPos vpos;

	/**
	 * Stays empty unless the two-argument constructor is used.
	 */
	protected transient String vtId="";
	
	
	/**
	 * Contructor Clase Generica
	 * @param vpos
	 */
	public AbstractClaseGenerica(VPos vpos) {
		log.info("inicio");
		// vpos is only dereferenced here when debug logging is on, so a null vpos fails in this
		// constructor only then.
		if(log.isDebugEnabled()) log.debug("vpos:"+vpos.getRutaConfiguracion());
		this.vpos = vpos;
		log.info("fin");
  	}
    
	
	
	/**
	 * Contructor Clase Generica
	 * @param vpos
	 * @param vtid
	 * */
	public AbstractClaseGenerica(VPos vpos,String vtid) {
		log.info("inicio");
		if(log.isDebugEnabled()) log.debug("vpos:"+vpos);
		this.vpos = vpos;
		this.vtId=vtid;
		log.info("fin");
  	}
	

	
	/**
	 * Formulario
	 * @return Component
	 */
	public Component getFormDialogoBase() {
		return formDialogoBase;
	}

	
	/**
	 * Formualrio
	 * @param formDialogoBase
	 */
	public void setFormDialogoBase(Component formDialogoBase) {
		this.formDialogoBase = formDialogoBase;
	}

	
	/**
	 * @throws VposUniversalException
	 */	
	public abstract void activar() throws VposUniversalException ;


	/**
	 * @return Returns the vpos.
	 */
	public VPos getVpos() {
		return vpos;
	}


}
