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
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.forma.DialogoArchivo;
import ve.com.megasoft.universal.forma.DialogoMenuPrincipal;

/**
 * Menu principal de MegaVpos (Megavpos=1, ruta ":1:"): se arma con [transaccionespermitidas] y la
 * tecla de una opcion la ejecuta; aqui la tecla 0 muestra el voucher de la ultima transaccion.
 */
public class TodasTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void teclaDelMenuEjecutaSuOpcion() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		new File(entorno.getRutaDatos()).mkdirs();
		Files.write(new File(entorno.getRutaDatos(), "vpos.txt").toPath(), "VOUCHER DE PRUEBA 4711".getBytes());
		final Throwable[] error = new Throwable[1];
		Thread megaVpos = new Thread() {
			public void run() {
				try {
					new VPosUniversal(":1:" + entorno.getRutaConf());
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		};
		megaVpos.start();

		final DialogoMenuPrincipal menu = (DialogoMenuPrincipal) esperar(DialogoMenuPrincipal.class);
		assertEquals(20, contar(menu, AbstractButton.class));
		final AbstractButton boton = (AbstractButton) buscar(menu, AbstractButton.class);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				boton.dispatchEvent(new KeyEvent(boton, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
						KeyEvent.VK_0, '0'));
			}
		});

		final DialogoArchivo voucher = (DialogoArchivo) esperar(DialogoArchivo.class);
		JTextArea texto = (JTextArea) buscar(voucher, JTextArea.class);
		assertTrue(texto.getText(), texto.getText().contains("VOUCHER DE PRUEBA 4711"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				voucher.windowAction("cmd.cancel");
			}
		});
		while (voucher.isShowing()) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				menu.windowAction("cmd.cancel");
			}
		});
		megaVpos.join();
		assertEquals(null, error[0]);
	}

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

	private static int contar(Container c, Class<?> tipo) {
		int n = 0;
		for (Component h : c.getComponents()) {
			n += tipo.isInstance(h) ? 1 : 0;
			n += h instanceof Container ? contar((Container) h, tipo) : 0;
		}
		return n;
	}
}
