/*
 * Verifies a new user's phone number by texting a random code to it and waiting for an incoming
 * SMS that carries the same code, then signs the user in or creates the account. doInBackground
 * first generates an asymmetric key pair, then registers the SMS receiver, sends the code and
 * starts a 90-second timer. Whichever comes first decides the path: the matching SMS or the timer.
 * A matching SMS cancels the timer and calls recuperarUsuario. That method tries an email/password
 * sign-in built from the phone number, restores an existing account on success, and otherwise
 * stores the entered data and creates the account. The receiver callback and the timer thread
 * share recibido_sms and timerSms.
 */
package com.daldelin.kakuybreak.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.Pantalla_6_ListaConversaciones;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.dialogs.DialogoInformativo;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.firebase.OnResultEventListener;
import com.daldelin.kakuybreak.firebase.OnUserAccountListener;
import com.daldelin.kakuybreak.firebase.OnUserLoginListener;
import com.daldelin.kakuybreak.firebase.SignInEmailPassword;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.WrapperDataUserLogin;
import com.daldelin.kakuybreak.utils.CryptoUtils;
import com.daldelin.kakuybreak.utils.ImageUtils;
import com.daldelin.kakuybreak.utils.InternetChecker;
import com.daldelin.kakuybreak.utils.MobileVerificator.OnSmsReceivedListener;
import com.daldelin.kakuybreak.utils.MobileVerificator.SmsReceiver;
import com.daldelin.kakuybreak.utils.MobileVerificator.SmsSender;
import com.daldelin.kakuybreak.volley.VolleyWS;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clase AsyncTask que manda un SMS con un código al número de teléfono del nuevo usuario.
 * Espera hasta recibir el SMS o hasta que pase un  tiempo determinado. Si
 * se recibe el SMS crea el nuevo usuario (o lo recupera si ya había sido creado).
 */
