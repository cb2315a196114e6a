/*
 * A process-wide map from integer ids to contact list entries, reached through a lazy singleton.
 * Entries are put under their id, read back by id, or exposed as the whole map, which
 * ElementoCuadroContactos walks to deselect rows.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

import java.util.HashMap;

public class HelperContactosCursorAdapter {

    private static HelperContactosCursorAdapter instance;

    private HashMap<Integer,ElementoListaContactos> listaElementos = new HashMap<>();

    private HelperContactosCursorAdapter(){}

    public static HelperContactosCursorAdapter getInstance(){
        if(instance == null){
            instance = new HelperContactosCursorAdapter();
        }
        return instance;
    }

    public void add(Integer id, ElementoListaContactos elem){
        // add and setElemento both put, so a second call with the same id replaces the entry.
        listaElementos.put(id, elem);
    }

    public void setElemento(Integer id, ElementoListaContactos elem){
        listaElementos.put(id, elem);
    }

    public ElementoListaContactos getElemento(Integer id){
        return listaElementos.get(id);
    }

    public void clear(){
        // Drops the shared instance instead of emptying the map. The next getInstance returns a
        // new helper with an empty map, while references to the old one keep the old entries.
        instance = null;
    }

    public HashMap<Integer, ElementoListaContactos> getListaElementos() {
        // Returns the field itself, so changes by callers change the helper's map.
        return listaElementos;
    }

    public void setListaElementos(HashMap<Integer, ElementoListaContactos> listaElementos) {
        this.listaElementos = listaElementos;
    }
}
