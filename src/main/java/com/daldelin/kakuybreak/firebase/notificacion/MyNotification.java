/*
 * Builds Android notification builders for the app's alerts, and posts a digest of recent
 * conversation messages. Every builder sets the same small and large logo icons and auto-cancel.
 * The builders differ in sound and vibration, whether the notification is ongoing or grouped, and
 * how their PendingIntents are keyed. The instance methods only return builders, and callers build
 * and post them. The invitation variants also attach a delete intent that starts the
 * CancelledInvitation service with the conversation type. updateNotificationOfMessages assembles
 * its text from ConversationsList and posts it through the sounding builder.
 */
package com.daldelin.kakuybreak.firebase.notificacion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.services.conversation.ConversationsList;
import com.daldelin.kakuybreak.services.invitations.CancelledInvitation;

public class MyNotification
{
    public static int NOTIF_ALERTA_ID = 1;
    private static final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    /**
     * Number of most recent messages per conversation that updateNotificationOfMessages includes
     * in the digest.
     */
    private static int NUM_ULTIMAS = 3;

    /**
     * Alert with the default notification sound, default lights and a vibration that starts at
     * once and lasts 500 ms. contenidoInfo becomes the expanded body through BigTextStyle.
     */
    public NotificationCompat.Builder createNotification(String titulo, String contenidoTexto, String contenidoInfo, String ticker, Intent intent)
    {
        NotificationCompat.Builder mNotif =  new NotificationCompat.Builder(AppController.getAppContext())
                .setSmallIcon(R.drawable.logo_mdpi)
                .setLargeIcon( ((BitmapDrawable)ContextCompat.getDrawable(AppController.getAppContext(), R.drawable.logo)).getBitmap())
                .setContentTitle(titulo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contenidoInfo))
                .setTicker(ticker)
                .setAutoCancel(true)
                .setVibrate(new long[] {0, 500})
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_LIGHTS);

        // Request code 1 with flags 0: if an equal PendingIntent with this request code already
        // exists, Android returns it unchanged, keeping its original extras.
        PendingIntent contIntent = PendingIntent.getActivity(AppController.getAppContext(), 1, intent, 0);
        mNotif.setContentIntent(contIntent);

        return mNotif;
    }

    /**
     * Silent variant that sets no sound, vibration or lights. setOngoing keeps the user from
     * swiping it away, and setOnlyAlertOnce stops re-posts under the same ID from alerting again,
     * which suits a notification that is updated repeatedly.
     */
    public NotificationCompat.Builder createNotification_nosound(String titulo, String contenidoTexto, String contenidoInfo, String ticker, Intent intent)
    {
        NotificationCompat.Builder mNotif =  new NotificationCompat.Builder(AppController.getAppContext())
                .setSmallIcon(R.drawable.logo_mdpi)
                .setLargeIcon( ((BitmapDrawable)ContextCompat.getDrawable(AppController.getAppContext(), R.drawable.logo)).getBitmap())
                .setContentTitle(titulo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contenidoInfo))
                .setTicker(ticker)
                .setAutoCancel(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        // Uses request code 0, the same as the grouped variant, so equal content intents from
        // either method resolve to the same PendingIntent.
        PendingIntent contIntent = PendingIntent.getActivity(AppController.getAppContext(), 0, intent, 0);
        mNotif.setContentIntent(contIntent);

        return mNotif;
    }

    /**
     * Same as the silent variant, but tagged with groupId so the system can bundle notifications
     * posted under the same group key.
     */
    public NotificationCompat.Builder createNotification_nosound_group(String groupId, String titulo, String contenidoInfo, String ticker, Intent intent)
    {
        NotificationCompat.Builder mNotif =  new NotificationCompat.Builder(AppController.getAppContext())
                .setSmallIcon(R.drawable.logo_mdpi)
                .setLargeIcon( ((BitmapDrawable)ContextCompat.getDrawable(AppController.getAppContext(), R.drawable.logo)).getBitmap())
                .setContentTitle(titulo)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contenidoInfo)).setGroup(groupId)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true);

        PendingIntent contIntent = PendingIntent.getActivity(AppController.getAppContext(), 0, intent, 0);
        mNotif.setContentIntent(contIntent);

        return mNotif;
    }

    /**
     * Single-line alert with sound, vibration and lights, whose content intent is keyed by the
     * conversation id.
     */
    public NotificationCompat.Builder createNotification_oneLine(String titulo, String contenidoTexto, String ticker, Intent intent, int id_conversacion)
    {
        NotificationCompat.Builder mNotif =  new NotificationCompat.Builder(AppController.getAppContext())
                .setSmallIcon(R.drawable.logo_mdpi)
                .setLargeIcon( ((BitmapDrawable)ContextCompat.getDrawable(AppController.getAppContext(), R.drawable.logo)).getBitmap())
                .setContentTitle(titulo)
                .setContentText(contenidoTexto)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setVibrate(new long[] {0, 500})
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_LIGHTS);

        // Using the conversation id as the request code gives each conversation its own
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras when the same conversation is
        // posted again. For example, ids 5 and 7 get separate intents, while a second post for 5
        // overwrites the extras of the first.
        PendingIntent contIntent = PendingIntent.getActivity(AppController.getAppContext(), id_conversacion, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotif.setContentIntent(contIntent);

        return mNotif;
    }

    /**
     * Invitation alert: tapping sends intentContent as a broadcast, and dismissing starts the
     * CancelledInvitation service. intentContent is expected to carry a TIPO_CONVERSACION extra,
     * which is copied into the cancel intent.
     */
    public NotificationCompat.Builder createNotification_oneLine_nueva(String titulo, String contenidoTexto, String ticker, Intent intentContent, int id_conversacion)
    {
        NotificationCompat.Builder mNotif =  new NotificationCompat.Builder(AppController.getAppContext())
                .setSmallIcon(R.drawable.logo_mdpi)
                .setLargeIcon( ((BitmapDrawable)ContextCompat.getDrawable(AppController.getAppContext(), R.drawable.logo)).getBitmap())
                .setContentTitle(titulo)
                .setContentText(contenidoTexto)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setVibrate(new long[] {0, 500})
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_LIGHTS);

        Log.i("NOTIF", "Se crea la NOTIF: " + id_conversacion + " con key: " + intentContent.getStringExtra("AUTH_KEY_CONVERSACION"));

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for this conversation id, so only
        // the newest notification's tap can deliver the broadcast.
        PendingIntent contIntent = PendingIntent.getBroadcast(AppController.getAppContext(), id_conversacion, intentContent, PendingIntent.FLAG_CANCEL_CURRENT);

        mNotif.setContentIntent(contIntent);

        Intent intentCancel = new Intent(AppController.getAppContext(), CancelledInvitation.class);
        Bundle bundle = new Bundle();
        bundle.putString("TIPO_CONVERSACION", intentContent.getStringExtra("TIPO_CONVERSACION"));
        intentCancel.putExtras(bundle);

        // The delete intent is sent when the user explicitly dismisses the notification, not when
        // auto-cancel removes it after a tap. With flags 0, cancel intents for one id compare
        // equal whatever their extras, so an existing one is reused with the TIPO_CONVERSACION it
        // was first created with.
        PendingIntent delIntent = PendingIntent.getService(AppController.getAppContext(), id_conversacion, intentCancel, 0);

        mNotif.setDeleteIntent(delIntent);

        return mNotif;
    }

    /**
     * Same as createNotification_oneLine_nueva, except that tapping starts intentContent as an
     * activity instead of sending it as a broadcast.
     */
    public NotificationCompat.Builder createNotification_oneLine_nueva_API19(String titulo, String contenidoTexto, String ticker, Intent intentContent, int id_conversacion)
    {
        NotificationCompat.Builder mNotif =  new NotificationCompat.Builder(AppController.getAppContext())
                .setSmallIcon(R.drawable.logo_mdpi)
                .setLargeIcon( ((BitmapDrawable)ContextCompat.getDrawable(AppController.getAppContext(), R.drawable.logo)).getBitmap())
                .setContentTitle(titulo)
                .setContentText(contenidoTexto)
                .setTicker(ticker)
                .setAutoCancel(true)
                .setVibrate(new long[] {0, 500})
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_LIGHTS);

        Log.i("NOTIF", "Se crea la NOTIF: " + id_conversacion + " con key: " + intentContent.getStringExtra("AUTH_KEY_CONVERSACION"));

        PendingIntent contIntent = PendingIntent.getActivity(AppController.getAppContext(), id_conversacion, intentContent, PendingIntent.FLAG_CANCEL_CURRENT);
        mNotif.setContentIntent(contIntent);

        Intent intentCancel = new Intent(AppController.getAppContext(), CancelledInvitation.class);
        Bundle bundle = new Bundle();
        bundle.putString("TIPO_CONVERSACION", intentContent.getStringExtra("TIPO_CONVERSACION"));
        intentCancel.putExtras(bundle);

        PendingIntent delIntent = PendingIntent.getService(AppController.getAppContext(), id_conversacion, intentCancel, 0);

        mNotif.setDeleteIntent(delIntent);

        return mNotif;
    }

    /**
     * Posts one notification that lists, for each conversation in ConversationsList, its subject
     * followed by its last NUM_ULTIMAS messages, with blank lines between conversations. Posting
     * under an existing notificationID replaces that notification.
     */
    public static void updateNotificationOfMessages(int notificationID)
    {
        String mensaje = "";

        for (String keyConversacion : ConversationsList.getInstance().getList().keySet())
        {
            mensaje += ConversationsList.getInstance().getList().get(keyConversacion).getAsunto() + ":\r\n";

            int size = ConversationsList.getInstance().getList().get(keyConversacion).getMessages().size();

            int inicio;

            // Clamps the start index. With 5 messages the loop covers indices 2 to 4; with 2
            // messages it starts at 0 and shows both; with none it adds only the subject.
            if (size-NUM_ULTIMAS < 0)
                inicio = 0;
            else
                inicio = size-NUM_ULTIMAS;

            for (int i=inicio;i<size;i++)
            {
                String message = ConversationsList.getInstance().getList().get(keyConversacion).getMessages().get(i).getMessage();
                mensaje += message + "\r\n";
            }

            mensaje += "\r\n\r\n";
        }

        Intent intent = new Intent();
        // Uses the sounding builder, so each refresh alerts again. The title is the app name, and
        // the assembled text goes into BigTextStyle.
        Notification notif = new MyNotification().createNotification(AppController.getAppContext().getString(R.string.app_name), "", mensaje, "", intent).build();

        final NotificationManager mNotificationManager = (NotificationManager)AppController.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationID, notif);
    }
}
