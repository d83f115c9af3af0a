package ve.com.megasoft.universal.opcion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.universal.VPosUniversal;
import ve.com.megasoft.universal.forma.DialogoSubMenu;
import ve.com.megasoft.util.IniFile;

/**
 * Una opcion con sub-menu solo corre si su seccion esta activa: con [OPERACIONES-MANUALES]
 * activo=0 no se muestra nada ni se envia nada; activa, se muestra el sub-menu.
 */
public class InterfazOperacionesManualesTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static Entorno entorno;

	private static volatile boolean subMenuVisto;

	@AfterClass
	public static void cerrar() {
		entorno.cerrar();
	}

	@Test(timeout = 60000)
	public void seccionInactivaNoEjecuta() throws Exception {
		entorno = Entorno.crear(carpeta.getRoot());
		IniFile ini = entorno.ini("vposuniversal.ini");
		ini.setInt("OPERACIONES-MANUALES", "activo", 0);
		ini.flush();
		Thread cajero = cancelarSubMenus();
		VPosUniversal vpos = new VPosUniversal(":-99:" + entorno.getRutaConf());

		vpos.operacionesManuales("", "");
		assertFalse(subMenuVisto);
		assertEquals("", vpos.getCodRespuesta());

		vpos.getConfiguracion().getVposUniversal().setInt("OPERACIONES-MANUALES", "activo", 1);
		vpos.operacionesManuales("", "");
		cajero.interrupt();
		assertTrue(subMenuVisto);
	}

	/**
	 * Cancela cada sub-menu que aparezca y lo anota.
	 */
	private static Thread cancelarSubMenus() {
		Thread hilo = new Thread() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(200);
						for (Window w : Window.getWindows()) {
							if (w instanceof DialogoSubMenu && w.isShowing()) {
								subMenuVisto = true;
								final DialogoSubMenu menu = (DialogoSubMenu) w;
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										menu.windowAction("cmd.cancel");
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
}
