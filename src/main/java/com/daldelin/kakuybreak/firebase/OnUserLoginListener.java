package com.daldelin.kakuybreak.firebase;

/**
 * Resultado del inicio de sesion del usuario.
 */
public interface OnUserLoginListener {
    void onUserLoginOK();

    void onUserLoginError();
}
