/*
 * Reads mobile phone numbers and names from the device contacts provider, strips formatting
 * characters from each number, and adds or removes a stored country prefix around nine-digit
 * national numbers. The list queries filter on the mobile phone type and close their cursor before
 * returning, while the single lookup goes through the phone-lookup filter and returns null when no
 * row matches. The prefix helper reads the "prefijo" value from the "KakuyUser" shared
 * preferences, and the per-country tables map a dialing prefix to a number length or a leading
 * zero.
 */
package com.daldelin.kakuybreak.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.pojos.PhoneContacts;

import java.util.ArrayList;

public class PhoneNumberUtils {
    public static final Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    public static final String[] valuesToRequest = {ContactsContract.CommonDataKinds.Phone.NUMBER};
    /**
     * Used as the query's selection clause with no bound arguments, so only rows whose phone type
     * equals the mobile type constant come back.
     */
    public static final String selectionArgs = ContactsContract.CommonDataKinds.Phone.TYPE + " = "+ ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;

    public static final Uri uriPC = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    public static final String[] valuesToRequestPC = {ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
    public static final String selectionArgsPC = ContactsContract.CommonDataKinds.Phone.TYPE + " = "+ ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;


    public static final int NUMBER_SIZE =9; // por defecto en nuestro sistema numero telefonicos tiene en mismo tamanio 9 cifras

    /**
     * Only a number of exactly NUMBER_SIZE characters gets the prefix: "612345678" with stored
     * prefix "34" becomes "34612345678", while longer or shorter input is returned unchanged.
     */
    public static String prefixed(String numero){
        if(numero.length()== NUMBER_SIZE) {
            SharedPreferences sp = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
            String prefijo = sp.getString("prefijo", "");
            numero = prefijo + numero;
        }
        return numero;
    }


    /* Elimina prefijo si se solicita num con tamaño NUMBER_SIZE */
    public static String desprefixed(String numero){
        // Keeps the last NUMBER_SIZE characters, so "34612345678" gives start 2 and returns
        // "612345678"; input must have at least NUMBER_SIZE characters, or the negative start
        // makes substring throw.
        int init = numero.length() - NUMBER_SIZE;
        return numero.substring(init);
    }


    public static  ArrayList<String> getAllPhoneNumbers(Context context){
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(uri, valuesToRequest, selectionArgs, null, null);
        ArrayList<String> listaContactos= new ArrayList<>();
        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists and an empty list is returned otherwise.
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is NUMBER, the only column in the projection.
                String number = normalizeNumber(cursor.getString(0));
                listaContactos.add(number);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaContactos;
    }

    public static ArrayList<PhoneContacts> getAllPhoneContacts(Context context){
        ContentResolver cr = context.getContentResolver();
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
        Cursor cursor = cr.query(uriPC, valuesToRequestPC, selectionArgsPC, null, sortOrder);
        ArrayList<PhoneContacts> listaContactos= new ArrayList<>();
        if (cursor.moveToFirst()) {
            // Indexes are looked up by name once, before the loop, because the projection holds
            // both NUMBER and DISPLAY_NAME.
            int colNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int colName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);


            do {
                String number = normalizeNumber(cursor.getString(colNumber));
                String nombre = cursor.getString(colName);
                listaContactos.add(new PhoneContacts(nombre, number));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaContactos;
    }

    /**
     * Builds the contact from the first matching row's display name and the number exactly as
     * passed in, not a normalized one; null means the lookup found no row.
     */
    public static PhoneContacts getOnePhoneContacts(Context context, String number){
        PhoneContacts contacts = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                null, null, null);
        if(cursor.moveToFirst()){
            int colName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String nombre = cursor.getString(colName);
            contacts = new PhoneContacts(nombre,number);
        }
        cursor.close();

        return contacts;

    }

    /* Normalizar un numero */
    private static String normalizeNumber(String number){
        // Removes spaces, dashes, '#', '*', '+' and parentheses only, so "+34 (612) 345-678"
        // becomes "34612345678"; other characters are kept.
        String result = number;
        result = result.replace(" ","");
        result = result.replace("-","");
        result = result.replace("#","");
        result = result.replace("*","");
        result = result.replace("+","");
        result = result.replace("(","");
        result = result.replace(")","");
        return result;
    }


    /* Tamanio de numeros de telefonos fijos en paises */
    public static int getCountryNumberSize(String prefix){
        // Prefixes not listed below fall through the switch and return 0.
        int size = 0;
        switch (prefix){
            case "34":
                size = 9;
                break;
            case "33":
                size = 9;
                break;
            case "39":
                size = 10;
                break;
            case "49":
                size = 11;
                break;
            case "44":
                size = 11;
                break;
            case "351":
                size =9;
                break;
            case "1":
                size = 10;
                break;
        }
        return size;
    }
    public static String removeZeroNumber(String number){
        String result = number;
        // Drops a single leading zero only, so "0612" becomes "612" and "00612" becomes "0612".
        if(result.startsWith("0")){
            result = result.substring(1,result.length());
        }
        return result;
    }

    /**
     * Only prefixes "49" and "44" gain a leading zero, e.g. ("44", "7911123456") gives
     * "07911123456"; every other prefix, listed or not, leaves the number unchanged.
     */
    public static String addZeroNumber(String prefix,String number){
        String result = number;
        switch (prefix){
            case "34":
                break;
            case "33":
                break;
            case "39":
                break;
            case "49":
                result = "0"+result;
                break;
            case "44":
                result = "0"+result;
                break;
            case "351":
                break;
            case "1":
                break;
        }
        return result;
    }

}
