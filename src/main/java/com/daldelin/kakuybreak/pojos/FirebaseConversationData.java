/*
 * Plain bean for the shared state of a conversation: a started flag, the invitees and who is
 * typing as String-to-Boolean maps, and a long timestamp. It has only the default constructor and
 * get/set pairs, so a mapper can fill it by property name.
 */
package com.daldelin.kakuybreak.pojos;

import java.util.HashMap;

public class FirebaseConversationData {

    private boolean iniciada;
    private HashMap<String, Boolean> invitados;
    private HashMap<String, Boolean> escribiendo;
    private long timestamp;

    public boolean isIniciada() {
        return iniciada;
    }

    public void setIniciada(boolean iniciada) {
        this.iniciada = iniciada;
    }

    public HashMap<String, Boolean> getInvitados() {
        return invitados;
    }

    public void setInvitados(HashMap<String, Boolean> invitados) {
        this.invitados = invitados;
    }

    public HashMap<String, Boolean> getEscribiendo() {
        return escribiendo;
    }

    public void setEscribiendo(HashMap<String, Boolean> escribiendo) {
        this.escribiendo = escribiendo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


}
