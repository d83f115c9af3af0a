/*
 * Tests the MegaVpos main menu by running VPosUniversal with route ":1:" on its own thread. The
 * helper enElMenu waits for the menu, checks its button count, and sends a key to a button. It
 * then reads the text from the file dialog the option opens, closes both dialogs and joins the
 * thread. Reports read the data and control files that each test writes first; one mesero test
 * calls VPos directly instead.
 */
package ve.com.megasoft.universal.opcion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.Formas;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.forma.DialogoArchivo;
import ve.com.megasoft.universal.forma.DialogoMenuPrincipal;

/**
 * Menu principal de MegaVpos (Megavpos=1, ruta ":1:"): se arma con [transaccionespermitidas] y la
 * tecla de una opcion la ejecuta; aqui la tecla 0 muestra el voucher de la ultima transaccion y la
 * k los reportes de mesero.
 */
public class TodasTest {

	/**
	 * All tests share one temporary folder, so each test writes its data or control file again
	 * before using it.
	 */
	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;

	@BeforeClass
	public static void iniciar() {
		entorno = Entorno.crear(carpeta.getRoot());
		// The control folder is created once, because the mesero tests write TERM0001.txt into it.
		new File(entorno.getRutaDatos(), "archivosControl").mkdirs();
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void teclaDelMenuEjecutaSuOpcion() throws Exception {
		// The text written to vpos.txt is what key '0' must show.
		Files.write(new File(entorno.getRutaDatos(), "vpos.txt").toPath(), "VOUCHER DE PRUEBA 4711".getBytes());
		String texto = enElMenu('0');
		assertTrue(texto, texto.contains("VOUCHER DE PRUEBA 4711"));
	}

	/**
	 * Reportes de mesero (tecla k): en el sub-menu REPORTES-MESERO el resumen del mesero 7 muestra
	 * su consumo del archivo de control (el mesero en el tag 28).
	 */
	@Test(timeout = 60000)
	public void reportesDeMesero() throws Exception {
		// One record with mesero 7 in tag 28 and amount 100.00.
		Files.write(new File(entorno.getRutaDatos(), "archivosControl/TERM0001.txt").toPath(),
				("<1>136</1><2>PRUEBA</2><5>100.00</5><8>8</8><12>20300101</12><13>10:00:00</13>"
						+ "<23>263510000008</23><28>7</28>\r\n").getBytes());
		// Sub-menu answer "1", then "7" for the mesero prompt.
		Formas formas = Formas.atender("1", "Mesero", "7");
		try {
			String texto = enElMenu('k');
			assertTrue(texto, texto.contains("RESUMEN POR MESERO") && texto.contains("TOTAL 0007"));
		} finally {
			formas.detener();
		}
	}

	/** Una anulacion (163) cuyo original no esta en la lista del mesero no impide el reporte. */
	@Test(timeout = 60000)
	public void reporteDeMeseroConAnulacionSinOriginal() throws Exception {
		// The second record is type 163, with tag 15 set to 136 and tag 9 set to 5. The report
		// must still be built.
		Files.write(new File(entorno.getRutaDatos(), "archivosControl/TERM0001.txt").toPath(),
				("<1>136</1><2>PRUEBA</2><5>100.00</5><8>8</8><12>20300101</12><13>10:00:00</13>"
						+ "<23>263510000008</23><28>7</28>\r\n"
						+ "<1>163</1><2>PRUEBA</2><5>50.00</5><8>9</8><9>5</9><12>20300101</12><13>10:05:00</13>"
						+ "<15>136</15><23>263510000009</23><28>7</28>\r\n").getBytes());
		// Calls the summary report for mesero 7 directly, without the menu. It returns the report
		// file path.
		String reporte = ve.com.megasoft.VPos.getInstance(entorno.getRutaConf(), null).reporteMeseroResumen(7, "");
		String texto = new String(Files.readAllBytes(new File(reporte).toPath()), "ISO-8859-1");
		assertTrue(texto, texto.contains("TOTAL 0007"));
	}

	/**
	 * Abre el menu principal, pulsa la tecla y devuelve el texto del archivo que la opcion muestra.
	 */
	private static String enElMenu(final char tecla) throws Exception {
		// The MegaVpos thread stores any Throwable here, since an exception on another thread
		// would not fail the test. It is checked after join.
		final Throwable[] error = new Throwable[1];
		Thread megaVpos = new Thread() {
			public void run() {
				try {
					// The constructor is expected to return only after the menu is cancelled,
					// which is why the join below comes last.
					new VPosUniversal(":1:" + entorno.getRutaConf());
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		};
		megaVpos.start();

		final DialogoMenuPrincipal menu = (DialogoMenuPrincipal) esperar(DialogoMenuPrincipal.class);
		// The menu must show exactly 21 buttons, counted at any depth.
		assertEquals(21, contar(menu, AbstractButton.class));
		final AbstractButton boton = (AbstractButton) buscar(menu, AbstractButton.class);
		// invokeLater lets this thread go on to wait for the file dialog, even if the key handler
		// does not return until that dialog closes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				boton.dispatchEvent(new KeyEvent(boton, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
						KeyEvent.getExtendedKeyCodeForChar(tecla), tecla));
			}
		});

		final DialogoArchivo archivo = (DialogoArchivo) esperar(DialogoArchivo.class);
		String texto = ((JTextArea) buscar(archivo, JTextArea.class)).getText();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				archivo.windowAction("cmd.cancel");
			}
		});
		// Waits until the file dialog is hidden before cancelling the menu, so the two closes
		// happen in order.
		while (archivo.isShowing()) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				menu.windowAction("cmd.cancel");
			}
		});
		megaVpos.join();
		assertEquals(null, error[0]);
		return texto;
	}

	/**
	 * Polls every 100 ms with no limit. The test's timeout is what ends a wait for a window that
	 * never shows.
	 */
	private static Window esperar(Class<?> tipo) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				if (tipo.isInstance(w) && w.isShowing()) {
					return w;
				}
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Depth-first: returns the first descendant of the type, or null.
	 */
	private static Component buscar(Container c, Class<?> tipo) {
		for (Component h : c.getComponents()) {
			if (tipo.isInstance(h)) {
				return h;
			}
			Component b = h instanceof Container ? buscar((Container) h, tipo) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Counts every descendant of the type at any depth. The container itself is not counted.
	 */
	private static int contar(Container c, Class<?> tipo) {
		int n = 0;
		for (Component h : c.getComponents()) {
			n += tipo.isInstance(h) ? 1 : 0;
			n += h instanceof Container ? contar((Container) h, tipo) : 0;
		}
		return n;
	}
}
