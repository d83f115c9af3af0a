// Sustituto de javax.comm.UnsupportedCommOperationException (Java Communications API de Sun, sin artefacto publicado).
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedCommOperationException(String mensaje) {
		super(mensaje);
	}
}
