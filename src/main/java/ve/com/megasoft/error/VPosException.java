package ve.com.megasoft.error;

/**
 * Excepcion de las transacciones del VPos: el mensaje es el codigo de error (vposerror.ini).
 * 
 */
public class VPosException extends Exception {

	private static final long serialVersionUID = 1L;

	public VPosException() {
		super();
	}

	public VPosException( String message ) {
		super( message );
	}

	/**
	 * Conserva el codigo de error de la excepcion envuelta.
	 */
	public VPosException( Throwable cause) {
		super( cause == null ? null : cause.getMessage(), cause );
	}

	public VPosException( String message, Throwable cause ) {
		super( message, cause );
	}
}
