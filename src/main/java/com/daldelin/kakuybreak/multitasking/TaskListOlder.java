/*
 * Shared, lazily created map from a string id to the Intent of a task, with direct key lookups;
 * get returns null for an unknown id.
 */
package com.daldelin.kakuybreak.multitasking;

import android.content.Intent;

import java.util.HashMap;

public class TaskListOlder {
    public static TaskListOlder instance;

    private HashMap<String, Intent> lista = new HashMap<>();

    private TaskListOlder() {
    }

    public static TaskListOlder getInstance() {
        if (instance == null) {
            instance = new TaskListOlder();
        }
        return instance;
    }

    public void add(String id, Intent intent){
        lista.put(id, intent);
    }

    public void remove(String id){
        lista.remove(id);
    }

    public Intent get(String id){
        return lista.get(id);
    }

    /**
     * Returns the live map itself.
     */
    public HashMap<String, Intent> getList(){
        return lista;
    }
}
