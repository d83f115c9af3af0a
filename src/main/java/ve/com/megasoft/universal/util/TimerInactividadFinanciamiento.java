/*
 * Closes a dialog after a period of inactivity and records that the period ran out. start stores
 * the dialog, picks the delay and clears the flag; init then arms a one-shot Timer whose task sets
 * the flag and disposes the dialog, and cancel stops that Timer first if called in time.
 */
package ve.com.megasoft.universal.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

public class TimerInactividadFinanciamiento {

    public static final String COD_ERROR = "AT";

    public static final boolean indicaValidar = true;
    

	/**
	 * Volatile because the timer thread writes it while other threads read it through
	 * isIndTimeInactividad.
	 */
	private static volatile boolean indTimeInactividad = false;

	private static JDialog dialogo;

	private static Timer timerDialogo;

	/**
	 * Delay in milliseconds, 10000 until start copies a positive valSistema into it; a later start
	 * with zero or less keeps the last value.
	 */
	private static int valInicial = 10000;

	private static int valSistema = 0;

	public static void setValSistema(int valSistemaInput) {
		valSistema = valSistemaInput;
	}

	public TimerInactividadFinanciamiento() {

	}

	public static void start(JDialog dialogoBase) {

		dialogo = dialogoBase;

		// Only a positive system value replaces the current one, so init never schedules with no
		// delay or a negative delay.
		if (valSistema > 0) {
			valInicial = valSistema;
		}

		indTimeInactividad = false;
	}

	
	public static void init() {
		// Cancelling the previous Timer first means a repeated init restarts the countdown instead
		// of running two.
		if (timerDialogo != null) {
			timerDialogo.cancel();
		}

		timerDialogo = new Timer();

		timerDialogo.schedule(new RemindTaskDialogo(), valInicial);
	}

	
	public static void cancel() {
		if (timerDialogo != null) {
			timerDialogo.cancel();
			timerDialogo = null;
		}

	}

	
	public static boolean isIndTimeInactividad() {
		return indTimeInactividad;
	}

	
	static class RemindTaskDialogo extends TimerTask {

		public void run() {

			indTimeInactividad = true;
			if (dialogo != null) {
				dialogo.dispose();
			}
		}
	}

}
