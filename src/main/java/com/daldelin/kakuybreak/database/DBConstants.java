/*
 * Holds the table and column names shared by the SQLite schema in DBHelper and the code that
 * queries it, with one nested class per table plus contact type codes. Tables that implement
 * BaseColumns inherit the _ID column name, which DBHelper uses as each table's autoincrement
 * primary key.
 */
package com.daldelin.kakuybreak.database;

import android.provider.BaseColumns;

public class DBConstants {

    public static final String ALL = "all";

    /**
     * Two integer codes for the contact kinds, 0 and 1, together with the name string of the field
     * that holds them.
     */
    public static class ContactType {
        public final static String TIPO = "tipo";

        public static final int KAKUY_CONTACT = 0;
        public static final int PHONE_CONTACT = 1;
    }

    /**
     * NUMERO_COMPLETO is the column DBHelper declares UNIQUE, so it identifies a single contact
     * row.
     */
    public static class Contactos implements BaseColumns {

        public final static String TABLE_NAME = "contactos";

        public final static String NOMBRE = "nombre";
        public final static String NUMERO_COMPLETO = "num_completo";
        public final static String PREFIJO = "prefijo";
        public final static String NUMERO = "numero";
        public final static String FOTO = "foto";
        public final static String VERSION = "version";
        public final static String COMENTARIO = "comentario";
        public final static String PUBLIC_KEY = "publicKey";
    }

    public static class PhoneContact implements BaseColumns {

        public final static String TABLE_NAME = "phonecontact";

        public final static String NOMBRE = "nombre";
        public final static String NUMERO = "numero";
    }

    /**
     * IDENTIFICADOR is declared UNIQUE in DBHelper; the photo is stored as a BLOB and the version
     * as an INTEGER.
     */
    public static class Terceros implements BaseColumns {

        public final static String TABLE_NAME = "terceros";

        public final static String IDENTIFICADOR = "identificador";
        public final static String NOMBRE = "nombre";
        public final static String FOTO = "foto";
        public final static String VERSION = "version";
    }

    /**
     * AUTH_KEY is this table's UNIQUE column in DBHelper; FECHA and TIMESTAMP are both stored as
     * TEXT columns.
     */
    public static class Invitaciones implements BaseColumns {

        public final static String TABLE_NAME = "invitaciones";

        public final static String AUTH_KEY = "auth_key";

        public final static String KEYPASS = "keypass";
        public final static String TEMA = "tema";
        public final static String FECHA = "fecha";

        public final static String TIPO = "tipo"; //Marca el tipo de grupo, privado o multiusuario
        public final static String ENV_REC = "env_rec"; //Marca si el chat ha sido enviado ( E) o recibido (R)
        public final static String RECIBIDA = "recibida"; //Marca si ha sido recibida por el destinatario
        public final static String ENVIADA = "enviada"; //Marca si ha sido enviada (DELIVERED)
        public final static String LAST_MESSAGE = "last"; //Al mensaje leido por ultimo
        public final static String TIMESTAMP = "timestamp"; //Marca el instante en que se envio el chat

    }


    /**
     * Pairs a contact number with a conversation key, one row per pair; DBHelper declares neither
     * column unique, so the same pair can be stored more than once.
     */
    public static class Invitados implements  BaseColumns {

        public final static String TABLE_NAME = "invitados";

        public final static String NUM_CONTACTO = "contacto";
        public final static String KEY_CONVERSACION = "key_conversacion";
    }
}
