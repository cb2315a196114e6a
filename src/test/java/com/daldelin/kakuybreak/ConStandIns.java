package com.daldelin.kakuybreak;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.MediaStore;

import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.database.DBHelper;
import com.daldelin.kakuybreak.services.agenda.ThreadDirector;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import servers.NtpStub;
import servers.WebServiceStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: points the app at the stand-ins (database REST reads, web service, NTP) and
 * empties them and the local database before each test, since everything in the JVM shares them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConStandIns {

    @Before
    public void prepararStandIns() throws Exception {
        WebServiceStub.start();
        NtpStub.start();
        System.setProperty("kakuybreak.database", FirebaseDatabase.startRestServer());
        FirebaseDatabase.clear();
        FirebaseAuth.clear();
        FirebaseStorage.getStoredFiles().clear();
        WebServiceStub.getDispositivos().clear();
        WebServiceStub.getNotificaciones().clear();
        // The local database helper is a singleton that outlives each test's application.
        SQLiteDatabase db = DBHelper.getInstance(AppController.getAppContext()).getWritableDatabase();
        db.execSQL("PRAGMA foreign_keys=OFF;");
        try (Cursor tablas = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null)) {
            while (tablas.moveToNext()) db.delete(tablas.getString(0), null, null);
        }
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    /** Each start of AgendaService leaves a ThreadDirector asleep for minutes: it must not wake in a later test. */
    @After
    public void pararDirectores() {
        for (Thread hilo : Thread.getAllStackTraces().keySet()) {
            if (hilo instanceof ThreadDirector) hilo.interrupt();
        }
    }

    /** Runs the main looper until the condition holds (threads and servers answer meanwhile); fails after 10 s. */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.nanoTime() + 10_000_000_000L;
        while (!condicion.call()) {
            if (System.nanoTime() > fin) fail("condition not reached");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The value of a node of the database stand-in, read once as the app reads it (null when absent). */
    @SuppressWarnings("unchecked")
    protected static <T> T leer(String ruta) throws Exception {
        Object[] valor = {null, null};
        FirebaseDatabase.getInstance().getReference(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                valor[0] = s.getValue();
                valor[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        esperar(() -> valor[1] != null);
        return (T) valor[0];
    }

    /** A camera app that answers ACTION_IMAGE_CAPTURE, as a phone has. */
    protected static void camaraDisponible(Activity pantalla) {
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "camara";
        camara.activityInfo.name = "Camara";
        shadowOf(pantalla.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
    }
}
