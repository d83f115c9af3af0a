package ve.com.megasoft.universal.txn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b2b.platform.base.IsoCmdTransport;
import simulador.Host;
import ve.com.megasoft.Entorno;
import ve.com.megasoft.universal.VPosUniversal;

/**
 * Venta con tarjeta de credito por la API: el pinpad sustituto lee la tarjeta, la forma de
 * Credito se acepta y el host sustituto aprueba.
 */
public class CreditoTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		host = entorno.iniciarHost(ajustes("stubs/simulador/host.properties"));
		Properties pinpad = ajustes("stubs/simulador/pinpad.properties");
		pinpad.setProperty("tarjeta", "banda");
		pinpad.setProperty("track1", "B4540000000000005^PRUEBA/CREDITO^30121010000000000000");
		pinpad.setProperty("track2", "4540000000000005=30121010000000000000");
		entorno.iniciarPinpad(pinpad);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 120000)
	public void ventaAprobada() throws Exception {
		Thread aceptar = aceptarFormas();
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.tarjeta("150,00", "12345678");
		aceptar.interrupt();

		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals('C', vpos.getTipoTarjeta());
		assertTrue(vpos.getNumeroAutorizacion().length() > 0);
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		IsoCmdTransport venta = solicitudes.get(solicitudes.size() - 1);
		assertTrue(venta.toString(), venta.getString("b004").endsWith("15000"));
		assertTrue(venta.toString(), venta.getString("b035").startsWith("4540000000000005"));
	}

	/**
	 * En cada forma que aparezca digita el codigo de seguridad (los campos vacios) y pulsa Aceptar
	 * (cmd.ok).
	 */
	private static Thread aceptarFormas() {
		Thread hilo = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(300);
						for (Window w : Window.getWindows()) {
							final AbstractButton ok = w instanceof JDialog && w.isShowing() ? buscar(w) : null;
							if (ok != null && ok.isEnabled()) {
								final Window forma = w;
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										llenar(forma);
										ok.doClick();
									}
								});
							}
						}
					}
				} catch (InterruptedException e) {
				}
			}
		};
		hilo.setDaemon(true);
		hilo.start();
		return hilo;
	}

	private static void llenar(Container c) {
		for (Component h : c.getComponents()) {
			if (h instanceof JFormattedTextField && h.isShowing() && h.isEnabled()
					&& ((JFormattedTextField) h).getText().trim().length() == 0) {
				((JFormattedTextField) h).setText("123");
			} else if (h instanceof Container) {
				llenar((Container) h);
			}
		}
	}

	private static AbstractButton buscar(Container c) {
		for (Component h : c.getComponents()) {
			if (h instanceof AbstractButton && "cmd.ok".equals(((AbstractButton) h).getActionCommand())) {
				return (AbstractButton) h;
			}
			AbstractButton b = h instanceof Container ? buscar((Container) h) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static Properties ajustes(String archivo) throws Exception {
		Properties p = new Properties();
		InputStream in = new FileInputStream(archivo);
		p.load(in);
		in.close();
		return p;
	}
}
