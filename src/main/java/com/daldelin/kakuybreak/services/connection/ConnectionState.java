/*
 * Keeps a periodic connectivity check running. Each run of this IntentService logs to
 * KakuyLog.txt, queries Firebase connectivity and beeps. It then sets an alarm for ten minutes
 * later that fires ConnectionStateReceiver, which starts this service again, so every run
 * schedules the next one. The run ends by releasing the wake lock the receiver acquired.
 */
package com.daldelin.kakuybreak.services.connection;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.utils.Escritor;
import com.daldelin.kakuybreak.utils.Indicators;
import com.daldelin.kakuybreak.utils.TimeUtils;

public class ConnectionState extends IntentService
{

    /*
    VARIABLES
     */

    //Tiempo que tarda en volver a ejecutarse el servicio
    private static final int TIEMPO_RELLAMADA=600000;//10min

    /*
    CONSTRUCTOR
     */
    public ConnectionState()
    {
        super("ConnectionState");
        Log.i("ConnectionState","onCreate");
        Escritor.escribir("KakuyLog.txt","CONSTRUCTOR\r\n");
    }

    @Override
    public void onCreate()
    {
        Log.i("ConnectionState","onCreate");
        Escritor.escribir("KakuyLog.txt","onCreate\r\n");
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.i("ConnectionState","onHandleIntent");
        Escritor.escribir("KakuyLog.txt","onHandleIntent\r\n");

        Intent re=new Intent(getApplicationContext(),ConnectionStateReceiver.class);
        // Request code 0 and the same target receiver give the same PendingIntent on every run, so
        // each new alarm replaces the previous one instead of piling up.
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, re, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        //Escribimos la fecha y hora del sistema
        Escritor.escribir("KakuyLog.txt", TimeUtils.getSystemDateTimeFormatted()+"\r\n");

        MyFirebase.getInstance().isConnected();
        Indicators.beep();
        // The next run is scheduled with setExactAndAllowWhileIdle on API 23 and above, where it
        // exists, and with setExact below.
        if(Build.VERSION.SDK_INT>=23)
        {
            // RTC_WAKEUP uses wall-clock time and wakes the device. For example, a run at 12:00:00
            // schedules the next one for 12:10:00 (600000 ms later).
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+TIEMPO_RELLAMADA, sender);
        }
        else
        {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+TIEMPO_RELLAMADA, sender);
        }
        // This must be the last step of every handled intent; without it the wake lock taken by
        // startWakefulService in the receiver would stay held.
        ConnectionStateReceiver.completeWakefulIntent(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns null because the service is only started through intents and cannot be bound.
        return null;
    }
}
