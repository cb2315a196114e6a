package com.daldelin.kakuybreak.firebase;

import java.util.HashMap;

/**
 * Entrega quien esta escribiendo (numero -> escribiendo) en la conversacion.
 */
public interface OnUserWritingListener {
    void onWriting(HashMap<String, Boolean> escribiendo);
}
