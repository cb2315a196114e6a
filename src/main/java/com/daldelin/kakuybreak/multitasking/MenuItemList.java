/*
 * Keeps one shared, lazily created map from integer menu item ids to conversation ids, so a
 * handler can look up which conversation a menu item stands for.
 */
package com.daldelin.kakuybreak.multitasking;

import java.util.HashMap;

public class MenuItemList {
    public static MenuItemList instance;

    private HashMap<Integer, String> lista = new HashMap<>();

    private MenuItemList() {
    }

    public static MenuItemList getInstance() {
        if (instance == null) {
            instance = new MenuItemList();
        }
        return instance;
    }

    public void add(int id, String idConversacion){
        lista.put(id, idConversacion);
    }

    public void remove(Integer id){
        lista.remove(id);
    }

    public String get(int id){
        return lista.get(id);
    }

    /**
     * Returns the live map held by the shared instance, so changes made through it change the
     * registry itself.
     */
    public HashMap<Integer, String> getList(){
        return lista;
    }
}