public class NewUserTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private DataUserLogin datosUsuario;
    /**
     * Random code in the range 0 to Integer.MAX_VALUE - 1, sent and compared as its decimal
     * string.
     */
    private int clave_verificacion;
    /**
     * Timeout in milliseconds, so 90000 gives the user 90 seconds for the SMS to arrive.
     */
    private final int TIEMPO_ESPERA_SMS = 90000;
    private SmsReceiver broadcastSMS;
    private Timer timerSms;

    /**
     * Set by the receiver callback and read by the timer thread; once it is true, the timer does
     * nothing when it fires.
     */
    private boolean recibido_sms;

    /**
     * Created on first use and reused by later show and hide calls.
     */
    private ProgressDialog mProgressDialog;
    private boolean finalizado;



    /**
     * The context is later cast to AppCompatActivity to finish it and to show dialogs, so it must
     * be one.
     */
    public NewUserTask(Context c, DataUserLogin d) {
        context = c;
        datosUsuario = d;
        finalizado = false;
    }
    @Override
    protected void onPreExecute ( ) {
        super.onPreExecute();
        showProgressDialog();
    }

    @Override
    protected Void doInBackground(Void... data) {
        // The key pair must exist before anything else runs, because both storage paths and the
        // Firebase calls read getPrivate and getPublic.
        CryptoUtils.AsymmetricCrypto.generateKey();
        crearNuevoUsuario();
        return null;
    }

    /**
     * The number gets a leading "+" here, e.g. prefix "34" and number "600111222" give
     * "+34600111222", while recuperarUsuario uses the same digits without it.
     */
    private void crearNuevoUsuario() {
        //Crear el BroadcastReceiver y registrarlo
        String numero = "+"+datosUsuario.getPrefijo() + datosUsuario.getNumTelefono();

        broadcastSMS = new SmsReceiver(numero);
        broadcastSMS.setOnSmsReceivedListener(new OnSmsReceivedListener() {
            @Override
            public void onSmsReceived(String message) {
                // Only a message whose text equals the code string triggers the flow, e.g. code
                // 48213 matches the body "48213" and nothing else.
                if (String.valueOf(clave_verificacion).equals(message)){
                    // Unregistering before continuing stops later SMS from starting a second
                    // sign-in.
                    context.unregisterReceiver(broadcastSMS);
                    recibido_sms = true;
                    if (timerSms != null)
                        timerSms.cancel();
                    recuperarUsuario();
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is registered before the code is sent, so a fast reply is not missed.
        context.registerReceiver(broadcastSMS, filter);

        //Mandar el SMS
        clave_verificacion = new SecureRandom().nextInt(Integer.MAX_VALUE);
        // The code goes to the same number the receiver was built with.
        SmsSender.sendMessage(numero, String.valueOf(clave_verificacion));

        //Crear un Timer que despues de un rato, si no ha habido llamada al BroadcastReceiver
        //entonces le de un error al usuario.
        Timer myTimer = new Timer();
        // Fires once after TIEMPO_ESPERA_SMS on the Timer's own thread, not on the UI thread.
        myTimer.schedule(new TimerTask() {
            public void run() {
                // If the SMS has not arrived, the receiver is removed and the user sees the SMS
                // error instead of a spinner that never ends.
                if (!recibido_sms){
                    context.unregisterReceiver(broadcastSMS);
                    hideProgressDialog();
                    mostrarDialogoErrorAlCrearUsuario(context.getString(R.string.dlg_error_sms));
                }
            }
        }, TIEMPO_ESPERA_SMS);
        // Kept so the receiver callback can cancel the timer once the code matches.
        timerSms = myTimer;
    }

    private void recuperarUsuario() {
        final String numeroCompleto = datosUsuario.getPrefijo()+datosUsuario.getNumTelefono();
        String login = numeroCompleto +"@mail.example";
        String pass = numeroCompleto;

        // The listener is set before signIn is called, so the result always has a handler.
        SignInEmailPassword.getInstance().setOnUserLoginListener(new OnUserLoginListener() {
            @Override
            public void onUserLoginOK() {
                MyFirebase.getInstance().setOnResultEventListener(new OnResultEventListener() {
                    @Override
                    public void onResultEvent(Object object) {
                        // The result object is assumed to be a WrapperDataUserLogin; getData is
                        // null when no record matches the number.
                        WrapperDataUserLogin data = (WrapperDataUserLogin) object;
                        DataUserLogin o = data.getData();

                                                                        //ESTAMOS EN FIREBASE
                        if (o!= null) {
                            // Existing account: the name and image come from what the user
                            // entered, but the prefix, number and version come from the Firebase
                            // record. The keys are the newly generated pair and the counters are
                            // reset.
                            SharedPreferences sp = context.getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();

                            //DATOS DEVUELTOS POR FIREBASE
                            editor.putString("nombre", datosUsuario.getNombre());
                            editor.putString("prefijo", o.getPrefijo());
                            editor.putString("numero", o.getNumTelefono());
                            editor.putString("num_completo", o.getPrefijo() + o.getNumTelefono());
                            editor.putString("imagen", Base64.encodeToString(ImageUtils.bitmapToByteArray(datosUsuario.getImagen()),Base64.DEFAULT));
                            editor.putLong("version", o.getVersion());
                            //GUARDAR CLAVES PRIVADA Y PUBLICA
                            editor.putString("privateKey",CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPrivate().getEncoded()));
                            editor.putString("publicKey", CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPublic().getEncoded()));
                            editor.putInt("cafes", 0);
                            editor.putInt("refrescos", 0);
                            editor.putBoolean("sonido", true);
                            editor.commit();
                            // Passing null makes añadirUsuarioAlServidor fetch the current
                            // instance token itself.
                            añadirUsuarioAlServidor(null);
                            // Sends datosUsuario, now carrying the new public key, to
                            // actualizarUsuario.
                            actualizarUsuarioFireBase();
                            hideProgressDialog();
                            Intent intent = new Intent(context, Pantalla_6_ListaConversaciones.class);
                            context.startActivity(intent);
                            ((AppCompatActivity)context).finish();
                        }
                        else {
                            // Sign-in worked but no user record was found for the number, so the
                            // account error is shown.
                            hideProgressDialog();
                            mostrarDialogoErrorAlCrearUsuario(context.getString(R.string.account_error));
                        }
                    }
                });
                MyFirebase.getInstance().buscarUsuarioPorTelefono(numeroCompleto);
            }

            @Override
            public void onUserLoginError() {
                //No se ha podido loguear
                Log.i("LOGGING_ERROR","No se ha podido loguear");
                // A failed sign-in with no network is reported as a connection problem. With a
                // network, the failure is treated as a brand-new user.
                if (!InternetChecker.isNetworkAvailable(context)) {
                    hideProgressDialog();
                    mostrarDialogoErrorAlCrearUsuario(context.getString(R.string.dlg_error_conexion));
                }
                else{
                    //ALMACENAR LOS VALORES QUE ME PASAN EN UN SHARED PREFERENCE:
                    // nombre, prefijo, numero, imagen
                    añadirUsuarioAlMovil();
                    // Runs after añadirUsuarioAlMovil, so it reads the num_completo value just
                    // stored.
                    añadirUsuarioAlServidor(null);
                    enviarDatosAFireBase();
                }
            }
        });
        SignInEmailPassword.getInstance().signIn(login, pass);

    }

    /**
     * Both callers pass null, so the token always comes from FirebaseInstanceId here. The number
     * falls back to prefix plus number, without "+", when nothing is stored.
     */
    private void añadirUsuarioAlServidor(String token) {
        //Obtengo los datos a enviar a VolleyWS:
        SharedPreferences sp = context.getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        String numTelefonoComp = sp.getString("num_completo", datosUsuario.getPrefijo()+datosUsuario.getNumTelefono());
        String tokenActual;
        if (token == null){
            tokenActual = FirebaseInstanceId.getInstance().getToken();
        }
        else{
            tokenActual = token;
        }
        // TextUtils.isEmpty is true for null and "", so no server registration happens while no
        // token is available.
        if (!TextUtils.isEmpty(tokenActual)) {
            VolleyWS.getInstance().agregarUsuario(tokenActual, numTelefonoComp);
        }
    }

    /**
     * New user: stores exactly what was entered, with both counters at 0 and sound on. commit
     * writes synchronously before returning.
     */
    private void añadirUsuarioAlMovil() {
        SharedPreferences sp = context.getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //DATOS INTRODUCIDOS POR EL USUARIO
        editor.putString("nombre", datosUsuario.getNombre());
        editor.putString("prefijo", datosUsuario.getPrefijo());
        editor.putString("numero", datosUsuario.getNumTelefono());
        editor.putString("num_completo", datosUsuario.getPrefijo() + datosUsuario.getNumTelefono());
        // The bitmap is turned into bytes and then into a Base64 string, since SharedPreferences
        // only holds primitives and strings.
        editor.putString("imagen", Base64.encodeToString(ImageUtils.bitmapToByteArray(datosUsuario.getImagen()),Base64.DEFAULT));
        editor.putLong("version", datosUsuario.getVersion());
        //GUARDAR CLAVES PRIVADA Y PUBLICA
        editor.putString("privateKey",CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPrivate().getEncoded()));
        editor.putString("publicKey", CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPublic().getEncoded()));
        editor.putInt("cafes", 0);
        editor.putInt("refrescos", 0);
        editor.putBoolean("sonido", true);
        editor.commit();
    }

    private void enviarDatosAFireBase() {
        // The listener is set before anadirUsuario so creation success or failure reaches this
        // task.
        MyFirebase.getInstance().setOnUserAccountListener(new OnUserAccountListener() {
            @Override
            public void onUserAccountCreated() {
                Log.d("NewUserTask","enviarDatosAFirebase");
                hideProgressDialog();
                // Account created: the dialog closes, the conversation list opens and the current
                // activity is finished so back does not return to it.
                Intent intent = new Intent(context, Pantalla_6_ListaConversaciones.class);
                context.startActivity(intent);
                ((AppCompatActivity)context).finish();
            }

            @Override
            public void onUserAccountProblemCreating(String error) {
                hideProgressDialog();
                mostrarDialogoErrorAlCrearUsuario(error);
            }
        });
        // The record sent to Firebase carries the public half of the pair generated in
        // doInBackground.
        datosUsuario.setPublicKey(CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPublic().getEncoded()));
        MyFirebase.getInstance().anadirUsuario(datosUsuario);
    }

    private void actualizarUsuarioFireBase() {
        datosUsuario.setPublicKey(CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPublic().getEncoded()));
        MyFirebase.getInstance().actualizarUsuario(datosUsuario);
    }

    /* Funcion para mostrar el progress dialog */
    public void showProgressDialog() {
        // The dialog is built once with an indeterminate spinner; later calls only show it again.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(AppController.getAppContext().getString(R.string.conectando));
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    /* Funcion para ocultar el progress dialog */
    public void hideProgressDialog() {
        // The guard makes a call harmless before show or after an earlier dismiss.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The title and message reach DialogoInformativo through its arguments Bundle under the keys
     * TITULO and MENSAJE.
     */
    private void mostrarDialogoErrorAlCrearUsuario(String msg) {
        DialogoInformativo dialogo = new DialogoInformativo();
        Bundle args = new Bundle();
        args.putString("TITULO", context.getResources().getString(R.string.dlg_error_titulo));
        args.putString("MENSAJE", msg);
        dialogo.setArguments(args);
        dialogo.show(((AppCompatActivity)context).getSupportFragmentManager(), "DialogErrorCrearUsuario");
    }
}
