/*
 * Drives the configuration wizard through its Swing components and checks vposconf.ini on disk
 * afterwards. Setup writes a known closing-voucher value and loads the two configuration
 * singletons before any wizard opens. Each test opens the modal wizard on a worker thread, presses
 * buttons on the Swing thread, closes the wizard and waits for it to return. Only then does it
 * read the file again.
 */
package ve.com.megasoft.universal.configuracion;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.forma.Ventanas;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.util.IniFile;

/**
 * El asistente de configuracion guarda en vposconf.ini el valor editado en uno de sus paneles, y
 * conserva los que no se editaron.
 */
public class WizardConfTest {

	/**
	 * Depth-first search that returns the first component matching the text, or null when none
	 * matches. A button matches by its action command, and any JComponent matches by its tooltip.
	 */
	private static Component buscar(Container raiz, String texto) {
		for (Component c : raiz.getComponents()) {
			if ((c instanceof AbstractButton && (texto.equals(((AbstractButton) c).getActionCommand())))
					|| (c instanceof JComponent && texto.equals(((JComponent) c).getToolTipText()))) {
				return c;
			}
			if (c instanceof Container) {
				Component encontrado = buscar((Container) c, texto);
				if (encontrado != null) {
					return encontrado;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first PanelVouchers found depth-first, or null. It is used to limit the
	 * "editCierre" search to that panel.
	 */
	private static PanelVouchers vouchers(Container raiz) {
		for (Component c : raiz.getComponents()) {
			PanelVouchers encontrado = c instanceof PanelVouchers ? (PanelVouchers) c
					: c instanceof Container ? vouchers((Container) c) : null;
			if (encontrado != null) {
				return encontrado;
			}
		}
		return null;
	}

	private static Entorno entorno;
	private static ConfiguracionVU conf;

	/**
	 * The key encabezado1 is written and flushed before the configuration singletons load, so the
	 * wizard starts from a file that already holds value 1. ConfiguracionVP is loaded before
	 * ConfiguracionVU.
	 */
	@BeforeClass
	public static void preparar() throws Exception {
		entorno = Entorno.crear(Files.createTempDirectory("wizard").toFile());
		IniFile vp = entorno.ini("vposconf.ini");
		vp.setInt("cierrevoucher", "encabezado1", 1);
		vp.flush();
		ConfiguracionVP.getInstance(entorno.getRutaConf());
		conf = ConfiguracionVU.getInstance(entorno.getRutaConf());
	}

	@Test
	public void guardaElValorEditado() throws Exception {
		Future<WizardConf> resultado = Ventanas.abrir(() -> new WizardConf(new GenericFrame(), true, conf));
		final WizardConf forma = Ventanas.esperar(WizardConf.class, resultado);
		Ventanas.enSwing(() -> {
			// The same edit button is pressed before and after typing, and the test expects the
			// second press to store the typed VTID.
			AbstractButton editar = (AbstractButton) buscar(forma, "editVtid");
			editar.doClick();
			((JTextComponent) buscar(forma, "Indique el VTID de la caja")).setText("CAJA0099");
			editar.doClick();
			((AbstractButton) buscar(forma, "cerrar")).doClick();
		});
		// Waits up to 10 seconds for the modal wizard to return after "cerrar". A TimeoutException
		// fails the test.
		resultado.get(10, TimeUnit.SECONDS);

		// The file is read again through entorno.ini, so the check sees what the wizard wrote to
		// disk.
		assertEquals("CAJA0099", entorno.ini("vposconf.ini").getString("vtid", "vtid", ""));
	}

	/** Guardar la seccion del cierre sin cambios conserva sus valores, como el encabezado por banco. */
	@Test
	public void guardarElCierreConservaSusValores() throws Exception {
		Future<WizardConf> resultado = Ventanas.abrir(() -> new WizardConf(new GenericFrame(), true, conf));
		final WizardConf forma = Ventanas.esperar(WizardConf.class, resultado);
		Ventanas.enSwing(() -> {
			AbstractButton editar = (AbstractButton) buscar(vouchers(forma), "editCierre");
			// Two presses with no edit in between, so the section is saved unchanged.
			editar.doClick();
			editar.doClick();
			((AbstractButton) buscar(forma, "cerrar")).doClick();
		});
		resultado.get(10, TimeUnit.SECONDS);

		// The default of 0 makes a missing key fail against the expected 1.
		assertEquals(1, entorno.ini("vposconf.ini").getInt("cierrevoucher", "encabezado1", 0));
	}
}
