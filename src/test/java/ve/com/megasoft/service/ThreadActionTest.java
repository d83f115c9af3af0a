/*
 * Starts the XML service through ThreadAction.main on a free port, then talks to it over plain
 * sockets. Setup writes that port into [server] puerto, plus a last-transaction record for the
 * query to return. enviar sends one RequestAction, closes its output side and reads until the
 * server closes. atributo looks for a name/value pair of consecutive string elements in the reply.
 * The tests cover a method call, typed parameters, release of the instance after a failed void, an
 * empty connection and a free Swing thread.
 */
package ve.com.megasoft.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.util.IniFile;

/**
 * El servicio XML iniciado por ThreadAction.main: una peticion RequestAction por el socket de
 * [server] puerto invoca un metodo de VPosUniversalServer y vuelve su ResponseAction.
 */
public class ThreadActionTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static int puerto;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		// Opening and then closing a socket on port 0 yields a port that was free a moment ago,
		// which the service then binds.
		ServerSocket libre = new ServerSocket(0);
		puerto = libre.getLocalPort();
		libre.close();
		IniFile vposUniversal = entorno.ini("vposuniversal.ini");
		vposUniversal.setInt("server", "puerto", puerto);
		vposUniversal.flush();
		// Ultima transaccion registrada que la consulta devuelve
		File control = new File(entorno.getRutaDatos(), "archivosControl/ultTxnWrapper.txt");
		control.getParentFile().mkdirs();
		// The values 00, 12, 7 and 123456 in this record are the ones invocaMetodoYResponde
		// expects in the response.
		Files.write(control.toPath(), "<1>1</1><2>00</2><3>APROBADA</3><4>BANCO PRUEBA</4><5>12</5><6>7</6><7>123456</7>\r\n".getBytes());
		// Setup only continues once main returns, so the service has to run its request loop on
		// another thread.
		ThreadAction.main(new String[] { entorno.getRutaConf() });
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void invocaMetodoYResponde() throws Exception {
		String respuesta = enviar("<RequestAction><className>ve.com.megasoft.universal.VPosUniversalServer</className>"
				+ "<method>consultaUltimaTransaccionProcesada</method><actionType>1</actionType><params>"
				+ "<ve.com.megasoft.service.bean.ParamAction><name>vtid</name><value></value>"
				+ "<classNameType>java.lang.String</classNameType></ve.com.megasoft.service.bean.ParamAction>"
				+ "</params></RequestAction>");
		assertTrue(respuesta, respuesta.startsWith("<ResponseAction>"));
		assertTrue(respuesta, atributo(respuesta, "CodRespuesta", "00"));
		assertTrue(respuesta, atributo(respuesta, "NumSeq", "12"));
		assertTrue(respuesta, atributo(respuesta, "NumeroSecuenciaApp", "7"));
		assertTrue(respuesta, atributo(respuesta, "NumeroAutorizacion", "123456"));
	}

	@Test(timeout = 60000)
	public void invocaMetodoConParametroInt() throws Exception {
		// This request has no className element. The four parameters end with an int, 41, which is
		// expected to show up as seqnum=41 in vposconf.ini.
		String respuesta = enviar("<RequestAction><method>setConfiguracionCaja</method><params>" + parametro("java.lang.String", "TIENDA 2")
				+ parametro("java.lang.String", "") + parametro("java.lang.String", "01") + parametro("int", "41") + "</params></RequestAction>");
		assertTrue(respuesta, atributo(respuesta, "CodRespuesta", "00"));
		assertTrue(new String(Files.readAllBytes(new File(entorno.getRutaConf(), "vposconf.ini").toPath())).contains("seqnum=41"));
	}

	/** Una anulacion que falla deja la instancia libre para la sincronizacion de la configuracion. */
	@Test(timeout = 60000)
	public void anulacionFallidaLiberaLaInstancia() throws Exception {
		// Voiding transaction 99999 is expected to fail. After it, isEnUso must be false.
		String respuesta = enviar("<RequestAction><method>anulacion</method><params>" + parametro("int", "99999")
				+ parametro("java.lang.String", "") + "</params></RequestAction>");
		assertFalse(respuesta, atributo(respuesta, "CodRespuesta", "00"));
		assertFalse(InstanciaVPosUniversal.isEnUso());
	}

	/** Un cliente que se conecta y cierra sin enviar nada no deja al servicio esperandolo. */
	@Test(timeout = 60000)
	public void conexionSinDatosNoDetieneElServicio() throws Exception {
		// Connects and closes without sending anything, then requires that a normal request is
		// still answered.
		new Socket("127.0.0.1", puerto).close();
		invocaMetodoYResponde();
	}

	/** El ciclo de peticiones no ocupa el hilo de Swing, que las formas de las operaciones usan. */
	@Test(timeout = 60000)
	public void elHiloDeSwingQuedaLibre() throws Exception {
		// An empty invokeAndWait returns only if the Swing thread is not blocked; otherwise the
		// test times out.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * The parameter element carries only a value and a type, with no name.
	 */
	private static String parametro(String tipo, String valor) {
		return "<ve.com.megasoft.service.bean.ParamAction><value>" + valor + "</value><classNameType>" + tipo
				+ "</classNameType></ve.com.megasoft.service.bean.ParamAction>";
	}

	private static boolean atributo(String xml, String nombre, String valor) {
		// (?s) lets the match span lines, and \s* allows whitespace between the two string
		// elements. Name and value are inserted into the pattern unescaped.
		return xml.matches("(?s).*<string>" + nombre + "</string>\\s*<string>" + valor + "</string>.*");
	}

	private static String enviar(String xml) throws Exception {
		Socket socket = new Socket("127.0.0.1", puerto);
		try {
			OutputStream out = socket.getOutputStream();
			out.write(xml.getBytes());
			out.flush();
			// Shutting down the output marks the end of the request, so a server that reads until
			// end of stream can answer.
			socket.shutdownOutput();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream leido = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads until -1, which means the server closed the connection.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				leido.write(buffer, 0, n);
			}
			// Bytes are decoded with the platform default charset, the same one getBytes used to
			// encode the request.
			return leido.toString();
		} finally {
			socket.close();
		}
	}
}
