/*
 * Helpers that let tests open a modal form without blocking the test thread, wait until its window
 * is showing, and run code on the Swing event thread.
 */
package ve.com.megasoft.universal.forma;

import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

/**
 * Abre en otro hilo una forma modal y espera a que su ventana este a la vista.
 */
public final class Ventanas {

	private Ventanas() {
	}

	/**
	 * Runs the callable on a new single thread. Shutting down right away lets that thread end once
	 * the task is done. The Future completes when the callable returns.
	 */
	public static <T> Future<T> abrir(Callable<T> forma) {
		ExecutorService hilo = Executors.newSingleThreadExecutor();
		Future<T> resultado = hilo.submit(forma);
		hilo.shutdown();
		return resultado;
	}

	/**
	 * Polls up to 200 times about 50 ms apart, so about 10 seconds. If the task has already
	 * finished, get() rethrows any exception it raised instead of waiting. The first showing
	 * window of the type is returned after a further 300 ms.
	 */
	public static <T extends Window> T esperar(Class<T> tipo, Future<?> abierta) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (abierta.isDone()) {
				abierta.get();
			}
			for (Window w : Window.getWindows()) {
				if (tipo.isInstance(w) && w.isShowing()) {
					Thread.sleep(300);
					return tipo.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no se mostro " + tipo.getSimpleName());
	}

	/**
	 * Blocks until the action has run on the event thread. An exception thrown there, including a
	 * failed assertion, reaches the caller wrapped in InvocationTargetException.
	 */
	public static void enSwing(Runnable accion) throws Exception {
		SwingUtilities.invokeAndWait(accion);
	}
}
