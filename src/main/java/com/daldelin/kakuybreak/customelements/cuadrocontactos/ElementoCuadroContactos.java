/*
 * A LinearLayout that shows a searchable list of contacts from a content provider query.
 * Construction inflates the layout, attaches the shared progress bar, starts loader 0 and wires
 * the events. Each keystroke stores the text in selection and restarts the loader, whose callbacks
 * build a CursorLoader with that text and swap the result into the adapter. Tapping an app contact
 * toggles its flag and icon and tells the optional listener, while tapping a phone contact starts
 * sharing. deseleccionarTodosContactos reads the keys of HelperContactosCursorAdapter's shared
 * map.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.MyActivity;
import com.daldelin.kakuybreak.utils.SharedUtils;

public class ElementoCuadroContactos extends LinearLayout implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Context used for the adapter, the loader manager and sharing. The two-argument constructor
     * keeps it apart from the view's own context, and customize casts it to MyActivity, so it must
     * be that activity.
     */
    private Context context;
    private View rootView;
    private EditText buscador;
    private ListView listaContactos;
    /**
     * Static, so it points to the progress container of the most recently built instance, and
     * finishProgress acts on that one.
     */
    private static LinearLayout contenedorProgress;

    private CursorAdapterElementoListaContactos2 mAdapterCursor;
    /**
     * Search text passed to the CursorLoader as its selection clause. It is empty until the user
     * types, and it must be set before restartLoader so that onCreateLoader reads the new value.
     */
    private String selection = "";

    //Eventos customizados
    private OnElementSelectionListener elementSelectionListener;

    //Constructores

    public ElementoCuadroContactos(Context context, Context activity) {
        // The view is built on the first context, while this.context takes the second, and
        // customize uses both.
        super(context);
        this.context = activity;
        customize();

    }

    /**
     * The inflation constructors use one context for both roles, so the layout must be inflated
     * from a MyActivity for the loader call in customize to work.
     */
    public ElementoCuadroContactos(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        customize();

    }

    public ElementoCuadroContactos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        customize();

    }

    public ElementoCuadroContactos(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        customize();

    }

    //Metodo que inflla la vista de dentro del layout
    private void customize() {

        // Inflates into this view with attachToRoot true, so rootView is this layout itself and
        // the children are looked up on it.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.elemento_cuadro_contactos, this, true);

        buscador = (EditText) rootView.findViewById(R.id.buscador_contactos);

        listaContactos = (ListView) rootView.findViewById(R.id.lista_contactos_kakuy);

        // The adapter is set on the list before the loader starts, so onLoadFinished has an
        // adapter to swap into.
        mAdapterCursor = new CursorAdapterElementoListaContactos2(context);
        listaContactos.setAdapter(mAdapterCursor);

        // The progress bar is one shared view. It is detached from any earlier parent first,
        // because a view that already has a parent cannot be added to another.
        contenedorProgress = (LinearLayout) findViewById(R.id.bloqueProgreso);
        ElementoProgressBar.removeFromParentContainer();
        contenedorProgress.addView(ElementoProgressBar.getInstance());

        ((MyActivity)context).getLoaderManager().initLoader(0, null, this);

        // Loader 0 is started just before this, with this view as callbacks, and the list fills
        // when onLoadFinished runs.
        asignarEventos();
    }

    /**
     * Wires the list taps and the search box. It is called once from customize, after the adapter
     * and views exist.
     */
    private void asignarEventos() {

        listaContactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Items come from the adapter as ElementoListaContactos, and their origin decides
                // the action.
                ElementoListaContactos elemento = (ElementoListaContactos) adapterView.getAdapter().getItem(position);

                switch (elemento.getOrigen()) {
                    case ElementoListaContactos.Origen.APP:

                        // Toggle: a selected app contact is deselected and an unselected one is
                        // selected. The listener, if set, gets the same position after the icon
                        // and flag change.
                        if (elemento.isSeleccionado()) {
                            deseleccionarContacto(position);

                            if (elementSelectionListener != null) {
                                elementSelectionListener.listElementDeselected(position);
                            }
                        } else {
                            seleccionarContacto(position);

                            if (elementSelectionListener != null) {
                                elementSelectionListener.listElementSelected(position);
                            }
                        }
                        break;


                    case ElementoListaContactos.Origen.PHONE:
                        // Phone contacts are not selectable, and tapping one starts sharing the
                        // app instead.
                        SharedUtils.sharingApp(context);
                        break;
                    default:
                        break;
                }

            }
        });

        buscador.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Any edit, including deleting down to empty text, replaces the selection and
                // restarts loader 0, so onCreateLoader runs again with the new text. Here the
                // context is cast to AppCompatActivity.
                selection = cs.toString();
                ((AppCompatActivity)context).getLoaderManager().restartLoader(0, null, ElementoCuadroContactos.this);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Sets the plus icon on the row and clears the item's flag. For a row off screen, the icon
     * goes on a new view that is not shown.
     */
    public void deseleccionarContacto(int position) {
        ElementoListaContactos elemento = mAdapterCursor.getItem(position);
        ImageView vistaElemento = (ImageView) getViewByPosition(position, listaContactos).findViewById(R.id.imagen_elemento_lista_contactos);
        vistaElemento.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.grafico_mas));
        elemento.setSeleccionado(false);
    }

    /**
     * Mirrors deseleccionarContacto with the check icon and the flag set to true.
     */
    public void seleccionarContacto(int position) {
        ElementoListaContactos elemento = mAdapterCursor.getItem(position);
        ImageView vistaElemento = (ImageView) getViewByPosition(position, listaContactos).findViewById(R.id.imagen_elemento_lista_contactos);
        vistaElemento.setImageDrawable(ContextCompat.getDrawable(rootView.getContext(), R.drawable.grafico_ok));
        elemento.setSeleccionado(true);
    }

    /**
     * Treats each key of the helper's shared map as a list position and deselects it. An empty map
     * does nothing.
     */
    public void deseleccionarTodosContactos() {

        for(Integer i: HelperContactosCursorAdapter.getInstance().getListaElementos().keySet()){
            deseleccionarContacto(i);
        }
    }

    /**
     * Returns the row shown on screen for pos, or asks the adapter for a new, unattached view when
     * pos is scrolled out. Example: first visible 5 with 4 children gives last 8, so pos 7 maps to
     * child 2, while pos 10 gets a new view.
     */
    private View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    //Metodo para aplicar el OnElementSelectionListener
    public void setOnElementSelectionListener(OnElementSelectionListener listener) {
        // Only one listener is kept: a new call replaces it, and null turns notifications off.
        elementSelectionListener = listener;
    }

    //Metodo para obtener los valores del adapter
    public Object getAdapterItemAt(int posicion) {
        // Returns the adapter's item, an ElementoListaContactos, typed as Object.
        return mAdapterCursor.getItem(posicion);
    }

    /**
     * Removes the static progress container, with the shared progress bar inside it, from its
     * parent. It does nothing if there is no container or no parent.
     */
    public static void finishProgress() {
        if (contenedorProgress != null) {

            ViewGroup vg = ((ViewGroup) contenedorProgress.getParent());

            if (vg != null)
                vg.removeView(contenedorProgress);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Every query goes to the provider's all path, and the loader id and bundle are ignored.
        Uri contactosUri = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/all");

        // Uses a null projection, the search text as selection, and no selection arguments or sort
        // order.
        CursorLoader cLoader = new CursorLoader(context, contactosUri, null, selection, null, null);
        return cLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Registers the cursor for change notifications on the URI it was queried from, so
        // provider changes there reload the list.
        data.setNotificationUri(context.getContentResolver(), Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/all"));
        mAdapterCursor.swapCursor(data);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list no longer reads it.
        mAdapterCursor.swapCursor(null);
    }

    //Limpiar el helper de contactos

    public void limpiarHelperContactos() {
        // The helper's clear drops the shared instance, so the next getInstance starts with an
        // empty map.
        HelperContactosCursorAdapter.getInstance().clear();
    }
}
