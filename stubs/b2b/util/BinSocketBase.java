/*
 * Stand-in for the maker's b2b.util.BinSocketBase, not served by any registry: a plain TCP client
 * (optionally SSL through the JVM's default SSLSocketFactory) that connects on construction.
 * ve.com.megasoft.comm.net.MyBinSocketBase extends it and reads the fields s, sIn and bufferSize.
 */
package b2b.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

public class BinSocketBase {

	protected Socket s;
	protected InputStream sIn;
	protected OutputStream sOut;
	protected int bufferSize;

	public BinSocketBase(String host, int puerto, int bufferSize) throws Exception {
		this(host, puerto, bufferSize, false, null, null);
	}

	/**
	 * Con ssl abre un SSLSocket de la fabrica por defecto de la JVM; el almacen de confianza es el
	 * de la JVM (javax.net.ssl.trustStore). Los callers pasan almacen null y clave "".
	 */
	public BinSocketBase(String host, int puerto, int bufferSize, boolean ssl, String almacen, String clave) throws Exception {
		this.bufferSize = bufferSize;
		s = ssl ? SSLSocketFactory.getDefault().createSocket(host, puerto) : new Socket(host, puerto);
		sIn = s.getInputStream();
		sOut = s.getOutputStream();
	}

	/** Escribe los datos tal como vienen (la trama ya lleva su header). */
	public void write(byte[] datos) throws Exception {
		sOut.write(datos);
		sOut.flush();
	}

	public void close() throws Exception {
		s.close();
	}
}
