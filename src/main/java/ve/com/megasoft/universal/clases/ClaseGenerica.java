package ve.com.megasoft.universal.clases;

import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.clase.AbstractClaseGenerica;

/**
 * Base de las acciones de este paquete: la misma de ve.com.megasoft.universal.clase.
 */
public abstract class ClaseGenerica extends AbstractClaseGenerica {

	public ClaseGenerica(VPos vpos) {
		super(vpos);
	}
}
