/*
 * Shared registry of TaskData that stores entries under a string key but finds and removes them by
 * conversation name, using a linear scan of the entries. One lazily created instance holds the map
 * for the whole process.
 */
package com.daldelin.kakuybreak.multitasking;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskListNewer {
    public static TaskListNewer instance;

    private HashMap<String, TaskData> lista = new HashMap<>();

    private TaskListNewer() {
    }

    public static TaskListNewer getInstance() {
        if (instance == null) {
            instance = new TaskListNewer();
        }
        return instance;
    }

    /**
     * put replaces any entry already stored under the same id.
     */
    public void add(String id, TaskData taskdata){
        Log.i("TASKID", "Se añade task con ID: " + taskdata.getTaskId() + " TEMA: " + taskdata.getConvName());
        lista.put(id, taskdata);

    }

    public void remove(String asunto){
        for(String auth_key: lista.keySet()){
            if(lista.get(auth_key).getConvName().equals(asunto)){
                // Breaking right after the removal stops the loop before the key-set iterator
                // advances again, which would otherwise throw ConcurrentModificationException;
                // only the first match is removed.
                lista.remove(auth_key);
                break;
            }
        }
    }

    public TaskData get(String asunto){
        TaskData data = null;
        // If several entries share a name, HashMap iteration order decides which one is returned;
        // null means no entry matched.
        for(String auth_key: lista.keySet()){
            if(lista.get(auth_key).getConvName().equals(asunto)){
                data = lista.get(auth_key);
                break;
            }
        }
        return data;
    }

    public ArrayList<String> getConversationNames (){
        ArrayList<String> listaNombres = new ArrayList<>();
        // The order of names follows HashMap iteration, not the order in which entries were added.
        for(String auth_key: lista.keySet()){
            listaNombres.add(lista.get(auth_key).getConvName());
        }
        return listaNombres;
    }

    public HashMap<String, TaskData> getList(){
        return lista;
    }
}
