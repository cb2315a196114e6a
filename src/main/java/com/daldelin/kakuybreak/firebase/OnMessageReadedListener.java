package com.daldelin.kakuybreak.firebase;

import com.daldelin.kakuybreak.pojos.FirebaseMessage;

/**
 * Avisa de que un mensaje ha cambiado de estado (p. ej. a "recibido").
 */
public interface OnMessageReadedListener {
    void onMessageReaded(String conversationId, FirebaseMessage message);
}
