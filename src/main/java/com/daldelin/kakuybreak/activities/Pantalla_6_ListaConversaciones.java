/*
 * Shows the user's sent and received invitations in two list views, one visible at a time, each
 * filled by its own CursorLoader from the app content provider. Two buttons act as toggles that
 * swap which list is shown. Tapping a row expands or collapses its participant images, and that
 * state is stored per row tag in HelperInvitacionesAdapter. A toolbar search button slides a
 * SearchView in or out, and each query rewrites the shared selection field and restarts both
 * loaders so onCreateLoader rebuilds them with the new filter. On creation it starts AgendaService
 * and, through the DESPLEGAR extra, can open a chosen list with its first row expanded.
 */
package com.daldelin.kakuybreak.activities;

import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.adapters.HelperInvitacionesAdapter;
import com.daldelin.kakuybreak.adapters.MyInvitacionesCursorAdapter;
import com.daldelin.kakuybreak.customelements.ElementoListaConversaciones;
import com.daldelin.kakuybreak.customelements.botonFlotante.ElementoBotonInvitacion;
import com.daldelin.kakuybreak.customelements.botones.MyBotonVerNar;
import com.daldelin.kakuybreak.customelements.searchview.OnAnimationListener;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.proportion.DisplayCharacteristics;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;
import com.daldelin.kakuybreak.services.agenda.AgendaService;

/**
 * Se encarga de la presentacion de todos los elementos(Activity que extiende de MyActivity)
 * MyActivity: se encarga de mostrar el drawer y el toolbar
 */
