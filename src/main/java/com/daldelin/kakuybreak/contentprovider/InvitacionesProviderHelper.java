/*
 * Static helpers that read and write invitation rows through the app's content provider, using the
 * application context from AppController for every resolver call. Each query method builds a
 * selection with ? placeholders, a projection and a sort order. It then reads the cursor by column
 * index into DatosConversacion or KakuyContacts objects and closes the cursor before returning.
 * Invitations are found by auth_key, env_rec or tipo. Invitees live in a separate invitados table
 * linked by key_conversacion, and their stored values are turned into contacts through
 * ContactosProviderHelper. No state is kept between calls.
 */
package com.daldelin.kakuybreak.contentprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.KakuyContacts;

import java.util.ArrayList;

public class InvitacionesProviderHelper {

    /**
     * Returns the invitation whose auth_key matches, or null when no row matches. Because of the
     * fecha ASC ordering, if several rows share the key the earliest one is used. Unlike the list
     * method, it also reads keypass and timestamp. Timestamp goes to the six-argument
     * DatosConversacion constructor, and keypass is set afterwards through setKeypass.
     */
    public static DatosConversacion getOneInvitation(String auth_key_conversacion){
        String where = "auth_key=?";
        String[] whereArgs = { auth_key_conversacion };
        String order = "fecha ASC";
        String[] projectionContacts = {
                "_id",
                "auth_key",
                "keypass",
                "fecha",
                "timestamp",
                "tema",
                "tipo",
                "env_rec"
        };

        Uri uri_invitaciones = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones");

        DatosConversacion conversacion = null;
        Cursor c = AppController.getAppContext().getContentResolver().query(uri_invitaciones, projectionContacts, where, whereArgs, order);
        // moveToFirst returns false on an empty cursor, which leaves conversacion null for the
        // caller.
        if (c != null && c.moveToFirst()){
            int columnId = c.getColumnIndex("_id");
            int columnAuthkey = c.getColumnIndex("auth_key");
            int columnKeypass = c.getColumnIndex("keypass");
            int columnDateInit = c.getColumnIndex("fecha");
            int columnDateFin = c.getColumnIndex("timestamp");
            int columnTema = c.getColumnIndex("tema");
            int columnTipo = c.getColumnIndex("tipo");
            int columnEnvRec = c.getColumnIndex("env_rec");

            int _id = c.getInt(columnId);
            String auth_key = c.getString(columnAuthkey);
            String key_pass = c.getString(columnKeypass);
            String fecha_init = c.getString(columnDateInit);
            String fecha_fin = c.getString(columnDateFin);
            String tema = c.getString(columnTema);
            String tipo = c.getString(columnTipo);
            String env_rec = c.getString(columnEnvRec);

            conversacion = new DatosConversacion(auth_key, fecha_init, fecha_fin, tema, tipo, env_rec);
            conversacion.setKeypass(key_pass);

            c.close();
        }
        else {
            c.close();
        }

        return conversacion;
    }

    /**
     * Lists every invitation whose env_rec equals the argument, oldest fecha first. The projection
     * leaves out keypass and timestamp, so the five-argument constructor is used and those fields
     * are not filled. Returns an empty list rather than null when nothing matches.
     */
    public static ArrayList<DatosConversacion> getInvitations(String env_rec){
        ArrayList<DatosConversacion> lista_invitaciones = new ArrayList<>();

        String where = "env_rec=?";
        String[] whereArgs = { env_rec };
        String order = "fecha ASC";
        String[] projectionContacts = {
                "_id",
                "auth_key",
                "fecha",
                "tema",
                "tipo",
                "env_rec"
        };

        Uri uri_invitaciones = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones");

        Cursor c = AppController.getAppContext().getContentResolver().query(uri_invitaciones, projectionContacts, where, whereArgs, order);
        if (c != null && c.moveToFirst()){
            int columnId = c.getColumnIndex("_id");
            int columnAuthkey = c.getColumnIndex("auth_key");
            int columnDateInit = c.getColumnIndex("fecha");
            int columnTema = c.getColumnIndex("tema");
            int columnTipo = c.getColumnIndex("tipo");
            int columnEnvRec = c.getColumnIndex("env_rec");

            // A do/while is used because moveToFirst already placed the cursor on the first row,
            // and a plain while on moveToNext would skip it.
            do{
                int _id = c.getInt(columnId);
                String auth_key = c.getString(columnAuthkey);
                String fecha_init = c.getString(columnDateInit);
                String tema = c.getString(columnTema);
                String tipo = c.getString(columnTipo);
                String env_rec_local = c.getString(columnEnvRec);

                DatosConversacion invitacion = new DatosConversacion(auth_key, fecha_init, tema, tipo, env_rec_local);

                lista_invitaciones.add(invitacion);
            } while (c.moveToNext());
        }
        c.close();

        return lista_invitaciones;
    }

