package com.daldelin.kakuybreak.utils;

import android.content.Context;
import android.content.Intent;

import com.daldelin.kakuybreak.R;

/**
 * Compartir la app con un contacto que aun no la usa.
 */
public class SharedUtils {

    public static void sharingApp(Context context) {
        Intent envio = new Intent(Intent.ACTION_SEND);
        envio.setType("text/plain");
        envio.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        context.startActivity(Intent.createChooser(envio, context.getString(R.string.app_name)));
    }
}
