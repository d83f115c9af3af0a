/*
 * Implements ComunicationHandler over a plain TCP server socket that serves one client connection
 * at a time. The constructor binds the port. listen then blocks until a client connects and stores
 * that connection, and read, write and the stream getters act on it until closeSocket drops it,
 * while close also releases the listening socket. Writes put a binary length header of headerSize
 * bytes in front of the payload, and read returns the received bytes as text without parsing any
 * header.
 */
package ve.com.megasoft.service.comunication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.Logger;

import ve.com.megasoft.error.VposUniversalException;
import ve.com.megasoft.universal.util.Util;
import ve.com.megasoft.util.Conversion;

public class ServerSocketVpos implements ComunicationHandler {

	private static final Logger log = Logger.getLogger(ServerSocketVpos.class);

	/**
	 * Bound once in the constructor and reused by every listen until close.
	 */
	private ServerSocket serverSocket;
	/**
	 * Holds the current client connection, which each listen replaces. It is null before the first
	 * accept, so getInputStream and getOutputStream then fail with a wrapped error.
	 */
	private Socket socket;
	private int port;
	private int bufferSize;
	private int timeOut;
	private int headerSize;
	private int reintentosLectura;
	private int waitTime;

	public ServerSocketVpos(int puerto, int timeOut, int header, int buffer, int reintentos, int tiempoEspera)
			throws VposUniversalException {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("puerto:" + puerto);
			log.debug("timeOut:" + timeOut);
			log.debug("header:" + header);
			log.debug("buffer:" + buffer);
			log.debug("reintentos:" + reintentos);
			log.debug("tiempoEspera:" + tiempoEspera);
		}

