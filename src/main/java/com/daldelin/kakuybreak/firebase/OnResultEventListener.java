package com.daldelin.kakuybreak.firebase;

/**
 * Entrega el resultado de una consulta; el tipo del objeto depende de la consulta.
 */
public interface OnResultEventListener {
    void onResultEvent(Object object);
}
