package com.daldelin.kakuybreak.preferences;

/**
 * Clase con las constantes uilizadas para el manejo de las 
 * preferencias en la aplicacion 
 *
 */
public class PrefsConstants {
    //Indicamos el nombre del archivo de preferencias
    public static final String NOM_ARCHIVO = "KakuyUser";

    //Indicamos los atributos donde se guardaran los datos
    public static final String PREFIJO = "prefijo";
    public static final String NUMERO = "numero";
    public static final String NOMBRE = "nombre";
    public static final String NUM_COMPLETO = "num_completo";
    /**
     * The counters are stored as ints and the four user keys as strings. Renaming any key orphans
     * the values already saved under the old name.
     */
    public static final String CAFES_PENDIENTES = "cafes";
    public static final String REFRESCOS_PENDIENTES = "refrescos";
    public static final String TOKEN = "token";
    public static final String SONIDO = "sonido";
    public static final String IMAGEN = "imagen";
    public static final String PRIVATE_KEY = "privateKey";
    public static final String PUBLIC_KEY = "publicKey";
    public static final String VERSION = "version";
}
