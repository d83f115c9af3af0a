/*
 * Keeps a process-wide inactivity flag and up to four independent one-shot timeouts, one each for
 * a generic check, a registered AbstractDialogoBase form, a plain JDialog and a TecladoVirtual
 * keyboard. A start method registers the target window, resets the flag and, when valSistema is
 * non-zero, copies it into the delay. The matching init method then schedules its task after that
 * delay in milliseconds. When a task fires it raises the flag and, except for the generic one,
 * closes its target. Callers poll isIndTimeInactividad to learn that a timeout happened, and the
 * matching cancel method stops a pending timeout.
 */
package ve.com.megasoft.util;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JDialog;

import ve.com.megasoft.forma.AbstractDialogoBase;
import ve.com.megasoft.forma.TecladoVirtual;

public class TimerInactividad {

    public static final String COD_ERROR = "AM";
    public static final boolean indicaValidar = true;
    
    protected static final String CMD_CANCEL = "cmd.cancel";
    
    /**
     * Written by the timer threads and read by callers on other threads, hence volatile; only the
     * start methods clear it, so a cancel leaves an earlier timeout still visible.
     */
    private static volatile boolean indTimeInactividad = false;

    private static AbstractDialogoBase formaAppl;

    private static JDialog dialogo;

    private static TecladoVirtual dialogoTV;
    private static Timer timerFormaAppl;
    private static Timer timerDialogo;
    private static Timer timer;
    private static Timer timerDialogoTV;
        
    /**
     * Delay in milliseconds for every init method; each start overwrites it with valSistema when
     * that is non-zero, so 500 or a setValInicial value lasts only until the next start.
     */
    private static int valInicial = 500;
    
    /**
     * Zero disables every timeout: all four init methods return without scheduling.
     */
    private static int valSistema = 0;
    
    public static void setValSistema(int valSistemaInput) {
        valSistema = valSistemaInput;
    }
        
    public static int getValSistema() {
        return valSistema;
    }
    
    public static void setValInicial(int valInicialInput) {
        valInicial = valInicialInput;
    }
        
    public static void start() {
        
        if (valSistema != 0) {
            valInicial = valSistema;
        }
        
        indTimeInactividad = false;
    }
    
    public static void start(AbstractDialogoBase formaBase) {
        formaAppl = formaBase;        
        
        if (valSistema != 0) {
            valInicial = valSistema;
        }   
        
        indTimeInactividad = false;
    }
    
    public static void start(JDialog dialogoBase) {
        dialogo = dialogoBase;
        
        if (valSistema != 0) {
            valInicial = valSistema;
        }    
        
        indTimeInactividad = false;
    }
   
    public static void startTV(TecladoVirtual dialogoBase) {
        dialogoTV = dialogoBase;
        
        if (valSistema != 0) {
            valInicial = valSistema;
        }    
        
        indTimeInactividad = false;
    }
    
    /**
     * Cancelling the old Timer before creating a new one means repeated calls restart the
     * countdown instead of stacking timeouts; a cancelled java.util.Timer cannot be rescheduled,
     * so a fresh one is needed each time.
     */
    public static void init() {

        if (valSistema == 0) {
            return;
        }
        
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new RemindTask(), valInicial);
    }
    
    public static void initFormaAppl() {
        
        if (valSistema == 0) {
            return;
        }
        
        if (timerFormaAppl != null) {
            timerFormaAppl.cancel();
        }
        
        timerFormaAppl = new Timer();
        timerFormaAppl.schedule(new RemindTaskFormaAppl(), valInicial);
    }
    
    public static void initDialogo() {
        
        if (valSistema == 0) {
            return;
        }
        
        if (timerDialogo != null) {
            timerDialogo.cancel();
        }
        
        timerDialogo = new Timer();
        timerDialogo.schedule(new RemindTaskDialogo(), valInicial);
    }
    
    public static void initDialogoTV() {
        
        if (valSistema == 0) {
            return;
        }
        
        if (timerDialogoTV != null) {
            timerDialogoTV.cancel();
        }
        
        timerDialogoTV = new Timer();
        timerDialogoTV.schedule(new RemindTaskDialogoTV(), valInicial);
    }
    
    /**
     * Nulling the field after cancel lets a later init start from a clean slot; the inactivity
     * flag is left as it is.
     */
    public static void cancel() {
        
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    public static void cancelFormaAppl() {
        if (timerFormaAppl != null) {
            timerFormaAppl.cancel();
            timerFormaAppl = null;
        }
    }
    
    public static void cancelDialogo() {
        if (timerDialogo != null) {
            timerDialogo.cancel();
            timerDialogo = null;
        }
    }

    public static void cancelDialogoTV() {
        if (timerDialogoTV != null) {
            timerDialogoTV.cancel();
            timerDialogoTV = null;
        }
    }
    
    public static boolean isIndTimeInactividad() {
        return indTimeInactividad;
    }
    
    static class RemindTask extends TimerTask {
        
        public void run() {
            indTimeInactividad = true;
        }
    }
    
    /**
     * Runs on the Timer's own background thread, not the Swing event thread, and passes CMD_CANCEL
     * to the form as if the user had cancelled.
     */
    static class RemindTaskFormaAppl extends TimerTask {
        
        public void run() {
            indTimeInactividad = true;
            
            if (formaAppl != null) {
                formaAppl.windowAction(CMD_CANCEL);
            }
        }
    }
    
    /**
     * Disposes whichever JDialog was last passed to start(JDialog); if none was registered only
     * the flag is set.
     */
    static class RemindTaskDialogo extends TimerTask {
        
        public void run() {
            indTimeInactividad = true;
            
            if (dialogo != null) {
                dialogo.dispose();
            }
        }
    }
    
    static class RemindTaskDialogoTV extends TimerTask {
        
        public void run() {
            indTimeInactividad = true;
            
            if (dialogoTV != null) {
                dialogoTV.windowAction(CMD_CANCEL);
            }
        }
    }
}
