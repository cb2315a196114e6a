package com.daldelin.kakuybreak.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.FirebaseContact;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.PhoneContacts;
import com.daldelin.kakuybreak.utils.ConvertUtils;
import com.daldelin.kakuybreak.utils.CryptoUtils;

import java.util.ArrayList;

/**
 * Esta clase es la encargada de de definir todas las acciones sobre las bases de datos.
 */
public class DBOperations {

    /**
     * Este objeto es la base de datos.
     */
    private SQLiteDatabase sqlDB;

    /**
     * Este objeto es el acceso a todos los métodos y caracteristicas de la base de datos.
     */
    private DBHelper dbHelper;

    /**
     * Este objeto es el actual contexto de la aplicación.
     */
    private Context context;

    /**
     * Constructura de la clase con parametro de contexto.
     *
     * @param context Este objeto es el contexto de la aplicación.
     */
    public DBOperations(Context context) {
        this.context = context;
        // Every operation asks this helper for a database, and the sqlDB field is reassigned on
        // each call rather than opened once here.
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Este método sirve para insertar un contacto de la agenda del dispositivo e información.
     *
     * @param contentValues Esta es la información de un contacto en concreto.
     * @return La función devuelve true en caso de insertar correctamente este registro.
     * @throws Exception Esta exception es devuelta cuando hay algún error, el mensaje informa del error generado.
     */
    public boolean addOnePhoneContact(ContentValues contentValues) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so any id of zero or less is turned into an
        // exception. The method never returns false.
        long id = sqlDB.insert("phonecontact", "", contentValues);
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede insertar un registro");
        }
        return true;
    }

    /**
     * Este método sirve para eliminar el contacto seleccionado en base al numero de telefono del dispositivo.
     *
     * @param numTelefono Se utiliza como parametro el numero de telefono del contacto a eliminar en la DB.
     * @return La función devuelve true en caso de eliminar correctamente un contacto.
     * @throws Exception Esta exception es devuelta cuando hay algún error, el mensaje informa del error generado.
     */
    public boolean removeOnePhoneContact(String numTelefono) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        // A String passed through String.valueOf stays as it is. A null number becomes the literal
        // text "null" and is compared as such.
        String where = "numero=?";
        // Delete returns the number of rows removed. Every row with this number is deleted. Zero
        // rows matched counts as a failure and throws.
        long id = sqlDB.delete("phonecontact", where, new String[]{String.valueOf(numTelefono)});
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede insertar un registro");
        }
        return true;
    }

    /**
     * Este método sirve para obtener todos los contactos de la agenda del dispositivo.
     *
     * @return La función devuelve una lista de contactos en forma de ArrayList.
     */
    public ArrayList<PhoneContacts> getAllPhoneContacts() {
        ArrayList<PhoneContacts> listaContactos = new ArrayList<>();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String sortOrder = "nombre ASC";
        String[] projectionContacts = {"_id", "nombre",
                "numero"};
        Cursor c = sqlDB.query("phonecontact" /* table */,
                projectionContacts /* columns */, null /* selection */, null /* selectionArgs */, null /* groupBy */, null /* having */, sortOrder /* orderBy */);


        if (c != null && c.moveToFirst()) {
            int colId = c.getColumnIndex("_id");
            int colNombre = c.getColumnIndex("nombre");
            int colNumero = c.getColumnIndex("numero");
            do {
                int id = c.getInt(colId);
                String nombre = c.getString(colNombre);
                String numero = c.getString(colNumero);
                // The _id is read but not kept; PhoneContacts carries only the name and the
                // number.
                listaContactos.add(new PhoneContacts(nombre, numero));
            } while (c.moveToNext());
        }
        c.close();
        return listaContactos;
    }

    /**
     * Este método sirve para obtener un registro seleccionado en base al numero de telefono del dispositivo.
     *
     * @param numeroTelefono Se utiliza como parametro el numero de telefono del contacto a obtener en la DB.
     * @return La función devuelve el objeto PhoneContacts, o null si no existe.
     */
    public PhoneContacts getOnePhoneContact(String numeroTelefono) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String where = "numero=?";
        String sortOrder = "nombre ASC";
        String[] projectionContacts = {"_id", "nombre",
                "numero"};
        Cursor c = sqlDB.query("phonecontact", projectionContacts, where,
                new String[]{String.valueOf(numeroTelefono)}, null, null, sortOrder);
        PhoneContacts phoneContact = null;
        // Only the first row is used. If several rows share the number, the one whose nombre sorts
        // first is returned.
        if (c != null && c.moveToFirst()) {
            int colId = c.getColumnIndex("_id");
            int colNombre = c.getColumnIndex("nombre");
            int colNumero = c.getColumnIndex("numero");
            int id = c.getInt(colId);
            String nombre = c.getString(colNombre);
            String numero = c.getString(colNumero);
            c.close();
            phoneContact = new PhoneContacts(nombre, numero);
        }
        else {
            c.close();
        }
        return phoneContact;
    }

    /**
     * Este método sirve para insertar un contactos en la DB de clientes/contactos.
     *
     * @param contentValues Esta es la información de un contacto en concreto.
     * @return La función devuelve true en caso de insertar correctamente este registro.
     * @throws Exception Esta exception es devuelta cuando hay algún error, el mensaje informa del error generado.
     */
    public boolean addOneContact(ContentValues contentValues) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        long id = sqlDB.insert("contactos", "", contentValues);
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede insertar un registro");
        }
        return true;
    }

    /**
     * Este método sirve para eliminar el contacto seleccionado en base al numero de telefono.
     *
     * @param numTelefono Se utiliza como parametro el numero de telefono del contacto a eliminar en la DB.
     * @return La función devuelve true en caso de eliminar correctamente un contacto.
     * @throws Exception Esta exception es devuelta cuando hay algún error, el mensaje informa del error generado.
     */
    public boolean removeOneContact(String numTelefono) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        String where = "num_completo=?";
        long id = sqlDB.delete("contactos", where, new String[]{String.valueOf(numTelefono)});
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede insertar un registro");
        }
        return true;
    }

    /**
     * Este método sirve para obtener todos los contactos que esten dados de alta en la aplicación
     *
     * @return La función devuelve una lista de contactos en forma de ArrayList.
     */
    public ArrayList<KakuyContacts> getAllContacts() {
        ArrayList<KakuyContacts> listaContactos = new ArrayList<>();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String sortOrder = "nombre ASC";
        String[] projectionContacts = {"_id", "nombre",
                "num_completo", "prefijo", "numero", "foto",
                "version", "publicKey"};
        Cursor c = sqlDB.query("contactos" /* table */,
                projectionContacts /* columns */, null /* selection */, null /* selectionArgs */, null /* groupBy */, null /* having */, sortOrder /* orderBy */);


        if (c != null && c.moveToFirst()) {
            int colId = c.getColumnIndex("_id");
            int colNombre = c.getColumnIndex("nombre");
            int colNumeroCompleto = c.getColumnIndex("num_completo");
            int colPrefijo = c.getColumnIndex("prefijo");
            int colNumero = c.getColumnIndex("numero");
            int colFoto = c.getColumnIndex("foto");
            int colVersion = c.getColumnIndex("version");
            int colPublicKey = c.getColumnIndex("publicKey");
            do {
                int id = c.getInt(colId);
                String nombre = c.getString(colNombre);
                String numeroCompleto = c.getString(colNumeroCompleto);
                String prefijo = c.getString(colPrefijo);
                String numero = c.getString(colNumero);
                long version = c.getLong(colVersion);
                String publicKey = c.getString(colPublicKey);
                byte[] data = c.getBlob(colFoto);
                // Every contact row is expected to hold a photo blob. The blob is decoded into a
                // Bitmap once for each row.
                Bitmap imagen = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The contact is built from prefijo and numero separately. The last two
                // constructor arguments are always null here.
                listaContactos.add(new KakuyContacts(nombre, numero, prefijo, imagen, version, publicKey, null, null));
            } while (c.moveToNext());
        }
        c.close();
        return listaContactos;
    }

    /**
     * Este método sirve para obtener todos los contactos que esten dados de alta en la aplicación
     *
     * @return La función devuelve los contactos en forma de cursor.
     */
    public Cursor getAllContactsCursor() {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String sortOrder = "nombre ASC";
        String[] projectionContacts = {"_id", "nombre",
                "num_completo", "prefijo", "numero", "foto",
                "version", "publicKey"};
        Cursor c = sqlDB.query("contactos" /* table */,
                projectionContacts /* columns */, null /* selection */, null /* selectionArgs */, null /* groupBy */, null /* having */, sortOrder /* orderBy */);
        // The caller owns the returned cursor and must close it.
        return c;

    }

    /**
     * Este método sirve para obtener un registro seleccionado en base al numero de telefono.
     *
     * @param numeroTelefono Este es el numero de telefono del contacto a seleccionar en la DB.
     * @return La función devuelve un objeto de tipo KakuyContacts, o null si no existe.
     */
    public KakuyContacts getOneContact(String numeroTelefono) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String where = "num_completo=?";
        String sortOrder = "nombre ASC";
        String[] projectionContacts = {"_id", "nombre",
                "num_completo", "prefijo", "numero", "foto",
                "version", "publicKey"};
        Cursor c = sqlDB.query("contactos", projectionContacts, where,
                new String[]{String.valueOf(numeroTelefono)}, null, null, sortOrder);
        KakuyContacts contact = null;
        if (c != null && c.moveToFirst()) {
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
            byte[] data = c.getBlob(colFoto);
            Bitmap imagen = BitmapFactory.decodeByteArray(data, 0, data.length);
            c.close();
            contact = new KakuyContacts(nombre, numero, prefijo, imagen, version, publicKey, null, null);
        }
        else {
            c.close();
        }
        return contact;
    }

    /**
     * Este método sirve para insertar un tercero confiable en la DB de terceros.
     *
     * @param contentValues Esta es la información de un invitado en concreto.
     * @return La función devuelve true en caso de insertar correctamente este registro.
     * @throws Exception Esta exception es devuelta cuando hay algún error, el mensaje informa del error generado.
     */
    public boolean addOneTercero(ContentValues contentValues) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        // The hash is taken from num_completo before that key is removed below, so these two steps
        // must keep this order. Terceros rows are found later only by this hash, never by the
        // plain number.
        contentValues.put("identificador", CryptoUtils.generateHash(contentValues.getAsString("num_completo")));
        // Prefijo, num_completo, numero and publicKey are dropped, so the terceros row keeps only
        // the hash and the remaining fields. The caller's ContentValues is changed in place and no
        // longer holds these keys after the call.
        contentValues.remove("prefijo");
        contentValues.remove("num_completo");
        contentValues.remove("numero");
        contentValues.remove("publicKey");
        long id = sqlDB.insert("terceros", "", contentValues);
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede insertar un registro");
        }
        return true;
    }

    /**
     * Este método sirve para obtener un registro de un tercero en DB de terceros.
     *
     * @param identificador Este es el codigo identificador del invitado.
     * @return La función devuelve un objeto de tipo KakuyContacts, o null si no existe.
     */
    public KakuyContacts getOneTercero(String identificador) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String where = "identificador=?";
        String sortOrder = "nombre ASC";
        String[] projectionContacts = {"_id", "identificador", "nombre",
                "foto", "version"};
        Cursor c = sqlDB.query("terceros", projectionContacts, where,
                new String[]{String.valueOf(identificador)}, null, null, sortOrder);
        KakuyContacts tercero = null;
        if (c != null && c.moveToFirst()) {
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
            Bitmap imagen = BitmapFactory.decodeByteArray(data, 0, data.length);
            c.close();
            // The hashed identificador is passed in the position other calls use for the phone
            // number. Prefijo and publicKey are always null for terceros.
            tercero = new KakuyContacts(nombre, identif, null, imagen, version, null, null, null);
        }
        else {
            c.close();
        }
        return tercero;
    }

    /**
     * Este método sirve para insertar una nueva invitación en la agenda y luego todos los registro de todos los invitados.
     *
     * @param contentValues Esta es la información de una invitación en concreto.
     * @return La función devuelve true en caso de insertar correctamente la invitación y si se insertan todos los invitados.
     * @throws Exception Esta exception es devuelta cuando hay algún error, el mensaje informa del error generado.
     */
    public boolean addOneInvitation(ContentValues contentValues) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        ArrayList<FirebaseContact> listaContactos;
        // The guest list arrives as a serialized byte array under "invitados". It is read before
        // that key is removed, so that the list goes into its own table and not into the
        // invitaciones row.
        listaContactos = (ArrayList<FirebaseContact>) ConvertUtils.fromByteArray(contentValues.getAsByteArray("invitados"));
        contentValues.remove("invitados");
        // The invitation row is inserted before any guests. No transaction wraps these inserts, so
        // if a guest insert fails, the invitation and any guests already added stay in the
        // database.
        long idInv = sqlDB.insert("invitaciones", "", contentValues);
        if (idInv <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede insertar una invitacion");
        }
        for (FirebaseContact contacts : listaContactos) {
            ContentValues cv = new ContentValues();
            cv.put("contacto", contacts.getNumero());
            // Each guest is linked to the conversation by auth_key, stored as key_conversacion.
            // That is the value getInvitadosConversacion later filters on.
            cv.put("key_conversacion", contentValues.getAsString("auth_key"));
            long idInvitado = sqlDB.insert("invitados", "", cv);
            if (idInvitado <= 0) {
                throw new Exception("ERROR en BASE DATOS, No se puede insertar una relacion entre invitacion e invitado");
            }
        }
        return true;
    }


    /**
     * Este método sirve para obtener todas las invitaciones enviadas o recibidas.
     *
     * @param env_rec Este campo es utilizado para indicar si se quieren consultar invitaciones enviadas o recibidas.
     * @return La función devuelve una lista de invitaciones en forma de cursor.
     */
    public Cursor getInvitationsCursor(String env_rec) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        // env_rec selects between sent and received invitations. The value is compared as text.
        String where = "env_rec=?";
        String sortOrder = "fecha ASC";
        String[] projectionContacts = {"_id", "auth_key", "fecha", "timestamp",
                "tema", "tipo", "env_rec"};
        Cursor cursor = sqlDB.query("invitaciones", projectionContacts, where,
                new String[]{String.valueOf(env_rec)}, null, null, sortOrder);
        // The cursor is returned open, sorted by fecha, and the caller must close it.
        return cursor;
    }

    /**
     * Este método sirve para obtener todas las invitaciones enviadas o recibidas.
     *
     * @param env_rec Este campo es utilizado para indicar si se quieren consultar invitaciones enviadas o recibidas.
     * @return La función devuelve una lista de invitaciones en forma de ArrayList.
     */
    public ArrayList<DatosConversacion> getInvitations(String env_rec) {
        ArrayList<DatosConversacion> listaInvitaciones = new ArrayList<>();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String where = "env_rec=?";
        String sortOrder = "fecha ASC";
        String[] projectionContacts = {"_id", "auth_key", "fecha", "timestamp",
                "tema", "tipo", "env_rec"};
        Cursor c = sqlDB.query("invitaciones" /* table */,
                projectionContacts /* columns */, where /* selection */, new String[]{String.valueOf(env_rec)} /* selectionArgs */, null /* groupBy */, null /* having */, sortOrder /* orderBy */);


        if (c != null && c.moveToFirst()) {
            int colId = c.getColumnIndex("_id");
            int colAuthKey = c.getColumnIndex("auth_key");
            int colFecha = c.getColumnIndex("fecha");
            int colTimestamp = c.getColumnIndex("timestamp");
            int colTema = c.getColumnIndex("tema");
            int colTipo = c.getColumnIndex("tipo");
            int colEnvRec = c.getColumnIndex("env_rec");
            do {
                int id = c.getInt(colId);
                String authKey = c.getString(colAuthKey);
                String fecha = c.getString(colFecha);
                String timestamp = c.getString(colTimestamp);
                String tema = c.getString(colTema);
                String tipo = c.getString(colTipo);
                String envRec = c.getString(colEnvRec);
                // The _id is read but not passed on; each invitation is keyed by its auth_key.
                listaInvitaciones.add(new DatosConversacion(authKey, fecha, timestamp, tema, tipo, envRec));
            } while (c.moveToNext());
        }
        c.close();
        return listaInvitaciones;
    }

    /**
     * Este método sirve para obtener el listado de participantes de una conversación.
     *
     * @param auth_key Este campo es utilizado como id de conversación.
     * @return La función devuelve una lista de participantes en forma de objetos de tipo KakuyContacts.
     */
    public ArrayList<KakuyContacts> getInvitadosConversacion(String auth_key) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String where = "key_conversacion=?";
        String sortOrder = "contacto ASC";
        String[] projectionContacts = {"_id", "contacto"};
        Cursor c = sqlDB.query("invitados" /* table */,
                projectionContacts /* columns */, where /* selection */, new String[]{String.valueOf(auth_key)} /* selectionArgs */, null /* groupBy */, null /* having */, sortOrder /* orderBy */);
        ArrayList<String> listaNumContactos = new ArrayList<>();

        if (c != null && c.moveToFirst()) {
            int colId = c.getColumnIndex("_id");
            int colNumContacto = c.getColumnIndex("contacto");
            do {
                int id = c.getInt(colId);
                String numContacto = c.getString(colNumContacto);
                listaNumContactos.add(numContacto);
            } while (c.moveToNext());
        }
        ArrayList<KakuyContacts> listaContactos = new ArrayList<>();
        for (String contacto : listaNumContactos) {
            // This runs one query per guest number. A number with no row in contactos makes
            // getOneContact return null, and that null is added to the list as it is.
            listaContactos.add(getOneContact(contacto));
        }
        // The cursor stays open until all numbers have been collected. It is closed only after the
        // per-guest lookups, which open cursors of their own.
        c.close();
        return listaContactos;
    }

    /**
     * Este método sirve para modificar un registro en la DB de clientes/contactos de la agenda.
     *
     * @param contentValues Esta es la información a modificar en el registro dado.
     * @return La función devuelve true en caso de modificar correctamente.
     * @throws Exception Esta exception es devuelta cuando hay algún error, el mensaje informa del error generado.
     */
    public boolean updateOneContact(ContentValues contentValues) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        String where = "num_completo=?";
        // The row is found by joining prefijo and numero, so num_completo must have been stored as
        // exactly that join. For example, prefijo "34" and numero "600111222" match num_completo
        // "34600111222". A missing key turns into the text "null", so no row matches and the
        // method throws.
        String[] whereArgs = {String.valueOf(contentValues.get("prefijo")) + contentValues.get("numero")};
        // Update returns the number of rows changed. Zero, meaning no row with that num_completo,
        // is reported as an exception, not as false.
        long id = sqlDB.update("contactos", contentValues, where, whereArgs);
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede insertar un registro");
        }
        return true;
    }

    public boolean updateOneTercero(ContentValues contentValues) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        // The identificador is rebuilt from num_completo the same way as in addOneTercero. An
        // update therefore matches the row inserted there only if num_completo is the same string.
        contentValues.put("identificador", CryptoUtils.generateHash(contentValues.getAsString("num_completo")));
        contentValues.remove("prefijo");
        contentValues.remove("num_completo");
        contentValues.remove("numero");
        contentValues.remove("publicKey");
        String where = "identificador=?";
        // The where argument is the hash just stored under identificador, not the plain number,
        // because the plain number was removed above.
        String[] whereArgs = {String.valueOf(contentValues.getAsString("identificador"))};
        long id = sqlDB.update("terceros", contentValues, where, whereArgs);
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede insertar un registro");
        }
        return true;
    }

    public boolean modifyInvitationTimestamp(String auth_key, long timeInMillis) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Every invitation row with this auth_key gets the new time in milliseconds. If none
        // matches, an exception is thrown.
        cv.put("timestamp", timeInMillis);
        String where = "auth_key=?";
        long id = sqlDB.update("invitaciones", cv, where, new String[]{String.valueOf(auth_key)});
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede modificar un registro");
        }
        return true;
    }

    /**
     * Este método sirve para eliminar la invitación de la conversación seleccionada en base a su auth_key.
     *
     * @param auth_key Se utiliza como parametro el auth_key de la conversación a eliminar en la DB.
     * @return La función devuelve true en caso de eliminar correctamente la invitación.
     * @throws Exception Esta exception es devuelta cuando hay algún error, el mensaje informa del error generado.
     */
    public boolean removeOneInvitation(String auth_key) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        String where = "auth_key=?";
        // Only the invitaciones row is deleted here. Rows in invitados that share this auth_key
        // are not touched by this method.
        long id = sqlDB.delete("invitaciones", where, new String[]{String.valueOf(auth_key)});
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede borrar un registro");
        }
        return true;
    }

    /**
     * Este método sirve para comprobar si en la conversación pasada ya se ha enviado un mensaje de ella.
     * @param auth Este es el codigo identificador de la conversación.
     * @return La función devuelve true en caso de que ya se haya enviado un mensaje en la conversación concreta
     * sino devuelve false.
     */
    public boolean lastMessageWasSended(String auth) {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getReadableDatabase();
        String where = "auth_key=?";
        String sortOrder =  "auth_key ASC";
        String[] projectionContacts = {"last"};
        Cursor c = sqlDB.query("invitaciones" /* table */,
                projectionContacts /* columns */, where /* selection */, new String[]{String.valueOf(auth)} /* selectionArgs */,
                null /* groupBy */, null /* having */, sortOrder /* orderBy */);


        boolean lastSended = false;
        // A missing invitation reads as false, the same as a row whose last flag is 0.
        if (c != null && c.moveToFirst()) {
            int colLastMessage = c.getColumnIndex("last");
            int lastMessage = c.getInt(colLastMessage);
            c.close();
            // Any non-zero value counts as true. setlastMessage only ever writes 1 or 0.
            lastSended = lastMessage != 0;
        }
        else{
            c.close();
        }
        return lastSended;
    }

    public boolean setlastMessage(String auth_key, boolean value) throws Exception {
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlDB = dbHelper.getWritableDatabase();
        int valor;
        // The boolean is stored as the integer 1 or 0, which lastMessageWasSended reads back.
        valor = (value ? 1 : 0);
        ContentValues cv = new ContentValues();
        cv.put("last", valor);
        String where = "auth_key=?";
        // Zero rows updated, meaning the auth_key is unknown, throws instead of returning false.
        long id = sqlDB.update("invitaciones", cv, where, new String[]{String.valueOf(auth_key)});
        if (id <= 0) {
            throw new Exception("ERROR en BASE DATOS, No se puede modificar un registro");
        }
        return true;
    }
}
