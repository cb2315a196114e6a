/*
 * A ListFragment version of the contact box, with the same search, loader and toggle logic, using
 * the support library loader manager and the fragment's own list. onCreateView inflates the
 * layout, creates the adapter and starts loader KAKUY_CONTACTS. onActivityCreated then takes the
 * list, wires the tap and search events and calls initLoader again with the same id. Typing stores
 * the text and restarts the loader, and the callbacks query the provider and swap the cursor into
 * the adapter. Tapping an app contact toggles it and tells the optional listener, and a phone
 * contact starts sharing.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.utils.SharedUtils;

public class ElementoCuadroContactosFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>  {

    /**
     * Set to the host activity in onCreateView, so it is null before that; the loader and sharing
     * calls need it set.
     */
    private Context context;
    private View rootView;
    /**
     * Loader id used for every init and restart in this fragment.
     */
    private static final int KAKUY_CONTACTS = 0;
    private static final int PHONE_CONTACTS = 1;
    private EditText buscador;
    private ListView listaContactos;

    private CursorAdapterElementoListaContactos2 mAdapterCursor;
    /**
     * Search text used as the loader's selection clause, updated before each restart.
     */
    private String selection = "";

    //Eventos customizados
    private OnElementSelectionListener elementSelectionListener;

    /**
     * Holds this fragment as loader callbacks and is assigned in onActivityCreated.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;

    //Metodo que inflla la vista de dentro del layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.elemento_cuadro_contactos_fragment, container, false);
        buscador = (EditText) rootView.findViewById(R.id.buscador_contactos);

        mAdapterCursor = new CursorAdapterElementoListaContactos2(context);
        // setListAdapter stores the adapter, and ListFragment puts it on the list once the view
        // exists.
        setListAdapter(mAdapterCursor);

        getLoaderManager().initLoader(KAKUY_CONTACTS, null, this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list exists only once onCreateView has returned, and ListFragment sets its own click
        // listener on it then, so the events are assigned here, after it.
        listaContactos = getListView();
        asignarEventos();
        mCallbacks = this;
        // Second initLoader with the same id; the loader manager reuses an existing loader for an
        // id instead of making a new one.
        getLoaderManager().initLoader(KAKUY_CONTACTS, null, mCallbacks);
    }


    /**
     * Needs listaContactos, so it can only run once getListView works, as it does in
     * onActivityCreated.
     */
    private void asignarEventos() {

        listaContactos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The tapped item's origin picks the action: APP toggles selection, PHONE starts
                // sharing, and any other value does nothing.
                ElementoListaContactos elemento = (ElementoListaContactos) adapterView.getAdapter().getItem(position);

                switch (elemento.getOrigen()) {
                    case ElementoListaContactos.Origen.APP:


                        // A selected app contact is deselected and an unselected one is selected,
                        // and the listener, if set, then gets the position.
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

                // Each edit, even one down to empty text, replaces the selection and restarts the
                // loader so onCreateLoader reads it.
                selection = cs.toString();
                ElementoCuadroContactosFragment.this.getLoaderManager().restartLoader(KAKUY_CONTACTS, null, ElementoCuadroContactosFragment.this);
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
     * Puts the plus icon on the row and clears the flag. For rows off screen, the icon goes on a
     * new view that is not shown.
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
     * Example: first visible 0 with 6 children gives last 5, so pos 3 is child 3, while pos 6 gets
     * a new view from the adapter.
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
        // A new call replaces the single listener, and null stops notifications.
        elementSelectionListener = listener;
    }

    //Metodo para obtener los valores del adapter
    public Object getAdapterItemAt(int posicion) {
        // Returns the adapter's item, an ElementoListaContactos, typed as Object.
        return mAdapterCursor.getItem(posicion);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Every query goes to the provider's all path, and id and args are ignored.
        Uri contactosUri = Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/all");

        CursorLoader cLoader = new CursorLoader(context, contactosUri, null, selection, null, null);
        return cLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Watches the provider's contactos path for changes, while the query itself used the all
        // path.
        data.setNotificationUri(context.getContentResolver(), Uri.parse("content://com.daldelin.kakuybreak.contentprovider.AppContentProvider/contactos"));
        mAdapterCursor.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor on reset so the adapter stops reading it.
        mAdapterCursor.swapCursor(null);
    }

    //Limpiar el helper de contactos

    public void limpiarHelperContactos(){
        // Drops the helper's shared instance, so the next getInstance gives an empty map.
        HelperContactosCursorAdapter.getInstance().clear();
    }
}
