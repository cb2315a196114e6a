/*
 * Plain data holder for a sent invitation, with a public no-argument constructor and a getter and
 * setter for each field, as Firebase needs to map a node onto it and back.
 */
package com.daldelin.kakuybreak.pojos;

import java.util.HashMap;

/**
 * Invitacion de invitations/{numero}/enviadas/{auth_key} en Firebase: asunto, "fecha hora",
 * tipo y los invitados (numero -> true).
 */
public class FirebaseInvitationsSendedInfo {

    private String tema;
    private String fecha;
    private String tipo;
    /**
     * The setter stores the given map itself, without copying it; null until set or when the node
     * has no invitados.
     */
    private HashMap<String, Boolean> invitados;

    public FirebaseInvitationsSendedInfo() {
    }

    public String getTema() {
        return tema;
    }

    public void setTema(String tema) {
        this.tema = tema;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public HashMap<String, Boolean> getInvitados() {
        return invitados;
    }

    public void setInvitados(HashMap<String, Boolean> invitados) {
        this.invitados = invitados;
    }

    @Override
    public String toString() {
        // The invitados map is left out of the text.
        return "FirebaseInvitationsSendedInfo{tema=" + tema + ", fecha=" + fecha + ", tipo=" + tipo + "}";
    }
}
