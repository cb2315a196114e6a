/*
 * A deprecated lazy singleton that maps integer keys to contact list entries.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

import java.util.HashMap;

@Deprecated
public class SelectedElementsList {

    private static SelectedElementsList instance;

    private HashMap<Integer,ElementoListaContactos> map = new HashMap<>();

    private SelectedElementsList(){}

    public static SelectedElementsList getInstance(){
        if(instance == null){
            instance = new SelectedElementsList();
        }
        return instance;
    }

    public void add(Integer i, ElementoListaContactos elem){
        // Putting an existing key replaces its entry. For a missing key, remove changes nothing
        // and get returns null.
        map.put(i, elem);
    }

    public void remove(Integer i){
        map.remove(i);
    }

    public ElementoListaContactos get(Integer i){
        return map.get(i);
    }


}
