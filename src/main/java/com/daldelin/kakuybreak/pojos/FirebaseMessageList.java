/*
 * Wraps a string-keyed map of FirebaseMessage objects. The constructor keeps the given map itself,
 * so later changes to that map show up here.
 */
package com.daldelin.kakuybreak.pojos;

import java.util.HashMap;

public class FirebaseMessageList {

    private HashMap<String, FirebaseMessage> listaMensajes;
    public FirebaseMessageList(HashMap<String, FirebaseMessage> lista){
        this.listaMensajes = lista;
    }

    public HashMap<String, FirebaseMessage> getListaMensajes() {
        return listaMensajes;
    }

    public void setListaMensajes(HashMap<String, FirebaseMessage> listaMensajes) {
        this.listaMensajes = listaMensajes;
    }
}
