package com.daldelin.kakuybreak.firebase;

import com.daldelin.kakuybreak.pojos.FirebaseConversationData;

/**
 * Entrega los datos de una conversacion leidos de la base de datos.
 */
public interface OnConversationDataListener {
    void onData(FirebaseConversationData data);
}
