/*
 * Lists the operations a channel of the XML service provides; each takes a message string and
 * signals failure with VposUniversalException.
 */
package ve.com.megasoft.service.comunication;

import java.io.InputStream;
import java.io.OutputStream;

import ve.com.megasoft.error.VposUniversalException;

/**
 * Canal de comunicacion del servicio XML (lo implementa ServerSocketVpos).
 */
public interface ComunicationHandler {

	void open(String message) throws VposUniversalException;

	void close(String message) throws VposUniversalException;

	void closeSocket(String message) throws VposUniversalException;

	void listen(String message) throws VposUniversalException;

	String read(String message) throws VposUniversalException;

	/**
	 * Output is sent as raw bytes, while read returns text.
	 */
	void write(String message, byte[] content) throws VposUniversalException;

	InputStream getInputStream() throws VposUniversalException;

	OutputStream getOutputStream() throws VposUniversalException;
}
