package ve.com.megasoft.universal.opcion;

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
 * Preautorizacion con la tarjeta escrita (la forma de CreditoManual llega llena y se acepta) y su
 * reverso manual, contra el host sustituto.
 */
public class PreautorizacionCompletitudTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;
	private static Host host;

	@BeforeClass
	public static void iniciar() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		Properties p = new Properties();
		InputStream in = new FileInputStream("stubs/simulador/host.properties");
		p.load(in);
		in.close();
		host = entorno.iniciarHost(p);
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 120000)
	public void preautorizacionYReverso() throws Exception {
		Thread aceptar = aceptarFormas();
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.preautorizacion("150,00", "12345678", 1, "4540000000000005", "1230");
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		IsoCmdTransport preautorizacion = ultima();
		assertTrue(preautorizacion.toString(), preautorizacion.getString("b004").endsWith("15000"));

		vpos.reverso(vpos.getNumSeq(), "");
		aceptar.interrupt();
		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals(String.valueOf(preautorizacion.getString("SeqNum")), ultima().getString("SeqNumX"));
	}

	private static IsoCmdTransport ultima() {
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		return solicitudes.get(solicitudes.size() - 1);
	}

	/**
	 * En cada forma que aparezca escribe 123 en los campos vacios (el codigo de seguridad) y pulsa
	 * Aceptar (cmd.ok).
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
}
