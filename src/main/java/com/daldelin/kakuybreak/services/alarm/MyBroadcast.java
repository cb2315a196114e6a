package com.daldelin.kakuybreak.services.alarm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.Pantalla_7_Conversacion;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.firebase.notificacion.MyNotification;
import com.daldelin.kakuybreak.utils.Escritor;

import java.util.Calendar;

/**
 * Broadcast que es llamado desde el Alarm Manager cuando es momento de
 * lanzar una notificacion previa al comienzo de una conversacion
 * programada previamente por el usuario. Normalmente este preaviso
 * se lanza 5 minutos antes de empezar la conversacion.
 */

public class MyBroadcast extends WakefulBroadcastReceiver 
{	
	/**
	 * The receiver only hands over to the service with startService; the wake lock for the
	 * countdown is taken by ServicioCountDown itself.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{	
		//Se obtienen los datos recibidos desde el Alarm Manager
		int id_conversacion = intent.getIntExtra("ID_CONVERSACION", -1);
		Log.i("ALARMA", "El ID de la conversacion BROADCAST es: "+ id_conversacion);
		
		String asunto_conversacion = intent.getStringExtra("ASUNTO_CONVERSACION");
		String origen = intent.getStringExtra("ORIGEN");
		String tipo = intent.getStringExtra("TIPO_CONVERSACION");
		String auth_key = intent.getStringExtra("AUTH_KEY_CONVERSACION");
		long inicioConversacion = intent.getLongExtra("INICIO_CONVERSACION", 0);
		String keypass = intent.getStringExtra("KEYPASS_CONVERSACION");
		// Absolute time in epoch milliseconds at which the countdown should end; the service
		// subtracts the current time from it, so 0 when missing ends the countdown at once.
		long time_millis = intent.getLongExtra("TIME_MILLIS", 0);

		Log.i("TIME_MILLIS", "Broadcast: " + time_millis);
		Log.i("ALARMA", "El TIME_MILLIS de la conversacion BROADCAST es: "+ time_millis);

		//Comprobacion de la version de Android en el dispositivo
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

			//A partir de Kitkat se usa un servicio con un CountDownTimer para
			//hacer una cuenta atras de segundo en segundo desde el preaviso

            //Se escriben datos en el log para control
            Log.i("ALARMA", "ALARMA preaviso a las: "+Calendar.getInstance().getTime().toString());
            Escritor.escribir("KakuyLog.txt", "ALARMA preaviso a las: "+Calendar.getInstance().getTime().toString()+"\r\n\r\n");

			//Se comienza la cuenta atras
			Intent intentService = new Intent(context, ServicioCountDown.class);
			// These keys must match the ones ServicioCountDown reads; it passes most of them on to
			// the start notification.
			intentService.putExtra("TIME_MILLIS", time_millis);
			intentService.putExtra("ID_CONVERSACION", id_conversacion);
			intentService.putExtra("ASUNTO_CONVERSACION", asunto_conversacion);
			intentService.putExtra("TIPO_CONVERSACION", tipo);
			intentService.putExtra("ORIGEN", origen);
			intentService.putExtra("AUTH_KEY_CONVERSACION", auth_key);
			intentService.putExtra("INICIO_CONVERSACION", inicioConversacion);
			intentService.putExtra("KEYPASS_CONVERSACION", keypass);

            // ORIGEN must be present, or this call throws. Only received conversations carry an
            // author, so the service shows a name only for those.
            if(origen.equals("recibida")){
                String autor = intent.getStringExtra("AUTOR_CONVERSACION");
                intentService.putExtra("AUTOR_CONVERSACION", autor);
            }

			// KitKat and later: the countdown service owns the pre-notice and the later start
			// notification.
			context.startService(intentService);
		
		}
		else{

			//En versiones inferiores a KitKat se proyecta una notificacion 
			//normal, parecida a la que aparece a la hora de comenzar la conversacion

            //Se escriben las cosas en el log para control
            Log.i("ALARMA", "ALARMA preaviso a las: "+Calendar.getInstance().getTime().toString());
            Escritor.escribir("KakuyLog.txt", "ALARMA preaviso a las: "+Calendar.getInstance().getTime().toString()+"\r\n\r\n");

            //Se obtiene el intent asociado a la notificacion que se proyecta
			Intent intentConversacion = new Intent(context, Pantalla_7_Conversacion.class);
			intentConversacion.putExtra("ASUNTO_CONVERSACION", asunto_conversacion);
			intentConversacion.putExtra("TIPO_CONVERSACION", tipo);
			intentConversacion.putExtra("AUTH_KEY_CONVERSACION", auth_key);
			intentConversacion.putExtra("INICIO_CONVERSACION", inicioConversacion);
			intentConversacion.putExtra("KEYPASS_CONVERSACION", keypass);

            NotificationCompat.Builder mNotif = new MyNotification()
                    .createNotification_oneLine_nueva_API19(AppController.getAppContext().getString(R.string.inicio_notif_title),
                            AppController.getAppContext().getString(R.string.inicio_notif_msn),
                            AppController.getAppContext().getString(R.string.inicio_notif_title),
                            intentConversacion, id_conversacion);
	
			//Se obtiene el manager de notificaciones y lanza la notificacion
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The conversation id is the notification id, so a later notification for the same
            // conversation replaces this one.
            mNotificationManager.notify(id_conversacion, mNotif.build());
			
		}
			
	}
	
}
