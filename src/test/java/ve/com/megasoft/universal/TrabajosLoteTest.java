/*
 * Runs the batch operations of VPosUniversal against the simulated host, one per test in name
 * order, over static state shared by all four tests. The sale made in iniciar feeds the pre-close,
 * which must send nothing to the host, and the last-approved check in b. The close in c stores its
 * report path so that d can compare the reprint with it. Every operation that shows a report goes
 * through mostrado, which closes its DialogoArchivo so the call can return.
 */
package ve.com.megasoft.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.Formas;
import ve.com.megasoft.VPos;
import ve.com.megasoft.universal.forma.DialogoArchivo;
import ve.com.megasoft.universal.forma.Ventanas;

/**
 * Trabajos del lote por VPosUniversal (ruta :-99:) contra el host sustituto, tras una venta con
 * la tarjeta escrita, en este orden: precierre (solo local), ultima transaccion aprobada y procesada
 * (tras una negada), cierre y reimpresion del ultimo cierre. Los dialogos que muestran se cierran.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrabajosLoteTest {

	/**
	 * As a class rule the folder exists before iniciar and is removed after cerrar, so every test
	 * works in the same environment root.
	 */
	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;
	private static VPosUniversal vpos;
	/**
	 * Authorization number of the 20,00 sale made in iniciar, which the last-approved transaction
	 * must still show in b.
	 */
	private static String autorizacion;
	/**
	 * Set by c_cierre and read by d_ultimoCierre, so d depends on c having run first, which the
	 * name ordering ensures.
	 */
	private static String archivoCierre;
	/** Total del lote en el reporte: la venta de 20,00 */
	private static final String TOTAL = "Total         0001         20,00";

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(Formas.ajustes("stubs/simulador/host.properties"));
		// Built once and shared, so the batch each test leaves behind is the input of the next.
		vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		// This 20,00 sale is the single transaction that the TOTAL line expects in both reports.
		VPos.getInstance().datosManuales("12345678", "20,00", "123", "", "4540000000000005", "12/30", "", "",
				"141", "", "", 2);
		autorizacion = VPos.getInstance().getNumeroAutorizacion();
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void a_precierre() throws Exception {
		// Count taken before the pre-close, because the last assertion requires it unchanged: no
		// request reaches the host.
		int enviadas = host.getSolicitudes().size();
		String precierre = contenido(mostrado(() -> {
			vpos.precierre();
			return vpos.getArchivoCierre();
		}));
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertTrue(precierre, precierre.contains("REPORTE DE PRE-CIERRE"));
		assertTrue(precierre, precierre.contains(TOTAL));
		assertEquals(enviadas, host.getSolicitudes().size());
	}

	@Test(timeout = 60000)
	public void b_ultimaTransaccionAprobadaYProcesada() throws Exception {
		// Second set of card data for 30,00, which the assertions below expect to end up declined,
		// so the last processed transaction differs from the last approved one.
		VPos.getInstance().datosManuales("12345678", "30,00", "123", "", "4000000000000002", "12/30", "", "",
				"141", "", "", 2);
		String aprobada = mostrado(() -> vpos.ultimaTransaccion());
		String procesada = mostrado(() -> vpos.ultimaTransaccionRealizada());
		assertTrue(aprobada, aprobada.contains("MONTO: 20,00") && aprobada.contains(autorizacion));
		assertTrue(procesada, procesada.contains("400000******0002") && procesada.contains("NEGADA"));
	}

	@Test(timeout = 60000)
	public void c_cierre() throws Exception {
		vpos.cierre();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		String cierre = contenido(vpos.getArchivoCierre());
		assertTrue(cierre, cierre.contains("REPORTE DE CIERRE") && cierre.contains(TOTAL));
		// The last request the host received must carry 920000 in Ib003 and the configured
		// terminal TERM0001.
		assertEquals("920000", ultima().getString("Ib003"));
		assertEquals("TERM0001", ultima().getString("vtid"));
		assertFalse(new File(entorno.getRutaDatos() + "archivosControl/TERM0001.txt").exists());
		archivoCierre = vpos.getArchivoCierre();
	}

	@Test(timeout = 60000)
	public void d_ultimoCierre() throws Exception {
		// The File objects are compared, so the reprint must name the same path that c_cierre
		// recorded.
		vpos.ultimoCierre("");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals(new File(archivoCierre), new File(vpos.getArchivoCierre()));
	}

	/**
	 * Corre la operacion, cierra el DialogoArchivo que muestra y devuelve su resultado.
	 */
	private static String mostrado(Callable<String> operacion) throws Exception {
		// The operation runs asynchronously behind a Future, so this thread can wait for its
		// dialog and close it.
		Future<String> resultado = Ventanas.abrir(operacion);
		DialogoArchivo dialogo = Ventanas.esperar(DialogoArchivo.class, resultado);
		// The cancel action is dispatched on the Swing thread rather than called from the test
		// thread.
		Ventanas.enSwing(() -> dialogo.windowAction("cmd.cancel"));
		// Returns the operation's value, or rethrows its failure wrapped in an ExecutionException.
		return resultado.get();
	}

	private static IsoCmdTransport ultima() {
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		// Takes the newest recorded request, so it throws if the host has received none.
		return solicitudes.get(solicitudes.size() - 1);
	}

	private static String contenido(String archivo) throws Exception {
		// Decoded as ISO-8859-1, so each byte of the report becomes exactly one character.
		return new String(Files.readAllBytes(new File(archivo).toPath()), "ISO-8859-1");
	}
}
