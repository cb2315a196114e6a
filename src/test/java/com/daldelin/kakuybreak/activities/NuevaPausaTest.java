/*
 * Covers creating a break and the conversation list that shows it. Before each test the user is
 * stored with a new key pair. Two app contacts are added, each with its own pair, and their
 * private keys are kept in privadas; the static draft subject and contact marks are reset. One
 * test runs the floating button, time and guest screens through to sending. It then checks the
 * notification, the alarm, the local invitation, the REST nodes and the list row. The other tests
 * cover tab switching, search, expanding, deleting and opening rows; the refresh path's slots and
 * missing-field messages; and the time picker's minimum lead.
 */
package com.daldelin.kakuybreak.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.view.View;
import android.widget.*;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.contentprovider.*;
import com.daldelin.kakuybreak.customelements.ElementoListaConversaciones;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.HelperContactosCursorAdapter;
import com.daldelin.kakuybreak.customelements.reloj_set.ElementoRelojVisorNumerosIncDec_XX;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.utils.CryptoUtils;
import com.daldelin.kakuybreak.utils.ImageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import servers.WebServiceStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Nueva pausa (botón flotante o Pantalla_3 -> Pantalla_4 -> Pantalla_5) y lista de conversaciones. */
@Config(qualifiers = "w360dp-h640dp")
public class NuevaPausaTest extends ConStandIns {

    /**
     * The full number stored for the user, used in database paths and as the sender of
     * invitations.
     */
    private static final String YO = "34600111222";
    /**
     * Index i holds the private key of guest i, used to decrypt the keypass that guest receives.
     */
    private final PrivateKey[] privadas = new PrivateKey[2];

