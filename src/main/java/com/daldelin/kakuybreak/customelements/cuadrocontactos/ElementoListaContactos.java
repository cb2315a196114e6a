/*
 * A list entry that carries a contact's data plus a selection flag, a sequential id and an origin
 * that tells whether it came from the app or the phone. The two constructors adapt each contact
 * type to the KakuyContacts parent, and the static builders turn lists of contacts into entries,
 * all unselected. The Origen constants drive the click handling in the contact boxes.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.PhoneContacts;

import java.util.ArrayList;

public class ElementoListaContactos extends KakuyContacts {

    /**
     * Toggled by the contact boxes on click, and false for every entry made by the builders.
     */
    protected boolean seleccionado;
    private int origen;
    private int id;

    /**
     * Copies the app contact's fields into the parent, and the parent's last argument is null
     * here.
     */
    public ElementoListaContactos(KakuyContacts contact, int id, boolean seleccionado, int origen){
        super(contact.getNombre(), contact.getNumTelefono(), contact.getPrefijo(), contact.getImagen(), contact.getVersion(), contact.getPublicKey(), contact.getComentario(), null);
        this.id = id;
        this.seleccionado = seleccionado;
        this.origen = origen;
    }

    public ElementoListaContactos(PhoneContacts contact, int id, boolean seleccionado, int origen){
        // Phone contacts only supply a name and number, so the other parent fields get null and
        // the version gets 0.
        super(contact.getName(), contact.getNumber(), null, null, 0L, null, null, null);
        this.id = id;
        this.seleccionado = seleccionado;
        this.origen = origen;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public int getOrigen() {
        return origen;
    }

    public void setOrigen(int origen) {
        this.origen = origen;
    }

    /**
     * App contacts come first, then phone contacts, with one counter across both. Example: 2 app
     * and 3 phone contacts give ids 0 and 1 for app and 2 to 4 for phone. Empty lists give an
     * empty result, and a null list throws.
     */
    public static ArrayList<ElementoListaContactos> createList(ArrayList<KakuyContacts> contactsApp, ArrayList<PhoneContacts> contactsPhone) {

        ArrayList<ElementoListaContactos> finalList = new ArrayList<>();

        int num = 0;

        for(KakuyContacts c : contactsApp){
            finalList.add(new ElementoListaContactos(c, num++, false, Origen.APP));
        }

        for(PhoneContacts c: contactsPhone){
            finalList.add(new ElementoListaContactos(c, num++, false, Origen.PHONE));
        }

        return finalList;

    }

    /**
     * Same as the phone half of createList, so ids start at 0.
     */
    public static ArrayList<ElementoListaContactos> createListPhone(ArrayList<PhoneContacts> contactsPhone) {
        ArrayList<ElementoListaContactos> finalList = new ArrayList<>();

        int num = 0;

        for(PhoneContacts c: contactsPhone){
            finalList.add(new ElementoListaContactos(c, num++, false, Origen.PHONE));
        }

        return finalList;
    }

    /**
     * Plain int constants, so they can be case labels in the click switch; they must stay
     * compile-time constants.
     */
    public static class Origen {
        public static final int APP = 0;
        public static final int PHONE = 1;
    }
}
