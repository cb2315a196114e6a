/*
 * Test activity that only shows the activity_prueba_boton_flotante layout, with no logic or event
 * handling of its own.
 */
package com.daldelin.kakuybreak.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.daldelin.kakuybreak.R;

public class PruebaBotonFlotante extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prueba_boton_flotante);
    }
}
