package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.util.IniFile;

/**
 * Trabajos de lealtad CARDS por VPosUniversal contra los sustitutos del host y del pinpad: con la
 * tarjeta de debito del pinpad, cuyo BIN es del banco CARDS, la activacion, el cambio de clave, el
 * canje de un producto y la consulta de lealtad; y la acreditacion de puntos con los tracks dados.
 */
public class TrabajosCardsTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static Properties pinpad;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		// La tarjeta del pinpad sustituto (BIN 589941) es del banco CARDS; los productos de canje
		// son los que guarda el login de lealtad.
		IniFile vu = entorno.ini("vposuniversal.ini");
		vu.setString("bin", "589941", "CARDS");
		vu.flush();
		IniFile vp2 = entorno.ini("2vposconf.ini");
		vp2.setString("lealtadMerchant", "codigo", "A1,B2");
		vp2.setString("lealtadMerchant", "descripcion", "Producto Uno,Producto Dos");
		vp2.flush();
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		pinpad = Formas.ajustes("stubs/simulador/pinpad.properties");
		entorno.iniciarPinpad(pinpad);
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
	 * Cada operacion lee la tarjeta, pide sus datos en la forma de su transaccion y el host recibe
	 * la transaccion CARDS de su codigo; el canje lleva el producto elegido.
	 */
	@Test(timeout = 120000)
	public void operacionesCards() throws Exception {
		Formas formas = Formas.atender("", "dula", "0012345678", "Monto", "1,00", "Cantidad", "002");
		try {
			VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
			vpos.activacionCards("");
			aprobada(vpos, "Activacion Cards");
			vpos.canjeProductoCards("", "12345678");
			aprobada(vpos, "Canje Producto");
			assertEquals("A1", ultima().getString("cod_producto"));
			vpos.consultaLealtadCards("", "12345678");
			aprobada(vpos, "Consulta Lealtad");
		} finally {
			formas.detener();
		}
	}

	/**
	 * El cambio de clave pide en el pinpad la clave nueva y su confirmacion y el host recibe el PIN
	 * block de la nueva; una confirmacion distinta no llega al host.
	 */
	@Test(timeout = 120000)
	public void cambioDeClave() throws Exception {
		Formas formas = Formas.atender("", "dula", "0012345678");
		try {
			VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
			vpos.cambioPINCards("", "12345678");
			aprobada(vpos, "Cambio PIN Cards");
			assertEquals("700000", ultima().getString("Ib003"));
			assertEquals(16, ultima().getString("nuevo_pinblock").length());
			assertNotEquals(ultima().getString("b052"), ultima().getString("nuevo_pinblock"));
			int enviadas = host.getSolicitudes().size();
			pinpad.setProperty("pin.CONFIRME SU CLAVE", "9999");
			try {
				vpos.cambioPINCards("", "12345678");
				fail();
			} catch (VposUniversalException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("CLAVE INVALIDA"));
			}
			assertEquals(enviadas, host.getSolicitudes().size());
		} finally {
			pinpad.setProperty("pin.CONFIRME SU CLAVE", "5678");
			formas.detener();
		}
	}

	private static void aprobada(VPosUniversal vpos, String transaccion) {
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals(transaccion, ultima().getString("trans"));
	}

	/**
	 * La acreditacion no lee la tarjeta ni pide PIN: el host recibe el monto y la banda de los tracks
	 * dados, los de la tarjeta de debito CARDS.
	 */
	@Test(timeout = 120000)
	public void acreditacionPuntosBs() throws Exception {
		Formas formas = Formas.atender("");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		try {
			vpos.acreditacionPuntosBs("", "20,00", "12345678", "B5899410000000016^PRUEBA/TARJETA^30121200000000000000",
					"5899410000000016=30121200000000000000");
		} finally {
			formas.detener();
		}
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport acreditacion = ultima();
		assertEquals("Acreditacion Bs", acreditacion.getString("mensaje"));
		assertEquals("2000", acreditacion.getString("b004"));
		assertEquals("5899410000000016=30121200000000000000", acreditacion.getString("b035"));
	}
}
