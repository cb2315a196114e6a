package com.daldelin.kakuybreak.services.invitations;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.TimeStampNTP.AsyncTaskNTP;
import com.daldelin.kakuybreak.activities.Pantalla_1_LogIn;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.contentprovider.InvitacionesProviderHelper;
import com.daldelin.kakuybreak.database.DBOperations;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.firebase.OnInvitationReceivedListener;
import com.daldelin.kakuybreak.firebase.OnResultEventListener;
import com.daldelin.kakuybreak.firebase.OnUserLoginListener;
import com.daldelin.kakuybreak.firebase.SignInEmailPassword;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.FirebaseInvitationsReceivedInfo;
import com.daldelin.kakuybreak.pojos.FirebaseInvitationsSendedInfo;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.utils.CryptoUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Started service that signs in when needed, then listens through MyFirebase and turns each unread
 * invitation into a notification. It registers itself as the listener for login, invitation and
 * result callbacks.
 */
public class InvitationCatcherService extends Service implements OnUserLoginListener, OnInvitationReceivedListener, OnResultEventListener {

    private static final int TIEMPO_RELLAMADA = 5000;   //5 segundos
    private ArrayList<FirebaseInvitationsReceivedInfo> invitationsList; //Lista de notificaciones pendientes, uqe puede ser mas de una
    private boolean logueado;

    @Override
    public void onCreate() {
    }


