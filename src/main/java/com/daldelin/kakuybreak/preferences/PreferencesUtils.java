package com.daldelin.kakuybreak.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldelin.kakuybreak.application.AppController;

/**
 * Clase con los metodos utiles a utilizar para el manejo de
 * preferencias en la aplicacion
 *
 */
public class PreferencesUtils {
    /**
     * INCREMENTAR adds one to the counter. DECREMENTAR resets it to zero in operarNumero rather
     * than subtracting one.
     */
    public static final int INCREMENTAR = 0;
    public static final int DECREMENTAR = 1;

    /**
     * Metodo para determinar si hay preferencias contenidas en el archivo
     * compartido de la app
     * @return boolean
     */
    public static boolean existsPreferences(){
        boolean exists = false;
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences(PrefsConstants.NOM_ARCHIVO, Context.MODE_PRIVATE);
        // True only when all four string keys have a value. An empty string counts as present, and
        // the counter keys are not checked.
        if(!(prefs.getString(PrefsConstants.NOMBRE, null)==null) && !(prefs.getString(PrefsConstants.NUM_COMPLETO, null)==null) && !(prefs.getString(PrefsConstants.PREFIJO, null)==null) && !(prefs.getString(PrefsConstants.NUMERO, null)==null)) {
            exists = true;
        }
        return exists;
    }

    /**
     * Metodo para modificar el numero de cafes y refrescos que el usuario tiene pendientes
     */
    private static void modificarNumeroCafes(int numero){
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences(PrefsConstants.NOM_ARCHIVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PrefsConstants.CAFES_PENDIENTES, numero);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }

    private static void modificarNumeroRefrescos(int numero){
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences(PrefsConstants.NOM_ARCHIVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PrefsConstants.REFRESCOS_PENDIENTES, numero);
        editor.commit();
    }
    /**
     * Metodo para modificar el indicador,  perteneciente al tipo del producto que se ha indicado,
     * con la operacion que ser quiere realizar en el indicador especificado (INCREMENTAR VALOR / PONER A CERO)
     * @param tipo
     * @param operacion
     */
    public static synchronized void modificarIndicador(String tipo, int operacion){
        // Static synchronized, so this overload and the one below share the class lock. Their
        // read, change and commit cannot interleave with each other. An unknown tipo changes
        // nothing.
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences(PrefsConstants.NOM_ARCHIVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int numero;
        switch (tipo){
            case "CAFE":
                numero = prefs.getInt(PrefsConstants.CAFES_PENDIENTES, 0);
                numero = operarNumero(operacion, numero);
                editor.putInt(PrefsConstants.CAFES_PENDIENTES, numero);
                editor.commit();
                break;
            case "REFRESCO":
                numero = prefs.getInt(PrefsConstants.REFRESCOS_PENDIENTES, 0);
                numero = operarNumero(operacion, numero);
                editor.putInt(PrefsConstants.REFRESCOS_PENDIENTES, numero);
                editor.commit();
                break;
        }
    }

    /**
     * Always acts on the coffee counter, whatever product is meant.
     */
    public static synchronized void modificarIndicador(int operacion){
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences(PrefsConstants.NOM_ARCHIVO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int numero;
        numero = prefs.getInt(PrefsConstants.CAFES_PENDIENTES, 0);
        numero = operarNumero(operacion, numero);
        editor.putInt(PrefsConstants.CAFES_PENDIENTES, numero);
        editor.commit();
    }

    /**
     * Metodo para operar con el numero pasando la operacion al indicador
     * @return Nuevo indicador con la operacion ya aplicada
     */
    private static int operarNumero(int operacion, int numero){
        // An unknown operation returns the number unchanged. Incrementing Integer.MAX_VALUE wraps
        // to a negative value.
        switch (operacion){
            case INCREMENTAR:
                numero ++;
                break;
            case DECREMENTAR:
                numero = 0;
                break;
        }
        return numero;
    }
}
