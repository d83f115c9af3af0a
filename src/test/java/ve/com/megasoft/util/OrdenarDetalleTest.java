/*
 * Builds detail records as strings of numbered tags and sorts them with OrdenarDetalle, whose
 * arguments are the tag numbers to compare in turn.
 */
package ve.com.megasoft.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class OrdenarDetalleTest {

	private static String registro(String transCode, String banco, String marca, String fecha, String hora) {
		return "<1>" + transCode + "</1><2>" + banco + "</2><4>" + marca + "</4><12>" + fecha
				+ "</12><13>" + hora + "</13><14>000001</14>";
	}

	@Test
	public void ordenaPorBancoYLuegoPorFechaYHora() {
		String anulacion = registro("163", "BANCO1", "VISA", "20240102", "09:00:00");
		String original = registro("141", "BANCO1", "MASTER", "20240101", "18:30:00");
		String otroBanco = registro("141", "BANCO0", "VISA", "20240105", "08:00:00");
		String mismaHora = registro("145", "BANCO1", "AMEX", "20240102", "09:00:00");
		List detalle = new ArrayList(Arrays.asList(new String[] {anulacion, original, otroBanco, mismaHora}));

		// Como ReporteMesero sin totales por marca: la clave 0 no cuenta y los empates
		// conservan el orden del archivo
		Collections.sort(detalle, new OrdenarDetalle(2, 12, 13, 0, 0));
		// BANCO0 sorts first. In BANCO1 the 20240101 record comes before the two at 20240102
		// 09:00:00, which tie and keep their list order.
		assertEquals(Arrays.asList(new String[] {otroBanco, original, anulacion, mismaHora}), detalle);

		// Con la marca como segunda clave
		Collections.sort(detalle, new OrdenarDetalle(2, 4, 12, 13, 0));
		// With marca as the second key, BANCO1 orders AMEX, MASTER, VISA before date, so mismaHora
		// now comes first.
		assertEquals(Arrays.asList(new String[] {otroBanco, mismaHora, original, anulacion}), detalle);
	}
}
