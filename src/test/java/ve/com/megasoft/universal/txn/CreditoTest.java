package ve.com.megasoft.universal.txn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.Formas;
import ve.com.megasoft.universal.VPosUniversal;

/**
 * Venta con tarjeta de credito por la API: el pinpad sustituto lee la tarjeta, la forma de
 * Credito se acepta y el host sustituto aprueba.
 */
public class CreditoTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		Properties pinpad = Formas.ajustes("stubs/simulador/pinpad.properties");
		pinpad.setProperty("tarjeta", "banda");
		pinpad.setProperty("track1", "B4540000000000005^PRUEBA/CREDITO^30121010000000000000");
		pinpad.setProperty("track2", "4540000000000005=30121010000000000000");
		entorno.iniciarPinpad(pinpad);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 120000)
	public void ventaAprobada() throws Exception {
		Formas formas = Formas.atender("", "seguridad", "123");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.tarjeta("150,00", "12345678");
		formas.detener();

		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals('C', vpos.getTipoTarjeta());
		assertTrue(vpos.getNumeroAutorizacion().length() > 0);
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		IsoCmdTransport venta = solicitudes.get(solicitudes.size() - 1);
		assertTrue(venta.toString(), venta.getString("b004").endsWith("15000"));
		assertTrue(venta.toString(), venta.getString("b035").startsWith("4540000000000005"));
	}
}