    /** Preferencias como las deja el alta y dos invitados guardados como contactos de la app. */
    @Before
    public void usuarioYContactos() {
        // A 4 by 4 bitmap serves as the image of the user and of both guests.
        Bitmap foto = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Each generateKey call replaces the pair that getPrivate and getPublic return. The user's
        // pair is therefore written to preferences before the loop generates the guests' pairs.
        CryptoUtils.AsymmetricCrypto.generateKey();
        AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).edit()
                .putString("nombre", "Ana").putString("prefijo", "34").putString("numero", "600111222")
                .putString("num_completo", YO).putLong("version", 1)
                .putString("imagen", Base64.encodeToString(ImageUtils.bitmapToByteArray(foto), Base64.DEFAULT))
                .putString("privateKey", CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPrivate().getEncoded()))
                .putString("publicKey", CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPublic().getEncoded())).commit();
        for (int i = 0; i < 2; i++) {
            CryptoUtils.AsymmetricCrypto.generateKey();
            privadas[i] = CryptoUtils.AsymmetricCrypto.getPrivate();
            // Guest i gets prefix 34 and a number ending in i, so the guests' full numbers are the
            // ones the invitation checks expect.
            ContactosProviderHelper.addOneKakuyContact(new DataUserLogin("Invitado" + i, "34", "60000000" + i, foto, 1,
                    CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPublic().getEncoded()), null).toContentValues());
        }
        // El borrador y las marcas del cuadro de contactos son estáticos: como en un proceso nuevo
        DatosConversacion.getInstance().setAsunto(null);
        HelperContactosCursorAdapter.getInstance().clear();
    }

    @Test
    public void unaPausaConDosInvitadosSeEnviaYSeVeEnLaLista() throws Exception {
        Pantalla_6_ListaConversaciones lista = abrir(Pantalla_6_ListaConversaciones.class, null);
        // The floating button and then the coffee block start the time screen, which pasarHora
        // picks up.
        lista.findViewById(R.id.btn_flotante).performClick();
        lista.findViewById(R.id.btn_bloque_cafe).performClick();
        Pantalla_5_Quien quien = pasarHora(lista);
        // The coffee path offers 4 participant slots; the refresh path in another test offers 8.
        assertEquals(4, ((GridLayout) quien.findViewById(R.id.lista_participantes)).getChildCount());
        invitar(quien, 0, 1);
        quien.findViewById(R.id.asunto_activity_pantalla_quien).performClick();
        AlertDialog d = (AlertDialog) dialogo();
        ((EditText) d.findViewById(R.id.dialog_editText_dato)).setText("Cafe corto");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the subject dialog's positive action finish before the next button is
        // pressed.
        ShadowLooper.idleMainLooper();
        quien.findViewById(R.id.btn_siguiente_activity_pantalla_quien).performClick();
        Intent aLista = shadowOf(quien).getNextStartedActivity();
        // The intent back to the list asks it to expand the sent tab.
        assertEquals("enviada", aLista.getStringExtra("DESPLEGAR"));

        // Sending runs in the background, so the test waits until exactly one notification has
        // arrived.
        esperar(() -> WebServiceStub.getNotificaciones().size() == 1);
        JSONObject aviso = WebServiceStub.getNotificaciones().get(0);
        // Guests are listed in slot order, and the notification carries a positive timestamp and
        // the remaining seconds.
        assertEquals("[\"34600000000\",\"34600000001\"]", aviso.getJSONArray("invitados").toString());
        assertTrue(aviso.getLong("timestamp") > 0 && aviso.has("segundos_restantes"));
        String clave = aviso.getString("auth_key"), hora = aviso.getString("hora");

        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf((AlarmManager) lista.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent alAvisar = shadowOf(alarma.operation).getSavedIntent();
        long inicio = alAvisar.getLongExtra("INICIO_CONVERSACION", 0);
        assertEquals(clave, alAvisar.getStringExtra("AUTH_KEY_CONVERSACION"));
        // The alarm is set five minutes before the start, so its trigger time is inicio minus
        // 300000 ms.
        assertEquals(inicio - 5 * 60 * 1000, alarma.triggerAtTime);
        // The local invitation stores the start time as a decimal string of milliseconds.
        assertEquals(String.valueOf(inicio), InvitacionesProviderHelper.getOneInvitation(clave).getTimestamp());

        JSONObject enviada = leerPorRest("invitations/" + YO + "/enviadas/" + clave);
        assertEquals("Cafe corto", enviada.getString("tema"));
        // The sent node's fecha is the notification's date and time joined by one space.
        assertEquals(aviso.getString("fecha") + " " + hora, enviada.getString("fecha"));
        assertEquals(2, enviada.getJSONObject("invitados").length());
        for (int i = 0; i < 2; i++) {
            JSONObject recibida = leerPorRest("invitations/3460000000" + i + "/recibidas/" + clave);
            assertEquals(YO, recibida.getString("origen"));
            // Each guest's copy of the keypass, decrypted with that guest's private key, must
            // equal the keypass in the notification.
            assertEquals(aviso.getString("keypass"), CryptoUtils.AsymmetricCrypto.desencripta(privadas[i], recibida.getString("keypass")));
        }
        // The conversation's invitados node has three entries, while the sent node lists two
        // guests.
        assertEquals(3, leerPorRest("conversations_data/" + clave + "/invitados").length());

        lista = abrir(Pantalla_6_ListaConversaciones.class, aLista);
        ListView enviadas = lista.findViewById(R.id.lista_conversaciones_env_activity_pantalla_lista_conversaciones);
        esperar(() -> enviadas.getCount() == 1);
        // 200 ms of simulated time lets the row show its images before they are checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ElementoListaConversaciones fila = (ElementoListaConversaciones) enviadas.getChildAt(0);
        assertTrue(enviadas.isShown() && fila.isImagenesVisibles());
        assertEquals(hora, ((TextView) fila.findViewById(R.id.hora_conversacion)).getText().toString());
        // The row shows the guest count in parentheses and one image per guest.
        assertEquals("(2)", ((TextView) fila.findViewById(R.id.numero_participantes)).getText().toString());
        assertEquals(2, ((GridLayout) fila.findViewById(R.id.imagenes_lista_participantes)).getChildCount());
    }

    @Test
    public void laListaCambiaBuscaDespliegaBorraYAbre() throws Exception {
        long ahora = System.currentTimeMillis();
        // Two sent invitations, one past and one an hour ahead, and one received invitation a
        // minute in the past.
        guardar("k1", "Pasada", ahora - 60000, "enviada");
        guardar("k2", "Futura", ahora + 3600000, "enviada");
        guardar("k3", "Recibida", ahora - 60000, "recibida");
        Pantalla_6_ListaConversaciones lista = abrir(Pantalla_6_ListaConversaciones.class, null);
        ListView enviadas = lista.findViewById(R.id.lista_conversaciones_env_activity_pantalla_lista_conversaciones);
        ListView recibidas = lista.findViewById(R.id.lista_conversaciones_rec_activity_pantalla_lista_conversaciones);
        // The lists fill from the provider in the background, hence the wait for two sent rows and
        // one received row.
        esperar(() -> enviadas.getCount() == 2 && recibidas.getCount() == 1);
        assertTrue(enviadas.isShown());
        lista.findViewById(R.id.boton_recibidos_activity_pantalla_lista_conversaciones).performClick();
        assertTrue(recibidas.isShown() && !enviadas.isShown());
        lista.findViewById(R.id.boton_enviados_activity_pantalla_lista_conversaciones).performClick();
        assertTrue(enviadas.isShown());

        lista.findViewById(R.id.btn_buscar).performClick();
        SearchView buscador = lista.findViewById(R.id.searchView);
        // Submitting "Pas" must leave only the past sent row and no received rows; one more second
        // must not change that.
        buscador.setQuery("Pas", true);
        esperar(() -> enviadas.getCount() == 1 && recibidas.getCount() == 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, enviadas.getCount());
        // Clearing the query without submitting brings back both sent rows.
        buscador.setQuery("", false);
        esperar(() -> enviadas.getCount() == 2);

        ShadowLooper.idleMainLooper();
        ElementoListaConversaciones futura = fila(enviadas, "k2"), pasada = fila(enviadas, "k1");
        // Clicking the past row expands it: its images and button panel become visible.
        enviadas.performItemClick(pasada, 0, 0);
        assertTrue(pasada.isImagenesVisibles() && pasada.findViewById(R.id.panel_botones).isShown());

        // On the future row, neither view nor delete may start an activity or show a dialog.
        futura.findViewById(R.id.ver_conversacion).performClick();
        futura.findViewById(R.id.borrar_conversacion).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(lista).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        pasada.findViewById(R.id.ver_conversacion).performClick();
        Intent conversacion = shadowOf(lista).getNextStartedActivity();
        assertEquals(Pantalla_7_Conversacion.class.getName(), conversacion.getComponent().getClassName());
        // The extras are the key, keypass, subject and type saved by guardar. INICIO_CONVERSACION
        // is the start time saved for k1.
        assertEquals("k1 clave Pasada CAFE", conversacion.getStringExtra("AUTH_KEY_CONVERSACION") + " "
                + conversacion.getStringExtra("KEYPASS_CONVERSACION") + " " + conversacion.getStringExtra("ASUNTO_CONVERSACION")
                + " " + conversacion.getStringExtra("TIPO_CONVERSACION"));
        assertEquals(ahora - 60000, conversacion.getLongExtra("INICIO_CONVERSACION", 0));

        pasada.findViewById(R.id.borrar_conversacion).performClick();
        ((AlertDialog) dialogo()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(InvitacionesProviderHelper.getOneInvitation("k1"));
        // Android avisa a los observadores de .../invitaciones/Enviadas al cambiar .../invitaciones; Robolectric no.
        lista.getContentResolver().notifyChange(Uri.parse(Contrato.INVITACIONES_CONTENT_URI + "/Enviadas"), null);
        esperar(() -> enviadas.getCount() == 1);
    }

    @Test
    public void refrescoDaOchoHuecosYSinAsuntoOInvitadosSeAvisa() throws Exception {
        Pantalla_3_Seleccion seleccion = abrir(Pantalla_3_Seleccion.class, null);
        seleccion.findViewById(R.id.btn_refresco_activity_pantalla_seleccion).performClick();
        Pantalla_5_Quien quien = pasarHora(seleccion);
        assertEquals(8, ((GridLayout) quien.findViewById(R.id.lista_participantes)).getChildCount());
        View siguiente = quien.findViewById(R.id.btn_siguiente_activity_pantalla_quien);
        siguiente.performClick();
        assertEquals("-Falta el asunto\n-No has elegido invitados\n", mensaje());
        invitar(quien, 1);
        siguiente.performClick();
        assertEquals("-Falta el asunto\n", mensaje());
        assertNull(shadowOf(quien).getNextStartedActivity());
    }

    @Test
    public void laHoraQuedaAlMenosCincoMinutosPorDelante() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 5);
        int minimo = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        ActivityController<Pantalla_4_Tiempo> c4 = Robolectric.buildActivity(Pantalla_4_Tiempo.class).setup();
        Pantalla_4_Tiempo tiempo = c4.get();
        View horas = tiempo.findViewById(R.id.horas), minutos = tiempo.findViewById(R.id.minutos);
        // A lead under 12 hours means the shown time is at or after the minimum, because a time
        // behind it wraps to nearly 24 hours.
        assertTrue(adelanto(tiempo, minimo) < 12 * 60);
        // Raising the hour, then lowering minutes and hours, must still leave the time at or after
        // the minimum.
        horas.findViewById(R.id.btn_incrementar).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        minutos.findViewById(R.id.btn_decrementar).performClick();
        horas.findViewById(R.id.btn_decrementar).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(adelanto(tiempo, minimo) < 12 * 60);

        // back without choosing: the screen goes and its clock stops ticking
        tiempo.onBackPressed();
        c4.pause().stop().destroy();
        // TIEMPO log lines are counted after destroy; three more simulated seconds must not add
        // any.
        int latidos = ShadowLog.getLogsForTag("TIEMPO").size();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(latidos, ShadowLog.getLogsForTag("TIEMPO").size());
    }

    private static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** Minutos que la hora elegida va por delante del mínimo, módulo un día (por detrás da casi 24 h). */
    private static int adelanto(Pantalla_4_Tiempo tiempo, int minimo) {
        String[] hm = ((ElementoRelojVisorNumerosIncDec_XX) tiempo.findViewById(R.id.reloj_activity_pantalla_tiempo_nueva)).getTime().split(":");
        // Example: minimum 10:05 and shown 10:05 gives 0; shown 10:04 gives (604 - 605 + 1440) %
        // 1440 = 1439.
        return (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) - minimo + 24 * 60) % (24 * 60);
    }

    private static Pantalla_5_Quien pasarHora(Activity desde) {
        // One second of idling lets the earlier click start the time screen before its intent is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Pantalla_4_Tiempo tiempo = abrir(Pantalla_4_Tiempo.class, shadowOf(desde).getNextStartedActivity());
        tiempo.findViewById(R.id.btn_siguiente_activity_pantalla_tiempo).performClick();
        return abrir(Pantalla_5_Quien.class, shadowOf(tiempo).getNextStartedActivity());
    }

    /** Cada hueco abre el cuadro de contactos y recibe el contacto de esa posición. */
    private static void invitar(Pantalla_5_Quien quien, int... posiciones) throws Exception {
        ListView contactos = quien.findViewById(R.id.lista_contactos_kakuy);
        // The contact list loads in the background, so both guests must be there before a slot is
        // used.
        esperar(() -> contactos.getCount() >= 2);
        GridLayout huecos = quien.findViewById(R.id.lista_participantes);
        for (int k = 0; k < posiciones.length; k++) {
            // Slot k is clicked to open the contact box, then the contact at posiciones[k] is
            // chosen; this relies on slots being filled in order.
            huecos.getChildAt(k).performClick();
            ShadowLooper.idleMainLooper();
            shadowOf(contactos).performItemClick(posiciones[k]);
        }
    }

    private static android.app.Dialog dialogo() {
        // Idling lets a dialog shown by posted work appear before the latest dialog is taken.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static String mensaje() {
        return ((TextView) dialogo().findViewById(android.R.id.message)).getText().toString();
    }

    private static void guardar(String clave, String tema, long inicio, String envRec) {
        // Saves an invitation with keypass "clave", type CAFE, the given start in milliseconds as
        // a string, and the first guest as its only contact.
        DatosConversacion d = new DatosConversacion(clave, "2026-01-02 10:00", String.valueOf(inicio), tema, "CAFE", envRec);
        d.setKeypass("clave");
        d.getListaContactos().add(ContactosProviderHelper.getOneContact("34600000000"));
        InvitacionesProviderHelper.addInvitation(d.toContentValues());
    }

    private static ElementoListaConversaciones fila(ListView lista, String clave) {
        for (int i = 0; i < lista.getChildCount(); i++)
            if (clave.equals(lista.getChildAt(i).getTag())) return (ElementoListaConversaciones) lista.getChildAt(i);
        return null;
    }

    /** Un nodo del base de datos sustituto, leído como lo lee la app por REST. */
    private static JSONObject leerPorRest(String ruta) throws Exception {
        // The URL is the kakuybreak.database property followed by the path and ".json", and the
        // body is read as UTF-8.
        try (InputStream in = new URL(System.getProperty("kakuybreak.database") + ruta + ".json").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
