package com.daldelin.kakuybreak.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Utilidades de imagenes.
 */
public class ImageUtils {

    /**
     * @return la imagen en PNG, o null si no hay imagen
     */
    public static byte[] bitmapToByteArray(Bitmap imagen) {
        if (imagen == null)
            return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        imagen.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    public static Bitmap redimensionarImagen(Bitmap imagen, int ancho, int alto) {
        return Bitmap.createScaledBitmap(imagen, ancho, alto, true);
    }
}
