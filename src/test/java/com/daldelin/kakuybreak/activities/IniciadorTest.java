/*
 * Checks where Iniciador sends the user once both permissions are granted. With no stored user the
 * next screen is sign-up; with a user stored in KakuyUser it is the login screen. abrirYConceder
 * does the shared part for both tests and returns the class name of the activity that was started.
 */
package com.daldelin.kakuybreak.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.application.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IniciadorTest extends ConStandIns {

    private static final String[] PERMISOS = {Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS};

    private String abrirYConceder() {
        Iniciador iniciador = Robolectric.buildActivity(Iniciador.class).setup().get();
        ShadowActivity sombra = shadowOf(iniciador);
        // The launch must ask with request code 3, because the result below is delivered with that
        // code.
        assertEquals(3, sombra.getLastRequestedPermission().requestCode);
        // Granting on the application shadow first keeps later permission checks consistent with
        // the granted result array.
        shadowOf(AppController.getInstance()).grantPermissions(PERMISOS);
        iniciador.onRequestPermissionsResult(3, PERMISOS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return sombra.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unUsuarioNuevoVaAlAlta() {
        assertEquals(Pantalla_2_LogInData.class.getName(), abrirYConceder());
    }

    @Test
    public void unUsuarioGuardadoVaAlInicio() {
        // The name, full number and its prefix and number parts make up a stored user. commit
        // writes synchronously, so the values exist before the activity starts.
        AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).edit()
                .putString("nombre", "Ana").putString("num_completo", "34600111222")
                .putString("prefijo", "34").putString("numero", "600111222").commit();
        assertEquals(Pantalla_1_LogIn.class.getName(), abrirYConceder());
    }
}