public class Pantalla_6_ListaConversaciones extends MyActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    /**
     * Loader ids; onCreateLoader maps each one to the sent or received invitation URI, and filter
     * restarts both.
     */
    private static final int ENV_LOADER = 0;
    private static final int REC_LOADER = 1;
    /**
     * Duration in milliseconds of each search view slide animation.
     */
    private static final int ANIMATION_TIME = 300;
    /**
     * Prefix for the log tags built in each method, such as ListaConversaciones:onClick:.
     */
    private static final String TAG = "ListaConversaciones";
    private ElementoBotonInvitacion botonFlotante;
    private MyInvitacionesCursorAdapter mAdapterCursorRec;
    private MyInvitacionesCursorAdapter mAdapterCursorEnv;
    private MyBotonVerNar enviados;
    private MyBotonVerNar recibidos;
    private ListView listViewEnviados;
    private ListView listViewRecibidos;
    private SearchView mySearchView;
    /**
     * True while the search view is slid into place; the toolbar search button flips it on each
     * press.
     */
    private boolean visibleSearch;
    private OnAnimationListener.Aparecer listenerAnimatorAparecer;
    private OnAnimationListener.Desaparecer listenerAnimatorDesaparecer;
    /**
     * SQL WHERE clause for both loaders, written by filter and read by onCreateLoader; null means
     * no filter, so every row loads.
     */
    private String selection;
    private int layoutHeight;
    private ImageView fondo;
    /**
     * Screen height in pixels, used as the minimum height the background image is held to when its
     * layout changes.
     */
    private int heightFondo;
    private int heightElemento;
    private MyBotonVerNar boton;
    private ListView lista;

    /**
     * Metodo ejecutado al crear el Activity. Arranca el servicio de agenda y despliega
     * la lista indicada en el extra "DESPLEGAR" (por defecto, la de enviados).
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list views and buttons used below must already be bound once this returns, since
        // they are dereferenced without checks.
        super.onCreate(savedInstanceState);
        iniciarProcesosAlArrancar();
        // Optional extra choosing which list opens; a value other than enviada or recibida matches
        // no case and leaves both lists hidden.
        String desplegar = this.getIntent().getStringExtra("DESPLEGAR");
        if (desplegar != null) {
            switch (desplegar) {
                case "enviada":
                    // The 100 ms delay gives the list time to lay out its rows, so the first row
                    // can be found and expanded after the list is shown.
                    listViewEnviados.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both buttons start unselected, so this click selects enviados and
                            // makes its list visible.
                            enviados.performClick();

                            // The row can be null when the list is empty or the lookup fails; it
                            // is clicked only when its images are hidden, so it ends up expanded
                            // rather than toggled closed.
                            ElementoListaConversaciones e = (ElementoListaConversaciones) getViewByPosition(0, listViewEnviados);
                            if (null != e){
                                if (!e.isImagenesVisibles()) {
                                    listViewEnviados.performItemClick(e, 0, e.getId());
                                }
                            }
                        }
                    },100);
                    break;
                case "recibida":
                    // Same steps as the sent case, applied to the received list and button.
                    listViewRecibidos.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recibidos.performClick();

                            ElementoListaConversaciones e = (ElementoListaConversaciones) getViewByPosition(0, listViewRecibidos);
                            if (null != e) {
                                if (!e.isImagenesVisibles()) {
                                    listViewRecibidos.performItemClick(e, 0, e.getId());
                                }
                            }
                        }
                    },100);
                    break;
            }
        } else {
            // Without the extra, the sent list is shown by default.
            enviados.performClick();
        }
    }

    @Override
    public void setActivityClass() throws Exception {
        // Hands the runtime class to the parent, so a subclass would register as itself.
        super.setMyActivityClass(getClass());
    }


    /**
     * Inserta el layout de la pantalla en la plantilla e inicia el drawer/toolbar de la clase padre.
     */
    @Override
    public void setLayout() {
        // The shared template must be set first, because the screen layout is inflated into its
        // layout_insert_point frame and the drawer and toolbar are prepared afterwards.
        this.setContentView(R.layout.plantilla_my_activity);
        FrameLayout fl = (FrameLayout) findViewById(R.id.layout_insert_point);
        getLayoutInflater().inflate(R.layout.activity_pantalla_6_lista_conversaciones, fl, true);
        super.preparedDrawerAndToolbar();
    }

    /**
     * Enlace de objetos de la clase con los del layout
     */
    @Override
    public void asignVariables() {
        // The search view starts hidden and is only brought in through the toolbar search button.
        mySearchView = ((SearchView) findViewById(R.id.searchView));
        mySearchView.setVisibility(View.GONE);
        visibleSearch = false;

        botonFlotante = ((ElementoBotonInvitacion) findViewById(R.id.boton_flotante));


        enviados = (MyBotonVerNar) findViewById(R.id.boton_enviados_activity_pantalla_lista_conversaciones);
        // Both buttons start unselected and both lists start hidden; the first performClick in
        // onCreate decides which list appears.
        enviados.setSelected(false);
        recibidos = (MyBotonVerNar) findViewById(R.id.boton_recibidos_activity_pantalla_lista_conversaciones);
        recibidos.setSelected(false);

        // The screen height captured here is later enforced as the background's minimum height by
        // the layout listener in asignEvents.
        DisplayCharacteristics displayCharacteristics = new DisplayCharacteristics(this, true);
        heightFondo = displayCharacteristics.getScreenHeight();
        fondo = ((ImageView) findViewById(R.id.imagen_fondo));

        // No filter until the user types a query.
        selection = null;


        listViewEnviados = ((ListView) findViewById(R.id.lista_conversaciones_env_activity_pantalla_lista_conversaciones));
        // Each list gets its own adapter, filled later by onLoadFinished for the matching loader
        // URI.
        mAdapterCursorEnv = new MyInvitacionesCursorAdapter(Pantalla_6_ListaConversaciones.this);
        listViewEnviados.setAdapter(mAdapterCursorEnv);
        listViewEnviados.setOnItemClickListener(Pantalla_6_ListaConversaciones.this);
        listViewEnviados.setVisibility(View.GONE);


        listViewRecibidos = ((ListView) findViewById(R.id.lista_conversaciones_rec_activity_pantalla_lista_conversaciones));
        mAdapterCursorRec = new MyInvitacionesCursorAdapter(Pantalla_6_ListaConversaciones.this);
        listViewRecibidos.setAdapter(mAdapterCursorRec);
        listViewRecibidos.setOnItemClickListener(Pantalla_6_ListaConversaciones.this);
        listViewRecibidos.setVisibility(View.GONE);

        //Iniciamos el loader
        getLoaderManager().initLoader(ENV_LOADER, null, this);
        // Both loaders start with the null selection, so each returns every row of its URI; filter
        // later replaces them through restartLoader.
        getLoaderManager().initLoader(REC_LOADER, null, this);
    }

    /**
     * Asignacion de eventos sobre las vistas accesorias a la clase
     */
    @Override
    public void asignEvents() {
        getToolbar().showIconSearch();
        enviados.setOnClickListener(this);
        recibidos.setOnClickListener(this);


        // Each press alternates between sliding the search view down and sliding it back up;
        // visibleSearch must flip in step or the next press repeats the same animation.
        getToolbar().setActionOverButtonSearch(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!visibleSearch) {
                    animacionAparecerHaciaAbajo();
                    visibleSearch = true;
                    // Expands the search field so it is ready for typing as soon as it appears.
                    mySearchView.setIconified(false);
                } else {
                    animacionDesaparecerHaciaArriba();
                    visibleSearch = false;
                }
            }
        });
        // Both submit and every text change filter the lists, so results follow each keystroke;
        // returning true marks the event as handled.
        mySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.i("SEARCH", "onQueryTextSubmit");
                filter(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.i("SEARCH", "onQueryTextChange");
                filter(s);
                return true;
            }
        });


        // Keeps the background image at least as tall as the screen whenever a layout pass changes
        // its height.
        fondo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int leftWas, int topWas, int rightWas, int bottomWas) {
                String tag = TAG + "asignEvents:fondo.addOnLayoutChangeListener:";
                // Previous height from the old bounds, e.g. topWas 0 and bottomWas 1200 give 1200;
                // nothing happens when the new height equals it.
                int heightWas = bottomWas - topWas;
                try {
                    if (v.getHeight() != heightWas) {
                        Log.i("FONDO_RESIZING", "Ha cambiado el alto, ahora vale: " + v.getHeight());
                        // Only a height at or below the screen height is raised to it; a taller
                        // image keeps its size.
                        if (v.getHeight() <= heightFondo) {
                            fondo.getLayoutParams().height = heightFondo;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Errors in the listener are logged rather than thrown out of the layout pass.
                    LogError.reportError(tag, ex);
                }
            }
        });
    }

    @Override
    public void adjustGraphics() throws Exception {
        ProportionCalculator.init(this, true);
        ProportionCalculator.calculateProportion(6f, 1);
        // Looks up the same background view as the fondo field; FIT_END scales the image to fit
        // inside the view and aligns it to the end edge.
        ImageView fondo = (ImageView) findViewById(R.id.imagen_fondo);
        fondo.setScaleType(ImageView.ScaleType.FIT_END);
    }

    /**
     * Accion en base al id del elemento en que se hace click
     * enviados: muestra todas las invitaciones enviadas
     * recibidos: muestra todas las invitaciones recibidas
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        String tag = TAG + ":onClick:";
        try {
            // Each button toggles between the two lists, so exactly one list is visible after any
            // click: pressing the selected button switches to the other list, pressing the
            // unselected one selects it.
            switch (view.getId()) {
                case R.id.boton_enviados_activity_pantalla_lista_conversaciones:
                    LogError.logging(tag, "Se ha hecho click en boton enviados");
                    // Example: with enviados selected, clicking it again selects recibidos and
                    // shows the received list instead of leaving both hidden.
                    if (enviados.isSelected()) {
                        enviados.setSelected(false);
                        recibidos.setSelected(true);
                        listViewEnviados.setVisibility(View.GONE);
                        listViewRecibidos.setVisibility(View.VISIBLE);
                    } else {
                        enviados.setSelected(true);
                        recibidos.setSelected(false);
                        listViewEnviados.setVisibility(View.VISIBLE);
                        listViewRecibidos.setVisibility(View.GONE);
                    }
                    break;
                case R.id.boton_recibidos_activity_pantalla_lista_conversaciones:
                    LogError.logging(tag, "Se ha hecho click en boton recibidos");
                    // Mirrors the enviados case with the roles of the two buttons and lists
                    // swapped.
                    if (recibidos.isSelected()) {
                        recibidos.setSelected(false);
                        enviados.setSelected(true);
                        listViewRecibidos.setVisibility(View.GONE);
                        listViewEnviados.setVisibility(View.VISIBLE);
                    } else {
                        recibidos.setSelected(true);
                        enviados.setSelected(false);
                        listViewRecibidos.setVisibility(View.VISIBLE);
                        listViewEnviados.setVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(tag, ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity, so the screen
        // is kept as it was.
        moveTaskToBack(true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String tag = TAG + ":onCreateLoader:";
        try {
            // Columns the provider returns for each invitation row; _id is required by cursor
            // adapters.
            String[] projectionInvitaciones = {
                    "_id",
                    "auth_key",
                    "fecha",
                    "tema",
                    "tipo",
                    "env_rec"
            };
            Uri invitacionCompletaUri = null;
            // The loader id picks the provider path; an unknown id leaves the URI null.
            switch (id) {
                case ENV_LOADER:
                    invitacionCompletaUri = Uri.parse(
                            "content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Enviadas");
                    break;
                case REC_LOADER:
                    invitacionCompletaUri = Uri.parse(
                            "content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Recibidas");
                    break;
            }
            //Devuelvo el cursorloader con las caracteristicas anteriores
            return new CursorLoader(
                    getApplicationContext(),
                    invitacionCompletaUri,
                    projectionInvitaciones,
                    selection,
                    null,
                    null);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(tag, ex);
        }
        // Reached only when building the loader threw, after the error has been logged.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        String tag = TAG + ":onLoadFinished:";
        try {
            //Notifica para actualizar la info del adapter
            if ((((CursorLoader) loader).getUri().toString()).equals("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Recibidas")) {
                // Registers the cursor for change notifications on its URI, so the loader reloads
                // when the provider signals a change there.
                cursor.setNotificationUri(getContentResolver(), Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Recibidas"));
                // The adapter takes the new cursor while the loader keeps ownership and closes the
                // old one.
                mAdapterCursorRec.swapCursor(cursor);
            } else if ((((CursorLoader) loader).getUri().toString()).equals("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Enviadas")) {
                cursor.setNotificationUri(getContentResolver(), Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Enviadas"));
                mAdapterCursorEnv.swapCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(tag, ex);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        String tag = TAG + ":onLoaderReset:";
        try {
            //vacia el cursor
            if ((((CursorLoader) loader).getUri().toString()).equals("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Recibidas")) {
                // Drops the adapter's reference before the loader closes the cursor, so the list
                // no longer reads from it.
                mAdapterCursorRec.swapCursor(null);
            } else if ((((CursorLoader) loader).getUri().toString()).equals("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/invitaciones/Enviadas")) {
                mAdapterCursorEnv.swapCursor(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(tag, ex);
        }
    }

    /**
     * Accion de mostrar u ocultar las imagenes de los participantes en la conversacion,
     * guardando el estado del elemento en HelperInvitacionesAdapter.
     *
     * @param adapterView AdapterView<?>
     * @param view View
     * @param position int
     * @param id long
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String tag = TAG + ":onItemClick:";
        try {
            // Every row view is an ElementoListaConversaciones; its tag, cast to String, is the
            // key under which HelperInvitacionesAdapter stores whether the images are shown.
            ElementoListaConversaciones e = (ElementoListaConversaciones) view;
            // Each tap toggles the row: visible images are hidden and recorded as false, hidden
            // ones are shown and recorded as true.
            if (e.isImagenesVisibles()) {
                LogError.logging(tag, "Se ocultan las imagenes de los participantes en la conversacion");
                e.ocultarImagenes();
                HelperInvitacionesAdapter.getInstance().setEstado((String) e.getTag(), false);
            } else {
                LogError.logging(tag, "Se muestran las imagenes de los participantes en la conversacion");
                e.mostrarImagenes();
                HelperInvitacionesAdapter.getInstance().setEstado((String) e.getTag(), true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(tag, ex);
        }
    }

    /**
     * Comprobacion de la ultima lista de coversaciones que se miraron, y direccionando al usuario a esa lista
     */
    private void comprobarAperturaUltima() {
        final String auth_key = this.getIntent().getStringExtra("ABRIR");
        final String env_rec = this.getIntent().getStringExtra("ENVREC");
        switch (env_rec) {
            case "enviada":
                boton = enviados;
                lista = listViewEnviados;
                break;
            case "recibida":
                boton = recibidos;
                lista = listViewRecibidos;
                break;
        }
        if (!TextUtils.isEmpty(auth_key)) {
            lista.postDelayed(new Runnable() {
                @Override
                public void run() {

                    final ElementoListaConversaciones e = (ElementoListaConversaciones) getViewByPosition(0, lista);
                    if (null != e) {
                        if (e.isImagenesVisibles()) {
                            e.ocultarImagenes();
                        }
                        e.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                heightElemento = e.getHeight();
                            }
                        }, 100);
                    } else {
                        heightElemento = 1;
                    }
                }
            }, 100);

            boton.performClick();

            lista.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < lista.getCount(); i++) {
                        ElementoListaConversaciones e = (ElementoListaConversaciones) getViewByPosition(i, lista);
                        if (null != e) {
                            Log.i("ELEMENTO: " + i, "HEIGHT: " + heightElemento);
                            if (e.getConversacionAuthKey().equals(auth_key)) {
                                final int pos = i;
                                Log.i("POSITION", "posicion de la ultima en la lista = " + pos);
                                final ElementoListaConversaciones elem = e;
                                        lista.post(new Runnable() {
                                            public void run() {
                                                lista.scrollTo(0, 0);
                                                lista.smoothScrollBy(pos * heightElemento, 5 * 1000);
                                                if (!elem.isImagenesVisibles()) {
                                                    lista.performItemClick(elem, pos, elem.getId());
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Returns the row view for an adapter position: the on-screen child when the position is
     * visible, otherwise a new view built by the adapter with no recycled view. Any exception
     * yields null, which callers check.
     */
    private View getViewByPosition(int pos, ListView listView) {
        View view = null;
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            // Example: first visible position 3 with 5 children on screen gives last 7, so
            // position 5 maps to child index 2.
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
            final int childIndex;
            if (pos >= firstListItemPosition && pos <= lastListItemPosition) {
                childIndex = pos - firstListItemPosition;
                view = listView.getChildAt(childIndex);
            } else {
                // A view built this way is detached from the list; it reflects the adapter's data
                // for pos but is not the row on screen.
                view = listView.getAdapter().getView(pos, null, listView);
            }
        } catch (Exception e) {
            //Nada
        }
        return view;
    }

    /**
     * Se encarga de iniciar los procesos necesarios al arrancar la pantalla:
     * arranca el servicio para la agenda de contactos.
     */
    private void iniciarProcesosAlArrancar() {
        String tag = TAG + ":iniciarProcesosAlArrancar:";
        try {
            LogError.logging(tag, "Se llama al servicio");
            // A failure to start the service is logged and swallowed, so the screen still opens.
            startService(new Intent(this, AgendaService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(tag, ex);
        }
    }

    /**
     * Rebuilds both loaders with a prefix match on the tema column, or with no filter when the
     * text is null or empty.
     */
    public void filter(String text) {
        Log.i("SEARCH", "onSearchEmitted");
        if (!TextUtils.isEmpty(text)) {
            // Se duplican las comillas simples para que el texto no rompa la sentencia SQL
            selection = "tema LIKE '" + text.replace("'", "''") + "%'";
            // restartLoader discards the running loader and calls onCreateLoader again, which is
            // what picks up the new selection; initLoader would keep the old query.
            getLoaderManager().restartLoader(REC_LOADER, null, this);
            getLoaderManager().restartLoader(ENV_LOADER, null, this);
        } else {
            // Clearing the query restores the full lists.
            selection = null;
            getLoaderManager().restartLoader(REC_LOADER, null, this);
            getLoaderManager().restartLoader(ENV_LOADER, null, this);
        }

    }

    /**
     * Slides the search view up by its own height while the content block slides back from that
     * offset to the top, both over ANIMATION_TIME.
     */
    public void animacionDesaparecerHaciaArriba() {
        // The view stays VISIBLE after this, only moved above the top edge by its height;
        // getHeight is read after it has been laid out by the earlier slide in.
        mySearchView.setVisibility(View.VISIBLE);
        int height = mySearchView.getHeight();

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.blq_pantalla);
        Log.i("ALTO_CONT", String.valueOf(layout.getHeight()));
        ObjectAnimator animacion =
                ObjectAnimator.ofFloat(mySearchView, "Y", 0, -1 * height);
        animacion.setDuration(ANIMATION_TIME);
        ObjectAnimator animacionView = ObjectAnimator.ofFloat(layout, "Y", height, 0);
        animacionView.setDuration(ANIMATION_TIME);
        animacion.start();
        animacionView.start();
    }

    /**
     * Reverse of the hide animation: the search view starts one height above the top and slides to
     * Y 0 while the content block moves down by that height to make room.
     */
    public void animacionAparecerHaciaAbajo() {
        mySearchView.setVisibility(View.VISIBLE);
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int sizeX = size.x;
        int sizeY = size.y;
        // The search view may not have been laid out yet after being GONE, so its height comes
        // from an explicit measure pass rather than getHeight.
        mySearchView.measure(sizeX, sizeY);
        int height = mySearchView.getMeasuredHeight();
        // Placing it above the top edge first keeps it from showing at Y 0 before the animation
        // starts.
        mySearchView.setY(-1 * height);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.blq_pantalla);
        layoutHeight = layout.getHeight();
        Log.i("ALTO_CONT", String.valueOf(layout.getHeight()));
        ObjectAnimator animacion =
                ObjectAnimator.ofFloat(mySearchView, "Y", -1 * height, 0).setDuration(ANIMATION_TIME);
        ObjectAnimator animacionView =
                ObjectAnimator.ofFloat(layout, "Y", 0, height).setDuration(ANIMATION_TIME);


        animacion.start();
        animacionView.start();
    }

}
