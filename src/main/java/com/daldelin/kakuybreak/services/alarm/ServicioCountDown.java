/*
 * Runs a foreground service that counts down, one second at a time, to the moment given in the
 * TIME_MILLIS extra. It keeps a single shared notification listing the remaining seconds of every
 * pending conversation. onStartCommand reads the extras and computes the remaining milliseconds
 * into the static tiempo. It then goes to the foreground through myForeground, takes a wake lock
 * and starts a CountDownTimer. Each tick stores this conversation's text in
 * NotificationMessageList under its auth_key and rebuilds the combined notification. onFinish
 * removes that key, posts a start notice that routes a tap through BroadcastPreConversacion, and
 * releases the wake lock.
 */
package com.daldelin.kakuybreak.services.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.Pantalla_1_LogIn;
import com.daldelin.kakuybreak.contentprovider.ContactosProviderHelper;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.firebase.notificacion.CronoTimes;
import com.daldelin.kakuybreak.firebase.notificacion.MyNotification;
import com.daldelin.kakuybreak.firebase.notificacion.NotificationMessageList;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.utils.Escritor;
import com.daldelin.kakuybreak.utils.Indicators;
import com.daldelin.kakuybreak.utils.WakeLocker;

import java.util.ArrayList;
import java.util.Calendar;

public class ServicioCountDown extends Service
{
	/**
	 * Shared by the foreground notification and the combined countdown notification, so each tick
	 * replaces the foreground notice's content instead of adding a new one.
	 */
	private static final int NOTIFICATION_ID = 1234;
    /**
     * Static, so every start of the service overwrites it. Each CountDownTimer takes its value
     * when it is built, while myForeground reads whatever value was stored last.
     */
    private static long tiempo = 0;
	private static final String TAG = "ServicioCountDown";
	private static PowerManager.WakeLock lockStatic = null;
	private static int NOTIFICATION_MESSAGE_ID = 0;

