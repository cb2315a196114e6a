// Stand-in for the Firebase Realtime Database client: a path with an optional orderByChild and equalTo.
package com.google.firebase.database;

/**
 * Holds a path, a child to order by and a value to match, and passes listener calls to Tree;
 * unlike Firebase's Query, equalTo here takes only a boolean.
 */
public class Query {
    final String[] path;
    final String orderBy;
    final Object equal;

    Query(String[] path, String orderBy, Object equal) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, null);
    }

    public Query equalTo(boolean value) {
        return new Query(path, orderBy, value);
    }

    /** Nothing to do: every read sees the whole tree. */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.once(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.remove(this, listener);
    }
}
