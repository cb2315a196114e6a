/*
 * Starts a sync attempt and records each step: it beeps, appends a timestamped line to
 * KakuyLog.txt, and writes the same text to logcat. It makes sure a Firebase app exists for this
 * process, then signs in through the shared SignInEmailPassword instance. The listener reports the
 * result of the sign-in the same way, with a beep, a file line and a logcat line. A single
 * instance is kept in a static field and handed out by getInstance.
 */
package com.daldelin.kakuybreak.Sync;

import android.util.Log;

import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.firebase.OnUserLoginListener;
import com.daldelin.kakuybreak.firebase.SignInEmailPassword;
import com.daldelin.kakuybreak.utils.Escritor;
import com.daldelin.kakuybreak.utils.Indicators;
import com.daldelin.kakuybreak.utils.TimeUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.List;

public class MySyncOperations {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static MySyncOperations instance = null;

    public static MySyncOperations getInstance() {
        if (instance == null) {
            instance = new MySyncOperations();
        }
        return instance;
    }

    /**
     * The two branches differ only in whether Firebase is initialized first. Both then register
     * the same kind of listener and call signIn, so every call makes exactly one sign-in attempt.
     */
    public void sincronizar() {
        Indicators.beep();
        Escritor.escribir("KakuyLog.txt", "Sincronizacion a las: " + TimeUtils.getSystemDateTimeFormatted()+"\r\n");
        Log.i("SYNC", "Sincronizacion a las: " + TimeUtils.getSystemDateTimeFormatted());
        // An empty list means no Firebase app has been initialized in this process yet.
        List<FirebaseApp> apps = FirebaseApp.getApps(AppController.getAppContext());
        if (apps.isEmpty()) {
            Log.i("SYNC", "IniciandoApp");
            // Builds the default app from the options in the app's resources. Once this succeeds,
            // the list is no longer empty and later calls take the else branch.
            FirebaseApp.initializeApp(AppController.getAppContext(), FirebaseOptions.fromResource(AppController.getAppContext()));
            // The listener is registered before signIn is called so the outcome of this attempt
            // reaches it.
            SignInEmailPassword.getInstance().setOnUserLoginListener(new OnUserLoginListener() {
                @Override
                public void onUserLoginOK() {
                    Indicators.beep();
                    Escritor.escribir("KakuyLog.txt", "Conectado a las: " + TimeUtils.getSystemDateTimeFormatted() + "\r\n");
                    Log.i("SYNC", "Conectado a las: " + TimeUtils.getSystemDateTimeFormatted());
                }

                @Override
                public void onUserLoginError() {
                    Indicators.beep();
                    Escritor.escribir("KakuyLog.txt", "No ha podido conectarse a las: " + TimeUtils.getSystemDateTimeFormatted() + "\r\n");
                    Log.i("SYNC", "No ha podido conectarse a las: " + TimeUtils.getSystemDateTimeFormatted());
                }
            });
            SignInEmailPassword.getInstance().signIn();
            // Written right after signIn returns. If sign-in completes asynchronously, this line
            // can appear in the log before the "Conectado" or "No ha podido" line.
            Escritor.escribir("KakuyLog.txt", "Intento de conexion a las: " + TimeUtils.getSystemDateTimeFormatted() + "\r\n");
            Log.i("SYNC", "Intento de conexion a las: " + TimeUtils.getSystemDateTimeFormatted());
        } else {
            Log.i("SYNC", "App Iniciada");
            SignInEmailPassword.getInstance().setOnUserLoginListener(new OnUserLoginListener() {
                @Override
                public void onUserLoginOK() {
                    Indicators.beep();
                    Escritor.escribir("KakuyLog.txt", "Conectado a las: " + TimeUtils.getSystemDateTimeFormatted() + "\r\n");
                    Log.i("SYNC", "Conectado a las: " + TimeUtils.getSystemDateTimeFormatted());
                }

                @Override
                public void onUserLoginError() {
                    Indicators.beep();
                    Escritor.escribir("KakuyLog.txt", "No ha podido conectarse a las: " + TimeUtils.getSystemDateTimeFormatted() + "\r\n");
                    Log.i("SYNC", "No ha podido conectarse a las: " + TimeUtils.getSystemDateTimeFormatted());
                }
            });
            SignInEmailPassword.getInstance().signIn();
            Escritor.escribir("KakuyLog.txt", "Intento de conexion a las: " + TimeUtils.getSystemDateTimeFormatted() + "\r\n");
            Log.i("SYNC", "Intento de conexion a las: " + TimeUtils.getSystemDateTimeFormatted());
        }
    }

}
