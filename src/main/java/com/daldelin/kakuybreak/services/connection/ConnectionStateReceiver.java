/*
 * Receives the alarm broadcast set by ConnectionState and starts that service with
 * startWakefulService. The device is then held awake until ConnectionState calls
 * completeWakefulIntent.
 */
package com.daldelin.kakuybreak.services.connection;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.daldelin.kakuybreak.utils.Escritor;

/**
 * Receptor que lanza el servicio ConnectionState manteniendo el dispositivo despierto
 */

public class ConnectionStateReceiver extends WakefulBroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.i("ConnectionStateReceiver","WakefulBroadcastReceiver: onReceive");
        Escritor.escribir("KakuyLog.txt","\r\n\r\nLlega la peticion al broadcast");
        Intent myService =new Intent(context,ConnectionState.class);
        startWakefulService(context,myService);
    }
}
