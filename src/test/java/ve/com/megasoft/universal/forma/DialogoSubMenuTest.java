/*
 * Tests the sub-menu dialog built from a vposuniversal.ini section. Setup writes two sections with
 * the same two options, with keys "1" and "2"; the second section marks both options inactive.
 * Then it loads the configuration and a VPos, and sets transaction id 9. One test presses a key on
 * the open menu; the other only constructs the menu over the inactive section and reads its error.
 */
package ve.com.megasoft.universal.forma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.VPos;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.util.IniFile;

/**
 * El sub-menu de una seccion de vposuniversal.ini atiende la tecla de una de sus opciones.
 */
public class DialogoSubMenuTest {

	private static ConfiguracionVU conf;
	/**
	 * The VPos built from the same configuration folder, passed to each sub-menu.
	 */
	private static VPos vpos;

	@BeforeClass
	public static void preparar() throws Exception {
		Entorno entorno = Entorno.crear(Files.createTempDirectory("submenu").toFile());
		IniFile ini = entorno.ini("vposuniversal.ini");
		// Both sections get nroproducto 2 and options 0 and 1, bound to keys "1" and "2".
		for (String seccion : new String[] { "SERVICIOSOLB_COMPRA", "SERVICIOSOLB_INACTIVOS" }) {
			ini.setString(seccion, "activo", "1");
			ini.setString(seccion, "nroproducto", "2");
			ini.setString(seccion, "tipo0", "ServiciosOLBCompraTarjeta");
			ini.setString(seccion, "tecla0", "1");
			ini.setString(seccion, "tipo1", "ServiciosOLBCompraEfectivo");
			ini.setString(seccion, "tecla1", "2");
		}
		// Only this section sets activo0 and activo1 to 0. The section itself stays activo 1.
		ini.setString("SERVICIOSOLB_INACTIVOS", "activo0", "0");
		ini.setString("SERVICIOSOLB_INACTIVOS", "activo1", "0");
		ini.flush();
		ConfiguracionVP.getInstance(entorno.getRutaConf());
		conf = ConfiguracionVU.getInstance(entorno.getRutaConf());
		vpos = new VPos(entorno.getRutaConf());
		// servicios OLB: el sub-menu solo indica la forma de pago elegida
		conf.setIdTxn(9);
	}

	@Test
	public void eligeLaOpcionDeLaTecla() throws Exception {
		Future<DialogoSubMenu> resultado = Ventanas.abrir(() -> new DialogoSubMenu(new GenericFrame(), true, conf,
				"SERVICIOSOLB_COMPRA", vpos, "100,00", null, false));
		final DialogoSubMenu menu = Ventanas.esperar(DialogoSubMenu.class, resultado);
		Ventanas.enSwing(() -> {
			// The key event goes to the first button, yet it selects the option bound to key "2".
			// The chosen value read back is 2.
			JButton boton = (JButton) menu.botones.get(0);
			boton.dispatchEvent(new KeyEvent(boton, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_2, '2'));
		});
		DialogoSubMenu d = resultado.get(10, TimeUnit.SECONDS);

		assertTrue(d.isButtonFlag());
		assertTrue(d.isOpcionOpcion());
		assertEquals(2, d.getOpcionOpcionSeleccionada());
		// With transaction id 9 the menu only records the choice, so no transaction object or
		// error is set.
		assertNull(d.getT());
		assertNull(d.getExcMenu());
	}

	@Test
	public void sinOpcionesActivasDaElErrorAG() throws Exception {
		// Built directly on the test thread, with no Ventanas wait. The test reads the error right
		// after the constructor returns.
		DialogoSubMenu menu = new DialogoSubMenu(new GenericFrame(), true, conf, "SERVICIOSOLB_INACTIVOS", vpos, "100,00", null, false);
		// The error text is the assertion message, so a null error shows "null" in the failure
		// instead of only a NullPointerException.
		assertTrue(String.valueOf(menu.getExcMenu()), menu.getExcMenu().getMessage().startsWith("VPOS_ERROR_AG"));
	}
}
