package com.daldelin.kakuybreak.application;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.daldelin.kakuybreak.preferences.PrefsConstants;

/**
 * Application de la app: da el contexto global y la cola de peticiones de Volley.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue colaPeticiones;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public synchronized <T> void addToRequestQueue(Request<T> peticion) {
        if (colaPeticiones == null)
            colaPeticiones = Volley.newRequestQueue(this);
        colaPeticiones.add(peticion);
    }

    /**
     * Numero completo (prefijo y numero) del usuario guardado en las preferencias, o null.
     */
    public String getKakuyUser() {
        return getSharedPreferences(PrefsConstants.NOM_ARCHIVO, MODE_PRIVATE).getString(PrefsConstants.NUM_COMPLETO, null);
    }
}