    /**
     * Resolves the people invited to a conversation in two passes. First it collects the contacto
     * values from invitados rows whose key_conversacion matches, sorted by contacto. Then it turns
     * each value into a KakuyContacts.
     */
    public static ArrayList<KakuyContacts> getInvitadosConversacion(String auth_key){
        String where = "key_conversacion=?";
        String[] whereArgs = { auth_key };
        String order = "contacto ASC";
        String[] projectionContacts = {
                "_id",
                "contacto"
        };

        Uri uri_invitados = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitados");

        // Obtenemos los invitados

        Cursor c = AppController.getAppContext().getContentResolver().query(uri_invitados, projectionContacts, where, whereArgs, order);
        ArrayList<String> listaNumContactos = new ArrayList<>();
        if (c != null && c.moveToFirst()){
            int columnId = c.getColumnIndex("_id");
            int columnNumContacto = c.getColumnIndex("contacto");

            do{
                int _id = c.getInt(columnId);
                String id_from_contactos_phone = c.getString(columnNumContacto);
                listaNumContactos.add(id_from_contactos_phone);
            } while (c.moveToNext());
        }
        // Closed before the contact lookups, so a lookup that throws leaves it closed.
        c.close();

        // Dado un numero, hay que encontrar el nombre del contacto
        ArrayList<KakuyContacts> listaContactos = new ArrayList<>();

        for (String num : listaNumContactos){
            KakuyContacts kk;
            // A value exactly 32 characters long is looked up with getOneTercero, and a value of
            // any other length with getOneContact.
            if (num.length()==32){
                kk = ContactosProviderHelper.getOneTercero(num);
            }
            else {
                kk = ContactosProviderHelper.getOneContact(num);
            }
            // When the lookup finds nothing, a placeholder with empty strings, the app logo bitmap
            // and 0 is added instead. The result therefore has one entry per invitee row, in the
            // same order. For example, three rows whose second value is unknown give three
            // entries, with the placeholder second.
            if (kk != null){
                listaContactos.add(kk);
            }
            else{
                kk = new KakuyContacts("", "", "", BitmapFactory.decodeResource(AppController.getAppContext().getResources(), R.drawable.logo), (long)0, "", "", "");
                listaContactos.add(kk);
            }
        }

        return listaContactos;
    }

    /**
     * Returns the _id of a row matching auth_key, or -1 when none matches. No sort order is
     * passed, so when keys are duplicated the provider decides which row comes first.
     */
    public static int getIdInvitacion(String auth_key_conversacion){
        String where = "auth_key=?";
        String[] whereArgs = { auth_key_conversacion };
        String[] projectionContacts = {
                "_id"
        };

        Uri uri_invitaciones = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones");

        // Obtenemos el id
        int _id = -1;
        Cursor c = AppController.getAppContext().getContentResolver().query(uri_invitaciones, projectionContacts, where, whereArgs, null);
        if (c != null && c.moveToFirst()){
            int columnId = c.getColumnIndex("_id");

            _id = c.getInt(columnId);
        }
        c.close();

        return _id;
    }

