package ve.com.megasoft.forma;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JFormattedTextField;

import org.junit.Test;

import ve.com.megasoft.universal.forma.Ventanas;
import ve.com.megasoft.universal.util.GenericFrame;

/**
 * El teclado virtual de las formas de VPos escribe en el campo lo que se pulsa, en ese orden.
 */
public class TecladoVirtualTest {

	/** Letras, el cambio al teclado numerico y un digito: el digito va despues de las letras. */
	@Test(timeout = 60000)
	public void cambiarDeTecladoSigueAlFinalDelTexto() throws Exception {
		final JFormattedTextField campo = new JFormattedTextField();
		Future<TecladoVirtual> resultado = Ventanas.abrir(() -> new TecladoVirtual(new GenericFrame(), true, "Nombre:", 6, campo, null));
		final TecladoVirtual teclado = Ventanas.esperar(TecladoVirtual.class, resultado);
		for (final String tecla : new String[] { "A", "B", "123", "1" }) {
			Ventanas.enSwing(() -> {
				try {
					teclado.keyPressedAction(tecla);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
		}
		Ventanas.enSwing(() -> teclado.windowAction(TecladoVirtual.CMD_PROCESS));
		resultado.get(10, TimeUnit.SECONDS);

		assertEquals("AB1", campo.getText());
	}
}
