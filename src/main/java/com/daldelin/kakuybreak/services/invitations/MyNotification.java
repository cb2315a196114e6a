package com.daldelin.kakuybreak.services.invitations;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;

/**
 * Builds notifications from the application context, so callers need no Context of their own.
 */
public class MyNotification {


    //Id para las notificaciones en general, que irá incrementandose cada vez para que no se sobreescriban unas con otras
    public static int NOTIF_ALERTA_ID=1;

    //Sonido para avisar al recibir una invitacion de un Kakuybreak
    private static final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


    /**
     * The body shown is contenidoInfo in BigTextStyle, so long invitation texts expand instead of
     * being cut to one line. logo_es must be a bitmap resource, otherwise the BitmapDrawable cast
     * throws ClassCastException.
     */
    public NotificationCompat.Builder createNotification(String titulo, String contenidoTexto,
                                                         String contenidoInfo, String ticker, Intent intent){

        NotificationCompat.Builder mNotif=new NotificationCompat.Builder(AppController.getAppContext())
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(AppController.getAppContext(), R.drawable.logo_es)).getBitmap())
                .setContentTitle(titulo)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(contenidoInfo))
                .setTicker(ticker)
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 500})    //Vibrar 500 ms
                .setSound(soundUri)     //Sonido
                .setDefaults(Notification.DEFAULT_LIGHTS);  //Luces por defecto

        // Creates an explicit intent for an Activity in your app
        PendingIntent contIntent=PendingIntent.getActivity(AppController.getAppContext(), 0, intent,0);
        mNotif.setContentIntent(contIntent);

        return mNotif;
    }


    /**
     * Same notification built with the platform Notification.Builder. contenidoTexto is shown as
     * plain single-line text.
     */
    public Notification.Builder createNotification_N(String titulo, String contenidoTexto, Intent intent){

        Notification.Builder mNotif=new Notification.Builder(AppController.getAppContext())
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(AppController.getAppContext(), R.drawable.logo_es)).getBitmap())
                .setContentTitle(titulo)
                .setContentText(contenidoTexto)
                .setAutoCancel(true);

        // Creates an explicit intent for an Activity in your app
        PendingIntent contIntent=PendingIntent.getActivity(AppController.getAppContext(), 0, intent,0);
        mNotif.setContentIntent(contIntent);

        return mNotif;
    }
}
