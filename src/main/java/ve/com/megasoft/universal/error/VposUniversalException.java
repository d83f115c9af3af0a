package ve.com.megasoft.universal.error;

/**
 * Excepcion de la capa universal: es una ve.com.megasoft.error.VposUniversalException,
 * de modo que quien atrapa una atrapa tambien la otra.
 * 
 */
public class VposUniversalException extends ve.com.megasoft.error.VposUniversalException {

	private static final long serialVersionUID = 1L;

	public VposUniversalException() {
		super();
	}

	public VposUniversalException( String message ) {
		super( message );
	}

	public VposUniversalException( Throwable cause) {
		super( cause );
	}

	public VposUniversalException( String message, Throwable cause ) {
		super( message, cause );
	}
}
