/*
 * Exposes the app's SQLite tables through content URIs. A static UriMatcher turns each path into a
 * code, and query reads through the DBHelper singleton, either with SQLiteQueryBuilder on one
 * table or with hand-written joins and unions. Insert, delete and update hand the data to a new
 * DBOperations on every call. Cursors are registered on their request URI, and each write that
 * DBOperations reports as done notifies that URI; contact writes through contactos or phonecontact
 * also notify the combined all URI so list cursors refresh. onCreate must have obtained the helper
 * first, because query and insert dereference dbHelper.
 */
package com.daldelin.kakuybreak.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.daldelin.kakuybreak.database.DBHelper;
import com.daldelin.kakuybreak.database.DBOperations;

public class AppContentProvider extends ContentProvider {

    private DBHelper dbHelper;
    /**
     * Reassigned at the start of each query and insert with the database that call needs; only
     * query reads it afterwards.
     */
    private SQLiteDatabase sqlDB;

    /**
     * Match codes returned by sUriMatcher; they only need to differ from each other and from 0,
     * the root URI's code.
     */
    private static final int INVITACIONES_ALL = 1;
    private static final int INVITACIONES_ONE = 2;
    private static final int INVITADOS_ALL = 3;
    private static final int CONTACTOS_ALL = 4;
    private static final int CONTACTOS_ONE = 5;
    private static final int INVITACIONES_COMPLETAS_ALL = 6;
    private static final int INVITACIONES_COMPLETAS_ONE = 7;
    private static final int INVITACIONES_ENVIADAS_ALL = 8;
    private static final int INVITACIONES_RECIBIDAS_ALL = 9;
    private static final int TERCEROS_ONE = 10;
    private static final int PHONE_CONTACTOS_ALL = 11;
    private static final int PHONE_CONTACTOS_ONE = 12;
    private static final int ALL_CONTACTS = 13;

    // The root URI itself is mapped to code 0
    private static final UriMatcher sUriMatcher = new UriMatcher(0);

    static{
        // A # segment matches only digits, so invitaciones/Completas, /Enviadas and /Recibidas
        // reach their own codes instead of INVITACIONES_ONE, and contactos/# or phonecontact/#
        // match 34600111222 but not +34600111222.
        sUriMatcher.addURI(Contrato.AUTHORITY, "invitaciones", INVITACIONES_ALL);
        sUriMatcher.addURI(Contrato.AUTHORITY, "invitaciones/#", INVITACIONES_ONE);
        sUriMatcher.addURI(Contrato.AUTHORITY, "invitaciones/Completas", INVITACIONES_COMPLETAS_ALL);
        sUriMatcher.addURI(Contrato.AUTHORITY, "invitaciones/Enviadas", INVITACIONES_ENVIADAS_ALL);
        sUriMatcher.addURI(Contrato.AUTHORITY, "invitaciones/Recibidas", INVITACIONES_RECIBIDAS_ALL);
        sUriMatcher.addURI(Contrato.AUTHORITY, "invitaciones/Completas/#", INVITACIONES_COMPLETAS_ONE);
        sUriMatcher.addURI(Contrato.AUTHORITY, "invitados", INVITADOS_ALL);
        sUriMatcher.addURI(Contrato.AUTHORITY, "contactos", CONTACTOS_ALL);
        sUriMatcher.addURI(Contrato.AUTHORITY, "contactos/#", CONTACTOS_ONE);
        sUriMatcher.addURI(Contrato.AUTHORITY, "phonecontact", PHONE_CONTACTOS_ALL);
        sUriMatcher.addURI(Contrato.AUTHORITY, "phonecontact/#", PHONE_CONTACTOS_ONE);
        sUriMatcher.addURI(Contrato.AUTHORITY, "all", ALL_CONTACTS);
        // terceros has no id form; callers filter it through the query selection.
        sUriMatcher.addURI(Contrato.AUTHORITY, "terceros", TERCEROS_ONE);
    }

