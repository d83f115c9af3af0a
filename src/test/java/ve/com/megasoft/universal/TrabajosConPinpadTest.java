package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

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
import ve.com.megasoft.VPos;

/**
 * Trabajos de la API que usan el pinpad, por VPosUniversal (ruta :-99:) contra los sustitutos del
 * host y del pinpad: la carga de las llaves publicas EMV y la recarga de servicios con tarjeta.
 */
public class TrabajosConPinpadTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static VPosUniversal vpos;
	private Formas formas;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		Properties pinpad = Formas.ajustes("stubs/simulador/pinpad.properties");
		pinpad.setProperty("track1", "B4540000000000005^PRUEBA/CREDITO^30121010000000000000");
		pinpad.setProperty("track2", "4540000000000005=30121010000000000000");
		entorno.iniciarPinpad(pinpad);
		vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
	}

	@After
	public void detener() {
		formas.detener();
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	/**
	 * Las dos llaves de los ajustes del host se piden (Ib003 91, parte, indice; la segunda en dos
	 * partes) y se cargan en el pinpad; la respuesta es la aprobacion y la marca de carga pendiente
	 * queda apagada.
	 */
	@Test(timeout = 60000)
	public void cargaDeLlavesEMV() throws Exception {
		formas = Formas.atender("");
		VPos.getInstance().getSistConfiguracion().setMarcaCargaLLaves(true);
		int enviadas = host.getSolicitudes().size();
		vpos.cargarLlavesPublicasEMV();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		List<String> pedidas = new ArrayList<String>();
		for (IsoCmdTransport s : host.getSolicitudes().subList(enviadas, host.getSolicitudes().size()))
			pedidas.add(s.getString("Ib003"));
		assertEquals(Arrays.asList("910000", "910001", "910101"), pedidas);
		assertFalse(VPos.getInstance().getSistConfiguracion().getMarcaCargaLLaves());
	}

	/**
	 * Recarga de servicios con la tarjeta de credito leida: el contrato y el codigo de seguridad
	 * van en la forma RecargaCredito, el proveedor es el primero de [proveedorServicio].
	 */
	@Test(timeout = 60000)
	public void recargaServicios() throws Exception {
		formas = Formas.atender("", "contrato", "04141234567", "seguridad", "123");
		vpos.recargaServicios("25,00", "12345678");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		IsoCmdTransport recarga = solicitudes.get(solicitudes.size() - 1);
		assertEquals(recarga.toString(), "Recarga Credito", recarga.getString("mensaje"));
		assertEquals(recarga.toString(), "2500", recarga.getString("b004"));
		assertEquals(recarga.toString(), "04141234567", recarga.getString("nro_contrato"));
		assertEquals(recarga.toString(), "0001", recarga.getString("cod_proveedor"));
	}
}
