// Stand-in for the Firebase Realtime Database client: a location in the tree.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String[] path) {
        super(path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(Tree.path(this + "/" + path));
    }

    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public String getKey() {
        return Tree.key(path);
    }

    /** Writes at once; listeners hear of it later on the main thread. */
    public void setValue(Object value) {
        Tree.set(path, value);
    }

    public void runTransaction(Transaction.Handler handler) {
        Tree.transaction(path, handler);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
