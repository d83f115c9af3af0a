package ve.com.megasoft.error;

/**
 * Excepcion de la comunicacion serial con el pinpad o el lector de cheques: el mensaje es el codigo de error.
 * 
 */
public class SerialConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerialConnectionException() {
		super();
	}

	public SerialConnectionException( String message ) {
		super( message );
	}

	/**
	 * Conserva el codigo de error de la excepcion envuelta.
	 */
	public SerialConnectionException( Throwable cause) {
		super( cause == null ? null : cause.getMessage(), cause );
	}

	public SerialConnectionException( String message, Throwable cause ) {
		super( message, cause );
	}
}
