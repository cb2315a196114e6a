package com.daldelin.kakuybreak;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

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
 * empties them before each test, since everything in the JVM shares them.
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