		try {
			this.port = puerto;

			this.bufferSize = buffer;

			this.timeOut = timeOut;

			this.headerSize = header;

			this.reintentosLectura = reintentos;

			// Binding happens here, so a port already in use fails the constructor, and port 0
			// lets the system pick a free one.
			serverSocket = new ServerSocket(port);

			this.waitTime = tiempoEspera;

		} catch (Throwable t) {
			log.error("error", t);
			throw new VposUniversalException("Fallo en el creacion del SocketServer ", t);
		}
		log.info("fin");
	}

	/**
	 * Closes the listening socket first and then any client, so no later listen can accept.
	 */
	public void close(String message) throws VposUniversalException {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("message:" + message);
		}

		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			if (socket != null) {
				socket.close();
			}

		} catch (Throwable t) {
			log.error("error", t);
			throw new VposUniversalException("Fallo en el cierre del SocketServer ", t);
		}
		log.info("fin");
	}

	public void closeSocket(String message) throws VposUniversalException {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("message:" + message);
		}

		try {
			// The listening socket stays open so the next listen can accept another client.
			if (socket != null) {
				socket.close();
			}

		} catch (Throwable t) {
			log.error("error", t);
			throw new VposUniversalException("Fallo en el cierre del Socket Cliente ", t);
		}
		log.info("fin");
	}

	public void listen(String message) throws VposUniversalException {

		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("message:" + message);
		}

		try {
			// Blocks until a client connects; the previous client socket is not closed here.
			socket = serverSocket.accept();
		} catch (Throwable t) {
			log.error("error", t);
			throw new VposUniversalException("Falla en el servicio de recepción de Peticiones del SocketServer ", t);
		}

		log.info("fin");

	}

	public void open(String message) throws VposUniversalException {
		log.info("open");
		if (log.isDebugEnabled()) {
			log.debug("message:" + message);
		}
	}

	public String read(String message) throws VposUniversalException {
		String result = "";

		byte[] buffer = new byte[bufferSize];
		int bytesLeidos = 0;
		int count = 0;
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("message:" + message);
		}

		try {
			// Each blocking read below waits at most timeOut ms, and 0 means no limit.
			socket.setSoTimeout(timeOut);
			// Polls for data with a growing pause. With 5 retries and a waitTime of 100, the waits
			// are 100, 200, 300, 400 and 500 ms, 1500 ms at most, and reading then starts even if
			// nothing has arrived.
			for (int i = 0; i < reintentosLectura; i++) {
				if (log.isDebugEnabled()) {
					log.debug("Va realizar intento de lectura:" + i);
				}

				if (socket.getInputStream().available() >= 1) {
					log.debug("hay datos disponibles en el bugffer");
					break;
				} else {
					log.debug("NO hay datos disponibles en el buffer");
					Util.sleep((waitTime * (i + 1)));
				}
			}
		} catch (Throwable t2) {
			log.error("Falla Proceso de Lectura y calculo del Header, Causa: " + t2.getMessage() + " Puerto "
					+ socket.getPort() + " IP " + socket.getInetAddress().toString());
			throw new VposUniversalException("Falla Proceso de Lectura y calculo del Header, Causa: " + t2.getMessage()
					+ " Puerto " + socket.getPort() + " IP " + socket.getInetAddress().toString());
		}

		try {
			StringBuffer tramas = new StringBuffer();
			bytesLeidos = bufferSize;
			// Reading goes on while each read fills the whole buffer and stops at the first
			// shorter one. Example: with a bufferSize of 1024 and 2500 bytes waiting, the reads
			// return 1024, 1024 and 452. A message that is an exact multiple of the buffer makes
			// one more read wait for more data or for the timeout.
			while (bytesLeidos == bufferSize) {
				bytesLeidos = socket.getInputStream().read(buffer, 0, bufferSize);

				count += bytesLeidos;
				tramas.append("\n TotalBytesLeidos = " + count + " BytesLeidos = " + bytesLeidos);
				tramas.append("\n Contenido Parcial= " + Conversion.bytes_hexStr(buffer));

				// End of stream ends reading with whatever has been collected.
				if (bytesLeidos == -1) {
					break;
				}
				// Each chunk is decoded on its own with the platform default charset.
				result += new String(buffer, 0, bytesLeidos);
				buffer = new byte[bufferSize];
			}

			if (log.isDebugEnabled()) {
				log.debug(tramas.toString());
				log.debug("Tamaño Trama FINAL " + result.length() + " Contenido " + result);

			}
			log.info("fin");
			return result;

		} catch (SocketException se) {
			log.error("error", se);
			throw new VposUniversalException("Fallo en el socket, Causa: " + se.getMessage() + " Puerto "
					+ socket.getPort() + " IP " + socket.getInetAddress().toString(), se);

		} catch (IOException ioe) {
			log.error("error", ioe);
			throw new VposUniversalException("Fallo en la lectura de datos, Causa: " + ioe.getMessage() + " Puerto "
					+ socket.getPort() + " IP " + socket.getInetAddress().toString(), ioe);

		} catch (Exception e) {
			log.error("error", e);
			throw new VposUniversalException("Fallo en la Inicializacion de Buffer, Causa: " + e.getMessage()
					+ " Puerto " + socket.getPort() + " IP " + socket.getInetAddress().toString(), e);
		}

	}

	public void write(String message, byte[] content) throws VposUniversalException {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("message:" + message);
			log.debug("content:" + new String(content));
		}

		try {
			// The header comes from addHeader, so the client receives headerSize length bytes
			// followed by the content.
			if (socket.getOutputStream() != null) {
				byte buffer[] = addHeader(content);

				socket.getOutputStream().write(buffer);
				socket.getOutputStream().flush();

			} else
				log.warn("El output stream del socket no existe!");

		} catch (Throwable t) {
			log.error("error", t);
			throw new VposUniversalException("Fallo en la escritura de datos, Causa: " + t.getMessage() + " Puerto "
					+ socket.getPort() + " IP " + socket.getInetAddress().toString(), t);

		} finally {
			// Closing a socket's output stream also closes the socket, so each connection takes
			// one write. If that close fails, socket is cleared to null.
			try {
				if (socket.getOutputStream() != null) {
					socket.getOutputStream().close();
				}
			} catch (Exception e) {
				log.error("error", e);
				String detalle = "Fallo cerrando el Stream de escritura, Causa: " + e.getMessage()
						+ " Puerto " + socket.getPort() + " IP " + socket.getInetAddress().toString();
				socket = null;

				throw new VposUniversalException(detalle, e);
			}
			log.info("fin");
		}

	}

	public InputStream getInputStream() throws VposUniversalException {
		try {
			return socket.getInputStream();
		} catch (Throwable t) {
			log.error("error", t);
			throw new VposUniversalException("Falla entregando el InputStream del Cliente de entrada.", t);
		}
	}

	public OutputStream getOutputStream() throws VposUniversalException {
		try {
			return socket.getOutputStream();
		} catch (Throwable t) {
			log.error("error", t);
			throw new VposUniversalException("Falla entregando el OutputStream del Cliente de entrada.", t);
		}
	}

	private byte[] addHeader(byte[] content) {
		log.info("inicio");
		if (log.isDebugEnabled()) {
			log.debug("content:" + new String(content));
		}
		// The length is turned into hex text and passed to ajustaNum with a width of headerSize*2
		// digits, two per header byte. Example: 300 bytes give the hex 12c, with a width of 4 for
		// a headerSize of 2.
		String strHeader = Conversion.ajustaNum(Integer.toHexString(content.length), headerSize * 2);
		if (log.isDebugEnabled()) {
			log.debug("strHeader:" + strHeader);
		}
		byte[] head = Conversion.hexStr_bytes(strHeader);
		int largo = head.length;

		// The result is the header bytes followed by the content, unchanged.
		byte[] buffer = new byte[largo + content.length];
		System.arraycopy(head, 0, buffer, 0, largo);
		System.arraycopy(content, 0, buffer, largo, content.length);
		if (log.isDebugEnabled()) {
			log.debug("buffer:" + new String(buffer));
		}
		log.info("fin");
		return buffer;
	}

}
