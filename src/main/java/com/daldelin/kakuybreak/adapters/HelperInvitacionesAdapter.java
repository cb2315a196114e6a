package com.daldelin.kakuybreak.adapters;

import java.util.HashMap;

/**
 * Flag usado para controlar si tiene las imagenes y las etiquetas desplegadas
 * o están ocultas y solo aparecen las etiquetas
 */


public class HelperInvitacionesAdapter {

    /**
     * Created on first use and shared by all callers for the life of the process.
     */
    private static HelperInvitacionesAdapter instance;
    private HashMap<String, Boolean> listaElementos;

    private HelperInvitacionesAdapter() {
        listaElementos = new HashMap<String, Boolean>();
    }

    public static HelperInvitacionesAdapter getInstance() {
        if (instance == null) {
            instance = new HelperInvitacionesAdapter();
        }
        return instance;
    }

    /**
     * An existing state is kept, so binding a row again does not reset a toggle; setEstado
     * overwrites it.
     */
    public void add(String tag, Boolean isVisible) {
        if (!listaElementos.containsKey(tag)) {
            listaElementos.put(tag, isVisible);
        }
    }

    public void setEstado(String tag, Boolean isVisible) {
        listaElementos.put(tag, isVisible);
    }

    /**
     * The key must already have been registered with add or setEstado.
     */
    public boolean getEstado(String key) {
        return listaElementos.get(key);
    }
}
