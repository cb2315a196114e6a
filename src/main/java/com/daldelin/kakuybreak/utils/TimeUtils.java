package com.daldelin.kakuybreak.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fecha y hora del sistema como texto.
 */
public class TimeUtils {

    /**
     * @return la fecha actual "yyyy-MM-dd"
     */
    public static String getSystemDateFormatted() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * @return la fecha y hora actual "yyyy-MM-dd HH:mm:ss"
     */
    public static String getSystemDateTimeFormatted() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
