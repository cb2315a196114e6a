package com.daldelin.kakuybreak;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.database.DBHelper;
import com.daldelin.kakuybreak.services.agenda.ThreadDirector;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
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
}
