// Stand-in for the Firebase Realtime Database client: entry point to the shared in-memory database.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.path(path));
    }

    /** Nothing to do: the tree lives as long as the JVM. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** Empties the database (for tests). Attached listeners stay and see later writes as new data. */
    public static void clear() {
        Tree.clear();
    }

    /** Starts, once, the REST reads (GET &lt;path&gt;.json) on a loopback port and returns their base URL, "http://127.0.0.1:&lt;port&gt;/". */
    public static String startRestServer() {
        return RestServer.start();
    }
}
