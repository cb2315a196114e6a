/*
 * Drives the sign-up screen through its own views under Robolectric. It picks a country prefix,
 * types the number and name into dialogs, returns a captured photo, opens the policy dialog,
 * presses login and reads the verification SMS. Sending that same text back as an incoming SMS
 * signs in, opens the conversation list and saves the user to shared preferences and the database.
 * The tests cover a new user, a user already in auth and the realtime database, an SMS that never
 * returns, and missing or too-short data. Every helper works on the pantalla field, so abrir must
 * run before the others.
 */
package com.daldelin.kakuybreak.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.customelements.spinner.InfoBanderaPrefijoPais;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.utils.MobileVerificator.SmsReceiverTest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;

import servers.WebServiceStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class Pantalla_2_LogInDataTest extends ConStandIns {

    /**
     * Country code 34 followed by the nine typed digits; the SMS goes to it with a leading plus,
     * and it keys the saved user.
     */
    private static final String NUMERO = "34600111222";
    private Pantalla_2_LogInData pantalla;

    /**
     * Runs pending main-looper work first so a dialog fragment that was just shown is attached;
     * returns null when no fragment has that tag.
     */
    private AlertDialog dialogo(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    /**
     * Clicks a button that opens a text dialog, types into it and confirms. It returns the dialog
     * so a caller can check whether a rejected value kept it open.
     */
    private AlertDialog escribir(int boton, String tag, String texto) {
        pantalla.findViewById(boton).performClick();
        AlertDialog d = dialogo(tag);
        ((EditText) d.findViewById(R.id.dialog_editText_dato)).setText(texto);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    private void abrir() {
        // The last-sent record is cleared so the SMS checks only see what this screen sends.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        pantalla = Robolectric.buildActivity(Pantalla_2_LogInData.class).setup().get();
    }

    private void elegirEspana() {
        Spinner spinner = pantalla.findViewById(R.id.spinner_prefijo_activity_log_in_data);
        InfoBanderaPrefijoPais[] lista = InfoBanderaPrefijoPais.getList();
        // Finds the row whose prefix label is (+34) and selects it, so the test does not depend on
        // the list's order.
        for (int i = 0; i < lista.length; i++) if (lista[i].getPrefijo().equals("(+34)")) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the screen through its views and presses login; returns the SMS sent. */
    private ShadowSmsManager.TextSmsParams registrarse() throws Exception {
        abrir();
        elegirEspana();
        escribir(R.id.btn_movil_activity_log_in_data, "DialogoSolicitarNumMovil", "600111222");
        escribir(R.id.btn_nombre_activity_log_in_data, "DialogoSolicitarNombre", "Ana");
        camaraDisponible(pantalla);
        pantalla.findViewById(R.id.btn_foto_activity_log_in_data).performClick();
        Intent captura = shadowOf(pantalla).getNextStartedActivity();
        // Returns a small bitmap under the "data" extra as the capture result, which is how a
        // camera thumbnail comes back.
        shadowOf(pantalla).receiveResult(captura, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)));
        pantalla.findViewById(R.id.btn_terms_activity_log_in_data).performClick();
        assertTrue(dialogo("DialogInfoPolitica").isShowing());
        pantalla.findViewById(R.id.btn_login_activity_log_in_data).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The SMS goes out asynchronously, so the test polls with esperar instead of checking at
        // once.
        esperar(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("+" + NUMERO, sms.getLastSentTextMessageParams().getDestinationAddress());
        return sms.getLastSentTextMessageParams();
    }

    private void contestarYEntrar(ShadowSmsManager.TextSmsParams sms) throws Exception {
        // Echoes the same text from the same address as an incoming SMS, which the screen matches
        // to finish verification.
        AppController.getAppContext().sendBroadcast(SmsReceiverTest.llegada(sms.getDestinationAddress(), sms.getText()));
        esperar(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        assertEquals(Pantalla_6_ListaConversaciones.class.getName(),
                shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
        // Device registration completes after the screen has finished, so it is polled until the
        // stored device for the number equals this instance's token.
        esperar(() -> FirebaseInstanceId.getInstance().getToken().equals(WebServiceStub.getDispositivos().get(NUMERO)));
        SharedPreferences sp = pantalla.getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        assertEquals(NUMERO, sp.getString("num_completo", null));
        assertEquals("Ana", sp.getString("nombre", null));
    }

    @Test
    public void unUsuarioNuevoSeDaDeAltaConElSms() throws Exception {
        contestarYEntrar(registrarse());
        Map<String, Object> u = leer("users/" + NUMERO);
        assertEquals("Ana", ((Map<?, ?>) u.get("publico")).get("nombre"));
        // The private part of the user record holds the auth uid of the signed-in account.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), ((Map<?, ?>) u.get("privado")).get("id"));
    }

    @Test
    public void unUsuarioQueVuelveSeRecupera() throws Exception {
        // Creates the account from the number as e-mail and password and then signs out, so login
        // must sign back into this uid rather than create a new one.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(NUMERO + "@mail.example", NUMERO);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        MyFirebase.getInstance().anadirUsuarioDBRealtime(new DataUserLogin("Antes", "34", "600111222",
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 3, "AB", null), uid);
        contestarYEntrar(registrarse());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The version 3 can only come from the record written below, which shows the earlier data
        // was read back.
        assertEquals(3L, pantalla.getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getLong("version", 0));
        // The new name overwrites the old one in the database later, so it is polled.
        esperar(() -> "Ana".equals(leer("users/" + NUMERO + "/publico/nombre")));
    }

    @Test
    public void sinSmsEnElPlazoSeAvisaDelError() throws Exception {
        ShadowSmsManager.TextSmsParams sms = registrarse();
        // The wait is a java.util.Timer: it runs on the real clock.
        for (int i = 0; i < 1000 && dialogo("DialogErrorCrearUsuario") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(((TextView) dialogo("DialogErrorCrearUsuario").findViewById(android.R.id.message)).getText().toString()
                .contains(pantalla.getString(R.string.dlg_error_sms)));
        // An answer that arrives after the error must not log in, so no activity is started.
        AppController.getAppContext().sendBroadcast(SmsReceiverTest.llegada(sms.getDestinationAddress(), sms.getText()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(pantalla).getNextStartedActivity());
    }

    @Test
    public void faltanDatosYElNumeroDebeTenerLaLongitudDelPais() {
        abrir();
        pantalla.findViewById(R.id.btn_movil_activity_log_in_data).performClick();
        // With no prefix chosen yet, the number button asks for the prefix first.
        assertNotNull(dialogo("DialogoEscogerPrefijo"));
        elegirEspana();
        // Eight digits are one short for this prefix, so the dialog stays open and shows its error
        // text.
        AlertDialog corto = escribir(R.id.btn_movil_activity_log_in_data, "DialogoSolicitarNumMovil", "60011122");
        assertTrue(corto.isShowing());
        assertEquals(View.VISIBLE, corto.findViewById(R.id.mensaje_no_correcto).getVisibility());
        corto.dismiss();
        pantalla.findViewById(R.id.btn_login_activity_log_in_data).performClick();
        String mensaje = ((TextView) dialogo("DialogDatosNoValidos").findViewById(android.R.id.message)).getText().toString();
        assertTrue(mensaje.contains(pantalla.getString(R.string.dlg_datos_mensaje_no_foto)));
        assertTrue(mensaje.contains(pantalla.getString(R.string.dlg_datos_mensaje_no_numero)));
        assertTrue(mensaje.contains(pantalla.getString(R.string.dlg_datos_mensaje_no_nombre)));
        // The prefix was chosen, so only its complaint is absent, and with data missing no SMS is
        // sent.
        assertFalse(mensaje.contains(pantalla.getString(R.string.dlg_datos_mensaje_no_prefijo)));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }
}
