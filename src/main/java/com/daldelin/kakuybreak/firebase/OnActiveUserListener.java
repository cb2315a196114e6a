package com.daldelin.kakuybreak.firebase;

/**
 * Avisa de que la conversacion ha sido iniciada.
 */
public interface OnActiveUserListener {
    void onConnected();
}
