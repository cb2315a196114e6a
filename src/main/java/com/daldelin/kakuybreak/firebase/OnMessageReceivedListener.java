package com.daldelin.kakuybreak.firebase;

import com.daldelin.kakuybreak.pojos.FirebaseMessage;

/**
 * Avisa de cada mensaje nuevo de una conversacion.
 */
public interface OnMessageReceivedListener {
    void onMessageReceived(String conversationId, FirebaseMessage message);
}
