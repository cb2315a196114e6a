/*
 * Shares one process-wide partial wake lock among counted acquire and release calls, holding it
 * from the first acquire until matching releases bring the count back to zero.
 */
package com.daldelin.kakuybreak.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLocker {
    private static PowerManager.WakeLock wakeLock;
    private static int numTimesAcquired = 0;

    /** Adquiere un wake lock. */
    public static void acquire(Context ctx) {
        if(wakeLock == null) {
            PowerManager mgr = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
            wakeLock.acquire();
        }
        numTimesAcquired++;
    }

    public static void release() {
        if(wakeLock != null) {
            numTimesAcquired--;
            // Release before any acquire does nothing.
            if(numTimesAcquired == 0) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }
}
