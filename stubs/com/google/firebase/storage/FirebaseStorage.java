// Stand-in for Firebase Storage's FirebaseStorage: uploaded files are kept in memory for this JVM.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    private static final Map<String, byte[]> archivos = new ConcurrentHashMap<>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** For tests: the stored files by full path (bucket URL + child path). */
    public static Map<String, byte[]> getStoredFiles() {
        return archivos;
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(url);
    }
}
