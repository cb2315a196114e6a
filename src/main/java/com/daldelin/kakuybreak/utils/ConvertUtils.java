package com.daldelin.kakuybreak.utils;

import com.daldelin.kakuybreak.error.LogError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Conversion de objetos Serializable a byte[] y al reves (serializacion de Java).
 */
public class ConvertUtils {

    private static final String TAG = "ConvertUtils";

    /**
     * @return los bytes del objeto, o null si no se puede serializar
     */
    public static byte[] toByteArray(Object objeto) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(objeto);
        } catch (IOException ex) {
            LogError.reportError(TAG, ex);
            return null;
        }
        return bytes.toByteArray();
    }

    public static Object fromByteArray(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }
}
