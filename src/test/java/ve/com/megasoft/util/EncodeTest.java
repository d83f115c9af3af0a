package ve.com.megasoft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EncodeTest {

	@Test
	public void elPanCodificadoVuelveAlOriginal() {
		String pan = "4005520000000129";
		String codificado = Encode.encode(pan);
		assertFalse(codificado.contains(pan));
		// Va dentro de las etiquetas del archivo de control, en una sola linea
		assertFalse(codificado.matches("(?s).*[<>\r\n].*"));
		assertEquals(pan, Encode.decode(codificado));
	}

	@Test
	public void decodificarUnaEtiquetaVaciaOInvalidaDaVacio() {
		assertEquals("", Encode.decode(""));
		assertEquals("", Encode.decode("no es un texto cifrado"));
	}
}
