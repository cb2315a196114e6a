/*
 * Wraps AppContentProvider calls for contact data in static methods that use the application's
 * ContentResolver from AppController. The getters build a Contrato URI, read only the first row
 * into a KakuyContacts or PhoneContacts object and close the cursor. They return null when the
 * resolver gives no cursor or the cursor is empty. The add, update and remove methods forward
 * ContentValues or a phone number and discard the provider's result, so callers get no signal that
 * a write did nothing.
 */
package com.daldelin.kakuybreak.contentprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.PhoneContacts;

public class ContactosProviderHelper {

    public static KakuyContacts getOneContact(String numeroTelefono){
        Cursor c;
        KakuyContacts contacto;
        String sortOrder = "nombre ASC";
        String projectionContacts[] = new String[]{
                "_id",
                "nombre",
                "num_completo",
                "prefijo",
                "numero",
                "foto",
                "version",
                "publicKey"
        };
        // Takes the CONTACTOS_ONE route, which matches only an all-digit number and compares it to
        // num_completo; the provider keeps this sortOrder.
        Uri contactosUri = Uri.parse(Contrato.CONTACTS_CONTENT_URI + "/" + numeroTelefono);

        c = AppController.getAppContext().getContentResolver().query(contactosUri, projectionContacts, null, null, sortOrder);

        // moveToFirst is false on an empty cursor, so the else branch also covers a number with no
        // row.
        if(c!=null && c.moveToFirst()){
            int colId = c.getColumnIndex("_id");
            int colNombre = c.getColumnIndex("nombre");
            int colNumeroCompleto = c.getColumnIndex("num_completo");
            int colPrefijo = c.getColumnIndex("prefijo");
            int colNumero = c.getColumnIndex("numero");
            int colFoto = c.getColumnIndex("foto");
            int colVersion = c.getColumnIndex("version");
            int colPublicKey = c.getColumnIndex("publicKey");


            int id = c.getInt(colId);
            String nombre = c.getString(colNombre);
            String numeroCompleto = c.getString(colNumeroCompleto);
            String prefijo = c.getString(colPrefijo);
            String numero = c.getString(colNumero);
            long version = c.getLong(colVersion);
            String publicKey = c.getString(colPublicKey);
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image,
            // so imagen can be null.
            byte[] data = c.getBlob(colFoto);
            Bitmap imagen = BitmapFactory.decodeByteArray(data, 0 , data.length);

            c.close();
            // Only nombre, numero, prefijo, the photo, version and publicKey are carried over; the
            // row id and full number are not passed on.
            contacto = new KakuyContacts(nombre, numero, prefijo, imagen, version, publicKey, null, null);
            return contacto;
        }else{
            if(c!=null)
                c.close();
            return null;
        }
    }

    public static KakuyContacts getOneTercero(String identificador){
        Cursor c;
        KakuyContacts contacto;
        String sortOrder = "nombre ASC";
        String projectionContacts[] = new String[]{
                "_id",
                "identificador",
                "nombre",
                "foto",
                "version"
        };
        // terceros has no id route, so the identifier is filtered through the selection and bound
        // as an argument.
        Uri contactosUri = Uri.parse(Contrato.TERCERO_CONTENT_URI);
        String selection = "identificador=?";
        String[] selectionArgs = new String[]{String.valueOf(identificador)};

        c = AppController.getAppContext().getContentResolver().query(contactosUri, projectionContacts, selection, selectionArgs, sortOrder);

        if(c!=null && c.moveToFirst()){
            int colId = c.getColumnIndex("_id");
            int colIdentificador = c.getColumnIndex("identificador");
            int colNombre = c.getColumnIndex("nombre");
            int colFoto = c.getColumnIndex("foto");
            int colVersion = c.getColumnIndex("version");


            int id = c.getInt(colId);
            String identif = c.getString(colIdentificador);
            String nombre = c.getString(colNombre);
            long version = c.getLong(colVersion);
            byte[] data = c.getBlob(colFoto);
            Bitmap imagen = BitmapFactory.decodeByteArray(data, 0 , data.length);

            c.close();
            // The identifier fills the slot where getOneContact puts the local number, and prefijo
            // and publicKey stay null.
            contacto = new KakuyContacts(nombre, identif, null, imagen, version, null, null, null);
            return contacto;
        }else{
            if(c!=null)
                c.close();
            return null;
        }
    }

    public static PhoneContacts getOnePhoneContact(String numeroTelefono){
        Cursor c;
        PhoneContacts contacto = null;
        String sortOrder = "nombre ASC";
        String projectionContacts[] = new String[]{
                "_id",
                "nombre",
                "numero"
        };
        // The provider matches this against numero in phonecontact; only all-digit numbers reach
        // that route.
        Uri contactosUri = Uri.parse(Contrato.PHONE_CONTACTS_CONTENT_URI + "/" + numeroTelefono);

        c = AppController.getAppContext().getContentResolver().query(contactosUri, projectionContacts, null, null, sortOrder);

        if(c!=null && c.moveToFirst()){
            int colId = c.getColumnIndex("_id");
            int colNombre = c.getColumnIndex("nombre");
            int colNumero = c.getColumnIndex("numero");


            int id = c.getInt(colId);
            String nombre = c.getString(colNombre);
            String numero = c.getString(colNumero);

            c.close();
            contacto = new PhoneContacts(nombre, numero);
            return contacto;
        }else{
            if(c!=null)
                c.close();
            return contacto;
        }
    }

    public static void addOnePhoneContact(ContentValues contentValues){
        // Phone contacts are added through the all URI, which the provider routes to
        // DBOperations.addOnePhoneContact and whose notification reaches only all-list cursors.
        Uri contactosUri = Uri.parse(Contrato.ALL_CONTACTS_CONTENT_URI);
        AppController.getAppContext().getContentResolver().insert(contactosUri, contentValues);
    }

    public static void addOneKakuyContact(ContentValues contentValues){
        Uri contactosUri = Uri.parse(Contrato.CONTACTS_CONTENT_URI);
        AppController.getAppContext().getContentResolver().insert(contactosUri, contentValues);
    }

    public static void updateOneContact(ContentValues contentValues){
        Uri contactosUri = Uri.parse(Contrato.CONTACTS_CONTENT_URI);
        // The provider ignores selection here and lets DBOperations find the row from
        // contentValues.
        AppController.getAppContext().getContentResolver().update(contactosUri, contentValues, null, null);
    }

    public static void removeOnePhoneContact(String numTelefono){
        Uri contactosUri = Uri.parse(Contrato.PHONE_CONTACTS_CONTENT_URI);
        // The number travels as the selection string; the provider passes it to DBOperations as
        // the key to delete, not as SQL.
        AppController.getAppContext().getContentResolver().delete(contactosUri, numTelefono, null);
    }

    public static void removeOneKakuyContact(String numTelefono){
        Uri contactosUri = Uri.parse(Contrato.CONTACTS_CONTENT_URI);
        AppController.getAppContext().getContentResolver().delete(contactosUri, numTelefono, null);
    }
}
