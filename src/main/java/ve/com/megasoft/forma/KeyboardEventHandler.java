/*
 * Throttles events with one class-wide timestamp: isOnTime answers true on its first call and
 * afterwards only when more than the given gap in milliseconds has passed since its last true
 * answer.
 */
package ve.com.megasoft.forma;

import java.util.Date;

public class KeyboardEventHandler  {
    /**
     * Long.MIN_VALUE marks that isOnTime has not yet returned true.
     */
    private static long lastTimeResquest =  Long.MIN_VALUE ;

    //Synchronized so that concurrent requests are evaluated one at a time.
    public static synchronized boolean isOnTime(int eventHandlerGapTime)   {
        boolean result;
        
        if(lastTimeResquest == Long.MIN_VALUE) {
	        lastTimeResquest = new Date().getTime();
            result = true;
        } else {
	        long timeRequest = new Date().getTime();
	        
	        // Only a true answer moves the timestamp; with gap 500 and a true at 0 ms, a call at
	        // 300 is false and one at 600 is true.
	        if ((timeRequest - lastTimeResquest) > eventHandlerGapTime)  {
	            lastTimeResquest = timeRequest;
	            result = true;
	        } else {
	                result = false;
	        }
        }
        return result;
    }
}