	@Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered; the service only runs when started, as MyBroadcast does with
        // startService.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
    }
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With START_STICKY the system may restart the service with a null intent; in that case no
        // countdown is started.
        if (intent != null)
        {
            Log.i("ALARMA", "Se llama a onStartCommand");

            long timeMillis = intent.getLongExtra("TIME_MILLIS", 0);
            // Example: a TIME_MILLIS of 10:00:00.000 read at 09:55:00.000 gives 300000 ms. If the
            // target has already passed, the result is zero or negative and the timer's onFinish
            // runs at once, with no ticks.
            tiempo = timeMillis - Calendar.getInstance().getTimeInMillis();

            Log.i("TIME_MILLIS", "ServicioCountDown: " + timeMillis);
            Log.i("TIME_MILLIS", "ServicioCountDown: FechaActual: " + Calendar.getInstance().getTime().toString());
            Log.i("TIME_MILLIS", "ServicioCountDown: tiempo calculado: " + tiempo);
            Log.i("ALARMA", "El TIME_MILLIS de la conversacion SERVICIO es: "+ timeMillis);
            Escritor.escribir("KakuyLog.txt", "TimeMillis recibidos: " + timeMillis + "\r\n");
            Escritor.escribir("KakuyLog.txt", "TimeMillis ACTUAL: " + Calendar.getInstance().getTimeInMillis() + "\r\n");

            // Becomes the notification id for the start notice in onFinish; -1 when the extra is
            // missing.
            int id_conversacion = intent.getIntExtra("ID_CONVERSACION", -1);
            Log.i("ALARMA", "El ID de la conversacion SERVICIO es: "+ id_conversacion);

            //Se crea la primera notificacion
            myForeground(NOTIFICATION_ID);

            //Control para el log
            Escritor.escribir("KakuyLog.txt", "TIEMPO: "+tiempo+"\r\n");
            Escritor.escribir("KakuyLog.txt", "INICIO: "+Calendar.getInstance().getTime().toString()+"\r\n");
            Log.i("ALARMA", "TIEMPO: "+tiempo+"\r\n");
            Log.i("ALARMA", "INICIO: "+Calendar.getInstance().getTime().toString()+"\r\n");

            final String origen = intent.getStringExtra("ORIGEN");
            final String asunto = intent.getStringExtra("ASUNTO_CONVERSACION");

            // Only received conversations carry an author number. Its contact name is shown when
            // one is found, otherwise the raw number; for other origins autor stays null and is
            // not used.
            String numeroAutor = intent.getStringExtra("AUTOR_CONVERSACION");
            String inAutor = null;
            if(numeroAutor != null){
                KakuyContacts contacto = ContactosProviderHelper.getOneContact(numeroAutor);
                if(contacto != null){
                    inAutor = contacto.getNombre();
                }else{
                    inAutor = numeroAutor;
                }
            }
            final String autor = inAutor;

            final String auth_key = intent.getStringExtra("AUTH_KEY_CONVERSACION");
            final String tipo_conversacion = intent.getStringExtra("TIPO_CONVERSACION");
            final long inicioConversacion = intent.getLongExtra("INICIO_CONVERSACION", 0);
            final String keypass = intent.getStringExtra("KEYPASS_CONVERSACION");

            // Keeps the CPU running while the timer counts; it is released only in onFinish.
            WakeLocker.acquire(getApplicationContext());

            //Se comienza la cuenta atras con el CountDownTimer
            new CountDownTimer(tiempo, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    //Control
                    long tiempo = millisUntilFinished / 1000;
                    Log.i("ALARMA", String.valueOf(tiempo));

                    //Indicadores
                    if(tiempo%15 == 0){
                        Indicators.beep();
                    }

                    //Se establece el mensaje la notificacion
                    String mensaje = "";
                    // The text for received conversations includes the author; other origins use a
                    // different middle string without it.
                    if(origen.equals("recibida")){
                        mensaje = getString(R.string.txt_notif_preaviso_1)+tiempo+getString(R.string.txt_notif_preaviso_2_a)
                                +autor+getString(R.string.txt_notif_preaviso_3)+asunto;
                    }else{
                        mensaje = getString(R.string.txt_notif_preaviso_1)+tiempo+getString(R.string.txt_notif_preaviso_2_b)
                                +asunto;
                    }

                    //ArrayList de CountDownTimes
                    CronoTimes ct = new CronoTimes(auth_key, (int) tiempo, mensaje);
                    //Se agregan datos cada segundo, se sobreescriben los que tienen la misma auth_key
                    NotificationMessageList.getInstance().getMessageMap().put(auth_key, ct);
                    //Se crea una notificacion con todas las notificaciones de todas las conversaciones pendientes
                    ArrayList<String> keySet = NotificationMessageList.getInstance().sortedKeysArrayList();
                    // The text is rebuilt from scratch each tick by joining the message of every
                    // pending conversation in sorted key order, with blank lines between them.
                    String mensajeNotif = "";

                    for(String s: keySet){
                        mensajeNotif = mensajeNotif + NotificationMessageList.getInstance().getMessageMap().get(s).getMenssage()+"\r\n\r\n";
                    }

                    //Cada 1000ms se crea un objeto notificacion y se actualiza
                    Notification notif = new MyNotification().createNotification_nosound(getString(R.string.inicio_notif_title),
                            "", mensajeNotif,
                            getString(R.string.inicio_notif_title), new Intent()).build();

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting under NOTIFICATION_ID overwrites the previous tick's notice, so one
                    // notice shows all the countdowns.
                    mNotificationManager.notify(NOTIFICATION_ID, notif);
                }

                @Override
                public void onFinish()
                {
                    Escritor.escribir("KakuyLog.txt", "\r\nFIN: " + Calendar.getInstance().getTime().toString() + "\r\n\r\n");
                    // Leaves foreground state and removes the foreground notice; the countdown
                    // text still held for other conversations returns on their next tick.
                    stopForeground(true);

                    //Se crea un intent para el broadcast que lanza la activity al clickar en la notificacion recibida
                    Intent intentFin = new Intent(ServicioCountDown.this, BroadcastPreConversacion.class);
                    // These extras are what BroadcastPreConversacion copies into the intent for
                    // Pantalla_7_Conversacion when the notice is tapped.
                    Bundle bundle = new Bundle();
                    bundle.putString("TIPO_CONVERSACION", tipo_conversacion);
                    bundle.putString("ASUNTO_CONVERSACION", asunto);
                    bundle.putString("AUTH_KEY_CONVERSACION", auth_key);
                    bundle.putLong("INICIO_CONVERSACION", inicioConversacion);
                    bundle.putString("KEYPASS_CONVERSACION", keypass);
                    intentFin.putExtras(bundle);

                    Log.i("ALARMA", "Finish with tipo: "+bundle.getString("TIPO_CONVERSACION"));
                    Log.i("ALARMA", "Finish with auth_key: "+bundle.getString("AUTH_KEY_CONVERSACION"));
                    Log.i("ALARMA", "Finish with inicio_conversacion: "+bundle.getLong("INICIO_CONVERSACION"));
                    Log.i("ALARMA", "FINALIZADO");

                    String mensaje = "";
                    mensaje = getString(R.string.comienzo)+asunto.toUpperCase()+" !!!";

                    //Se borra a esta conversacion de la lista de conversaciones con notificacion pendiente
                    NotificationMessageList.getInstance().getMessageMap().remove(auth_key);

                    // The shared notice is cancelled only when no other conversation is still
                    // counting; otherwise the remaining timers keep rewriting it.
                    if(NotificationMessageList.getInstance().getMessageMap().size() == 0){
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(NOTIFICATION_ID);
                    }

                    //Se crea la notificacion
                    Notification notif = new MyNotification().createNotification_oneLine_nueva(getString(R.string.inicio_notif_title),
                            mensaje, getString(R.string.inicio_notif_title),
                            intentFin, id_conversacion).build();

                    Log.i("ID_NOTIFICATION", String.valueOf(id_conversacion));
                    LogError.logging(TAG, "CountDownTimer:onFinish:ID_NOTIFICATION vale "+id_conversacion);

                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posted under the conversation id rather than NOTIFICATION_ID, so the start
                    // notice is not overwritten by other countdowns.
                    mNotificationManager.notify(id_conversacion, notif);

                    WakeLocker.release();
                }

            }.start();
        }

        // Asks the system to recreate the service if it is killed, which is why a null intent is
        // handled above.
        return START_STICKY;
    }

    /**
     * Promotes the service to the foreground so it keeps running during the countdown. The notice
     * shows the raw tiempo in milliseconds and opens Pantalla_1_LogIn when tapped. It must run
     * after tiempo is computed.
     */
    private void myForeground(int id_notificacion)
    {
        Intent foreground = new Intent(ServicioCountDown.this, Pantalla_1_LogIn.class);

        Notification notif = new MyNotification().createNotification(getString(R.string.cronometro)+": "+tiempo, ""+tiempo, ""+tiempo,
                getString(R.string.cronometro), foreground).build();

        startForeground(id_notificacion, notif);
    }
}
