package com.daldelin.kakuybreak;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelin.kakuybreak.application.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start with Robolectric as the host and the stand-ins running (README: start command).
 * Launches the launcher intent, grants the permissions asked as a user would, follows the app to
 * the screen it opens, prints that screen's name and texts and saves a PNG of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ConStandIns {

    @Test
    public void arrancar() throws Exception {
        Context app = AppController.getAppContext();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity pantalla = null;
        while (intent != null) {
            String clase = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            pantalla = Robolectric.buildActivity(Class.forName(clase).asSubclass(Activity.class), intent)
                    .setup().get();
            if (shadowOf(pantalla).getLastRequestedPermission() != null) {
                String[] permisos = shadowOf(pantalla).getLastRequestedPermission().requestedPermissions;
                shadowOf(AppController.getInstance()).grantPermissions(permisos);
                int[] concedidos = new int[permisos.length];
                java.util.Arrays.fill(concedidos, PackageManager.PERMISSION_GRANTED);
                pantalla.onRequestPermissionsResult(
                        shadowOf(pantalla).getLastRequestedPermission().requestCode, permisos, concedidos);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The permission request is a started activity too: the next screen is the one of the app.
            do {
                intent = shadowOf(pantalla).getNextStartedActivity();
            } while (intent != null && app.getPackageManager().resolveActivity(intent, 0) == null);
        }
        System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
        imprimirTextos(pantalla.getWindow().getDecorView());
        View vista = pantalla.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/pantalla.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Imagen: target/pantalla.png");
    }

    private static void imprimirTextos(View vista) {
        if (vista.getVisibility() != View.VISIBLE) return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
