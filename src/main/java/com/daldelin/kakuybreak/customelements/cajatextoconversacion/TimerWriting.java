/*
 * A short countdown on a Handler. startTimer takes a wake lock and posts a runnable that ticks
 * once a second, and resetTimer rewinds it. When it runs out, the runnable marks the timer stopped
 * and calls the listener. stopTimer removes pending ticks and releases the lock. running becomes
 * true only when the first tick runs, not inside startTimer.
 */
package com.daldelin.kakuybreak.customelements.cajatextoconversacion;

import android.os.Handler;
import android.util.Log;

import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.utils.Indicators;
import com.daldelin.kakuybreak.utils.WakeLocker;

/**
 * Timer to calculate the time between every character written by the user.
 */
public class TimerWriting {

    private static final int TIMMING = 1;
    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {

            if (decrementar()) {
                Log.i("TIMER", "Funcionando, tiempo: " + getTime());
                running = true;
                timerHandler.postDelayed(this, 1000);
            } else {
                Log.i("TIMER", "Termino");
                running = false;
                if (listener != null) {
                    listener.onWritingTimerEnd(TimerWriting.this);
                }
            }

        }
    };

    private int segundos = TIMMING;
    private boolean running = false;
    public OnWrittingTimerEnddedListener listener;

    /**
     * Starting from TIMMING = 1, the first tick gives 0, which beeps because 0 % 15 == 0, and the
     * timer keeps going. The next tick gives -1 with no beep and ends the countdown, so the end
     * comes about one second after the last start or reset.
     */
    private boolean decrementar() {

        segundos--;
        if (segundos%15 == 0)
            Indicators.beep();

        return segundos != -1;

    }


    public TimerWriting() {}


    public void resetTimer() {

        segundos = TIMMING;

    }


    public int getTime() {

        return segundos;

    }


    public void startTimer() {

        segundos = TIMMING;
        WakeLocker.acquire(AppController.getAppContext());
        timerHandler.postDelayed(timerRunnable, 0);

    }


    public void stopTimer() {

        timerHandler.removeCallbacks(timerRunnable);
        WakeLocker.release();

    }


    public boolean isRunning() {

        return this.running;

    }


    public void setOnWrittingTimerEnddedListener(OnWrittingTimerEnddedListener listener) {

        this.listener = listener;

    }

}
