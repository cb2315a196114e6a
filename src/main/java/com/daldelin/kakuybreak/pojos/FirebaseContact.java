/*
 * Serializable pair of a phone number and a boolean state, built from contacts to fill the
 * invitados column of a conversation row.
 */
package com.daldelin.kakuybreak.pojos;

import java.io.Serializable;
import java.util.ArrayList;

public class FirebaseContact implements Serializable {

    public boolean estado;
    public String numero;

    public FirebaseContact(boolean estado, String numero) {
        this.estado = estado;
        this.numero = numero;
    }

    /**
     * Each contact becomes an entry with estado true and numero set to prefix plus number. An
     * empty list gives an empty list, and a null list throws NullPointerException in the loop.
     */
    public static ArrayList<FirebaseContact> createFirebaseContactList(ArrayList<KakuyContacts> listaContactos){
        ArrayList<FirebaseContact> nuevaLista = new ArrayList<>();

        for(KakuyContacts c: listaContactos){
            nuevaLista.add(new FirebaseContact(true, c.getPrefijo()+c.getNumTelefono()));
        }

        return nuevaLista;
    }

    public boolean isEstado() {
        return estado;
    }

    public void setEstado(boolean estado) {
        this.estado = estado;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

}
