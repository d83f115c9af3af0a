/*
 * Subclass of ClaseGenerica that passes VPos to its parent; activar does nothing.
 */
package ve.com.megasoft.universal.clases;

import ve.com.megasoft.VPos;

public class SolicitaPIN  extends ClaseGenerica{

	/**
	 * @param vpos
	 */
	public SolicitaPIN(VPos vpos) {
		super(vpos);
	}

	
	public void activar() {
		
		
	}
	
	}
