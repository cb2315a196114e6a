// Stand-in for the Firebase Realtime Database client: the data at a location when an event was raised.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A Map for a node; Long, Double, Boolean or String for a leaf; null when absent. */
    public Object getValue() {
        return Tree.plain(value);
    }

    public <T> T getValue(Class<T> type) {
        return (T) Tree.convert(value, type);
    }

    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) Tree.convert(value, ((ParameterizedType) type.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> l = new ArrayList<>();
        for (Map.Entry<String, Object> e : Tree.children(value).entrySet()) l.add(new DataSnapshot(e.getKey(), e.getValue()));
        return l;
    }

    public long getChildrenCount() {
        return Tree.children(value).size();
    }
}
