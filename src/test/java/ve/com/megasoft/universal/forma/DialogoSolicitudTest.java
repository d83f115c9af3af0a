/*
 * Tests the debit purchase data form built from its resource bundle, plus window closing on
 * several modal forms. Setup turns on enlarged mode and creates an empty vposampliado.ini, then
 * loads the configuration singletons once for the class. Each test opens a form through Ventanas,
 * acts on it on the Swing thread, and reads the result from the Future returned when the form
 * closes.
 */
package ve.com.megasoft.universal.forma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.ThemeMetal;
import ve.com.megasoft.universal.bean.CamposEspeciales;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.util.Conversion;
import ve.com.megasoft.util.IniFile;

/**
 * La forma de datos de una compra con debito, armada desde su archivo de recursos, y el cierre de
 * la ventana en las formas modales.
 */
public class DialogoSolicitudTest {

	/**
	 * Shared by every test. It is created once, after the ini files are prepared.
	 */
	private static ConfiguracionVU conf;

	@BeforeClass
	public static void preparar() throws Exception {
		Entorno entorno = Entorno.crear(Files.createTempDirectory("forma").toFile());
		// Modo ampliado, que la forma ampliada pide, con su archivo vacio; las demas formas no lo leen.
		IniFile vu = entorno.ini("vposuniversal.ini");
		vu.setInt("general", "modoAmpliado", 1);
		vu.flush();
		Files.createFile(new File(entorno.getRutaConf(), "vposampliado.ini").toPath());
		ThemeMetal.valueOf(ThemeMetal.MODO_AMPLIADO);
		ConfiguracionVP.getInstance(entorno.getRutaConf());
		conf = ConfiguracionVU.getInstance(entorno.getRutaConf());
	}

	/**
	 * Builds 13 empty external data slots and one special field entry, keyed "2", that carries the
	 * amount 150,00. The accepted form later reports this amount at index 1.
	 */
	private Future<DialogoSolicitud> abrirCompraDebito() {
		final String[] datos = new String[13];
		Arrays.fill(datos, "");
		final Map ceMap = new HashMap();
		ceMap.put("2", new CamposEspeciales("150,00", 0));
		return Ventanas.abrir(() -> new DialogoSolicitud(new GenericFrame(), true,
				"ve.com.megasoft.universal.resources.bundles.CompraDebito", ceMap, datos, conf, false));
	}

	/**
	 * Index i refers to the form's own field list, camposForma, not to the external data array.
	 */
	private static JDato campo(DialogoSolicitud forma, int i) {
		return (JDato) forma.camposForma.get(i);
	}

	/**
	 * Fills field 0, picks combo entry 1 in field 2 and accepts. Combo index 1 comes back as "2"
	 * in datos[2].
	 */
	@Test
	public void devuelveLosDatosAceptados() throws Exception {
		Future<DialogoSolicitud> resultado = abrirCompraDebito();
		final DialogoSolicitud forma = Ventanas.esperar(DialogoSolicitud.class, resultado);
		Ventanas.enSwing(() -> {
			((JTextComponent) campo(forma, 0).jCampo).setText("12345678");
			((JComboBox) campo(forma, 2).jCampo).setSelectedIndex(1);
			forma.okButton.doClick();
		});
		DialogoSolicitud d = resultado.get(10, TimeUnit.SECONDS);

		assertTrue(d.isButtonFlag());
		String[] datos = d.getDatosExternos();
		assertEquals("12345678", datos[0]);
		// The expected amount is passed through Conversion.formatMontoString, so the test follows
		// that method's format instead of a fixed literal.
		assertEquals(Conversion.formatMontoString("150,00"), datos[1]);
		assertEquals("2", datos[2]);
		assertEquals("0", datos[4]);
		assertEquals("", datos[8]);
	}

	/**
	 * Pressing OK with the required field empty must leave the form showing. The assertion runs
	 * inside enSwing, so a failure there still fails the test.
	 */
	@Test
	public void noAceptaUnCampoRequeridoVacio() throws Exception {
		Future<DialogoSolicitud> resultado = abrirCompraDebito();
		final DialogoSolicitud forma = Ventanas.esperar(DialogoSolicitud.class, resultado);
		Ventanas.enSwing(() -> forma.okButton.doClick());
		Ventanas.enSwing(() -> assertTrue(forma.isShowing()));
		Ventanas.enSwing(() -> forma.cancelButton.doClick());
		DialogoSolicitud d = resultado.get(10, TimeUnit.SECONDS);

		// After cancelling, the flag is false and data slot 0 keeps its initial empty string.
		assertFalse(d.isButtonFlag());
		assertEquals("", d.getDatosExternos()[0]);
	}

	@Test
	public void cerrarLaVentanaCancela() throws Exception {
		Future<DialogoSolicitud> resultado = abrirCompraDebito();
		final DialogoSolicitud forma = Ventanas.esperar(DialogoSolicitud.class, resultado);
		// A WINDOW_CLOSING event, as the window's close button would send, must end the form like
		// Cancel does.
		Ventanas.enSwing(() -> forma.dispatchEvent(new WindowEvent(forma, WindowEvent.WINDOW_CLOSING)));
		assertFalse(resultado.get(10, TimeUnit.SECONDS).isButtonFlag());
	}

	/** Las formas de las transacciones y la de los planes de financiamiento se cancelan igual. */
	@Test
	public void cerrarLaVentanaCancelaLaFormaAmpliadaYLaDePlanes() throws Exception {
		// The enlarged form gets an empty special field map, unlike the debit form helper.
		final String[] datos = new String[13];
		Arrays.fill(datos, "");
		Future<DialogoAmpliado> ampliado = Ventanas.abrir(() -> new DialogoAmpliado(new GenericFrame(), true,
				"ve.com.megasoft.universal.resources.bundles.CompraDebito", new HashMap(), datos, conf, false));
		cerrar(Ventanas.esperar(DialogoAmpliado.class, ampliado));
		assertFalse(ampliado.get(10, TimeUnit.SECONDS).isButtonFlag());

		Future<DialogoPlanes> planes = Ventanas.abrir(() -> new DialogoPlanes(new GenericFrame(), conf));
		cerrar(Ventanas.esperar(DialogoPlanes.class, planes));
		assertFalse(planes.get(10, TimeUnit.SECONDS).isButtonFlag());
	}

	/** La ventana de prueba (Test.main) se libera al cerrarla, y el programa termina. */
	@Test
	public void cerrarLaVentanaDePruebaLaLibera() throws Exception {
		// The class name is fully qualified because org.junit.Test is also imported.
		Future<ve.com.megasoft.universal.forma.Test> resultado = Ventanas.abrir(() -> new ve.com.megasoft.universal.forma.Test());
		cerrar(Ventanas.esperar(ve.com.megasoft.universal.forma.Test.class, resultado));
		// isDisplayable false means the window was disposed, not only hidden.
		assertFalse(resultado.get(10, TimeUnit.SECONDS).isDisplayable());
	}

	/**
	 * Sends WINDOW_CLOSING on the Swing thread and waits for it to be dispatched.
	 */
	private static void cerrar(final Window forma) throws Exception {
		Ventanas.enSwing(() -> forma.dispatchEvent(new WindowEvent(forma, WindowEvent.WINDOW_CLOSING)));
	}
}
