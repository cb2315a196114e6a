/*
 * Drives the received-invitation path end to end under Robolectric: registrarme stores this user's
 * prefs and RSA pair and leaves an auth account signed out, conectar sends a connectivity
 * broadcast and runs the InvitationCatcherService it starts, and invitar has MyFirebase publish a
 * break addressed to this user. The tests then check what follows: the notification, the row in
 * the content provider's Recibidas list, an alarm five minutes before the start, the
 * ServicioCountDown notification with id 1234, and the conversation notification that opens
 * Pantalla_7_Conversacion. Robolectric only records started services and activities, so the
 * helpers fetch each intent and build the service by hand.
 */
package com.daldelin.kakuybreak.services.invitations;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.activities.Pantalla_7_Conversacion;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.services.alarm.ServicioCountDown;
import com.daldelin.kakuybreak.utils.CryptoUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InvitacionRecibidaTest extends ConStandIns {

    /**
     * YO is the full number registrarme stores, prefijo "34" followed by numero "600111222"; AUTOR
     * is the inviter, whose number the first notification's text must start with.
     */
    private static final String YO = "34600111222", AUTOR = "34611000111";
    private final Application app = (Application) AppController.getAppContext();

    /** This user as sign-up leaves it: prefs with the RSA pair, and an account in auth (signed out). */
    private String registrarme() throws Exception {
        // One RSA pair is generated and read back through getPublic and getPrivate; both halves go
        // into the prefs hex-encoded, and the public half is returned so invitar can put it in the
        // contact.
        CryptoUtils.AsymmetricCrypto.generateKey();
        String publica = CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPublic().getEncoded());
        app.getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).edit().putString("nombre", "Ana")
                .putString("prefijo", "34").putString("numero", "600111222").putString("num_completo", YO)
                .putString("privateKey", CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPrivate().getEncoded()))
                .putString("publicKey", publica).commit();
        // The e-mail is the full number at mail.example and the password is the number itself;
        // signing out right after keeps the account but leaves no current user when the service
        // starts.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(YO + "@mail.example", YO);
        FirebaseAuth.getInstance().signOut();
        return publica;
    }

    /** Another user's MyFirebase publishes a break for this user, as Pantalla_5_Quien does. */
    private DatosConversacion invitar(String publica, String autor, String asunto, Calendar inicio) throws Exception {
        // The contact list is reset before Ana is added, so the break goes to this user alone even
        // if the object from getInstance still holds contacts of an earlier call, as in the second
        // test's loop.
        DatosConversacion d = DatosConversacion.getInstance();
        d.setTipo("CAFE");
        d.setAsunto(asunto);
        // %tF gives the date as yyyy-MM-dd and %tR the time as 24-hour HH:mm, so a start two
        // minutes after 10:59 is stored as "11:01", without seconds.
        d.setFecha(String.format("%tF", inicio));
        d.setHora(String.format("%tR", inicio));
        d.resetContactsList();
        d.añadirContacto(new KakuyContacts("Ana", "600111222", "34", null, 0, publica, "", null));
        // The auth_key, a hash of subject and date-time, is the key looked up under this user's
        // recibidas node and in the local row; the symmetric keypass must come back unchanged in
        // the row's keypass column.
        d.setAuth_key(CryptoUtils.generateHash(asunto + d.getFechaHora()));
        d.setKeypass(CryptoUtils.SymmetricCrypto.generateKey());
        new MyFirebase().anadirConversacion(d, autor);
        return d;
    }

    /** Connectivity arrives: the receiver starts the service, which is run as the system would. */
    private void conectar() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent servicio = shadowOf(app).getNextStartedService();
        // The started intent must target InvitationCatcherService; it is then used to build and
        // start that service by hand.
        assertEquals(InvitationCatcherService.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildService(InvitationCatcherService.class, servicio).create().startCommand(0, 1);
    }

    /**
     * Two minutes ahead puts the start inside the five-minute lead, so the alarm at start minus
     * five minutes is already in the past.
     */
    private static Calendar dentroDeDosMinutos() {
        Calendar inicio = Calendar.getInstance();
        inicio.add(Calendar.MINUTE, 2);
        return inicio;
    }

    /** The received list's rows with these keys (the local database outlives a test: DBHelper is a singleton). */
    private Cursor recibidas(String... claves) {
        // One "?" per key, joined by commas, e.g. three keys give "auth_key IN (?,?,?)"; the keys
        // go as selection arguments, so only this test's rows match although earlier rows remain.
        return app.getContentResolver().query(Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Recibidas"),
                null, "auth_key IN (" + String.join(",", Collections.nCopies(claves.length, "?")) + ")", claves, null);
    }

    private static String columna(Cursor c, String nombre) {
        return c.getString(c.getColumnIndex(nombre));
    }

    private ShadowAlarmManager alarmas() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm goes off: MyBroadcast hands over to ServicioCountDown, whose start intent is returned. */
    private Intent disparar(ShadowAlarmManager.ScheduledAlarm alarma) throws Exception {
        // Sending the alarm's PendingIntent and idling the looper delivers it; the started
        // ServicioCountDown intent is only checked and returned, and the caller runs it.
        alarma.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent cuenta = shadowOf(app).getNextStartedService();
        assertEquals(ServicioCountDown.class.getName(), cuenta.getComponent().getClassName());
        return cuenta;
    }

    private static String texto(Notification n) {
        // Reads the BigTextStyle body, which carries the full notification text.
        return n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    @Test
    public void invitacionRecibidaHastaLaConversacion() throws Exception {
        String publica = registrarme();
        conectar();
        DatosConversacion d = invitar(publica, AUTOR, "Plan", dentroDeDosMinutos());
        // esperar is given a check that this invitation's estado under the recibidas node reads
        // true; the assertions below run only after that call returns.
        esperar(() -> Boolean.TRUE.equals(leer("invitations/" + YO + "/recibidas/" + d.getAuth_key() + "/estado")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(texto(shadowOf(nm).getAllNotifications().get(0)).startsWith(AUTOR + " Te ha invitado a un CAFE"));
        Cursor fila = recibidas(d.getAuth_key());
        assertEquals(1, fila.getCount());
        fila.moveToFirst();
        assertEquals(d.getKeypass(), columna(fila, "keypass"));
        assertEquals("Plan", columna(fila, "tema"));
        assertEquals(d.getFechaHora(), columna(fila, "fecha"));
        // timestamp holds the start in epoch milliseconds as text; the alarm and the
        // INICIO_CONVERSACION extra are compared against it.
        long comienzo = Long.parseLong(columna(fila, "timestamp"));
        fila.close();

        ShadowAlarmManager.ScheduledAlarm alarma = alarmas().getNextScheduledAlarm();
        // The trigger is 300000 ms before the start: a start at 1,000,000 ms gives 700,000 ms.
        assertEquals(comienzo - 5 * 60 * 1000, alarma.triggerAtTime);
        Intent cuenta = disparar(alarma);
        Robolectric.buildService(ServicioCountDown.class, cuenta).create().startCommand(0, 1);
        // Two seconds let the countdown post notification 1234, whose text must name the inviter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(texto(shadowOf(nm).getNotification(1234)).contains(AUTOR));
        // Three more minutes carry the clock past the start, which was two minutes away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));

        // The conversation notification's id is the ID_CONVERSACION extra of the countdown intent;
        // firing its contentIntent must open Pantalla_7_Conversacion with the break's key,
        // keypass, subject, type and start.
        shadowOf(nm).getNotification(cuenta.getIntExtra("ID_CONVERSACION", -1)).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent conversacion = shadowOf(app).getNextStartedActivity();
        assertEquals(Pantalla_7_Conversacion.class.getName(), conversacion.getComponent().getClassName());
        assertEquals(d.getAuth_key(), conversacion.getStringExtra("AUTH_KEY_CONVERSACION"));
        assertEquals(d.getKeypass(), conversacion.getStringExtra("KEYPASS_CONVERSACION"));
        assertEquals("Plan", conversacion.getStringExtra("ASUNTO_CONVERSACION"));
        assertEquals("CAFE", conversacion.getStringExtra("TIPO_CONVERSACION"));
        assertEquals(comienzo, conversacion.getLongExtra("INICIO_CONVERSACION", 0));
    }

    /** Only unread invitations count, each result goes with its own invitation, one countdown shows every pending break. */
    @Test
    public void variasInvitacionesYUnaCuentaAtrasComun() throws Exception {
        String publica = registrarme();
        conectar();
        // An invitation already marked read is written straight to the database under key "leida";
        // it must give neither a notification nor a row, so two of each are expected below.
        HashMap<String, Object> leida = new HashMap<>();
        leida.put("origen", AUTOR);
        leida.put("estado", true);
        FirebaseDatabase.getInstance().getReference("invitations/" + YO + "/recibidas/leida").setValue(leida);
        HashMap<String, String> claves = new HashMap<>();
        // Two inviters send subjects "Uno" and "Dos"; each auth_key maps to subject plus keypass,
        // e.g. "Uno" with keypass k gives "Unok", which that row's tema plus keypass must equal.
        for (String[] inv : new String[][]{{AUTOR, "Uno"}, {"34622000222", "Dos"}}) {
            DatosConversacion d = invitar(publica, inv[0], inv[1], dentroDeDosMinutos());
            claves.put(d.getAuth_key(), inv[1] + d.getKeypass());
        }
        for (String clave : claves.keySet())
            esperar(() -> Boolean.TRUE.equals(leer("invitations/" + YO + "/recibidas/" + clave + "/estado")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // toArray into a three-slot array fills the two keys and sets the slot after them to null,
        // which is replaced by "leida" so the query also looks for the read invitation.
        String[] buscadas = claves.keySet().toArray(new String[3]);
        buscadas[2] = "leida";
        Cursor filas = recibidas(buscadas);
        assertEquals(2, filas.getCount());
        while (filas.moveToNext())
            assertEquals(claves.get(columna(filas, "auth_key")), columna(filas, "tema") + columna(filas, "keypass"));
        filas.close();

        List<ShadowAlarmManager.ScheduledAlarm> lista = alarmas().getScheduledAlarms();
        assertEquals(2, lista.size());
        // Both alarms fire first; the second intent then reaches the already running service
        // through onStartCommand with startId 2, as a second start would.
        Intent primera = disparar(lista.get(0)), segunda = disparar(lista.get(1));
        ServicioCountDown servicio = Robolectric.buildService(ServicioCountDown.class, primera).create().startCommand(0, 1).get();
        servicio.onStartCommand(segunda, 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A single countdown notification, id 1234, lists both subjects; three minutes later it is
        // gone while each invitation's own notification remains.
        String cuenta = texto(shadowOf(nm).getNotification(1234));
        assertTrue(cuenta.contains("Uno") && cuenta.contains("Dos"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(shadowOf(nm).getNotification(1234));
        assertNotNull(shadowOf(nm).getNotification(primera.getIntExtra("ID_CONVERSACION", -1)));
        assertNotNull(shadowOf(nm).getNotification(segunda.getIntExtra("ID_CONVERSACION", -1)));
    }

    /** A failed sign-in leaves one restart alarm for the service; losing the network stops it. */
    @Test
    public void sinCuentaReintentaYSinRedSePara() throws Exception {
        registrarme();
        // clear wipes the account registrarme created, so the service's sign-in cannot succeed.
        FirebaseAuth.clear();
        conectar();
        List<ShadowAlarmManager.ScheduledAlarm> lista = alarmas().getScheduledAlarms();
        assertEquals(1, lista.size());
        assertEquals(InvitationCatcherService.class.getName(), shadowOf(lista.get(0).operation).getSavedIntent().getComponent().getClassName());

        // With no active network, the same connectivity broadcast must now stop
        // InvitationCatcherService.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InvitationCatcherService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
