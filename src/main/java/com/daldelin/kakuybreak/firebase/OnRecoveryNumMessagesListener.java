package com.daldelin.kakuybreak.firebase;

/**
 * Entrega el numero de mensajes ya guardados en una conversacion.
 */
public interface OnRecoveryNumMessagesListener {
    void onRecoveryNumMessages(String conversationId, int numero);
}
