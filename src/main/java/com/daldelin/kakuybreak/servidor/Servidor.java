/*
 * Builds the JSON payload for a new invitation and passes it to AsyncTaskNTP, which runs it as an
 * asynchronous task. The author is the user's full number, read from the KakuyUser preferences.
 * The invitados array holds each invited contact's prefix joined to their phone number.
 */
package com.daldelin.kakuybreak.servidor;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldelin.kakuybreak.TimeStampNTP.AsyncTaskNTP;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.KakuyContacts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servidor {



    public static void enviarNotificacion(DatosConversacion datos){

        //Obtenemos los numeros completos
        ArrayList<String> numerosList=new ArrayList<>();
        for(KakuyContacts c : datos.getListaContactos()){
            // The parts are joined with no separator, so prefix "+34" and number "600000000" give
            // "+34600000000".
            numerosList.add(c.getPrefijo()+c.getNumTelefono());
        }

        //Obtenemos el numero del usuario
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        // Uses an empty string when no number is stored, so the author key is always present.
        String numTelefonoCompleto=prefs.getString("num_completo","");

        JSONArray listaNumeros=new JSONArray(numerosList);

        JSONObject object=new JSONObject();

        // A JSONException is only printed, so the task still runs with the fields put before the
        // failure.
        try {
            object.put("autor", numTelefonoCompleto);
            object.put("invitados",  listaNumeros);
            object.put("fecha",datos.getFecha());
            object.put("hora",datos.getHora());
            object.put("tipo",datos.getTipo());
            object.put("tema",datos.getAsunto());
            object.put("auth_key",datos.getAuth_key());
            object.put("keypass",datos.getKeypass());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new instance is needed for each send, because an AsyncTask can be executed only once.
        AsyncTaskNTP ntp=new AsyncTaskNTP();
        ntp.execute(object);

    }

}
