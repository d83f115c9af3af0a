package ve.com.megasoft.universal.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

import ve.com.megasoft.universal.forma.AbstractDialogoBase;
import ve.com.megasoft.universal.forma.TecladoVirtual;

/**
 * Utilitario para manejar time-out
 */
public class TimerInactividadUniversal {

    private static final Logger log = Logger.getLogger(TimerInactividadUniversal.class);
    
    public static final String COD_ERROR = "AM";

    public static final boolean indicaValidar = true;
    
	/**
	 * Comando cancelar
	 */
	protected static final String CMD_CANCEL = "cmd.cancel";

	/**
	 * Indica si venció el tiempo de inactividad
	 */
	private static volatile boolean indTimeInactividad = false;

    /**
     * Ventana main
     */
	private static AbstractDialogoBase forma;
	
	/**
	 * Dialogo general
	 */
	private static JDialog dialogo;

	/**
	 * Teclado virtual
	 */
	private static TecladoVirtual tv;
	
	/**
	 * Timer de la ventana main
	 */
    private static Timer timer;
	
	/**
	 * Timer del dialogo
	 */
	private static Timer timerDialogo;
	
	/**
	 * Timer del teclado virtual
	 */
	private static Timer timerTV;

	/**
	 * Valor inicial del time-out
	 */
	private static int valInicial = 1000;
	
	/**
	 * Valor tomado del sistema
	 */
	private static int valSistema = 0;

	
	/**
	 * Constructor por default
	 */
	public TimerInactividadUniversal() {
		
	}

	
	/**
	 * Pasa el valor tomado del sistema, debe ser un número en milisegundos
	 * @param valSistemaInput
	 */
	public static void setValSistema(int valSistemaInput) {
		valSistema = valSistemaInput;
	}

	
	/**
	 * Inicia el timeout
	 */
    public static void start() {
		
		// A zero system value keeps the previous delay, which is 1000 ms until a non-zero value
		// has been set once.
		if ( valSistema != 0 ) {
			valInicial = valSistema;
		}
		
        indTimeInactividad = false;
    }

	
	/**
	 * Inicia el timeout con la forma principal
	 * @param formaBase
	 */
    public static void start(AbstractDialogoBase formaBase) {
		
        forma = formaBase;
        
		if ( valSistema != 0 ) {
			valInicial = valSistema;
		}

        indTimeInactividad = false;
    }

	
	/**
	 * Inicia el timeout por dialogo
	 * @param dialogoBase
	 */
	public static void start(JDialog dialogoBase) {
		
		dialogo = dialogoBase;

		if ( valSistema != 0 ) {
			valInicial = valSistema;
		}

		indTimeInactividad = false;
	}

	
	/**
	 * Inicia el timeout por dialogo de un teclado virtual
	 * @param tvEntry teclado virtual
	 */
	public static void startTV(TecladoVirtual tvEntry) {
		
		tv = tvEntry;

		if ( valSistema != 0 ) {
			valInicial = valSistema;
		}

		indTimeInactividad = false;
	}

	
	/**
	 * Inicia el timer (main)
	 */
    public static void init() {
        
		// Zero means the timeout is disabled: nothing is scheduled and any timer already running
		// is left as it is.
		if ( valSistema == 0 ) {
			return;
		}

        if ( timer != null ) {
            // A cancelled Timer cannot schedule again, so a new one is created each time;
            // cancelling first keeps an older timeout from firing later.
            timer.cancel();
        }

        timer = new Timer();
        
        timer.schedule(new RemindTask(), valInicial);
    }

	
	/**
	 * Inicia el timer (dialogo)
	 */
	public static void initDialogo() {
		
		if ( valSistema == 0 ) {
			return;
		}

		if ( timerDialogo != null ) {
			timerDialogo.cancel();
		}

		timerDialogo = new Timer();

		timerDialogo.schedule(new RemindTaskDialogo(), valInicial);
	}

	
	/**
	 * Inicia el timer (teclado virtual)
	 */
	public static void initTV() {
		
		if ( valSistema == 0 ) {
			return;
		}

		if ( timerTV != null ) {
			timerTV.cancel();
		}

		timerTV = new Timer();

		timerTV.schedule(new RemindTaskTV(), valInicial);
	}
	

	/**
	 * Cancela el timer (main)
	 */
    public static void cancel() {
        if ( timer != null ) {
            timer.cancel();
            // Setting the field to null lets init create a fresh Timer and makes a repeated cancel
            // a no-op.
            timer = null;
        }
        log.info("cancelado");
    }

     
	/**
	 * Cancela el timer (dialogo)
	 */
	public static void cancelDialogo() {
		if ( timerDialogo != null ) {
			timerDialogo.cancel();
			timerDialogo = null;
		}
	
	}

	
	/**
	 * Cancela el timer (teclado virtual)
	 */
	public static void cancelTV() {
		if ( timerTV != null ) {
			timerTV.cancel();
			timerTV = null;
		}

	}


	/**
	 * Obtiene si se venció el tiempo de inactividad
	 * @return true si se vencio el tiempo de inactividad, false de lo contrario
	 */
	public static boolean isIndTimeInactividad() {
		return indTimeInactividad;
	}


	/**
	 * timer principal
	 */
	static class RemindTask extends TimerTask {
        
		public void run() {
            
			// All three tasks share one flag, so the expiry of any timer marks inactivity; only
			// the start methods clear it again. This runs on the Timer thread, not the Swing event
			// thread.
			indTimeInactividad = true;
            if ( forma != null ) {
                forma.windowAction(CMD_CANCEL);
            }
            log.info("time out ejecutado");
        }
    }
    

	/**
	 * timer del dialogo
	 */
	static class RemindTaskDialogo extends TimerTask {

		public void run() {
            
			indTimeInactividad = true;
			if ( dialogo != null ) {
				dialogo.dispose();
			}
        }
    }

	
	/**
	 * timer del teclado virtual
	 */
	static class RemindTaskTV extends TimerTask {

		public void run() {
            
			indTimeInactividad = true;
			if ( tv != null ) {
				tv.windowAction(CMD_CANCEL);
			}
        }
    }
}
