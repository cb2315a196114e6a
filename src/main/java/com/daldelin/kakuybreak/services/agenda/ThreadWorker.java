package com.daldelin.kakuybreak.services.agenda;

import android.util.Log;
import android.view.View;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.contentprovider.ContactosProviderHelper;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.ElementoCuadroContactos;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.ElementoProgressBar;
import com.daldelin.kakuybreak.database.DBOperations;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.firebase.OnResultEventListener;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.PhoneContacts;
import com.daldelin.kakuybreak.pojos.WrapperDataUserLogin;
import com.daldelin.kakuybreak.utils.PhoneNumberUtils;

import java.util.List;

/**
 * Thread para actualizar los contactos de la aplicacion con respecto a la base de
 * datos de firebase
 */
public class ThreadWorker extends Thread implements OnResultEventListener{

     private List<PhoneContacts> contactos;
     private String name;

     public ThreadWorker(String name, List<PhoneContacts> contactos){
          this.name = name;
          this.contactos = contactos;
          // Registers this worker as the result listener when it is built, before the thread
          // starts.
          MyFirebase.getInstance().setOnResultEventListener(this);
     }

     @Override
     public void run() {
          try{
               // A contact missing from both the phone table and the app table is inserted into
               // the phone table. The Firebase lookup runs for every contact either way.
               for (PhoneContacts contacto: contactos){
                    Log.i("SERVICIO", "NOMBRE: "+contacto.getName()+" "+"NUMERO: "+contacto.getNumber());

                    //Primero se comprueba que el numero esta registrado en la tabla de contactos en el telefono,
                    // si ya lo estuviese, no se añadira y se seguira al siguiente
                    PhoneContacts phoneContact = new DBOperations(AppController.getAppContext()).getOnePhoneContact(contacto.getNumber());
                    if (phoneContact == null){

                         //Comprobamos si existe o no en la tabla de contactos de la app, si existe, entonces se seguira, si no, se insertara
                         KakuyContacts contactoApp = new DBOperations(AppController.getAppContext()).getOneContact(PhoneNumberUtils.prefixed(contacto.getNumber()));
                         if (contactoApp == null){
                              //Insert BBDD Phone
                              try{
                                   // An insert failure is only logged and the loop moves on.
                                   ContactosProviderHelper.addOnePhoneContact(contacto.toContentValues());
                              }catch (Exception ex){
                                   ex.printStackTrace();
                              }
                         }


                    }

                    //Busqueda en firebase... (answered to this worker, whoever set the listener since)
                    MyFirebase.getInstance().setOnResultEventListener(this);
                    MyFirebase.getInstance().buscarUsuarioPorTelefono(contacto.getNumber());
               }
          }catch (Exception ex){
               // An exception outside the inner try abandons the rest of this worker's slice.
               ex.printStackTrace();
          }
     }

     /**
      * Locks only this worker, so callbacks delivered to different workers are not excluded from
      * each other.
      */
     @Override public synchronized void onResultEvent(Object object) {
          //ACTUALIZACION PROGRESS BAR
          final int EXAMINADO_AGENDA = ElementoProgressBar.getInstance().getProgressBar().getProgress();
          Log.i("ASYNC", "Estamos en el listener. NUM: "+EXAMINADO_AGENDA);
          int TOTAL_AGENDA = ElementoProgressBar.getInstance().getProgressBar().getMax();
          // Progress climbs by one per result up to max; the result that reaches max hides the bar.
          if (EXAMINADO_AGENDA < TOTAL_AGENDA){
               ElementoProgressBar.getInstance().setProgress((EXAMINADO_AGENDA+1));
               ElementoProgressBar.getInstance().setText(AppController.getAppContext().getString(R.string.txt_progress_1)+(EXAMINADO_AGENDA+1)+AppController.getAppContext().getString(R.string.txt_progress_2)+TOTAL_AGENDA);
          }
          if (EXAMINADO_AGENDA+1 >= TOTAL_AGENDA){
               ElementoProgressBar.getInstance().setVisibility(View.GONE);
               ElementoCuadroContactos.finishProgress();
          }

          //TRATAMIENTO DE LOS DATOS - INSERCION EN LA BD
          WrapperDataUserLogin wrapper = ((WrapperDataUserLogin) object);
          if (wrapper != null){
               //Significa que hay datos, para poer insertar en la bd si no existen
               if (wrapper.getData() != null){
                    DataUserLogin user = wrapper.getData();
                    try{
                         //Insertar usuario app
                         KakuyContacts contacto = new DBOperations(AppController.getAppContext()).getOneContact(user.getPrefijo()+user.getNumTelefono());
                         if (contacto != null){
                              //ACTUALIZACION DE LOS DATOS DEL CONTACTO
                              ContactosProviderHelper.updateOneContact(user.toContentValues());
                         }else{
                              //AÑADIR LOS DATOS DEL CONTACTO
                              ContactosProviderHelper.addOneKakuyContact(user.toContentValues());

                              //Eliminar usuario de agenda telefonica
                              ContactosProviderHelper.removeOnePhoneContact(user.getNumTelefono());
                              ContactosProviderHelper.removeOnePhoneContact(user.getPrefijo()+user.getNumTelefono());
                         }
                    }catch (Exception ex){
                         // Database failures are only logged; the progress update above has
                         // already happened.
                         Log.i("CATCH_A\u00d1ADIR_BD", "Ha saltado un error al intentar introducir el numero de telefono "+user.getNumTelefono()+" de la persona: "+user.getNombre());
                    }
               }else{
                    //Significa que un contacto ya no usa kakuy..
                    KakuyContacts contacto = new DBOperations(AppController.getAppContext()).getOneContact(wrapper.getNumero());
                    if (contacto != null){
                         try{
                              //Eliminar el contacto de la agenda de la app
                              ContactosProviderHelper.removeOneKakuyContact(wrapper.getNumero());

                              //Añadir el contacto a la agenda del telefono
                              PhoneContacts pc = PhoneNumberUtils.getOnePhoneContacts(AppController.getAppContext(), PhoneNumberUtils.desprefixed(wrapper.getNumero()));
                              // If the device has no such contact, it is only removed from the app
                              // table.
                              if (pc != null){
                                   ContactosProviderHelper.addOnePhoneContact(pc.toContentValues());
                              }

                         }catch (Exception e){
                              e.printStackTrace();
                         }

                    }

               }
          }

     }
}
