package com.daldelin.kakuybreak.utils;

/**
 * Clase con varias funciones de utilidad para el trabajo con
 * fechas
 */
public class DateUtils {

    public static String invertirFormato(String fecha){
        String[]datos= fecha.split("-");
        return datos[2]+"-"+datos[1]+"-"+datos[0];
    }

}
