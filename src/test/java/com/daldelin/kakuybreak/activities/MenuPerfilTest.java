/*
 * Exercises the navigation drawer of the conversation list and the profile screen. Before each
 * test, a signed-up user is stored in KakuyUser, external storage is mounted, the TaskListNewer
 * list is emptied and a Firebase account is created from the full number. The tests open
 * activities with abrir and act through drawer items via menu. They find dialogs by fragment tag
 * with dialogo and fill and confirm text dialogs with escribir. The checks cover log upload, the
 * policy page, feedback, the sent-invitations view, the submenu for a running conversation, and
 * saving name, photo and sound.
 */
package com.daldelin.kakuybreak.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.customelements.timer_conversacion.TimerConversacion;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.multitasking.TaskListNewer;
import com.daldelin.kakuybreak.utils.Escritor;
import com.daldelin.kakuybreak.utils.ImageUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MenuPerfilTest extends ConStandIns {

    private static final String YO = "34600111222";
    private SharedPreferences prefs;

    /** The user as sign-up saves it, with the account SignInEmailPassword signs in with. */
    @Before
    public void usuario() {
        // External storage is reported as mounted before any activity opens, because a later test
        // reads the log files back through Escritor.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // TaskListNewer is reached through getInstance, so its list is shared between tests;
        // clearing it keeps earlier entries out.
        TaskListNewer.getInstance().getList().clear();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        // version starts at 0; the profile test expects 1 after a name change and 2 after a new
        // photo. The 20 by 30 bitmap gives the profile a stored image to show.
        prefs.edit().putString("nombre", "Ana").putString("prefijo", "34").putString("numero", "600111222")
                .putString("num_completo", YO).putLong("version", 0).putString("publicKey", "ABCD")
                .putString("imagen", Base64.encodeToString(ImageUtils.bitmapToByteArray(
                        Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888)), Base64.DEFAULT))
                .putBoolean("sonido", true).commit();
        // The email is the full number followed by a mail domain, and the password is the number
        // itself.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(YO + "@mail.example", YO);
    }

    private static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        T a = Robolectric.buildActivity(clase, intent).setup().get();
        // Idling after setup lets work that the activity posted during creation run before the
        // test looks at views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Menu menu(MyActivity a) {
        return ((NavigationView) a.findViewById(R.id.navview)).getMenu();
    }

    private static AlertDialog dialogo(MyActivity a, String tag) {
        // Idling first lets a pending DialogFragment show commit; otherwise findFragmentByTag
        // would return null and the cast would throw.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void escribir(AlertDialog d, String texto) {
        ((EditText) d.findViewById(R.id.dialog_editText_dato)).setText(texto);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click can post its effects, so the looper is idled before callers read
        // preferences or the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void elCajonGuardaFeedbackSubeLosLogsYMuestraTerminos() throws Exception {
        // Reporting an error before the list opens gives the error file content to upload.
        LogError.reportError("Prueba", new Exception("fallo"));
        Pantalla_6_ListaConversaciones lista = abrir(Pantalla_6_ListaConversaciones.class, null);

        // The error file must hold the reported message, and the log must already hold the
        // service-call line by the time the list has opened.
        String error = new String(Files.readAllBytes(Escritor.getFile("KakuyError.txt").toPath()));
        String log = new String(Files.readAllBytes(Escritor.getFile("KakuyLog.txt").toPath()));
        assertTrue(error.contains("fallo") && log.contains("Se llama al servicio"));
        menu(lista).performIdentifierAction(R.id.reporteLog, 0);
        assertNotNull(dialogo(lista, "DialogoErrorReport"));
        Map<String, byte[]> subidos = FirebaseStorage.getStoredFiles();
        // Exactly two files are uploaded. A path containing the user's number followed by ERROR_
        // must carry the error file, and any other path must carry the log.
        assertEquals(2, subidos.size());
        for (String ruta : subidos.keySet())
            assertEquals(ruta.contains("/" + YO + "/ERROR_") ? error : log, new String(subidos.get(ruta)));

        menu(lista).performIdentifierAction(R.id.terminos, 0);
        WebView web = dialogo(lista, "DialogInfoPolitica").findViewById(R.id.webview_dialog);
        assertEquals("file:///android_res/raw/politica.html", shadowOf(web).getLastLoadedUrl());

        menu(lista).performIdentifierAction(R.id.feedback, 0);
        escribir(dialogo(lista, "DialogoSolicitarFeedback"), "Muy buena");
        Map<String, Object> feedback = leer("feedback");
        // The only child under feedback is read without its key, which the test does not know, and
        // must hold just the typed message.
        assertEquals("{mensaje=Muy buena}", feedback.values().iterator().next().toString());
        assertNotNull(dialogo(lista, "DialogoAgradecimientoFeedback"));
    }

    @Test
    public void elCajonAbreInvitacionesEnviadasYElPerfil() {
        Pantalla_6_ListaConversaciones lista = abrir(Pantalla_6_ListaConversaciones.class, null);
        menu(lista).performIdentifierAction(R.id.invitaciones, 0);
        // Choosing sent invitations finishes this list. The intent it started is then used to open
        // a second list.
        assertTrue(lista.isFinishing());
        Intent intent = shadowOf(lista).getNextStartedActivity();
        Pantalla_6_ListaConversaciones enviadas = abrir(Pantalla_6_ListaConversaciones.class, intent);
        // After 200 ms of simulated time, the sent list must be visible and the received list
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, enviadas.findViewById(R.id.lista_conversaciones_env_activity_pantalla_lista_conversaciones).getVisibility());
        assertEquals(View.GONE, enviadas.findViewById(R.id.lista_conversaciones_rec_activity_pantalla_lista_conversaciones).getVisibility());

        menu(enviadas).performIdentifierAction(R.id.mi_perfil, 0);
        assertEquals(Pantalla_Configurar.class.getName(), shadowOf(enviadas).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elSubmenuListaLaConversacionEnCursoLaReabreYLaQuitaAlAcabar() throws Exception {
        Map<String, Object> datos = new HashMap<>();
        // A conversation marked as started, with the current time as its timestamp, is stored at
        // conversations_data/k1.
        datos.put("iniciada", true);
        datos.put("timestamp", System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference("conversations_data/k1").setValue(datos);
        Intent conversacion = new Intent(RuntimeEnvironment.getApplication(), Pantalla_7_Conversacion.class)
                .putExtra("ASUNTO_CONVERSACION", "Cafe").putExtra("TIPO_CONVERSACION", "CAFE")
                .putExtra("AUTH_KEY_CONVERSACION", "k1").putExtra("KEYPASS_CONVERSACION", "clave");
        ActivityController<Pantalla_7_Conversacion> chat = Robolectric.buildActivity(Pantalla_7_Conversacion.class, conversacion).setup();
        // its clock runs once the network time has arrived
        Field timer = Pantalla_7_Conversacion.class.getDeclaredField("timer");
        timer.setAccessible(true);
        esperar(() -> ((TimerConversacion) timer.get(chat.get())).isRunning());
        // Once the chat has gone back and been destroyed, the list opened next must offer this
        // conversation in the drawer by its subject.
        chat.get().onBackPressed();
        chat.pause().stop().destroy();

        Pantalla_6_ListaConversaciones lista = abrir(Pantalla_6_ListaConversaciones.class, null);
        ViewGroup barra = lista.findViewById(R.id.toolbar);
        // Clicks each ImageButton child of the toolbar; afterwards the drawer must be open on the
        // start side.
        for (int i = 0; i < barra.getChildCount(); i++)
            if (barra.getChildAt(i) instanceof ImageButton) barra.getChildAt(i).performClick();
        // Thirty steps of 20 ms, 600 ms in total. Each step draws the decor view onto a 320 by 470
        // bitmap so the drawer goes through layout and drawing.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            lista.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(lista.getDrawer().isDrawerOpen(Gravity.START));
        ArrayList<View> vistas = new ArrayList<>();
        lista.findViewById(R.id.navview).findViewsWithText(vistas, "Cafe", View.FIND_VIEWS_WITH_TEXT);
        ((View) vistas.get(0).getParent()).performClick();
        Intent reabre = shadowOf(lista).getNextStartedActivity();
        assertEquals(Pantalla_7_Conversacion.class.getName(), reabre.getComponent().getClassName());
        assertEquals("k1", reabre.getStringExtra("AUTH_KEY_CONVERSACION"));

        Robolectric.buildActivity(Pantalla_7_Conversacion.class, reabre).setup();
        // A new chat is started from the reopen intent and 125 seconds of simulated time pass.
        // After that, menu item id 1234 must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertNull(menu(lista).findItem(1234));
    }

    @Test
    public void elPerfilMuestraYGuardaNombreFotoYSonido() throws Exception {
        Pantalla_Configurar perfil = abrir(Pantalla_Configurar.class, null);
        TextView nombre = perfil.findViewById(R.id.nombre);
        assertEquals("Ana", nombre.getText().toString());
        assertNotNull(((ImageView) perfil.findViewById(R.id.imagen)).getDrawable());

        nombre.performClick();
        // An empty name is not saved: the stored name stays as it was.
        escribir(dialogo(perfil, "DialogoSolicitarNombre"), "");
        assertEquals("Ana", prefs.getString("nombre", null));
        perfil.findViewById(R.id.lapiz).performClick();
        // Renaming through the pencil updates the label, the preferences and the public user node.
        // The node's version becomes 1 and it also carries the number without its prefix.
        escribir(dialogo(perfil, "DialogoSolicitarNombre"), "Bea");
        assertEquals("Bea", nombre.getText().toString());
        assertEquals("Bea", prefs.getString("nombre", null));
        Map<String, Object> publico = leer("users/" + YO + "/publico");
        assertEquals("Bea", publico.get("nombre"));
        assertEquals(1L, ((Number) publico.get("version")).longValue());
        assertEquals("600111222", publico.get("numero"));

        camaraDisponible(perfil);
        // With a camera reported available, tapping the image starts an image capture intent.
        perfil.findViewById(R.id.imagen).performClick();
        Intent foto = shadowOf(perfil).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, foto.getAction());
        String antes = prefs.getString("imagen", null);
        // A cancelled capture leaves the stored image unchanged.
        shadowOf(perfil).receiveResult(foto, Activity.RESULT_CANCELED, null);
        assertEquals(antes, prefs.getString("imagen", null));
        // An accepted 64 by 48 capture replaces the image and raises version from 1 to 2. It is
        // stored at 214 by 278 and copied, together with the version, to the public node.
        shadowOf(perfil).receiveResult(foto, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertNotEquals(antes, prefs.getString("imagen", null));
        assertEquals(2, prefs.getLong("version", 0));
        byte[] guardada = Base64.decode(prefs.getString("imagen", null), Base64.DEFAULT);
        Bitmap reducida = BitmapFactory.decodeByteArray(guardada, 0, guardada.length);
        assertEquals(214 + "x" + 278, reducida.getWidth() + "x" + reducida.getHeight());
        publico = leer("users/" + YO + "/publico");
        assertEquals(2L, ((Number) publico.get("version")).longValue());
        assertEquals(prefs.getString("imagen", null), publico.get("imagen"));

        perfil.findViewById(R.id.opc_sonido).performClick();
        // Sound starts true and one tap turns it off.
        assertFalse(prefs.getBoolean("sonido", true));
    }

    @Test
    public void lasDemasPantallasAbren() {
        // Each of these two screens must set exactly one child in its content view. Prueba must
        // still be running after setup.
        for (Class<? extends Activity> clase : new Class[]{Pantalla_8_Salir.class, PruebaBotonFlotante.class})
            assertEquals(1, ((ViewGroup) abrir(clase, null).findViewById(android.R.id.content)).getChildCount());
        assertFalse(abrir(Prueba.class, null).isFinishing());
    }
}
