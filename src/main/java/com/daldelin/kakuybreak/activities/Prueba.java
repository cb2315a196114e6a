/*
 * Test activity that, when created, signs in with a fixed email and password through the
 * SignInEmailPassword singleton and sets no layout.
 */
package com.daldelin.kakuybreak.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.daldelin.kakuybreak.firebase.SignInEmailPassword;

public class Prueba extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInEmailPassword.getInstance().signIn("test.user@app.example", "PASSWORD_PLACEHOLDER");
    }
}
