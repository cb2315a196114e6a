/*
 * Displays the activity_pantalla_8_salir layout when created; no other behavior, events or state
 * are defined here.
 */
package com.daldelin.kakuybreak.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daldelin.kakuybreak.R;

public class Pantalla_8_Salir extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_8_salir);
    }
}
