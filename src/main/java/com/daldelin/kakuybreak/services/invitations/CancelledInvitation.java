/*
 * Relays the TIPO_CONVERSACION extra from the incoming intent to a local broadcast on the
 * INVITATION_RESULT action, with OPERACION set to 1.
 */
package com.daldelin.kakuybreak.services.invitations;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class CancelledInvitation extends IntentService {

    public static final String INVITATION_RESULT="com.example.kakuy_c.RESULT";
    private LocalBroadcastManager broadcaster;

    public CancelledInvitation(){
        super("CancelledInvitation");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("CANCELADA", "Estamos en el intentservice, se lanza ahora el broadcast");
        Log.i("CANCELADA", "El tipo de conversacion es: " + intent.getStringExtra("TIPO_CONVERSACION"));

        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        broadcaster = LocalBroadcastManager.getInstance(this);

        //Se genera el intent para el broadcast
        Intent resultIntent=new Intent(INVITATION_RESULT);
        resultIntent.putExtra("TIPO_CONVERSACION", intent.getStringExtra("TIPO_CONVERSACION"));
        // The operation code is always 1 for this service.
        resultIntent.putExtra("OPERACION", 1);
        broadcaster.sendBroadcast(resultIntent);

    }
}
