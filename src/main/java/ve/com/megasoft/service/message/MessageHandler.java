package ve.com.megasoft.service.message;

import java.io.OutputStream;

import ve.com.megasoft.error.VposUniversalException;

/**
 * Conversion de los mensajes del servicio XML (la implementa XmlBuilder).
 */
public interface MessageHandler {

	Object toObject() throws VposUniversalException;

	void toOutputStream() throws VposUniversalException;

	String toStream() throws VposUniversalException;

	OutputStream getOutputStream();
}
