/*
 * Throttles repeated input through one static timestamp shared by every caller: isOnTime accepts
 * the first call, then accepts a later call only when more than the configured gap, in
 * milliseconds, has passed since the last accepted call.
 */
package ve.com.megasoft.universal.forma;

import java.util.Date;

import ve.com.megasoft.universal.bean.ConfiguracionVU;

public class KeyboardEventHandler {

    private static long lastTimeResquest = Long.MIN_VALUE;

    public synchronized static boolean isOnTime(ConfiguracionVU configuracion) {
        boolean result;
        if (lastTimeResquest == Long.MIN_VALUE) {
            lastTimeResquest = new Date().getTime();
            result = true;
        } else {
            long timeRequest = new Date().getTime();
            // Rejected calls leave the stamp alone, so with a 500 gap a steady stream still passes
            // once every 500 ms.
            if ((timeRequest - lastTimeResquest) > configuracion.getGapTime()) {
                lastTimeResquest = timeRequest;
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }
}
