/*
 * Runs the conversation screen end to end under Robolectric against the Firebase database. Before
 * each test it sets up a signed-up user with a fresh key pair and a second user in the database.
 * It also stores a CAFE conversation between them both remotely and in the local invitation table.
 * Helpers write messages as the other user, read database values once, and read the header clock
 * and the message list. The tests cover a two-user chat up to the timer's end, messages that
 * arrive before their sender is known, leaving the screen while a notification service takes over,
 * waiting alone and joining late with a held network-time reply, and opening with an older
 * conversation key.
 */
package com.daldelin.kakuybreak.activities;

import android.app.NotificationManager;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.contentprovider.InvitacionesProviderHelper;
import com.daldelin.kakuybreak.database.DBOperations;
import com.daldelin.kakuybreak.dialogs.DialogoEsperandoUsuario;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.multitasking.TaskListNewer;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.services.conversation.ConversationListener;
import com.daldelin.kakuybreak.services.conversation.ConversationsList;
import com.daldelin.kakuybreak.utils.CryptoUtils;
import com.daldelin.kakuybreak.utils.ImageUtils;
import com.daldelin.kakuybreak.utils.WakeLocker;
import com.google.firebase.database.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class Pantalla_7_ConversacionTest extends ConStandIns {

    /**
     * The two users' full numbers and two symmetric conversation keys in hex; CLAVE is the key
     * messages are written with, CLAVE_ANTIGUA the older key an invitation may still hold.
     */
    private static final String YO = "34600111222", OTRO = "34600333444", CLAVE = "00112233445566778899aabbccddeeff",
            CLAVE_ANTIGUA = "ffeeddccbbaa99887766554433221100";
    private String conv, datos;
    private Bitmap foto = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    /** This user as sign-up saves it, the other user in the database, a CAFE this user set up with the other. */
    @Before
    public void preparar() throws Exception {
        // Both lists are reached through getInstance and would still hold entries from earlier
        // tests.
        TaskListNewer.getInstance().getList().clear();
        ConversationsList.getInstance().getList().clear();
        // nanoTime gives every test its own conversation id, so data other tests left in the
        // database is not read.
        conv = "conv" + System.nanoTime();
        datos = "conversations_data/" + conv;
        // the device's notification sound, which Indicators.notifySound plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("content://settings/system/notification_sound"), new ShadowMediaPlayer.MediaInfo());
        // Each test gets a fresh key pair: its public half goes into both users' records and its
        // private half into preferences, so invitation keys encrypted with it can be decrypted.
        CryptoUtils.AsymmetricCrypto.generateKey();
        String publica = CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPublic().getEncoded());
        AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).edit()
                .putString("nombre", "Ana").putString("prefijo", "34").putString("numero", "600111222")
                .putString("num_completo", YO).putString("imagen", Base64.encodeToString(ImageUtils.bitmapToByteArray(foto), Base64.DEFAULT))
                .putString("privateKey", CryptoUtils.HexToString(CryptoUtils.AsymmetricCrypto.getPrivate().getEncoded()))
                .putString("publicKey", publica).putBoolean("sonido", true).commit();
        MyFirebase.getInstance().anadirUsuarioDBRealtime(new DataUserLogin("Luis", "34", "600333444", foto, 1, publica, null), "uid-luis");
        DatosConversacion d = new DatosConversacion(conv, "2024-05-06 10:00", "Cafe", "CAFE", "enviada");
        d.setKeypass(CLAVE);
        d.añadirContacto(new KakuyContacts("Luis", "600333444", "34", foto, 1, publica, null, null));
        // The conversation is written both remotely for this user and as a local invitation, and
        // the screen reads the invitation when it opens.
        MyFirebase.getInstance().anadirConversacion(d, YO);
        new DBOperations(AppController.getAppContext()).addOneInvitation(d.toContentValues());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DatabaseReference ref(String ruta) {
        return FirebaseDatabase.getInstance().getReference(ruta);
    }

    /**
     * Reads a path once: the listener fills the one-element array and idle() runs the delivery on
     * the main looper. It returns null for an empty path or when nothing was delivered by then.
     */
    private static Object valor(String ruta) {
        Object[] v = new Object[1];
        ref(ruta).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return v[0];
    }

    /** The other user's message, as their MyFirebase.sendOneMessage writes it. */
    private String enviarComoOtro(String texto) throws Exception {
        // push() makes a new time-ordered key, so messages sort in the order they were sent;
        // ServerValue.TIMESTAMP is filled in by the database.
        DatabaseReference nuevo = ref("conversations/" + conv).push();
        nuevo.setValue(Map.of("usuario", OTRO, "mensaje", CryptoUtils.SymmetricCrypto.encripta(CLAVE, texto), "timestamp", "2024-05-06 10:00:30",
                "timestamp_ms", ServerValue.TIMESTAMP, "estado", "enviado"));
        return nuevo.getKey();
    }

    /** The extras ElementoListaConversaciones and BroadcastPreConversacion give the screen. */
    private ActivityController<Pantalla_7_Conversacion> abrir(String tipo, String clave) {
        return Robolectric.buildActivity(Pantalla_7_Conversacion.class, new Intent(AppController.getAppContext(), Pantalla_7_Conversacion.class)
                .putExtra("AUTH_KEY_CONVERSACION", conv).putExtra("KEYPASS_CONVERSACION", clave)
                .putExtra("ASUNTO_CONVERSACION", "Cafe").putExtra("TIPO_CONVERSACION", tipo)
                .putExtra("INICIO_CONVERSACION", System.currentTimeMillis())).setup();
    }

    private ActivityController<Pantalla_7_Conversacion> abrirConElOtro() throws Exception {
        // Because the other user is already marked present, this user is the second and the
        // conversation starts; the helper waits until iniciada turns true.
        ref(datos + "/invitados/" + OTRO).setValue(true); // as the other's setPresenteEnConversacion
        ActivityController<Pantalla_7_Conversacion> c = abrir("CAFE", CLAVE);
        esperar(() -> Boolean.TRUE.equals(valor(datos + "/iniciada")));
        return c;
    }

    private static void enviar(Pantalla_7_Conversacion p, String texto) {
        ((TextView) p.findViewById(R.id.emojicon_edit_text)).setText(texto);
        p.findViewById(R.id.boton).performClick();
        // Runs the work the send posted, so the database and the list are up to date on return.
        idle();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int visto(View mensaje) {
        // Identifies the status icon by the drawable resource it was created from.
        return shadowOf(((ImageView) mensaje.findViewById(R.id.visto)).getDrawable()).getCreatedFromResId();
    }

    /** Seconds on the header's clock. */
    private static int reloj(Pantalla_7_Conversacion a) {
        // Joins the four digit views into four characters; the first two count as minutes and the
        // last two as seconds, e.g. "0159" gives 1*60+59 = 119.
        String t = "";
        for (int id : new int[]{R.id.decenas_hora, R.id.unidades_hora, R.id.decenas_minutos, R.id.unidades_minutos})
            t += texto(a.getWindow().getDecorView(), id);
        return Integer.parseInt(t.substring(0, 2)) * 60 + Integer.parseInt(t.substring(2));
    }

    /** How many holds the app's wake lock has now (WakeLocker counts them). */
    private static int bloqueos() throws Exception {
        // Reads WakeLocker's static counter by reflection; comparing it before and after shows
        // whether every hold was released.
        Field f = WakeLocker.class.getDeclaredField("numTimesAcquired");
        f.setAccessible(true);
        return f.getInt(null);
    }

    private static int mensajesEn(String conv) {
        Object m = valor("conversations/" + conv);
        // A missing node counts as 0; otherwise the result is the number of message keys under the
        // conversation.
        return m == null ? 0 : ((Map) m).size();
    }

    @Test
    public void dosUsuariosConversanHastaElFinDelTiempo() throws Exception {
        int bloqueos = bloqueos();
        Pantalla_7_Conversacion p = abrirConElOtro().get();
        assertNotEquals(0L, valor(datos + "/timestamp"));
        assertEquals(true, valor(datos + "/invitados/" + YO));
        // Just after the start the clock reads 1:59, which reloj turns into 119.
        assertEquals(119, reloj(p));

        p.findViewById(R.id.emoji_btn).performClick();
        // the popup shows once a soft keyboard opens, which Robolectric has not: its emoji is tapped directly
        Field f = Pantalla_7_Conversacion.class.getDeclaredField("popup");
        f.setAccessible(true);
        ((ViewGroup) ((PopupWindow) f.get(p)).getContentView()).getChildAt(0).performClick();
        TextView caja = p.findViewById(R.id.emojicon_edit_text);
        // The tapped emoji lands in the text box as its UTF-16 surrogate pair.
        assertEquals("\uD83D\uDE00", caja.getText().toString());
        idle();
        enviar(p, "Hola");
        // Sending marks this user as writing under escribiendo.
        assertEquals(true, valor(datos + "/escribiendo/" + YO));
        Map<String, Map<String, Object>> mensajes = (Map) valor("conversations/" + conv);
        // Only one message exists so far, so the first key is the one just sent.
        String clave = mensajes.keySet().iterator().next();
        assertEquals("Hola", CryptoUtils.SymmetricCrypto.desencriptar(CLAVE, (String) mensajes.get(clave).get("mensaje")));
        ViewGroup lista = p.findViewById(R.id.lista_mensajes_activity_pantalla_conversacion);
        assertEquals(R.drawable.ic_action_enviado, visto(lista.getChildAt(0)));
        // Marking the message's state turns its icon from the sent drawable to the received one.
        MyFirebase.getInstance().setMessageState(conv, clave);
        idle();
        assertEquals(R.drawable.ic_action_recibido, visto(lista.getChildAt(0)));

        ref(datos + "/escribiendo/" + OTRO).setValue(true);
        // The other user's writing flag shows a banner with their name, which the test polls for.
        esperar(() -> texto(p.getWindow().getDecorView(), R.id.txt_escribiendo).equals("Luis está escribiendo…"));
        assertEquals(View.VISIBLE, p.findViewById(R.id.blq_escribiendo_lapiz).getVisibility());
        String suyo = enviarComoOtro("¿Qué tal?");
        // The other user's message becomes the second row with the author's name, and this device
        // sets its estado to recibido in the database.
        esperar(() -> lista.getChildCount() == 2);
        assertEquals("¿Qué tal?", texto(lista.getChildAt(1), R.id.texto));
        assertEquals("Luis", texto(lista.getChildAt(1), R.id.nombre_autor));
        assertEquals("recibido", valor("conversations/" + conv + "/" + suyo + "/estado"));
        ref(datos + "/escribiendo/" + OTRO).setValue(false);
        idle();
        assertEquals(View.INVISIBLE, p.findViewById(R.id.blq_escribiendo_lapiz).getVisibility());

        boolean[] fin = new boolean[1];
        LocalBroadcastManager.getInstance(p).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { fin[0] = true; }
        }, new IntentFilter(Pantalla_7_Conversacion.TIMER_END));
        // Moves the main looper 125 s ahead, past the conversation's time, so the screen ends it
        // and sends TIMER_END locally.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertTrue(fin[0]);
        // neither the conversation's timer nor the pauses in writing keep the device awake
        assertEquals(bloqueos, bloqueos());
        assertNotNull(p.findViewById(R.id.mensaje_over));
        // At the end this user is set to false under invitados.
        assertEquals(false, valor(datos + "/invitados/" + YO));
        enviar(p, "Adiós");
        enviar(p, "Nada");
        // Of the two sends after the end, exactly one reaches the database, which takes the count
        // from 2 to 3.
        assertEquals(3, mensajesEn(conv));
    }

    @Test
    public void dosMensajesDeQuienNoEstaEnElMovilSalenUnaVezCadaUno() throws Exception {
        ViewGroup lista = abrirConElOtro().get().findViewById(R.id.lista_mensajes_activity_pantalla_conversacion);
        // both arrive before the look-up of their sender answers
        enviarComoOtro("¿Qué tal?");
        enviarComoOtro("¿Y tú?");
        esperar(() -> lista.getChildCount() == 2);
        // Each message shows once, with the sender's name, even though the sender is not a local
        // contact; row order follows the push keys.
        for (int i = 0; i < 2; i++) assertEquals("Luis", texto(lista.getChildAt(i), R.id.nombre_autor));
        assertEquals("¿Qué tal?", texto(lista.getChildAt(0), R.id.texto));
        assertEquals("¿Y tú?", texto(lista.getChildAt(1), R.id.texto));
    }

    /** A started service's intent as the system hands it on: through a parcel. */
    private static Intent porElSistema(Intent i) {
        // Writes the intent to a Parcel and reads it back, as the system hands on a service
        // intent. The extras class loader lets the custom parcelable extras be loaded when they
        // are read.
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copia = Intent.CREATOR.createFromParcel(p);
        copia.setExtrasClassLoader(ConversationListener.class.getClassLoader());
        return copia;
    }

    private static String notificacion() {
        // Reads the big text of the notification shown under ConversationListener's foreground id
        // from the shadow NotificationManager.
        return shadowOf((NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ConversationListener.FOREGORUND_ID).extras.getCharSequence("android.bigText").toString();
    }

    @Test
    public void alSalirLosMensajesSiguenEnLaNotificacionHastaVolver() throws Exception {
        ActivityController<Pantalla_7_Conversacion> c = abrirConElOtro();
        enviar(c.get(), "Hola");
        // Back, then the two starts of ConversationListener it makes (onBackPressed and onDestroy)
        c.get().onBackPressed();
        // Completing the lifecycle makes onDestroy run, which sends the second service start.
        c.pause().stop().destroy();
        ShadowApplication app = shadowOf(AppController.getInstance());
        // Starts the service with the two captured intents in the order they were sent, using
        // start ids 1 and 2.
        ServiceController<ConversationListener> s = Robolectric.buildService(ConversationListener.class, porElSistema(app.getNextStartedService())).create().startCommand(0, 1);
        s.withIntent(porElSistema(app.getNextStartedService())).startCommand(0, 2);
        idle();
        assertEquals(false, valor(datos + "/invitados/" + YO));
        // the screen left no longer follows who writes
        new DBOperations(AppController.getAppContext()).addOneContact(new KakuyContacts("Luis", "600333444", "34", foto, 1, "", null, null).toContentValues());
        ref(datos + "/escribiendo/" + OTRO).setValue(true);
        idle();
        assertNotEquals(View.VISIBLE, c.get().findViewById(R.id.blq_escribiendo_lapiz).getVisibility());
        enviarComoOtro("¿Sigues?");
        enviarComoOtro("¿Vienes?");
        esperar(() -> notificacion().contains("¿Vienes?"));
        // The text is the subject line, then one "name: text" line per message, then blank lines,
        // all joined with \r\n.
        assertEquals("Cafe:\r\nLuis: ¿Sigues?\r\nLuis: ¿Vienes?\r\n\r\n\r\n", notificacion());

        abrir("CAFE", CLAVE);
        // Reopening the screen empties the conversations list and stops the listener service.
        assertTrue(ConversationsList.getInstance().getList().isEmpty());
        assertEquals(ConversationListener.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void conUnoSoloEsperaYQuienLlegaTardeTieneElTiempoQueQueda() throws Exception {
        Pantalla_7_Conversacion p = abrir("CAFE", CLAVE).get();
        // With only this user present, the first fragment is the waiting dialog.
        DialogoEsperandoUsuario espera = (DialogoEsperandoUsuario) p.getSupportFragmentManager().getFragments().get(0);
        assertTrue(espera.isAdded());
        enviar(p, "¿Hay alguien?");
        // A message sent while waiting is not stored.
        assertEquals(0, mensajesEn(conv));
        // the other device is the second one present: it writes the start time and starts the conversation
        MyFirebase.getInstance().anadirTimestampConversacion(conv);
        MyFirebase.getInstance().setActiveConversation(conv, true);
        idle();
        assertFalse(espera.isAdded());
        // Once the other device has started the conversation, the dialog closes and the clock
        // starts at 1:59.
        assertEquals(119, reloj(p));
        enviar(p, "¡Hola!");
        assertEquals(1, mensajesEn(conv));

        // a REFRESCO that started 30 s ago leaves 210 s, less the time this screen takes to open;
        // the screen goes on while the network time is on its way
        conv = "tarde" + System.nanoTime();
        ref("conversations_data/" + conv + "/timestamp").setValue(System.currentTimeMillis() - 30_000);
        ref("conversations_data/" + conv + "/iniciada").setValue(true);
        // The app takes its network-time port from this system property; the test keeps the old
        // value and restores it in finally.
        String puerto = System.getProperty("kakuybreak.ntp.port");
        CountDownLatch pedida = new CountDownLatch(1), libre = new CountDownLatch(1);
        // Binds a UDP socket to a free loopback port and points the app at it, so the app's time
        // request can be held.
        try (DatagramSocket retenido = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("kakuybreak.ntp.port", String.valueOf(retenido.getLocalPort()));
            FutureTask<Boolean> aTiempo = horaDeRedRetenida(retenido, Integer.parseInt(puerto), pedida, libre);
            Pantalla_7_Conversacion tarde = abrir("REFRESCO", CLAVE).get();
            // The screen is already open while its request is still held, which shows that opening
            // does not wait for the reply.
            esperar(() -> pedida.getCount() == 0);
            libre.countDown();
            esperar(() -> reloj(tarde) < 240);
            assertTrue(aTiempo.get());
            // 240 − 30 = 210 s is the upper bound; the 60 s below it cover opening the screen and
            // the held reply.
            assertTrue(reloj(tarde) + " s", reloj(tarde) > 150 && reloj(tarde) < 210);
        } finally {
            System.setProperty("kakuybreak.ntp.port", puerto);
        }
    }

    /**
     * A time server that holds the request it gets until {@code libre} opens (3 s at most), then
     * answers it through the NTP stand-in; true when it was let go in time.
     */
    private static FutureTask<Boolean> horaDeRedRetenida(DatagramSocket retenido, int standIn, CountDownLatch pedida, CountDownLatch libre) {
        FutureTask<Boolean> t = new FutureTask<>(() -> {
            try (DatagramSocket alStandIn = new DatagramSocket()) {
                // 48 bytes is the size of an NTP packet.
                DatagramPacket p = new DatagramPacket(new byte[48], 48);
                // Blocks until the app's request arrives and then records its address so the reply
                // can be sent back there.
                retenido.receive(p);
                SocketAddress cliente = p.getSocketAddress();
                pedida.countDown();
                // Waits up to 3 s for the test to release it; on timeout it returns false but
                // still forwards the request.
                boolean aTiempo = libre.await(3, TimeUnit.SECONDS);
                // Relays the same packet to the server on standIn, reads the reply into the same
                // buffer and returns it to the app's address.
                p.setSocketAddress(new InetSocketAddress(InetAddress.getLoopbackAddress(), standIn));
                alStandIn.send(p);
                alStandIn.receive(p);
                p.setSocketAddress(cliente);
                retenido.send(p);
                return aTiempo;
            }
        });
        // Runs on a separate thread because receive and await both block.
        new Thread(t).start();
        return t;
    }

    /** A started conversation whose texts the other user wrote with CLAVE, the key the invitation now holds. */
    private void escritosConLaClaveActual(String... textos) throws Exception {
        // The sender is stored locally under a name that differs from the database record, which
        // shows that the author's name is taken from the local contact.
        new DBOperations(AppController.getAppContext()).addOneContact(new KakuyContacts("Lucho", "600333444", "34", foto, 1, "", null, null).toContentValues());
        for (String texto : textos) enviarComoOtro(texto);
        ref(datos + "/iniciada").setValue(true);
        ref(datos + "/timestamp").setValue(System.currentTimeMillis());
        // The received invitation holds CLAVE encrypted with this user's public key, so only the
        // private key in preferences can recover it.
        ref("invitations/" + YO + "/recibidas/" + conv).setValue(Map.of("origen", OTRO, "estado", true,
                "keypass", CryptoUtils.AsymmetricCrypto.encripta(CryptoUtils.AsymmetricCrypto.getPublic(), CLAVE)));
    }

    @Test
    public void sinClavePrivadaUnMensajeQueNoSeDescifraCierraLaConversacion() throws Exception {
        escritosConLaClaveActual("Hola Ana");
        // without the private key the key can't be recovered: the conversation closes with an error
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        prefs.edit().remove("privateKey").commit();
        // Opening with the older key means the messages written with CLAVE do not decrypt, and
        // with no private key the current key cannot be recovered.
        Pantalla_7_Conversacion p = abrir("CAFE", CLAVE_ANTIGUA).get();
        esperar(p::isFinishing);
        assertNotNull(p.getSupportFragmentManager().findFragmentByTag("DialogErrorConversacion"));
        assertEquals(Pantalla_6_ListaConversaciones.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void abiertaDesdeLasRecibidasConLaClaveAntiguaCadaMensajeSaleUnaVezYEnOrden() throws Exception {
        escritosConLaClaveActual("Llevo la guitarra", "Y el afinador");
        // received earlier, with the conversation key it had then
        InvitacionesProviderHelper.removeOneInvitation(conv);
        DatosConversacion d = new DatosConversacion(conv, "2024-05-06 10:00", String.valueOf(System.currentTimeMillis() - 60000), "Cafe", "CAFE", "recibida");
        d.setKeypass(CLAVE_ANTIGUA);
        d.añadirContacto(new KakuyContacts("Luis", "600333444", "34", foto, 1, "", null, null));
        InvitacionesProviderHelper.addInvitation(d.toContentValues());

        // Goes through the list screen the way a user would, so the conversation screen gets the
        // extras the list builds.
        Pantalla_6_ListaConversaciones lista = Robolectric.buildActivity(Pantalla_6_ListaConversaciones.class).setup().get();
        ListView recibidas = lista.findViewById(R.id.lista_conversaciones_rec_activity_pantalla_lista_conversaciones);
        esperar(() -> recibidas.getCount() == 1);
        lista.findViewById(R.id.boton_recibidos_activity_pantalla_lista_conversaciones).performClick();
        // populateItems lays out the ListView rows so a child view can be clicked.
        shadowOf(recibidas).populateItems();
        recibidas.getChildAt(0).findViewById(R.id.ver_conversacion).performClick();
        Pantalla_7_Conversacion p = Robolectric.buildActivity(Pantalla_7_Conversacion.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        ViewGroup mensajes = p.findViewById(R.id.lista_mensajes_activity_pantalla_conversacion);
        esperar(() -> mensajes.getChildCount() >= 2);
        // A further run of pending work after two rows appear would expose a duplicate row from
        // re-reading under the refreshed key.
        idle();
        assertEquals(2, mensajes.getChildCount());
        assertEquals("Llevo la guitarra", texto(mensajes.getChildAt(0), R.id.texto));
        assertEquals("Lucho", texto(mensajes.getChildAt(0), R.id.nombre_autor));
        assertEquals("Y el afinador", texto(mensajes.getChildAt(1), R.id.texto));
    }
}