    public static DatosConversacion getLastInvitation(String tipo){
        DatosConversacion conversacion = null;
        // The subquery finds the newest fecha among rows of this tipo, and the outer tipo=? drops
        // rows of other tipos that share that fecha, so tipo is bound twice. For example, if tipo
        // A has fechas f1 < f2 and tipo B also has f2, the subquery gives f2 and only A's f2 row
        // remains.
        String where = "fecha IN (SELECT max(fecha) FROM invitaciones WHERE tipo=?) and " +
        "tipo=?";
        String[] whereArgs = { tipo, tipo };
        String[] projectionContacts = {
                "auth_key",
                "env_rec"
        };

        Uri uri_invitaciones = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones");

        Cursor c = AppController.getAppContext().getContentResolver().query(uri_invitaciones, projectionContacts, where, whereArgs, null);
        // moveToLast picks a single row when several share the newest fecha; with no order given,
        // the provider decides which one that is. Only auth_key and env_rec are read, for the
        // two-argument constructor, and the result is null when no row matches.
        if (c != null && c.moveToLast()){
            int columnAuthkey = c.getColumnIndex("auth_key");
            int columnEnvRec = c.getColumnIndex("env_rec");

            String auth_key = c.getString(columnAuthkey);
            String env_rec = c.getString(columnEnvRec);

            conversacion = new DatosConversacion(auth_key, env_rec);

            c.close();
        }
        else {
            c.close();
        }

        return conversacion;
    }

    /**
     * Same query shape as getLastInvitation(String), with env_rec taking the place of tipo in both
     * the subquery and the outer filter, and bound twice for the same reason.
     */
    public static DatosConversacion getLastInvitationEnvRec(String env_rec){
        DatosConversacion conversacion = null;
        String where = "fecha IN (SELECT max(fecha) FROM invitaciones WHERE env_rec=?) and " +
                "env_rec=?";
        String[] whereArgs = { env_rec, env_rec };
        String[] projectionContacts = {
                "auth_key",
                "env_rec"
        };

        Uri uri_invitaciones = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones");

        Cursor c = AppController.getAppContext().getContentResolver().query(uri_invitaciones, projectionContacts, where, whereArgs, null);
        if (c != null && c.moveToLast()){
            int columnAuthkey = c.getColumnIndex("auth_key");
            int columnEnvRec = c.getColumnIndex("env_rec");

            String auth_key = c.getString(columnAuthkey);
            String env_rec_local = c.getString(columnEnvRec);

            conversacion = new DatosConversacion(auth_key, env_rec_local);

            c.close();
        }
        else {
            c.close();
        }

        return conversacion;
    }

    /**
     * Newest invitation of any tipo or env_rec. The selection has no placeholders, so null
     * selection arguments are passed.
     */
    public static DatosConversacion getLastInvitation(){
        DatosConversacion conversacion = null;
        String where = "fecha IN (SELECT max(fecha) FROM invitaciones)";
        String[] projectionContacts = {
                "auth_key",
                "env_rec"
        };

        Uri uri_invitaciones = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones");

        Cursor c = AppController.getAppContext().getContentResolver().query(uri_invitaciones, projectionContacts, where, null, null);
        if (c != null && c.moveToLast()){
            int columnAuthkey = c.getColumnIndex("auth_key");
            int columnEnvRec = c.getColumnIndex("env_rec");

            String auth_key = c.getString(columnAuthkey);
            String env_rec = c.getString(columnEnvRec);

            conversacion = new DatosConversacion(auth_key, env_rec);

            c.close();
        }
        else {
            c.close();
        }

        return conversacion;
    }

    /**
     * Inserts the caller's values unchanged, so the keys in cv must be column names the provider
     * accepts. The Uri returned by insert is discarded.
     */
    public static void addInvitation(ContentValues cv){
        Uri uri_invitaciones = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones");

        AppController.getAppContext().getContentResolver().insert(uri_invitaciones, cv);
    }

    public static void removeOneInvitation(String conversacion_auth_key){
        Uri uri_invitaciones = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones");

        // The argument is passed as the delete's whole selection clause, with null selection
        // arguments. Which rows go depends on that text and on how the provider reads it.
        AppController.getAppContext().getContentResolver().delete(uri_invitaciones, conversacion_auth_key, null);
    }
}
