/*
 * Checked exception for failures raised by the libraries; each of its constructors passes the
 * optional message and cause unchanged to Exception.
 */
package ve.com.megasoft.error;

/**
 * Clase que manejara las excepciones lanzadas en las librerias.
 * 
 */
public class VposUniversalException extends Exception {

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
