package com.daldelin.kakuybreak.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.daldelin.kakuybreak.application.AppController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Clase dedicada a la escritura de archivos del sistema
 */
public class Escritor {

    /**
     * Escribe un contenido determinado en un archivo
     * @param fileName nombre de archivo
     * @param texto texto que se insertara
     */
    public static void escribir(String fileName, String texto){
        try {
            String estado = Environment.getExternalStorageState();
            if (estado.equals(Environment.MEDIA_MOUNTED)) {
                FileOutputStream fos = AppController.getAppContext().openFileOutput(fileName, Context.MODE_APPEND);
                PrintWriter pw = new PrintWriter(fos);
                pw.write(texto);
                pw.flush();
                pw.close();

            } else if (estado.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                Log.i("EXCEPTION","No se pueden guardar datos en la memoria externa del dispositivo");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }



    public static PrintWriter getPrintWriter(String fileName){

        PrintWriter pw = null;
        try {

            FileOutputStream fos = AppController.getAppContext().openFileOutput(fileName, Context.MODE_APPEND);
            if (fos != null) {
                 pw = new PrintWriter(fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
            return pw;


    }

    /**
     * Devuelve el archivo con el nombre dado dentro del directorio interno de la aplicacion
     */
    public static File getFile(String fileName){
        String path = AppController.getAppContext().getFilesDir() + "/" + fileName;
        File yourFile = new File(path);
        return yourFile;
    }

} // fin de clase gestor de archivos
