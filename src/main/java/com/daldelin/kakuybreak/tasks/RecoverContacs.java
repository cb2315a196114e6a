/*
 * Walks every contact in the phone's address book, adds the ones not yet stored locally as phone
 * contacts, and asks Firebase whether each number belongs to a registered user. The task is its
 * own OnResultEventListener, so each Firebase reply arrives in onResultEvent. That method advances
 * the shared progress bar and moves the number between the app-contact and phone-contact lists in
 * the content provider. TOTAL_AGENDA, set before any lookup, and EXAMINADO_AGENDA, counted per
 * reply, decide when the bar is hidden.
 */
package com.daldelin.kakuybreak.tasks;

import android.content.Context;
import android.os.AsyncTask;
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

import java.util.ArrayList;

public class RecoverContacs extends AsyncTask<Void, Void, Void> implements OnResultEventListener {
    private int numero = 0;
    private Context context;

    private int TOTAL_AGENDA = 0;
    private int EXAMINADO_AGENDA = 0;
    public RecoverContacs(Context context){
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Registering here and again before each lookup keeps this task as the receiver of every
        // reply.
        MyFirebase.getInstance().setOnResultEventListener(this);

        obtenerContactos();

        Log.i("ASYNC", "doInBackground finaliza");
        return null;
    }

    @Override
    public void onResultEvent(Object object) {
        Log.i("ASYNC", "Estamos en el listener. NUM: "+numero);
        // Counts at most TOTAL_AGENDA replies, so extra replies never push the bar past its
        // maximum.
        if (EXAMINADO_AGENDA < TOTAL_AGENDA) {
            EXAMINADO_AGENDA++;

            ElementoProgressBar.getInstance().setProgress(EXAMINADO_AGENDA);
            // The text is txt_progress_1, count, txt_progress_2 and total joined directly, e.g.
            // count 2 of 5.
            ElementoProgressBar.getInstance().setText(AppController.getAppContext().getString(R.string.txt_progress_1) + EXAMINADO_AGENDA + AppController.getAppContext().getString(R.string.txt_progress_2)+ TOTAL_AGENDA);
        }
        //El resultado que llega al total oculta la barra
        if (EXAMINADO_AGENDA >= TOTAL_AGENDA){
            // The reply that reaches the total hides the bar, e.g. the third reply when the book
            // has three contacts.
            ElementoProgressBar.getInstance().setVisibility(View.GONE);
            ElementoCuadroContactos.finishProgress();
        }

        WrapperDataUserLogin wrapperData= (WrapperDataUserLogin) object;
        if (wrapperData != null) {
            if (wrapperData.getData() != null) {
                //Firebase devuelve un usuario, tiene nº de teléfono
                DataUserLogin userdata = wrapperData.getData();

                //Comprobar si el numero ya está en la BD
                try {
                    // App contacts are keyed by prefix and number joined, with no separator.
                    KakuyContacts kc = new DBOperations(context).getOneContact(userdata.getPrefijo()+userdata.getNumTelefono());
                    if (kc != null){
                        //Ya está en el Kakuy PhoneBook: se actualiza.
                        ContactosProviderHelper.updateOneContact(userdata.toContentValues());
                    }
                    else{
                        // A newly found user becomes an app contact and its phone-contact entry is
                        // removed under both the bare number and the prefixed number.
                        ContactosProviderHelper.addOneKakuyContact(userdata.toContentValues());

                        //Borro el contacto que estaba como PhoneBook.
                        ContactosProviderHelper.removeOnePhoneContact(userdata.getNumTelefono());
                        ContactosProviderHelper.removeOnePhoneContact(userdata.getPrefijo()+userdata.getNumTelefono());
                    }
                } catch (Exception e) {
                    // Any failure is only logged, and that reply leaves the stored contacts
                    // unchanged.
                    Log.i("CATCH_AÑADIR_BD", "Ha saltado un error al intentar introducir el numero de telefono "+userdata.getNumTelefono()+" de la persona: "+userdata.getNombre());
                }

            } else {
                // FIREBASE no devuelve el usuario. Lo borro de contentprovider.
                KakuyContacts kc = new DBOperations(context).getOneContact(wrapperData.getNumero());
                // No Firebase user for this number: a stored app contact is removed and, if the
                // address book still has it under the unprefixed number, added back as a phone
                // contact.
                if (kc != null){
                    //Borrar del contentProvider
                    try {
                        ContactosProviderHelper.removeOneKakuyContact(wrapperData.getNumero());
                        //Lo añado como PhoneBook.
                        PhoneContacts p = PhoneNumberUtils.getOnePhoneContacts(context, PhoneNumberUtils.desprefixed(wrapperData.getNumero()));
                        if (p != null) { //Porque el contacto puede que no esté en la libreta de contactos
                            ContactosProviderHelper.addOnePhoneContact(p.toContentValues());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private void obtenerContactos(){
        // All contacts are read before any lookup, so the total is known when the bar is set up.
        ArrayList<PhoneContacts> listacontacs = PhoneNumberUtils.getAllPhoneContacts(context);
        TOTAL_AGENDA = listacontacs.size();

        //Progress bar
        ElementoProgressBar.nullInstance();

        // The singleton is reset, then the bar starts visible at 0 out of the total.
        ElementoProgressBar.getInstance().setVisibility(View.VISIBLE);
        ElementoProgressBar.getInstance().setMax(TOTAL_AGENDA);
        ElementoProgressBar.getInstance().setProgress(0);
        ElementoProgressBar.getInstance().setText("0/"+TOTAL_AGENDA);

        for (PhoneContacts p: listacontacs){
            Log.i("SERVICIO", "NOMBRE: "+p.getName()+" NUMERO: "+p.getNumber());
            //Añadir el contacto si no está en nuestra BD interna
            PhoneContacts o = new DBOperations(context).getOnePhoneContact(p.getNumber());
            if (o == null) {
                KakuyContacts kc = new DBOperations(context).getOneContact(PhoneNumberUtils.prefixed(p.getNumber()));
                if (kc == null) {
                    try {
                        ContactosProviderHelper.addOnePhoneContact(p.toContentValues());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            MyFirebase.getInstance().setOnResultEventListener(this);
            // Looks up the raw address-book number; the answer comes back later through
            // onResultEvent, not from this call.
            MyFirebase.getInstance().buscarUsuarioPorTelefono(p.getNumber());

        }


    }

}
