package ve.com.megasoft.universal.opcion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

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
 * Preautorizacion y su completitud con la tarjeta escrita (las formas de CreditoManual llegan
 * llenas y se aceptan), y el reverso manual de la completitud, contra el host sustituto: el host
 * recibe la completitud con la autorizacion de la preautorizacion y el reverso con su secuencia, y
 * el registro de la completitud sale del archivo de control sin tocar el anterior.
 */
public class PreautorizacionCompletitudTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 120000)
	public void preautorizacionCompletitudYReverso() throws Exception {
		Formas formas = Formas.atender("", "seguridad", "123");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.preautorizacion("150,00", "12345678", 1, "4540000000000005", "1230");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertTrue(ultima().toString(), ultima().getString("b004").endsWith("15000"));
		String autorizacion = vpos.getNumeroAutorizacion();

		vpos.completitud("120,00", "12345678", 2, "4540000000000005", "1230", autorizacion);
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport completitud = ultima();
		assertEquals(completitud.toString(), "Completitud", completitud.getString("mensaje"));
		assertEquals(completitud.toString(), autorizacion, completitud.getString("b038"));
		assertTrue(completitud.toString(), completitud.getString("b004").endsWith("12000"));
		assertTrue(contenido(".txt.compl").startsWith(autorizacion + "|"));

		vpos.reverso(vpos.getNumSeq(), "");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals(completitud.getString("SeqNum"), ultima().getString("SeqNumX"));
		assertFalse(contenido(".txt").contains("<1>182</1>"));
		// El registro de la preautorizacion, antes del reversado, queda entero
		assertTrue(contenido(".txt").endsWith("<33>0</33>\r\n"));
	}

	private static String contenido(String archivo) throws Exception {
		return new String(Files.readAllBytes(new File(entorno.getRutaDatos() + "archivosControl/TERM0001"
				+ archivo).toPath()), "ISO-8859-1");
	}

	private static IsoCmdTransport ultima() {
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		return solicitudes.get(solicitudes.size() - 1);
	}
}
