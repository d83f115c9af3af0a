/*
 * Tests the manual operations entry on both sides of its activo switch, in one test with the same
 * VPosUniversal. First activo 0 is written to the file, and the call must leave the response code
 * empty with no host request. Then activo is set to 1 in the loaded configuration, and the call
 * must send a preauthorization with the typed card and amount.
 */
package ve.com.megasoft.universal.opcion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.Formas;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.util.IniFile;

/**
 * Operaciones manuales: con [OPERACIONES-MANUALES] activo=0 no se muestra nada ni se envia nada;
 * activa, el cajero elige en el sub-menu la preautorizacion (tecla 2), escribe la tarjeta en su
 * forma y el host sustituto la recibe.
 */
public class InterfazOperacionesManualesTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void seccionInactivaNoEjecutaYActivaEnviaLaOperacion() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		Host host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		IniFile ini = entorno.ini("vposuniversal.ini");
		ini.setInt("OPERACIONES-MANUALES", "activo", 0);
		ini.flush();
		// The first answer, "2", picks the preauthorization key in the sub-menu. The remaining
		// texts and values are for the card form.
		Formas formas = Formas.atender("2", "seguridad", "123", "mero de tarjeta", "4540000000000005",
				"Vencimiento", "12/2030");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());

		// With the section inactive the call returns an empty code, and the host stub records
		// nothing.
		vpos.operacionesManuales("", "");
		assertEquals("", vpos.getCodRespuesta());
		assertTrue(host.getSolicitudes().isEmpty());

		// Activation changes the configuration already loaded by this VPosUniversal, not the file,
		// so no reload is needed.
		vpos.getConfiguracion().getVposUniversal().setInt("OPERACIONES-MANUALES", "activo", 1);
		// The amount "75,00" should reach field b004 with no separator, so b004 ends in "7500".
		vpos.operacionesManuales("75,00", "12345678");
		formas.detener();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		IsoCmdTransport operacion = solicitudes.get(solicitudes.size() - 1);
		// The last request must be the preauthorization carrying the typed card number in b002.
		assertEquals(operacion.toString(), "Preautorizacion", operacion.getString("mensaje"));
		assertEquals(operacion.toString(), "4540000000000005", operacion.getString("b002"));
		assertTrue(operacion.toString(), operacion.getString("b004").endsWith("7500"));
	}
}
