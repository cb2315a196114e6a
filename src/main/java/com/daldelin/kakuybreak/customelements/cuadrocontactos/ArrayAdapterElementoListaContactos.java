/*
 * Shows contacts in a list and narrows them by name prefix. The constructor keeps two copies of
 * the given list: datosOriginal, the fixed source each filter pass searches, and datos, which
 * getCount, getItem and getView read. The filter builds a new list off the UI thread, and
 * publishResults swaps it into datos. An empty query puts datosOriginal itself back into datos.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

import java.util.ArrayList;

/**
 * Adapter to convert a List<ElementoListaContactos> to
 * a ViewGroup containing the Views representing the ElementoListaContactos.
 * The adapter implements the interface needed to create a filter (datos).
 * The filter is needed to show the contact in contact list.
 */
@Deprecated
public class ArrayAdapterElementoListaContactos extends ArrayAdapter<ElementoListaContactos>
        implements Filterable{

    /**
     * Replaced as a whole by publishResults, never edited in place; it may end up being the same
     * list object as datosOriginal.
     */
    private ArrayList<ElementoListaContactos> datos;
    private ArrayList<ElementoListaContactos> datosOriginal = new ArrayList<ElementoListaContactos>();
    private ElementoListaFilter filter;

    public ArrayAdapterElementoListaContactos(@NonNull Context context,
                                              @NonNull ArrayList<ElementoListaContactos> datos) {

        // The item count comes from datos (see getCount), not from the list given to super, so
        // after filtering every row has an item.
        super(context, R.layout.elemento_lista_contactos, datos);

        this.datosOriginal.addAll(datos);

        this.datos = new ArrayList<>();
        this.datos.addAll(datos);

    }


    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Positions past datos get an empty, untagged View, so the list never reads beyond the
        // current filtered list.
        if (position < datos.size()) {

            ViewHolder holder;

            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                // Inflated with no parent, so layout parameters from the row's root element are
                // not applied.
                v = vi.inflate(R.layout.elemento_lista_contactos, null);

                holder = new ViewHolder();
                holder.nombre = (TextView) v.findViewById(R.id.texto_nombre_elemento_lista_contactos);
                holder.comentario = (TextView) v.findViewById(R.id.texto_comentario_elemento_lista_contactos);
                holder.imagen = (ImageView) v.findViewById(R.id.imagen_elemento_lista_contactos);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // A recycled empty View from the branch below has no tag, so holder is null and the
            // row is returned unchanged.
            if (holder != null) {
                holder.nombre.setText(datos.get(position).getNombre());
                holder.comentario.setText(datos.get(position).getComentario());
                // getOrigen values other than APP and PHONE match no case and leave whatever icon
                // a recycled view already had.
                switch (datos.get(position).getOrigen()) {
                    case ElementoListaContactos.Origen.APP: // Kakuy contacts
                        if (datos.get(position).isSeleccionado()) {
                            holder.imagen.setImageDrawable(
                                    ContextCompat.getDrawable(getContext(), R.drawable.grafico_ok));
                        } else {
                            holder.imagen.setImageDrawable(
                                    ContextCompat.getDrawable(getContext(), R.drawable.grafico_mas));
                        }
                        break;
                    case ElementoListaContactos.Origen.PHONE: // Phone contacts
                        holder.imagen.setImageDrawable(null);
                        break;
                }
            }
        } else {
            v = new View(getContext());
        }

        return v;

    }


    @NonNull
    @Override
    public Filter getFilter() {

        // Created lazily once and then reused, so every caller shares one filter.
        if (filter == null)
            filter = new ElementoListaFilter();
        return filter;

    }

    @Override
    public int getCount() {

        return this.datos.size();

    }

    @Override
    @Nullable
    public ElementoListaContactos getItem(int position) {

        // Indexes the filtered list; a position at or past its size makes ArrayList throw
        // IndexOutOfBoundsException.
        return this.datos.get(position);

    }


    static class ViewHolder {

        TextView nombre;
        TextView comentario;
        ImageView imagen;

    }



    private class ElementoListaFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults result = new FilterResults();

            // A null or empty query returns the full source list as it is, with no copy.
            if(charSequence == null || charSequence.length() == 0) {
                result.values = datosOriginal;
                result.count = datosOriginal.size();
            } else {
                ArrayList<ElementoListaContactos> listaElementos = new ArrayList<ElementoListaContactos>();

                for(ElementoListaContactos e : datosOriginal) {
                    // A case-insensitive prefix match using the default locale: the query 'ab'
                    // keeps 'Abc' and 'abz' but not 'Cab'.
                    if (e.getNombre().toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                        listaElementos.add(e);
                    }
                }
                result.values = listaElementos;
                result.count = listaElementos.size();
            }

            return result;

        }


        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // When nothing matches, datos is left as it was and the data is only reported as
            // invalid, so the previous rows stay in datos.
            if(filterResults.count == 0){
                notifyDataSetInvalidated();
            } else {
                // An unchecked cast; values always holds the ArrayList built by performFiltering.
                datos = (ArrayList<ElementoListaContactos>) filterResults.values;
                notifyDataSetChanged();
            }

        }

    }
}
