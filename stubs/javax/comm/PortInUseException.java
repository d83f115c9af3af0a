// Sustituto de javax.comm.PortInUseException (Java Communications API de Sun, sin artefacto publicado).
package javax.comm;

public class PortInUseException extends Exception {

	private static final long serialVersionUID = 1L;

	public PortInUseException(String mensaje) {
		super(mensaje);
	}
}
