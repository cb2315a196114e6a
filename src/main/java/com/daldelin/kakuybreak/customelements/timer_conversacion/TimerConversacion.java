/*
 * Counts down minutes and seconds once per second on an Android Handler. Each new value is drawn
 * on an ElementoRelojVisual, with a beep through Indicators every quarter minute. startTimer takes
 * a wake lock and posts the first tick with no delay. Each tick reposts itself until the count
 * passes zero, then calls the listener with the stored key. stopTimer removes the pending tick and
 * releases the wake lock. Only the counters and the running flag pass through Parcelable.
 */
package com.daldelin.kakuybreak.customelements.timer_conversacion;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.daldelin.kakuybreak.utils.Indicators;
import com.daldelin.kakuybreak.utils.WakeLocker;

public class TimerConversacion implements Parcelable{

    private Context context;
    private ElementoRelojVisual reloj;
    private int minutos;
    private int segundos;

    private boolean running = false;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the timer must be built on
     * a thread that has a Looper, and its ticks run on that thread.
     */
    private Handler timerHandler = new Handler();
    private OnTimerEnddedListener listener;
    private String auth_key;

    public TimerConversacion(Context context, int minutos, int segundos,  ElementoRelojVisual reloj, String auth_key) {
        this.context = context;
        this.reloj =  reloj;
        this.minutos = minutos;
        this.segundos = segundos;
        this.auth_key = auth_key;
    }

    /**
     * Each run decrements before drawing, so the first tick already shows one second less. From
     * 0:01 the first tick shows 0:00; one second later the count goes below zero and the listener
     * is called. setOnTimerEnddedListener must have been called before then.
     */
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            if ( decrementar() ) {
                running = true;
                if(reloj != null) reloj.setTime(minutos, segundos);
                timerHandler.postDelayed(this, 1000);
            } else {
                //El contador ha terminado
                running = false;
                listener.onTimerEnd(auth_key);

            }
        }
    };

    /**
     * Returns false only when the minutes drop below zero. For example, 1:00 becomes 0:59, while
     * 0:00 becomes -1:59 and stops. The beep fires whenever the seconds land on 45, 30, 15 or 0.
     */
    private boolean decrementar(){
        boolean continuar = true;
        segundos--;
        //Indicacion sonora cada cuarto de minuto
        if ( segundos % 15 == 0) Indicators.beep();
        if ( segundos == -1 ){
            segundos = 59;
            minutos--;
            if ( minutos < 0 ) {
                continuar =false;
            }
        }
        return continuar;
    }

    public void setTime(int segundos) {Log.i("SEGUNDOS", "Los segundos a setear son: " + segundos);
        // Splits a total in seconds: 125 gives 2 minutes and 5 seconds. A zero or negative total
        // gives 0:00.
        this.minutos = segundos > 0 ? (int) Math.floor(segundos/60) : 0;
        this.segundos = segundos > 0 ? segundos%60 : 0;

        reloj.setTime(minutos, this.segundos);
    }

    public int getTime(){
        // Total remaining seconds; for a non-negative total this is the inverse of setTime.
        return (minutos * 60) + segundos;
    }

    public void startTimer() {
        WakeLocker.acquire(context);
        // Posting with zero delay runs the first tick on a later pass of the Handler's queue, not
        // inside this call.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    public void stopTimer() {
        // Removes only a tick that is still pending; a tick that is already running finishes.
        timerHandler.removeCallbacks(timerRunnable);
        WakeLocker.release();
    }

    public boolean isRunning(){
        return running;
    }

    public void setOnTimerEnddedListener(OnTimerEnddedListener listener){
        this.listener = listener;
    }

    public static final Parcelable.Creator<TimerConversacion> CREATOR = new Parcelable.Creator<TimerConversacion>() {
        @Override
        public TimerConversacion createFromParcel(Parcel in) {
            return new TimerConversacion(in);
        }

        @Override
        public TimerConversacion[] newArray(int size) {
            return new TimerConversacion[size];
        }
    };

    /**
     * Reads the same values in the same order that writeToParcel writes them. Context, clock,
     * listener and key stay null in a timer rebuilt this way.
     */
    protected TimerConversacion(Parcel in) {
        minutos = in.readInt();
        segundos = in.readInt();
        running = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minutos);
        dest.writeInt(segundos);
        dest.writeByte((byte) (running ? 1 : 0));
    }


}
