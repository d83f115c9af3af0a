package ve.com.megasoft.universal.forma;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JFormattedTextField;

import org.junit.Test;

import ve.com.megasoft.Entorno;
import ve.com.megasoft.bean.ConfiguracionVP;
import ve.com.megasoft.universal.bean.ConfiguracionVU;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.util.IniFile;

/**
 * El teclado virtual compartido de las formas de VPosUniversal, con tiempo de entrada de datos.
 */
public class TecladoVirtualTest {

	/**
	 * Al volver a abrirlo para otro campo, el tiempo de entrada cuenta desde esa apertura; cerrar la
	 * ventana lo oculta.
	 */
	@Test(timeout = 60000)
	public void elTiempoDeEntradaCuentaDesdeCadaApertura() throws Exception {
		Entorno entorno = Entorno.crear(Files.createTempDirectory("teclado").toFile());
		IniFile vu = entorno.ini("vposuniversal.ini");
		vu.setInt("server", "timeoutEntradaDatos", 4);
		vu.flush();
		ConfiguracionVP.getInstance(entorno.getRutaConf());
		final ConfiguracionVU conf = ConfiguracionVU.getInstance(entorno.getRutaConf());
		final GenericFrame marco = new GenericFrame();
		final JFormattedTextField campo = new JFormattedTextField();
		Callable<TecladoVirtual> abrir = () -> TecladoVirtual.getInstance(marco, true, conf, "Monto:", 2, campo, null);

		Future<TecladoVirtual> primera = Ventanas.abrir(abrir);
		final TecladoVirtual teclado = Ventanas.esperar(TecladoVirtual.class, primera);
		Ventanas.enSwing(() -> teclado.windowAction("cmd.process"));
		primera.get(10, TimeUnit.SECONDS);
		Thread.sleep(2000);

		Future<TecladoVirtual> segunda = Ventanas.abrir(abrir);
		Ventanas.esperar(TecladoVirtual.class, segunda);
		Thread.sleep(2200);
		assertTrue(teclado.isShowing());
		// Cerrar la ventana lo oculta, como Cancelar.
		Ventanas.enSwing(() -> teclado.dispatchEvent(new WindowEvent(teclado, WindowEvent.WINDOW_CLOSING)));
		segunda.get(10, TimeUnit.SECONDS);
		assertFalse(teclado.isShowing());
	}
}