    /**
     * Both branches must create invitationsList before listening, because onInvitationReceived
     * adds to it without a null check. START_STICKY asks the system to recreate the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Si no esta conectado
        if (!SignInEmailPassword.getInstance().isConnected()) {
            Log.i("SERVICE_INVITACIONES", "onStartCommand: No conectado, se intenta loguear");
            //Se logua para poder obtener los datos del usuario
            SignInEmailPassword.getInstance().setOnUserLoginListener(this);
            SignInEmailPassword.getInstance().signIn();

        } else {  //Si ya esta conectado, se procede directamente
            Log.i("SERVICE_INVITACIONES", "onStartCommand: Ya esta conectado!");
            // A fresh list drops any invitations still waiting for their data from an earlier
            // start.
            invitationsList = new ArrayList<>();
            esperarInvitaciones();
        }

        return START_STICKY;
    }

    /**
     * Online, it signs out and schedules a restart through wakeUp. Offline, nothing is scheduled,
     * and the service only comes back when NetworkStateReceiver sees a connection and starts it.
     */
    @Override
    public void onDestroy() {

        Log.i("SERVICE_INVITACIONES", "onDestroy: Se destruye el servicio");
        /*Si se ha destruido este servicio llega aqui y lo que hay que hacer es llamar a un servicio que lo active pasado X tiempo
        * y sera el mismo servicio de las invitaciones, para que vuelva a llamar de nuevo al metodo onStartCommand
        * */

        if (NetworkStateReceiver.isConnected()) {
            Log.i("SERVICE_INVITACIONES", "onDestroy: Esta conectado a internet");

            //Desloguear el usuario
            if (SignInEmailPassword.getInstance().isConnected())
                SignInEmailPassword.getInstance().signOut();

            wakeUp();


        } else {
            Log.i("SERVICE_INVITACIONES", "onDestroy: No estaba conectado a internet cuando se destruyo");
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    //Al pasarse este tiempo, se vuelve a reactivar la busqueda de invitaciones
    public void wakeUp() {

        Log.i("SERVICE_INVITACIONES", "wakeUP: Se rectivara el hilo pasado el tiempo");

        //Se genera un intent a reactivar y un pendingIntent para usarlo en el AlarmManager
        Intent serviceIntent = new Intent(this, InvitationCatcherService.class);
        // Request code 2 with FLAG_CANCEL_CURRENT cancels any earlier restart intent, so repeated
        // calls leave only the latest one able to fire.
        PendingIntent pIntent = PendingIntent.getService(this, 2, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //Configuramos el AlarmManager para lanzar el servicio despues de los 5 segundos
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device if needed. The restart fires TIEMPO_RELLAMADA after now, so
        // 5000 ms, which is 5 s.
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + TIEMPO_RELLAMADA, pIntent);
    }


    private void esperarInvitaciones() {

        Log.i("SERVICE_INVITACIONES", "esperarInvitaciones: se llama a este metodo");
        //Se le pasa el listener a la clase firebase
        MyFirebase.getInstance().setOnInvitationReceivedListener(this);

        MyFirebase.getInstance().esperarAvisoInvitacion();
    }


    @Override
    public void onUserLoginOK() {
        Log.i("SERVICE_INVITACIONES", "LOGUEADO");
        invitationsList = new ArrayList<>();
        esperarInvitaciones();
    }

    @Override
    public void onUserLoginError() {
        Log.i("SERVICE_INVITACIONES", "No se ha podido loguear el usuario");

        //Si estamos conectados se vuelve a reactivar
        if (NetworkStateReceiver.isConnected())
            wakeUp();

        // Calling onDestroy directly does not stop the service. When online it runs wakeUp a
        // second time, and that PendingIntent replaces the first.
        onDestroy();
    }


    @Override
    public void onInvitationReceived(FirebaseInvitationsReceivedInfo invitation) {
        Log.i("SERVICE_INVITACIONES", "Se recibe una invitacion con id " + invitation.getAuth_key());

        // Only unread invitations (estado false) are queued and have their data requested. Read
        // ones are ignored.
        if (!invitation.isEstado()) {  //Si no esta leida
            // The queue order has to match the order in which results come back, since
            // onResultEvent pairs each result with the head of this list.
            invitationsList.add(invitation);//Se agrega para obtener sus datos
            //esperar resultados
            MyFirebase.getInstance().setOnInvitacionResultListener(this);
            MyFirebase.getInstance().obtenerDatosInvitacion(invitation.getAuth_key(), invitation.getOrigen());
        }

    }


    /**
     * Each result is matched to the oldest queued invitation, which assumes results arrive in
     * request order. A null result or an empty list does nothing, and the invitation stays queued.
     */
    @Override
    public void onResultEvent(Object object) {

        FirebaseInvitationsSendedInfo datos = (FirebaseInvitationsSendedInfo) object;

        if (datos != null && invitationsList != null && invitationsList.size() > 0) {
            FirebaseInvitationsReceivedInfo invitation = invitationsList.get(0);
            invitationsList.remove(0);

            //Crear la notificacion
            //-----------------------------------------------------------
            //Se comprueba si existe el contacto con ese numero, si existe se muestra su nombre en el mensaje
            // y sino, se quedara con el numero
            KakuyContacts contacto = new DBOperations(getApplicationContext()).getOneContact(invitation.getOrigen());
            // Falls back to the raw origin number when no local contact matches it.
            String nombreOrigen = contacto != null ? contacto.getNombre() : invitation.getOrigen();

            // getFecha must contain a space. The text before the first space becomes the date and
            // the next piece the time. With no space, index 1 throws
            // ArrayIndexOutOfBoundsException.
            String fecha=datos.getFecha().split(" ")[0];
            String hora=datos.getFecha().split(" ")[1];

            String mensaje = nombreOrigen + " Te ha invitado a un " + datos.getTipo() + " el dia " + fecha
                    + " a las " + hora + " para el asunto: " + datos.getTema().toUpperCase();


            //Generar la notificacion
            NotificationCompat.Builder mNotif = new MyNotification().createNotification(getString(R.string.notif_titulo),
                    invitation.getAuth_key(), mensaje, getString(R.string.notif_ticker), new Intent(this, Pantalla_1_LogIn.class));
            // The post-increment gives each notification its own id, so a new one never replaces
            // one still showing.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // mId allows you to update the notification later on.
            mNotificationManager.notify(MyNotification.NOTIF_ALERTA_ID++, mNotif.build());
            //-----------------------------------------------------------

            //Se avisa a firebase de que la notificacion ha sido leida
            SharedPreferences prefs = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
            // This is null if the number was never stored, and it is passed on as is.
            String numero = prefs.getString("num_completo", null);      //Obtenemos el numero del usuario
            //Se guarda la invitacion como recibida, con la keypass abierta con nuestra clave privada, y se programa su alarma
            try {
                DatosConversacion conversacion = new DatosConversacion(invitation.getAuth_key(), datos.getFecha(), datos.getTema(), datos.getTipo(), "recibida");
                conversacion.setKeypass(CryptoUtils.AsymmetricCrypto.desencripta(CryptoUtils.AsymmetricCrypto.generatePrivateKeyFromString(prefs.getString("privateKey", null)), invitation.getKeypass()));
                InvitacionesProviderHelper.addInvitation(conversacion.toContentValues());
                AsyncTaskNTP.establecerAlarmaSegundos(AsyncTaskNTP.calcularSegundosRestantes(hora, fecha), new JSONObject().put("tema", datos.getTema())
                        .put("tipo", datos.getTipo()).put("auth_key", invitation.getAuth_key()).put("keypass", conversacion.getKeypass())
                        .put("origen", "recibida").put("autor", invitation.getOrigen()));
            } catch (Exception ex) {
                ex.printStackTrace();
                LogError.reportError("SERVICE_INVITACIONES", ex);
            }
            // Runs only after the notification has been posted.
            MyFirebase.getInstance().notificacionRecibida(numero, invitation.getAuth_key());
        }

    }
}
