// Sustituto de javax.comm.CommPortIdentifier (Java Communications API de Sun, sin artefacto publicado):
// delega en gnu.io.CommPortIdentifier (nrjavaserial), que hace el trabajo real.
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Identificador de un puerto de comunicaciones, respaldado por el de gnu.io.
 */
public class CommPortIdentifier {

	public static final int PORT_SERIAL = gnu.io.CommPortIdentifier.PORT_SERIAL;

	private final gnu.io.CommPortIdentifier identificador;

	private CommPortIdentifier(gnu.io.CommPortIdentifier identificador) {
		this.identificador = identificador;
	}

	public static CommPortIdentifier getPortIdentifier(String nombre) throws NoSuchPortException {
		try {
			return new CommPortIdentifier(gnu.io.CommPortIdentifier.getPortIdentifier(nombre));
		} catch (gnu.io.NoSuchPortException e) {
			throw new NoSuchPortException(nombre);
		}
	}

	public static Enumeration getPortIdentifiers() {
		Vector puertos = new Vector();
		Enumeration lista = gnu.io.CommPortIdentifier.getPortIdentifiers();
		while (lista.hasMoreElements()) {
			puertos.add(new CommPortIdentifier((gnu.io.CommPortIdentifier) lista.nextElement()));
		}
		return puertos.elements();
	}

	/**
	 * Abre el puerto a nombre de app, esperando hasta milisegundos a que otro dueño lo libere. Un
	 * puerto que no es serial da ClassCastException, como el cast que hace quien llama.
	 */
	public SerialPort open(String app, int milisegundos) throws PortInUseException {
		try {
			return new SerialPort((gnu.io.SerialPort) identificador.open(app, milisegundos));
		} catch (gnu.io.PortInUseException e) {
			throw new PortInUseException(e.getMessage());
		}
	}

	public int getPortType() {
		return identificador.getPortType();
	}

	public String getName() {
		return identificador.getName();
	}

	public String getCurrentOwner() {
		return identificador.getCurrentOwner();
	}
}
