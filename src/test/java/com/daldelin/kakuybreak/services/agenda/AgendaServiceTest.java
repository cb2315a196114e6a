/*
 * Tests the address-book pass that AgendaService runs. A small ContentProvider registered under
 * the contacts authority serves a fixed list of phone contacts, and each test publishes some of
 * them as app users in the database. It then starts the service from a screen and polls the local
 * database. Numbers that belong to users are stored as app contacts with the country code, and the
 * rest as phone contacts; the shared progress bar reports the pass. Other tests check that a later
 * pass updates or demotes a user, that a service keeps one director thread and none after destroy,
 * that the contacts search does not hold the main thread, and that the contact box lists, filters,
 * marks and shares.
 */
package com.daldelin.kakuybreak.services.agenda;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.Pantalla_1_LogIn;
import com.daldelin.kakuybreak.activities.Pantalla_3_Seleccion;
import com.daldelin.kakuybreak.activities.Pantalla_4_Tiempo;
import com.daldelin.kakuybreak.activities.Pantalla_5_Quien;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.ElementoListaContactos;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.ElementoProgressBar;
import com.daldelin.kakuybreak.customelements.cuadrocontactos.HelperContactosCursorAdapter;
import com.daldelin.kakuybreak.database.DBOperations;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.services.contacs.ContactsSearchService;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgendaServiceTest extends ConStandIns {

    /** Address book: number, name. By default Ana uses the app, Bruno does not. */
    public static class Agenda extends ContentProvider {
        /**
         * Rows of {number as written, name}; static because Robolectric creates the provider
         * itself, so tests set it before any query.
         */
        static String[][] FILAS;

        @Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String orden) {
            MatrixCursor c = new MatrixCursor(proj);
            for (String[] f : FILAS) {
                // A phone_lookup query only matches rows whose digits equal the last path segment,
                // e.g. "600 111 222" becomes 600111222; every other URI returns all rows.
                if (uri.getPathSegments().get(0).equals("phone_lookup") && !f[0].replaceAll("\\D", "").equals(uri.getLastPathSegment())) continue;
                Object[] fila = new Object[proj.length];
                // Every projected column gets the name, except the phone number column, which gets
                // the number as written.
                for (int i = 0; i < proj.length; i++) fila[i] = proj[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? f[0] : f[1];
                c.addRow(fila);
            }
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private DBOperations db;

    @Before
    public void prepararUsuarioYAgenda() {
        // This user's own number, which is not in the address book.
        AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).edit()
                .putString("nombre", "Yo").putString("prefijo", "34").putString("numero", "600999888")
                .putString("num_completo", "34600999888").commit();
        Agenda.FILAS = new String[][]{{"600 111 222", "Ana"}, {"600-333-444", "Bruno"}};
        // Registering under the contacts authority makes the app's contact queries reach Agenda.
        Robolectric.setupContentProvider(Agenda.class, ContactsContract.AUTHORITY);
        publicarUsuario("Ana", "600111222");
        db = new DBOperations(AppController.getAppContext());
    }

    private static void publicarUsuario(String nombre, String numero) {
        MyFirebase.getInstance().anadirUsuarioDBRealtime(new DataUserLogin(nombre, "34", numero,
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 1, "CLAVE", null), "uid-" + numero);
    }

    /** Opens the screen, which starts the service; each start runs one more pass. */
    private static <T extends Activity> T arrancarServicioDesde(Class<T> pantalla) {
        T activity = Robolectric.buildActivity(pantalla).setup().get();
        // The screen only requests the service; the test starts it with that intent, and
        // buildService creates a new instance on every call.
        Intent i = shadowOf(activity).getNextStartedService();
        assertEquals(AgendaService.class.getName(), i.getComponent().getClassName());
        Robolectric.buildService(AgendaService.class, i).create().startCommand(0, 1);
        return activity;
    }

    /** The stored rows come first: they show the director has already made this pass's bar, so the test never makes one beside it. */
    private boolean pasadaHecha() {
        // With the default book of two rows, a finished pass has stored one user and one phone
        // contact and set the progress to 2.
        return db.getOneContact("34600111222") != null && db.getOnePhoneContact("600333444") != null
                && ElementoProgressBar.getInstance().getProgressBar().getProgress() == 2;
    }

    @Test
    public void elServicioGuardaAlUsuarioYAlContactoDelTelefono() throws Exception {
        arrancarServicioDesde(Pantalla_1_LogIn.class);
        esperar(this::pasadaHecha);
        KakuyContacts ana = db.getOneContact("34600111222");
        assertEquals("Ana", ana.getNombre());
        assertEquals("600111222", ana.getNumTelefono());
        assertEquals("CLAVE", ana.getPublicKey());
        assertNotNull(ana.getImagen());
        // A number stored as a user is not also kept as a phone contact.
        assertNull(db.getOnePhoneContact("600111222"));
        assertEquals("Bruno", db.getOnePhoneContact("600333444").getName());
        assertEquals(2, ElementoProgressBar.getInstance().getProgressBar().getMax());
        // The bar hides once the pass is over.
        assertEquals(View.GONE, ElementoProgressBar.getInstance().getVisibility());
    }

    @Test
    public void otraPasadaActualizaAlUsuarioYLoDevuelveALaAgendaSiYaNoEsta() throws Exception {
        arrancarServicioDesde(Pantalla_1_LogIn.class);
        esperar(this::pasadaHecha);
        // A changed published name is picked up by the next pass, and no phone contact is added.
        publicarUsuario("Ana Maria", "600111222");
        arrancarServicioDesde(Pantalla_1_LogIn.class);
        esperar(() -> "Ana Maria".equals(db.getOneContact("34600111222").getNombre()));
        assertEquals(1, db.getAllPhoneContacts().size());
        // With the database emptied the number no longer belongs to a user, so the next pass moves
        // it from users to phone contacts under the book's name.
        FirebaseDatabase.clear();
        arrancarServicioDesde(Pantalla_1_LogIn.class);
        esperar(() -> db.getOnePhoneContact("600111222") != null);
        assertNull(db.getOneContact("34600111222"));
        assertEquals("Ana", db.getOnePhoneContact("600111222").getName());
    }

    @Test
    public void unUsuarioGuardadoConOSinPrefijoQuedaSoloComoUsuario() throws Exception {
        // One number is written with +34 and spaces and one with no prefix; both must match users
        // keyed as 34 plus the nine digits.
        Agenda.FILAS = new String[][]{{"+34 688 345 678", "Elena"}, {"633 44 55 66", "Nuria"}};
        publicarUsuario("Elena", "688345678");
        publicarUsuario("Nuria", "633445566");
        arrancarServicioDesde(Pantalla_1_LogIn.class);
        Callable<Boolean> pasada = () -> db.getOneContact("34688345678") != null && db.getOneContact("34633445566") != null;
        esperar(pasada);
        assertTrue(db.getAllPhoneContacts().isEmpty());
        ListView lista = abrirCuadro(pasada).findViewById(R.id.lista_contactos_kakuy);
        esperar(() -> lista.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++)
            assertEquals(ElementoListaContactos.Origen.APP, ((ElementoListaContactos) lista.getAdapter().getItem(i)).getOrigen());
    }

    /** A second start replaces the director, which runs a pass, and destroying the service ends it. */
    @Test
    public void unSoloDirectorPorServicioYNingunoTrasDestruirlo() throws Exception {
        // Built without a screen, so two starts go to the same service instance.
        ServiceController<AgendaService> servicio = Robolectric.buildService(AgendaService.class).create();
        servicio.startCommand(0, 1);
        esperar(this::pasadaHecha);
        ElementoProgressBar barra = ElementoProgressBar.getInstance();
        servicio.startCommand(0, 2);
        // After the second start only one director is alive and the progress bar is a new
        // instance.
        esperar(() -> directoresVivos() == 1 && ElementoProgressBar.getInstance() != barra && pasadaHecha());
        servicio.destroy();
        esperar(() -> directoresVivos() == 0);
    }

    private static long directoresVivos() {
        // Counts live ThreadDirector threads in the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof ThreadDirector && h.isAlive()).count();
    }

    /** The contacts search answers its start at once and looks the numbers up after its wait. */
    @Test
    public void laBusquedaDeContactosNoRetieneElHiloPrincipalYGuardaAlUsuario() throws Exception {
        Agenda.FILAS = new String[][]{{"600 111 222", "Ana"}};
        long antes = SystemClock.uptimeMillis();
        Robolectric.buildService(ContactsSearchService.class).create().startCommand(0, 1);
        // The start must not move the main clock forward by the search's 25 s wait.
        assertTrue(SystemClock.uptimeMillis() - antes < 25000);
        // Moving the main looper 25 s ahead lets the delayed lookup run.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        esperar(() -> db.getOneContact("34600111222") != null);
        assertEquals("Ana", db.getOneContact("34600111222").getNombre());
    }

    /** From the selection screen, which starts one more pass, to the contact box once the pass is done. */
    private Pantalla_5_Quien abrirCuadro(Callable<Boolean> pasada) throws Exception {
        // The adapter is reached through getInstance, so it is cleared to keep rows from earlier
        // tests out.
        HelperContactosCursorAdapter.getInstance().clear();
        Pantalla_3_Seleccion seleccion = arrancarServicioDesde(Pantalla_3_Seleccion.class);
        seleccion.findViewById(R.id.btn_cafe_activity_pantalla_seleccion).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The time screen is opened from the intent the selection screen started after the CAFE
        // click.
        Pantalla_4_Tiempo tiempo = Robolectric.buildActivity(Pantalla_4_Tiempo.class, shadowOf(seleccion).getNextStartedActivity()).setup().get();
        tiempo.findViewById(R.id.btn_siguiente_activity_pantalla_tiempo).performClick();
        // Waits for the pass before the box opens so it reads the finished tables.
        esperar(pasada);
        return Robolectric.buildActivity(Pantalla_5_Quien.class, shadowOf(tiempo).getNextStartedActivity()).setup().get();
    }

    @Test
    public void elCuadroMuestraFiltraMarcaYComparte() throws Exception {
        Pantalla_5_Quien quien = abrirCuadro(this::pasadaHecha);
        ListView lista = quien.findViewById(R.id.lista_contactos_kakuy);
        esperar(() -> lista.getAdapter().getCount() == 2);
        shadowOf(lista).populateItems();
        assertEquals("Ana", nombre(lista, 0));
        assertEquals("Bruno", nombre(lista, 1));

        // The grid's second child is an empty slot: tapping it and then a row stores that row's
        // index 0 in the slot's tag and marks the contact; doing the same again sets -1 and
        // unmarks it.
        ImageButton hueco = (ImageButton) ((GridLayout) quien.findViewById(R.id.lista_participantes)).getChildAt(1);
        hueco.performClick();
        shadowOf(lista).performItemClick(0);
        assertEquals(0, hueco.getTag());
        assertTrue(((ElementoListaContactos) lista.getAdapter().getItem(0)).isSeleccionado());
        hueco.performClick();
        shadowOf(lista).performItemClick(0);
        assertEquals(-1, hueco.getTag());
        assertFalse(((ElementoListaContactos) lista.getAdapter().getItem(0)).isSeleccionado());

        // Tapping the contact who is not a user opens a chooser that wraps an ACTION_SEND intent.
        shadowOf(lista).performItemClick(1);
        Intent compartir = shadowOf(quien).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, compartir.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) compartir.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ((EditText) quien.findViewById(R.id.buscador_contactos)).setText("br");
        esperar(() -> lista.getAdapter().getCount() == 1);
        shadowOf(lista).populateItems();
        assertEquals("Bruno", nombre(lista, 0));
    }

    private static String nombre(ListView lista, int fila) {
        return ((TextView) lista.getChildAt(fila).findViewById(R.id.texto_nombre_elemento_lista_contactos)).getText().toString();
    }
}
