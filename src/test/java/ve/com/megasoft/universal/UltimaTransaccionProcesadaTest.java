/*
 * Runs one close through VPosUniversal against the simulated host, then asks for the last
 * processed transaction. The test checks that the query returns that close: type 115, the same
 * sequence and the app sequence number 7 that was passed to cierre. The environment is created
 * inside the test, so cerrar relies on the test having run.
 */
package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Formas;
import ve.com.megasoft.Entorno;

/**
 * La ultima transaccion que registra VPosUniversal (ruta :-99:), un cierre contra el host
 * sustituto, es la que devuelve consultaUltimaTransaccionProcesada.
 */
public class UltimaTransaccionProcesadaTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void cierreRegistradoYConsultado() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		Properties ajustes = Formas.ajustes("stubs/simulador/host.properties");
		entorno.iniciarHost(ajustes);
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		// The 7 passed here must come back from getNumeroSecuenciaApp after the query.
		vpos.cierre(7);
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		// Saved now because the query overwrites the API's state.
		int seq = vpos.getNumSeq();

		vpos.consultaUltimaTransaccionProcesada("");
		assertEquals(115, vpos.getTipoTransaccion());
		assertEquals("00", vpos.getCodRespuesta());
		assertEquals(seq, vpos.getNumSeq());
		assertEquals(7, vpos.getNumeroSecuenciaApp());
	}
}
