/*
 * Sends JSON requests to web services through the application's Volley queue and passes results
 * back through listeners. Callers register a listener on the shared instance before calling
 * getOneUser or getConversationInfo. Both of those skip the request when there is no connection,
 * and they report a parsed object on success or null data on error. agregarUsuario and
 * enviarNotificacion post JSON to endpoints under the base URL from getSource and only log the
 * outcome. Each listener is a single field, so a later registration replaces the earlier one.
 */
package com.daldelin.kakuybreak.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.WrapperDataUserLogin;
import com.daldelin.kakuybreak.utils.InternetChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para enviar y recibir datos desde webservices.
 */
public class VolleyWS {

    private static final String TAG = "VolleyWS";

    /**
     * Selects which base URL getSource returns; with HOSTGATOR the base comes from the
     * kakuybreak.webservice system property or its default.
     */
    private static final int SOURCE = WebServiceSource.HOSTGATOR;

    /**
     * Plain int constants matched by the switch in getSource.
     */
    private static final class WebServiceSource {
        public static final int LOCAL = 0;
        public static final int HOSTINGER = 1;
        public static final int HOSTGATOR = 2;
    }

    private static VolleyWS instance;

    /**
     * Each slot holds one callback; when a slot is null, responses for that request type are
     * dropped without notice.
     */
    private OnUserFoundedListener listenerUserFounded;
    private OnConversationInfoRecoveredListener listenerConversationInfoRecovered;

    /**
     * Created on the first call and reused afterwards, so listeners set on it stay in place across
     * callers.
     */
    public static VolleyWS getInstance() {
        if(instance == null)
            instance = new VolleyWS();

        return instance;
    }

    /**
     * Fetches the public record of the user with the given number; when offline nothing is queued
     * and the listener is never called.
     */
    public void getOneUser(Context context, final String numero) {

        if(InternetChecker.isConnected(context)) {

            // For example, number 5551234 gives <base>users/5551234/publico.json, followed by the
            // auth query.
            String url = System.getProperty("kakuybreak.database", "https://database.example/") + "users/" + numero + "/publico.json?auth=YOUR_DATABASE_AUTH_SECRET";
            // Se registra la URL sin el parametro de autenticacion
            Log.i("URL_WS", url.substring(0, url.indexOf('?')));

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // The response is parsed only when a listener is registered; numero is kept in
                    // the wrapper so the listener knows which lookup the result belongs to.
                    if (listenerUserFounded != null) {
                        DataUserLogin dataUserLogin = DataUserLogin.fromJSON(response);
                        WrapperDataUserLogin wrapperDataUserLogin = new WrapperDataUserLogin(dataUserLogin, numero);
                        listenerUserFounded.onUserFounded(wrapperDataUserLogin);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listenerUserFounded != null) {
                        // On any Volley error the listener still gets a wrapper, with null data
                        // and the same number, so callers tell failure from success by the null
                        // data.
                        WrapperDataUserLogin wrapperDataUserLogin = new WrapperDataUserLogin(null, numero);
                        listenerUserFounded.onUserFounded(wrapperDataUserLogin);
                    }
                }
            });

            // The request goes on the application's shared queue; the callbacks above run later,
            // after this method has returned.
            AppController.getInstance().addToRequestQueue(request);

        }

    }

    public void setOnUserFoundedListener(OnUserFoundedListener listener) {
        listenerUserFounded = listener;
    }

    /**
     * Fetches the invitation sent under authKey for the given id, following the same offline and
     * listener rules as getOneUser.
     */
    public void getConversationInfo(Context context, String authKey, final String id) {

        if(InternetChecker.isConnected(context)) {

            String url = System.getProperty("kakuybreak.database", "https://database.example/") + "invitations/" + id + "/enviadas/" + authKey +".json?auth=YOUR_DATABASE_AUTH_SECRET";
            // Se registra la URL sin el parametro de autenticacion
            Log.i("URL_WS", url.substring(0, url.indexOf('?')));

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if (listenerConversationInfoRecovered != null) {
                        DatosConversacion dataConversacion = DatosConversacion.fromJSON(response);
                        listenerConversationInfoRecovered.onConversationInfoRecovered(dataConversacion);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (listenerConversationInfoRecovered != null) {
                        // A failed request is reported as null, so listeners must handle a null
                        // DatosConversacion.
                        listenerConversationInfoRecovered.onConversationInfoRecovered(null);
                    }

                }
            });

            AppController.getInstance().addToRequestQueue(request);

        }

    }

    public void setOnConversationInfoRecoveredListener(OnConversationInfoRecoveredListener listener) {
        listenerConversationInfoRecovered = listener;
    }

    /**
     * Registra el token del dispositivo junto con su numero telefonico en el web service.
     *
     * @param token Token FCM del dispositivo
     * @param numTelefono Numero telefonico del dispositivo
     */
    public void agregarUsuario(String token, String numTelefono) {

        // Unlike the lookups, this call does not check connectivity; the request is queued either
        // way and failures are only printed.
        String url = VolleyWS.getSource() + "agregarDispositivo.php";
        JSONObject parametros = new JSONObject();

        try {
            parametros.put("token", token);
            parametros.put("numTelefono", numTelefono);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("LOGGING", parametros.toString());

        // With a non-null body and no explicit method, Volley sends this request as a POST.
        JsonObjectRequest request = new JsonObjectRequest(url, parametros, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "Respues recibida del WS: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts the caller-built JSON payload unchanged to the notification endpoint; the response is
     * only logged and nothing is reported back.
     */
    public void enviarNotificacion(JSONObject parametros) {

        String url = VolleyWS.getSource() + "enviarNotificacion.php";

        Log.i(TAG, "URL a la que se envia notifiacion: " + url);

        JsonObjectRequest request = new JsonObjectRequest(url, parametros, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "Respuesta recibida del WS: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Metodo privado que dependiendo del valor de SOURCE dirigira las llamadas a un
     * lugar en especifico.
     *
     * @return la ubicacion del web service
     */
    private static String getSource() {

        // Stays null if SOURCE matches no case.
        String source = null;

        switch (VolleyWS.SOURCE) {

            case WebServiceSource.LOCAL:
                source = "http://10.0.2.2/FCM/";
                break;

            case WebServiceSource.HOSTINGER:
                source = "https://hosting-one.example/FCM/";
                break;

            case WebServiceSource.HOSTGATOR:
                // The base can be overridden by the kakuybreak.webservice system property; without
                // it the default address is used.
                source = System.getProperty("kakuybreak.webservice", "https://webservice.example/api/");
                break;

        }

        return source;
    }
}
