package com.daldelin.kakuybreak.firebase;

/**
 * Resultado de la creacion de la cuenta del usuario.
 */
public interface OnUserAccountListener {
    void onUserAccountCreated();

    void onUserAccountProblemCreating(String error);
}
