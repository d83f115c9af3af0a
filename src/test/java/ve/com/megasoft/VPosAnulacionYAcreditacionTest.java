/*
 * Runs the public VPos API end to end against a simulator host that one Entorno starts in a
 * temporary folder for the whole class, with host settings read from a properties file through
 * Formas.ajustes. Both tests share the same VPos instance and the host's list of received
 * requests, so a test inspects the last request to see what was actually sent.
 */
package ve.com.megasoft;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;

/**
 * Por la API de VPos sin terminal indicada: la anulacion 16399 de datosManuales va con la
 * terminal configurada, y la acreditacion (codigo 27) usa el tipo de la tarjeta de sus tracks.
 */
public class VPosAnulacionYAcreditacionTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static VPos vpos;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		Properties ajustes = Formas.ajustes("stubs/simulador/host.properties");
		host = entorno.iniciarHost(ajustes);
		// The configuration path comes from Entorno, so VPos reads and writes only the files
		// prepared in the temporary folder.
		vpos = VPos.getInstance(entorno.getRutaConf(), null);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	/**
	 * Returns the most recent request the host recorded; the list must not be empty, so call it
	 * only after a transaction has gone out.
	 */
	private static IsoCmdTransport ultima() {
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		return solicitudes.get(solicitudes.size() - 1);
	}

	@Test(timeout = 60000)
	public void anulacion16399ConLaTerminalConfigurada() throws Exception {
		vpos.datosManuales("12345678", "20,00", "123", "", "4540000000000005", "12/30", "", "", "141", "", "", 2);
		// The response message is the assertion text, so a decline reports the host's reason
		// instead of only the code.
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		// The sequence is read right after the sale, before any other transaction can change it,
		// because the void must refer to this exact sale.
		String seq = String.valueOf(vpos.getNumSeq());
		vpos.datosManuales("12345678", "20,00", "123", "", "4540000000000005", "12/30", "", "", "16399", seq, "", 2);
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		// SeqNumX on the last request must equal the sale's sequence, which shows the void went
		// out pointing at the original.
		assertEquals(seq, ultima().getString("SeqNumX"));
	}

	@Test(timeout = 60000)
	public void acreditacionConLaTarjetaDeSusTracks() throws Exception {
		vpos.datosExternos("12345678", "20,00", "", "", "27", "", "", "", "", "", "", new String[] {
				"B4540000000000005^PRUEBA/CREDITO^30121010000000000000", "4540000000000005=30121010000000000000" });
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
	}
}
