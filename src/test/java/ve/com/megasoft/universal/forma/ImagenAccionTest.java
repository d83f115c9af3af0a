/*
 * Tests the waiting window that runs an action. The ImagenAccion constructor returns only after
 * the action ends or the inactivity limit ends the wait. Each test sets the inactivity value,
 * times the constructor call, and then checks the stored exception and the inactivity flag.
 */
package ve.com.megasoft.universal.forma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ve.com.megasoft.universal.clase.AbstractClaseGenerica;
import ve.com.megasoft.universal.error.VposUniversalException;
import ve.com.megasoft.universal.util.GenericFrame;
import ve.com.megasoft.universal.util.TimerInactividadUniversal;

/**
 * La ventana de espera retorna cuando termina la accion, o antes si vence la inactividad.
 */
public class ImagenAccionTest {

	/**
	 * Makes an action whose activar sleeps espera milliseconds, then throws a
	 * VposUniversalException with the given message when error is not null. An interrupt only cuts
	 * the sleep short.
	 */
	private static AbstractClaseGenerica accion(final long espera, final String error) {
		return new AbstractClaseGenerica(null, "") {
			public void activar() throws VposUniversalException {
				try {
					Thread.sleep(espera);
				} catch (InterruptedException e) {
				}
				if (error != null) {
					throw new VposUniversalException(error);
				}
			}
		};
	}

	@Test
	public void retornaAlTerminarLaAccionConSuError() {
		// With the value at 0, the test expects the full 500 ms action to run, its "BM" error to
		// be kept, and the inactivity flag to stay false.
		TimerInactividadUniversal.setValSistema(0);
		long inicio = System.currentTimeMillis();
		ImagenAccion img = new ImagenAccion(new GenericFrame(), "Procesando", null, accion(500, "BM"), 0, 0);

		assertTrue(System.currentTimeMillis() - inicio >= 500);
		assertEquals("BM", img.getExcepcionActivacion().getMessage());
		assertFalse(TimerInactividadUniversal.isIndTimeInactividad());
	}

	@Test
	public void laInactividadCierraLaVentana() {
		// With the value at 300 and a 5000 ms action, the constructor must return in under 4000 ms
		// and leave the inactivity flag set.
		TimerInactividadUniversal.setValSistema(300);
		long inicio = System.currentTimeMillis();
		new ImagenAccion(new GenericFrame(), "Deslice la tarjeta", null, accion(5000, null), 0, 0);

		assertTrue(System.currentTimeMillis() - inicio < 4000);
		assertTrue(TimerInactividadUniversal.isIndTimeInactividad());
	}
}
