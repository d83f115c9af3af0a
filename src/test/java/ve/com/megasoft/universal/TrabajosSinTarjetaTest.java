/*
 * Runs API operations that need no card against the simulated host: payment by other means, the
 * host test and a cash recharge. The environment, host and API are created once and shared. Each
 * test starts its own Formas answerer for the forms its operation shows, and that answerer is
 * stopped after the test. Assertions read the fields of the requests the host recorded after the
 * call.
 */
package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.Formas;

/**
 * Trabajos de la API sin tarjeta leida, por VPosUniversal (ruta :-99:) contra el host sustituto:
 * pago con otros medios, test del host y recarga Movistar en efectivo.
 */
public class TrabajosSinTarjetaTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static VPosUniversal vpos;
	/**
	 * Assigned by each test and stopped by detener, so every test must set it before calling the
	 * API.
	 */
	private Formas formas;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
	}

	/**
	 * Runs after each test, including a failing one, so a test's form answerer is stopped before
	 * the next test starts.
	 */
	@After
	public void detener() {
		formas.detener();
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	private static IsoCmdTransport ultima() {
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		return solicitudes.get(solicitudes.size() - 1);
	}

	/**
	 * Pago con otros medios: la forma propone el primer tipo de pago (Efectivo, valor 0).
	 */
	@Test(timeout = 60000)
	public void pagoOtrosMedios() throws Exception {
		// Only an empty answer is given, so the form keeps its proposed payment type, which
		// tipo_pago must show as 0.
		formas = Formas.atender("");
		vpos.pagoOtrosMedios("45,00", "12345678");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport pago = ultima();
		assertEquals(pago.toString(), "Otros Medios Detalle", pago.getString("mensaje"));
		// The amount 45,00 is sent without its decimal comma, as 4500.
		assertEquals(pago.toString(), "4500", pago.getString("b004"));
		assertEquals(pago.toString(), "0", pago.getString("tipo_pago"));
		assertTrue(vpos.getNombreVoucher(), new File(vpos.getNombreVoucher()).exists());
	}

	@Test(timeout = 60000)
	public void testMerchant() throws Exception {
		formas = Formas.atender("");
		// Baseline count, so the test can require exactly one new request.
		int enviadas = host.getSolicitudes().size();
		vpos.testMerchant("");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals(enviadas + 1, host.getSolicitudes().size());
		assertEquals("970000", ultima().getString("Ib003"));
	}

	/**
	 * Recarga Movistar: la consulta del contrato y luego la recarga en efectivo del monto que pide
	 * su forma, con el proveedor Movistar de [proveedorServicio].
	 */
	@Test(timeout = 60000)
	public void recargaMovistar() throws Exception {
		// The recharge amount comes from this form answer, 35,00, not from the API call.
		formas = Formas.atender("", "Monto", "35,00");
		int enviadas = host.getSolicitudes().size();
		vpos.recargaMovistar("12345678", "04141234567");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		// Exactly two new requests: the contract query at index enviadas and the recharge right
		// after it.
		assertEquals(enviadas + 2, solicitudes.size());
		IsoCmdTransport consulta = solicitudes.get(enviadas);
		IsoCmdTransport recarga = solicitudes.get(enviadas + 1);
		assertEquals(consulta.toString(), "320000", consulta.getString("Ib003"));
		assertEquals(consulta.toString(), "04141234567", consulta.getString("nro_contrato"));
		assertEquals(consulta.toString(), "0002", consulta.getString("cod_proveedor"));
		assertEquals(recarga.toString(), "Recarga Efectivo", recarga.getString("mensaje"));
		// 35,00 from the form arrives as 3500.
		assertEquals(recarga.toString(), "3500", recarga.getString("b004"));
		assertEquals(recarga.toString(), "04141234567", recarga.getString("nro_contrato"));
	}
}
