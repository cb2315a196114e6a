/*
 * Holds a phone book contact and turns it into ContentValues for the local phonecontact table;
 * Serializable lets it go through Java serialization, for example with ConvertUtils.
 */
package com.daldelin.kakuybreak.pojos;

import android.content.ContentValues;

import com.daldelin.kakuybreak.database.DBConstants;

import java.io.Serializable;

/**
 * Contacto de la agenda del telefono: nombre y numero.
 */
public class PhoneContacts implements Serializable {

    private String name;
    private String number;

    public PhoneContacts(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Valores para la tabla phonecontact.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Column names come from DBConstants.PhoneContact; a null name or number is put as null
        // and stored as SQL NULL.
        values.put(DBConstants.PhoneContact.NOMBRE, name);
        values.put(DBConstants.PhoneContact.NUMERO, number);
        return values;
    }
}
