/*
 * Runs a full cheque payment against local stubs. The class rule gives a temporary folder, and the
 * host and cheque reader stubs start from their properties files there. The test answers forms
 * through Formas and runs VPosUniversal.cheque. It then checks the response fields and the last
 * request the host stub received.
 */
package ve.com.megasoft.universal.opcion;

import static org.junit.Assert.assertEquals;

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
 * Pago con cheque por la API: el lector sustituto lee el cheque, la forma de conformacion se acepta
 * y el host sustituto lo aprueba.
 */
public class ChequeTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		entorno.iniciarLectorCheque(Formas.ajustes("stubs/simulador/cheque.properties"));
	}

	@AfterClass
	public static void cerrar() {
		// Stops what the environment started. It runs even if the test fails.
		entorno.cerrar();
	}

	@Test(timeout = 120000)
	public void chequeLeidoYConformado() throws Exception {
		// Starts answering forms with a single empty answer. It must be stopped after the
		// operation, as on the next lines.
		Formas formas = Formas.atender("");
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.cheque("150,00", "12345678");
		formas.detener();

		// The response message is the failure text, so a rejected cheque shows why.
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("00012345", vpos.getNumeroCheque());
		assertEquals("0105", vpos.getBancoEmisorCheque());
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		// The last request is taken as the cheque request, because the operation sends it last.
		IsoCmdTransport cheque = solicitudes.get(solicitudes.size() - 1);
		assertEquals(cheque.toString(), "01050123450123456789", cheque.getString("b002"));
		assertEquals(cheque.toString(), "00012345", cheque.getString("nro_cheque"));
	}
}
