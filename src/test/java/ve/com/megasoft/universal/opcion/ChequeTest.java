package ve.com.megasoft.universal.opcion;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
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
		host = entorno.iniciarHost(ajustes("stubs/simulador/host.properties"));
		entorno.iniciarLectorCheque(ajustes("stubs/simulador/cheque.properties"));
	}

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 120000)
	public void chequeLeidoYConformado() throws Exception {
		Thread aceptar = aceptarFormas();
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());
		vpos.cheque("150,00", "12345678");
		aceptar.interrupt();

		assertEquals(vpos.getMensajeRespuesta(), "00", vpos.getCodRespuesta());
		assertEquals("00012345", vpos.getNumeroCheque());
		assertEquals("0105", vpos.getBancoEmisorCheque());
		List<IsoCmdTransport> solicitudes = host.getSolicitudes();
		IsoCmdTransport cheque = solicitudes.get(solicitudes.size() - 1);
		assertEquals(cheque.toString(), "01050123450123456789", cheque.getString("b002"));
		assertEquals(cheque.toString(), "00012345", cheque.getString("nro_cheque"));
	}

	/**
	 * Pulsa el boton Aceptar (cmd.ok) de cada forma que aparezca.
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
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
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
