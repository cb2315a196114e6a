package com.daldelin.kakuybreak.error;

import android.util.Log;

import com.daldelin.kakuybreak.utils.Escritor;

import java.io.PrintWriter;

public class LogError {

    //VARIABLES DE TIPO ESTATICO

    public static final int estado = 0;
    public static final String FICH_ERROR = "KakuyError.txt";
    public static final String FICH_LOG = "KakuyLog.txt";

    //CLASES ESTATICAS

    public static class Estado{
        public static final int HABILITADO = 0;
        public static final int DESHABILITADO = 1;
    }

    //METODOS ESTATICOS

    //Genera un archivo de texto con el error, dada la instancia del objeto Exception
    public static void reportError(String TAG, Exception ex) {
        ex.printStackTrace();
        //Genera el archivo de error
        PrintWriter pw = Escritor.getPrintWriter(FICH_ERROR);
        // With no writer available, the trace goes only to standard error.
        if (pw != null) {
            pw.println(TAG + ": ERROR");
            ex.printStackTrace(pw);
            pw.println("\r\n");
            pw.flush();
            // Each report opens and closes its own writer.
            pw.close();
        }
    }

    /**
     * Logged at info level under the tag ERROR and written to the file unchanged, without a tag or
     * line break.
     */
    public static void reportError(String s) {
        Log.i("ERROR", s);
        Escritor.escribir(FICH_ERROR, s);
    }

    //Realiza un log, generando un archivo de texto con la informacion
    public static void logging(String TAG, String s) {
        Log.i(TAG, s);
        // The tag prefix and CRLF are added here, so each call adds its own line.
        Escritor.escribir(FICH_LOG, TAG + ": " + s + "\r\n");
    }
}
