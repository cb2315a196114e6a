/*
 * Creates, opens and upgrades the app's SQLite file through SQLiteOpenHelper, using the names from
 * DBConstants. getInstance hands out one shared helper per process. The framework calls onCreate
 * the first time the file is opened with no schema, onUpgrade when the stored version is lower
 * than DATABASE_VERSION, and onOpen on every open. The schema has five tables, each with an
 * autoincrement _id key.
 */
package com.daldelin.kakuybreak.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "KAKUY.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes and rebuilds every table.
     */
    private static final int DATABASE_VERSION = 12;

    private static DBHelper mInstance;


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper on the first call and returns that same one on later calls; it is built
     * from the application context, so it does not keep an activity alive.
     */
    public static DBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON;");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;

        // Each table gets its own statement, because execSQL runs one SQL statement per call.
        sql = "CREATE TABLE " + DBConstants.PhoneContact.TABLE_NAME
                + "(" + DBConstants.PhoneContact._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBConstants.PhoneContact.NOMBRE + " TEXT, "
                + DBConstants.PhoneContact.NUMERO + " TEXT); ";
        db.execSQL(sql);

        // NUMERO_COMPLETO is UNIQUE, so inserting a second contact with the same full number fails
        // with a constraint violation instead of adding a duplicate row.
        sql = "CREATE TABLE " + DBConstants.Contactos.TABLE_NAME
                + "(" + DBConstants.Contactos._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBConstants.Contactos.NOMBRE + " TEXT, "
                + DBConstants.Contactos.NUMERO_COMPLETO + " TEXT UNIQUE, "
                + DBConstants.Contactos.PREFIJO + " TEXT, "
                + DBConstants.Contactos.NUMERO + " TEXT, "
                + DBConstants.Contactos.FOTO + " BLOB, "
                + DBConstants.Contactos.VERSION + " INTEGER, "
                + DBConstants.Contactos.PUBLIC_KEY + " TEXT); ";
        db.execSQL(sql);

        sql = "CREATE TABLE " + DBConstants.Terceros.TABLE_NAME
                + "(" + DBConstants.Terceros._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBConstants.Terceros.IDENTIFICADOR + " TEXT UNIQUE, "
                + DBConstants.Terceros.NOMBRE + " TEXT, "
                + DBConstants.Terceros.FOTO + " BLOB, "
                + DBConstants.Terceros.VERSION + " INTEGER); ";
        db.execSQL(sql);

        // AUTH_KEY is UNIQUE, so each invitation key appears in at most one row; LAST_MESSAGE is
        // the only INTEGER column besides _id.
        sql = "CREATE TABLE " + DBConstants.Invitaciones.TABLE_NAME
                + "(" + DBConstants.Invitaciones._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBConstants.Invitaciones.AUTH_KEY + " TEXT UNIQUE, "
                + DBConstants.Invitaciones.KEYPASS + " TEXT, "
                + DBConstants.Invitaciones.FECHA + " TEXT, "
                + DBConstants.Invitaciones.TIMESTAMP + " TEXT, "
                + DBConstants.Invitaciones.TEMA + " TEXT, "
                + DBConstants.Invitaciones.TIPO + " TEXT, "
                + DBConstants.Invitaciones.ENV_REC + " TEXT, "
                + DBConstants.Invitaciones.LAST_MESSAGE + " INTEGER); ";
        db.execSQL(sql);

        sql = "CREATE TABLE " + DBConstants.Invitados.TABLE_NAME
                + "(" + DBConstants.Invitados._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBConstants.Invitados.NUM_CONTACTO + " TEXT, "
                + DBConstants.Invitados.KEY_CONVERSACION + " TEXT); ";
        db.execSQL(sql);
    }

    /**
     * Ignores both version numbers: any upgrade drops all five tables and their rows, then
     * recreates the empty schema through onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql;
        sql = "DROP TABLE IF EXISTS " + DBConstants.PhoneContact.TABLE_NAME;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + DBConstants.Contactos.TABLE_NAME;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + DBConstants.Terceros.TABLE_NAME;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + DBConstants.Invitaciones.TABLE_NAME;
        db.execSQL(sql);
        sql = "DROP TABLE IF EXISTS " + DBConstants.Invitados.TABLE_NAME;
        db.execSQL(sql);

        // Runs only after all the drops, so the CREATE TABLE statements do not collide with tables
        // that still exist.
        onCreate(db);
    }
}
