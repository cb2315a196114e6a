package com.daldelin.kakuybreak.utils.MobileVerificator;

/**
 * Listener que notifica que se recibio un SMS con un
 * mensaje
 */
public interface OnSmsReceivedListener {
    /**
     * Receives the keyword carried by the received SMS.
     */
    void onSmsReceived(String keyword);
}
