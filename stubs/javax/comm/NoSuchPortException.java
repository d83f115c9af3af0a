// Sustituto de javax.comm.NoSuchPortException (Java Communications API de Sun, sin artefacto publicado).
package javax.comm;

public class NoSuchPortException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoSuchPortException(String mensaje) {
		super(mensaje);
	}
}
