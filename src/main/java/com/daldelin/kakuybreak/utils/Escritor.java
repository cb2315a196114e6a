package com.daldelin.kakuybreak.utils;

import android.content.Context;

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
            // The file is in the app's internal storage, whatever the state of the external card
            FileOutputStream fos = AppController.getAppContext().openFileOutput(fileName, Context.MODE_APPEND);
            PrintWriter pw = new PrintWriter(fos);
            pw.write(texto);
            pw.flush();
            pw.close();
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
