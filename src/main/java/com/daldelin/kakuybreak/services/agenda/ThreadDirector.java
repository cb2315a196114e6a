package com.daldelin.kakuybreak.services.agenda;

import android.content.Context;
import android.view.View;

import com.daldelin.kakuybreak.customelements.cuadrocontactos.ElementoProgressBar;
import com.daldelin.kakuybreak.pojos.PhoneContacts;
import com.daldelin.kakuybreak.utils.PhoneNumberUtils;

import java.util.ArrayList;

/**
 * Clase encargada de ejecutar los threads que componen el servicio para actualizar
 * los ccontactos de la aplicacion
 *
 */
public class ThreadDirector extends Thread {

     /**
      * Milliseconds between passes: 300000 ms is 5 minutes.
      */
     private static final int TIEMPO_RELLAMADA = 300000;
     private Context context;

     public ThreadDirector(Context context){
          this.context = context;
     }

     @Override
     public void run() {
          // An exception in a pass is printed and the next pass runs after the wait. Only an
          // interrupt during the wait, from AgendaService starting again or being destroyed, ends
          // the loop and the thread.
          try{
               //Bucle
               while (true){
                    try{
                         //Obtenemos la lista de contactos
                         ArrayList<PhoneContacts> listacontacs = PhoneNumberUtils.getAllPhoneContacts(context);
                         int tamano = listacontacs.size();
                         // Example with 10 contacts: parte is 2 and the slices are [0,2), [2,4), [4,6),
                         // [6,10), so the last worker takes the remainder. With fewer than 4 contacts
                         // the first three slices are empty.
                         int parte = (tamano/4);
                         //Implementamos el contador ANDROID
                         final int TOTAL_AGENDA = listacontacs.size();
                         // The progress bar is rebuilt and reset on each pass before the workers start.
                         ElementoProgressBar.nullInstance();
                         ElementoProgressBar.getInstance().setVisibility(View.VISIBLE);
                         ElementoProgressBar.getInstance().setMax(TOTAL_AGENDA);
                         ElementoProgressBar.getInstance().setProgress(0);
                         ElementoProgressBar.getInstance().setText("0/"+TOTAL_AGENDA);

                         //CREACION DE LOS THREADS
                         System.out.println("Inicio Director");
                         new ThreadWorker("1", listacontacs.subList(0, parte)).start();
                         new ThreadWorker("2", listacontacs.subList(parte, (parte*2))).start();
                         new ThreadWorker("3", listacontacs.subList((parte*2), (parte*3))).start();
                         new ThreadWorker("4", listacontacs.subList((parte*3), tamano)).start();
                    }catch (Exception ex){
                         ex.printStackTrace();
                    }

                    // Does not wait for the workers, so a slow pass can overlap the next one.
                    sleep(TIEMPO_RELLAMADA);
                    System.out.println("Fin Director");
               }
          }catch (Exception ex){
               ex.printStackTrace();
          }
     }
}
