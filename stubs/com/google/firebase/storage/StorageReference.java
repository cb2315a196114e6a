// Stand-in for Firebase Storage's StorageReference: a path inside the in-memory bucket.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

public class StorageReference {
    private final String ruta;

    StorageReference(String ruta) {
        this.ruta = ruta;
    }

    public StorageReference child(String path) {
        return new StorageReference(ruta.endsWith("/") ? ruta + path : ruta + "/" + path);
    }

    /** Reads the file now and stores its bytes; the listeners are told later on the main thread. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        UploadTask task = new UploadTask();
        try {
            byte[] datos = Files.readAllBytes(new File(uri.getPath()).toPath());
            FirebaseStorage.getStoredFiles().put(ruta, datos);
            task.terminar(datos.length, null);
        } catch (Exception ex) {
            task.terminar(0, ex);
        }
        return task;
    }
}
