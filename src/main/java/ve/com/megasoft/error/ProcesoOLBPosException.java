package ve.com.megasoft.error;

/**
 * Excepcion del proceso de pago de servicios OLB.
 * 
 */
public class ProcesoOLBPosException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcesoOLBPosException() {
		super();
	}

	public ProcesoOLBPosException( String message ) {
		super( message );
	}

	/**
	 * Conserva el codigo de error de la excepcion envuelta.
	 */
	public ProcesoOLBPosException( Throwable cause) {
		super( cause == null ? null : cause.getMessage(), cause );
	}

	public ProcesoOLBPosException( String message, Throwable cause ) {
		super( message, cause );
	}
}
