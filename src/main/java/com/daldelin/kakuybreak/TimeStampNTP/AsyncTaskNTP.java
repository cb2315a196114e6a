/*
 * Fetches network time for an invitation JSON and schedules a local alarm from it. On a background
 * thread, doInBackground keeps querying an NTP server until it gets a time, then stores that time
 * as "timestamp" in the object. Back on the UI thread, onPostExecute works out how many seconds
 * remain until the object's "fecha"/"hora" and adds that as "segundos_restantes". It then sends
 * the object through VolleyWS and calls establecerAlarmaSegundos. That method schedules a
 * broadcast to MyBroadcast carrying the invitation fields and saves the target time in the
 * database under the object's auth_key. The field now is shared between onPreExecute and
 * doInBackground, and zero means "no time yet".
 */
package com.daldelin.kakuybreak.TimeStampNTP;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.database.DBOperations;
import com.daldelin.kakuybreak.firebase.notificacion.MyNotification;
import com.daldelin.kakuybreak.services.alarm.Constants;
import com.daldelin.kakuybreak.services.alarm.MyBroadcast;
import com.daldelin.kakuybreak.volley.VolleyWS;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskNTP extends AsyncTask<JSONObject, Void, JSONObject> {

    private long now;

    public AsyncTaskNTP() {
    }

    @Override
    protected void onPreExecute() {
        // Resets the sentinel so the loop in doInBackground runs even if the task object held a
        // value before.
        now = 0L;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... object) {
        while (now == 0) {
            try {
                SntpClient client = new SntpClient();
                // The host can be overridden by a system property. Each request waits up to 10000
                // ms.
                if (client.requestTime(System.getProperty("kakuybreak.ntp.host", "es.pool.ntp.org"), 10000)) {
                    // NTP time at the reference instant, plus the elapsed time since that instant.
                    // Example: getNtpTime 1,000,000, reference 5,000, elapsedRealtime 5,200 gives
                    // 1,000,200 ms.
                    now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
                }
                // Written on every pass, even when it is still 0, and overwritten once a real time
                // arrives.
                object[0].put("timestamp", now);
                if (now == 0) {
                    // Waits one second before the next try, so an unreachable server is retried
                    // until a time is obtained.
                    Thread.sleep(1000);
                } else {
                    return object[0];
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
        // Reached only if now became nonzero but an exception skipped the return inside the loop.
        return null;
    }

    @Override
    protected void onPostExecute(final JSONObject object) {
        try {
            Log.i("OBJECT", object.toString());
            Log.i("ALARMA", "SE ENVIA INVITACION!");
            // "fecha" is split as year-month-day on "-" and "hora" as hour:minute on ":", as
            // parsed by calcularSegundosRestantes.
            long segRes = calcularSegundosRestantes(object.getString("hora"), object.getString("fecha"));
            Log.i("ALARMA", "segundos_restantes emitidos: " + String.valueOf(segRes));
            // Added before sending so the notification payload carries the remaining seconds.
            object.put("segundos_restantes", segRes);
            VolleyWS.getInstance().enviarNotificacion(object);
            establecerAlarmaSegundos(segRes, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Se necesita el auth_key para poder guardar el tiemstamp
    public static void establecerAlarmaSegundos(long segundos, JSONObject object) {
        // The alarm target is the current device time plus segundos. Example: segundos 300 at
        // 10:00:00 gives 10:05:00. A negative value gives a time in the past.
        try {
            final Calendar calendar = Calendar.getInstance();
            Log.i("ALARMA", "Hora actual: " + calendar.getTime().toString());
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, (int) segundos);
            final Intent intent = new Intent(AppController.getAppContext(), MyBroadcast.class);
            intent.putExtra("TIME_MILLIS", calendar.getTimeInMillis());
            Log.i("TIME_MILLIS", "AsynTaskNTP: " + calendar.getTimeInMillis());
            // NOTIF_ALERTA_ID is incremented twice per call, once here and once for the request
            // code. Each PendingIntent therefore gets a request code not used by earlier calls, so
            // earlier alarms are not replaced.
            intent.putExtra("ID_CONVERSACION", MyNotification.NOTIF_ALERTA_ID++);
            intent.putExtra("ASUNTO_CONVERSACION", object.getString("tema"));
            intent.putExtra("TIPO_CONVERSACION", object.getString("tipo"));
            intent.putExtra("AUTH_KEY_CONVERSACION", object.getString("auth_key"));
            // "origen" defaults to "enviada", and "autor" falls back to optString's empty string.
            // The other fields use getString, which throws when the key is missing.
            intent.putExtra("ORIGEN", object.optString("origen", "enviada"));
            intent.putExtra("AUTOR_CONVERSACION", object.optString("autor"));
            // Same value as TIME_MILLIS: the invitation's start time, not the moment the alarm
            // fires.
            intent.putExtra("INICIO_CONVERSACION", calendar.getTimeInMillis());
            intent.putExtra("KEYPASS_CONVERSACION", object.getString("keypass"));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppController.getAppContext(), MyNotification.NOTIF_ALERTA_ID++, intent, 0);
            AlarmManager alarmManager = (AlarmManager) AppController.getAppContext().getSystemService(AppController.getAppContext().ALARM_SERVICE);

            // From KitKat on, an exact alarm fires Constants.TIEMPO_PREVIO milliseconds before the
            // target. Older versions use set at the target itself, with no offset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() - Constants.TIEMPO_PREVIO, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() - Constants.TIEMPO_PREVIO, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
            Log.i("ALARMA", "Establecida para las: " + calendar.getTime().toString());

            // The stored timestamp is the target time, not the earlier firing time.
            DBOperations db = new DBOperations(AppController.getAppContext());
            db.modifyInvitationTimestamp(object.getString("auth_key"), calendar.getTimeInMillis());

            Log.i("TIMESTAMP",String.valueOf(calendar.getTimeInMillis()));
        } catch (Exception ex) {
            // A missing key stops the method at that point, so the alarm and the database update
            // after it are skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Parses fecha as "year-month-day" and hora as "hour:minute", with seconds taken as zero, in
     * the default time zone. It returns whole seconds from now until then. Example: hora "14:30"
     * on today's date at 14:00:00 gives 1800; a past time gives a negative count.
     */
    public static int calcularSegundosRestantes(String horaS, String fechaS) {
        int mes, dia, año, hora, minutos;
        String[] fecha_splitted = fechaS.split("-");
        año = Integer.parseInt(fecha_splitted[0]);
        mes = Integer.parseInt(fecha_splitted[1]);
        dia = Integer.parseInt(fecha_splitted[2]);
        String[] hora_splitted = horaS.split(":");
        hora = Integer.parseInt(hora_splitted[0]);
        minutos = Integer.parseInt(hora_splitted[1]);
        DateTime tiempo_futuro = new DateTime(año, mes, dia, hora, minutos);
        DateTime tiempo_actual = new DateTime();
        Seconds diff_seconds = Seconds.secondsBetween(tiempo_actual, tiempo_futuro);
        Log.i("Seconds", String.valueOf(diff_seconds.getSeconds()));
        return diff_seconds.getSeconds();
    }
}
