/*
 * Tests MerchantSocket against a simulated Host and against one-shot raw servers. The Host is
 * started once for the class, with a card number it rejects and a maximum amount. enviar builds an
 * ISO 8583 credit request, sends it through MerchantSocket and parses the reply into the same
 * message. The raw-server tests check two things: a reply is returned without its two-byte length
 * header even when that header arrives in two pieces, and a reply shorter than its header
 * announces ends in a SocketException.
 */
package ve.com.megasoft.comm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import simulador.Host;
import ve.com.megasoft.bean.Iso8583;

public class MerchantSocketTest {

	private static Host host;

	@BeforeClass
	public static void iniciarHost() throws Exception {
		Properties ajustes = new Properties();
		// The port set here is 0, so enviar reads the real port back through getPuerto instead of
		// assuming one.
		ajustes.setProperty("puerto", "0");
		// This card and the maximum amount below are what produce the 05 and 51 answers in
		// aprobadaYNegadas.
		ajustes.setProperty("rechazarTarjetas", "4000000000000002");
		ajustes.setProperty("montoMaximo", "100000");
		host = new Host("conf/", ajustes);
		host.iniciar();
	}

	@AfterClass
	public static void detenerHost() {
		host.detener();
	}

	/**
	 * Each call builds a fresh message from conf/iso.xml, so no field carries over between sends.
	 * The secuencia argument becomes SeqNum, which the test later reads back through getSecuencia.
	 */
	private Iso8583 enviar(String pan, String monto, int secuencia) throws Exception {
		Iso8583 mensaje = new Iso8583("conf/iso.xml");
		mensaje.agregarInfoTranscode(141, mensaje.getIsoCmd(), "Credito", "conf/", "1.0");
		mensaje.getIsoCmd().addField("SeqNum", secuencia);
		mensaje.getIsoCmd().addField("vtid", "CAJA01");
		mensaje.getIsoCmd().addField("Ib003", "003000");
		mensaje.getIsoCmd().addField("b004", monto);
		mensaje.getIsoCmd().addField("b035", pan + "=2512101");
		byte[] respuesta = new MerchantSocket("127.0.0.1", host.getPuerto(), 5000).enviarMensaje(mensaje.getRequest());
		// getResponse fills the same Iso8583 object, so the getters used by the caller return
		// response values.
		mensaje.getResponse(respuesta);
		return mensaje;
	}

	@Test
	public void aprobadaYNegadas() throws Exception {
		Iso8583 aprobada = enviar("4111111111111111", "5000", 1);
		assertEquals("00", aprobada.getRespCode());
		assertEquals("1", aprobada.getSecuencia());
		assertEquals("CAJA01", aprobada.getVtId());
		assertTrue(aprobada.getAuthid().matches("\\d{6}"));
		assertEquals(12, aprobada.getReferencia().length());
		assertEquals("1", aprobada.getBatchNum());

		assertEquals("05", enviar("4000000000000002", "5000", 2).getRespCode());
		// Amount 100001 is one above montoMaximo 100000, which is enough to get code 51.
		assertEquals("51", enviar("4111111111111111", "100001", 3).getRespCode());
		// Declined requests are recorded too, so the count is three, and the first one kept amount
		// 5000.
		assertEquals(3, host.getSolicitudes().size());
		assertEquals("5000", host.getSolicitudes().get(0).getString("b004"));
	}

	/** Un host que responde con los bytes dados, con una pausa (ms) despues del primero, y cierra. */
	private static int responder(final byte[] respuesta, final long pausa) throws Exception {
		// The socket is bound before the thread starts, so the client can connect even before
		// accept runs.
		final ServerSocket servidor = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = servidor.accept();
					// A single read of up to 512 bytes consumes the request, whose content is
					// never checked.
					s.getInputStream().read(new byte[512]);
					OutputStream out = s.getOutputStream();
					// The first byte is sent alone and the rest only after the pause, so the
					// header arrives split across reads.
					out.write(respuesta, 0, 1);
					out.flush();
					Thread.sleep(pausa);
					out.write(respuesta, 1, respuesta.length - 1);
					out.flush();
					s.close();
					servidor.close();
				} catch (Exception e) {
				}
			}
		}.start();
		return servidor.getLocalPort();
	}

	@Test(timeout = 20000)
	public void encabezadoEnDosPartes() throws Exception {
		// Header 0,3 announces 3 bytes. The 2500 ms pause splits the header, and the expected
		// result is the payload alone.
		int puerto = responder(new byte[] { 0, 3, 'a', 'b', 'c' }, 2500);
		assertArrayEquals("abc".getBytes(), new MerchantSocket("127.0.0.1", puerto, 5000).enviarMensaje(new byte[] { 0, 1, 'x' }));
	}

	@Test(timeout = 20000)
	public void respuestaCortada() throws Exception {
		// Header 0,5 announces 5 bytes but only 3 follow before the server closes, so the client
		// hits end of stream mid-message.
		int puerto = responder(new byte[] { 0, 5, 'a', 'b', 'c' }, 0);
		try {
			new MerchantSocket("127.0.0.1", puerto, 5000).enviarMensaje(new byte[] { 0, 1, 'x' });
			fail();
		} catch (SocketException e) {
			assertEquals("HA", e.getMessage());
		}
	}
}