    @Override
    public boolean onCreate() {
        // The helper is a shared instance; returning false tells the platform the provider failed
        // to start.
        dbHelper = DBHelper.getInstance(getContext());
        return(dbHelper == null)?false:true;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Fetched per call and kept in sqlDB, which the raw-query branches below read directly.
        this.sqlDB = dbHelper.getReadableDatabase();
        Cursor c;

        int uriType = sUriMatcher.match(uri);

        // Each case either sets the table and adjusts selection, args or sort for the shared query
        // at the end, or runs its own raw SQL and returns early.
        switch(uriType){
            case INVITACIONES_ALL:
                // The caller's sortOrder is discarded here and in every other case that assigns
                // it, so newest invitations come first.
                sortOrder = "fecha DESC";
                qb.setTables("invitaciones");
                break;
            case INVITACIONES_ONE:
                // The path segment is the row's _id and replaces any caller selection and args.
                selection = "_id=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                qb.setTables("invitaciones");
                break;
            case INVITACIONES_COMPLETAS_ALL:
                // Ignores projection, selection, args and sort; the inner joins drop invitations
                // with no matching guest or contact and repeat an invitation once per matching
                // guest.
                String INVITACIONES_COMPLETAS_QUERY = "SELECT invitaciones._id, auth_key, fecha, tema, tipo, env_rec, foto " +
                        "FROM invitaciones " +
                        "INNER JOIN invitados ON invitaciones.auth_key = invitados.key_conversacion " +
                        "INNER JOIN contactos ON invitados.contacto = contactos.num_completo ";
                c = sqlDB.rawQuery(INVITACIONES_COMPLETAS_QUERY, null);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            case INVITACIONES_ENVIADAS_ALL:
                sortOrder = "fecha DESC";
                // The caller's selection and args are kept and the fixed filter is ANDed on, so
                // tema=? becomes tema=? AND env_rec='enviada' with the same args.
                if(selection!=null){
                    selection = selection + " AND env_rec='enviada'";
                }else{
                    selection = "env_rec='enviada'";
                }
                qb.setTables("invitaciones");
                break;
            case INVITACIONES_RECIBIDAS_ALL:
                sortOrder = "fecha DESC";
                if(selection!=null){
                    selection = selection + " AND env_rec='recibida'";
                }else{
                    selection = "env_rec='recibida'";
                }
                qb.setTables("invitaciones");
                break;
            case INVITACIONES_COMPLETAS_ONE:
                // The numeric path segment is bound as the auth_key; selection is overwritten only
                // to build the WHERE clause, so caller filters and projection are dropped.
                selection = "auth_key=?";
                String INVITACIONES_COMPLETAS_ONE_QUERY = "SELECT invitaciones._id, auth_key, fecha, tema, tipo, env_rec, foto " +
                        "FROM invitaciones " +
                        "INNER JOIN invitados ON invitaciones.auth_key = invitados.key_conversacion " +
                        "INNER JOIN contactos ON invitados.contacto = contactos.num_completo " +
                        "WHERE " + selection;
                c = sqlDB.rawQuery(INVITACIONES_COMPLETAS_ONE_QUERY, new String[]{uri.getLastPathSegment()});
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            case INVITADOS_ALL:
                qb.setTables("invitados");
                break;
            case CONTACTOS_ALL:
                sortOrder = "nombre ASC";
                qb.setTables("contactos");
                break;
            case CONTACTOS_ONE:
                // The path segment is compared to num_completo, so lookups use the full number;
                // caller selection and args are replaced.
                selection = "num_completo=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                qb.setTables("contactos");
                break;
            case PHONE_CONTACTOS_ALL:
                sortOrder = "nombre ASC";
                qb.setTables("phonecontact");
                break;
            case PHONE_CONTACTOS_ONE:
                // Phone contacts are matched on their numero column.
                selection = "numero=?";
                selectionArgs = new String[]{uri.getLastPathSegment()};
                qb.setTables("phonecontact");
                break;
            case ALL_CONTACTS:
                // Kakuy contacts (tipo 0) followed by phone contacts (tipo 1), filtered by name prefix
                String ALL_CONTACTS_QUERY = "SELECT * FROM (" +
                        " SELECT * FROM " +
                        "(" +
                        " SELECT _id, nombre, num_completo, prefijo, numero, foto, version, publicKey, 0 AS tipo " +
                        "FROM Contactos " +
                        "ORDER BY nombre ASC" +
                        " )" +
                        " UNION ALL " +
                        "SELECT * FROM (" +
                        " SELECT _id, nombre, numero, " +
                        "null AS prefijo, null AS numero, " +
                        "null AS foto, null AS version, null AS publicKey, 1 AS tipo " +
                        "FROM PhoneContact " +
                        "ORDER BY nombre ASC" +
                        " )" +
                        " )" +
                        "WHERE nombre LIKE ?";
                // selection carries a name prefix, not SQL: "Ana" binds "Ana%", which SQLite's
                // LIKE matches case-insensitively for ASCII, so "Anabel" and "ANA" both match.
                c = sqlDB.rawQuery(ALL_CONTACTS_QUERY, new String[]{selection + "%"});
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            case TERCEROS_ONE:
                qb.setTables("terceros");
                break;
        }

        // A null projection returns every column; no grouping or having clause is applied.
        c = qb.query(sqlDB, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Cursors observe their URI and its descendants, so a notifyChange on contactos also
        // refreshes a cursor opened on contactos/123.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // The request URI is returned when the row was added; when adding it throws, the exception
        // is printed and null is returned.
        this.sqlDB = dbHelper.getWritableDatabase();

        // Only three codes insert; any other URI, or a DBOperations call that returns false, still
        // returns the request URI with nothing notified.
        switch(sUriMatcher.match(uri)){
            case INVITACIONES_ALL:
                try{
                    if(new DBOperations(getContext()).addOneInvitation(contentValues))
                        getContext().getContentResolver().notifyChange(uri, null);
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }
                break;
            case CONTACTOS_ALL:
                try{
                    if(new DBOperations(getContext()).addOneContact(contentValues)){
                        getContext().getContentResolver().notifyChange(uri, null);
                        // The combined contact list reads this table too, so its cursors are told
                        // to requery.
                        getContext().getContentResolver().notifyChange(Uri.parse(Contrato.ALL_CONTACTS_CONTENT_URI), null);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }
                break;
            // Inserting through all adds a phone contact and notifies only all, not phonecontact.
            case ALL_CONTACTS:
                try{
                    if(new DBOperations(getContext()).addOnePhoneContact(contentValues))
                        getContext().getContentResolver().notifyChange(uri, null);
                }catch(Exception e){
                    e.printStackTrace();
                    return null;
                }
        }

        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The rows deleted: auth_key and num_completo are UNIQUE, so one; phonecontact rows
        // sharing a number all go, and DBOperations only tells that some did, counted as one.
        // A failure is printed and counts none.
        int filas = 0;
        // selection is handed to DBOperations as a single key value rather than a WHERE clause,
        // and selectionArgs is never read; ContactosProviderHelper passes the bare phone number
        // here.
        switch(sUriMatcher.match(uri)){
            case INVITACIONES_ALL:
                try{
                    if(new DBOperations(getContext()).removeOneInvitation(selection)){
                        getContext().getContentResolver().notifyChange(uri, null);
                        filas = 1;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case CONTACTOS_ALL:
                try{
                    if(new DBOperations(getContext()).removeOneContact(selection)){
                        getContext().getContentResolver().notifyChange(uri, null);
                        getContext().getContentResolver().notifyChange(Uri.parse(Contrato.ALL_CONTACTS_CONTENT_URI), null);
                        filas = 1;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case PHONE_CONTACTOS_ALL:
                try{
                    if(new DBOperations(getContext()).removeOnePhoneContact(selection)){
                        getContext().getContentResolver().notifyChange(uri, null);
                        getContext().getContentResolver().notifyChange(Uri.parse(Contrato.ALL_CONTACTS_CONTENT_URI), null);
                        filas = 1;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
        return filas;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // num_completo is UNIQUE, so an update changes one row; a failure is printed and counts none.
        int filas = 0;
        // Only contactos is updatable; DBOperations picks the row from contentValues, so selection
        // and selectionArgs go unused.
        switch(sUriMatcher.match(uri)){
            case CONTACTOS_ALL:
                try{
                    if(new DBOperations(getContext()).updateOneContact(contentValues)){
                        getContext().getContentResolver().notifyChange(uri, null);
                        getContext().getContentResolver().notifyChange(Uri.parse(Contrato.ALL_CONTACTS_CONTENT_URI), null);
                        filas = 1;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }

        return filas;
    }
}
