// Sustituto de javax.comm.SerialPort (Java Communications API de Sun, sin artefacto publicado):
// delega en gnu.io.SerialPort (nrjavaserial). Las constantes de paridad, bits y parada tienen los
// mismos valores en ambas API, por eso pasan sin traducir.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puerto serial abierto por CommPortIdentifier.open.
 */
public class SerialPort {

	private final gnu.io.SerialPort puerto;

	SerialPort(gnu.io.SerialPort puerto) {
		this.puerto = puerto;
	}

	public void setSerialPortParams(int velocidad, int bitsDatos, int bitsParada, int paridad)
			throws UnsupportedCommOperationException {
		try {
			puerto.setSerialPortParams(velocidad, bitsDatos, bitsParada, paridad);
		} catch (gnu.io.UnsupportedCommOperationException e) {
			throw new UnsupportedCommOperationException(e.getMessage());
		}
	}

	public InputStream getInputStream() throws IOException {
		return puerto.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return puerto.getOutputStream();
	}

	public void close() {
		puerto.close();
	}
}
