/*
 * Bean that wraps only the String-to-Boolean map of who is typing, with the default constructor
 * and one get/set pair.
 */
package com.daldelin.kakuybreak.pojos;

import java.util.HashMap;

public class FirebaseDataWritingTable {

    private HashMap<String, Boolean> escribiendo;

    public HashMap<String, Boolean> getEscribiendo() {
        return escribiendo;
    }

    public void setEscribiendo(HashMap<String, Boolean> escribiendo) {
        this.escribiendo = escribiendo;
    }

}
