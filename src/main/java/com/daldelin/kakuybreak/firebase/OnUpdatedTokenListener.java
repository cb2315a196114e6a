package com.daldelin.kakuybreak.firebase;

/**
 * Resultado de la renovacion del token de sesion.
 */
public interface OnUpdatedTokenListener {
    void updatedCorrect(String token);

    void updatedError(String message);
}
