/*
 * Drives VPos through card reading and sales against the simulated host and the simulated Ingenico
 * pinpad. The host, the pinpad and a single VPos instance are shared by all tests. The pinpad is
 * configured by the static Properties object handed to iniciarPinpad. Before each test that object
 * is refilled from pinpad.properties, and a test then alters the card by setting keys on it:
 * cancelar, tarjeta, chip.estado, chip.pinEnLinea, track2. Results are checked both through VPos
 * getters and in the requests the host recorded.
 */
package ve.com.megasoft.comm.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Formas;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.VPos;
import ve.com.megasoft.error.VPosException;

/**
 * Lectura de tarjeta y venta por VPos con el pinpad Ingenico ([pinpad] tipo=4): el sustituto del
 * pinpad lee la tarjeta y toma el PIN, el sustituto del host autoriza.
 */
public class IngenicoTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	/**
	 * This same object is passed to iniciarPinpad, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private static Properties pinpad = new Properties();
	private static VPos vpos;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		entorno.iniciarPinpad(pinpad);
		// A single instance is shared by all tests, so state such as the EMV flag carries over
		// between them. For that reason each test sets EMV explicitly before reading.
		vpos = VPos.getInstance(entorno.getRutaConf(), null);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Before
	public void tarjetaDeDebito() throws Exception {
		// Clearing first stops keys such as cancelar or tarjeta, set by an earlier test, from
		// leaking into the next one.
		pinpad.clear();
		pinpad.putAll(Formas.ajustes("stubs/simulador/pinpad.properties"));
	}

	@Test(timeout = 60000)
	public void ventaDebitoConPin() throws Exception {
		// Un cierre antes, en la misma instancia, y EMV apagado, que la lectura deja apagado
		vpos.datosExternos("", "", "", "", "", "", "", "", "", "", "");
		vpos.getSistConfiguracion().setEMV(false);
		vpos.lecturaBanda(0, "150,00", "", null);
		assertFalse(vpos.getSistConfiguracion().isEMV());
		assertEquals('D', vpos.getTipoTarjeta());
		vpos.datosExternos("12345678", "150,00", "01", "0", "0", "", "", "", "", "", "");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport venta = ultima();
		// The track 2 sent to the host must start with the card number the pinpad stub supplies.
		assertTrue(venta.toString(), venta.getString("b035").startsWith("5899410000000016"));
		// PIN 1234, ISO 0, cifrado con la llave de trabajo de winpos.ini bajo la llave maestra 1
		assertEquals("0049481BA72F6E38", venta.getString("b052"));
	}

	@Test(timeout = 60000)
	public void lecturaCanceladaNoVende() throws Exception {
		pinpad.setProperty("cancelar", "true");
		// The request count is taken before reading so the test can prove the cancelled read sent
		// nothing to the host.
		int solicitudes = host.getSolicitudes().size();
		vpos.lecturaBanda(0, "150,00", "", null);
		assertEquals("B10", vpos.getMensajeError());
		try {
			vpos.datosExternos("12345678", "150,00", "01", "0", "0", "", "", "", "", "", "");
			fail();
		} catch (VPosException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("VPOS_ERROR_BM"));
		}
		assertEquals(solicitudes, host.getSolicitudes().size());
	}

	@Test(timeout = 60000)
	public void chipIlegibleSeLeePorBanda() throws Exception {
		pinpad.setProperty("tarjeta", "chip");
		pinpad.setProperty("chip.estado", "01");
		// A chip reported with state 01, together with a track 2, is expected to be read by
		// stripe: no error message, the fallback flag set, and this card number.
		pinpad.setProperty("track2", "5899410000000016=30122200000000000000");
		vpos.getSistConfiguracion().setEMV(true);
		vpos.lecturaBanda(0, "150,00", "", null);
		assertEquals("", vpos.getMensajeError());
		assertTrue(vpos.getBanda().isFallback());
		assertEquals("5899410000000016", vpos.getNumeroTarjetaNoEnmascarado());
	}

	@Test(timeout = 60000)
	public void ventaChipConPinEnLinea() throws Exception {
		pinpad.setProperty("tarjeta", "chip");
		pinpad.setProperty("chip.pinEnLinea", "true");
		vpos.getSistConfiguracion().setEMV(true);
		vpos.lecturaBanda(0, "150,00", "", null);
		assertTrue(vpos.getBanda().isEmvRead());
		vpos.datosExternos("12345678", "150,00", "01", "0", "0", "", "", "", "", "", "");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		// The sale is the next-to-last request, because the last one is the advice.
		IsoCmdTransport venta = solicitudes.get(solicitudes.size() - 2);
		assertEquals("0049481BA72F6E38", venta.getString("b052"));
		assertTrue(venta.toString(), venta.getString("b055").contains("9F270180"));
		// la tarjeta cierra con TC la venta aprobada, y el aviso lo lleva
		assertTrue(ultima().toString(), ultima().getString("b055").contains("9F270140"));
	}

	/**
	 * Returns the most recent request the host recorded, and throws IndexOutOfBoundsException if
	 * none has been recorded yet.
	 */
	private static IsoCmdTransport ultima() {
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		return solicitudes.get(solicitudes.size() - 1);
	}

}
