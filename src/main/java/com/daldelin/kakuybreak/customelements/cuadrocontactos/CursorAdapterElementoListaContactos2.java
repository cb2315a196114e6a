/*
 * Binds contact rows from a cursor to list items and picks each row's kind from its integer 'tipo'
 * column: 0 for an app contact, 1 for a phone contact. On every bind it first stores an
 * ElementoListaContactos for the row in the registry returned by
 * HelperContactosCursorAdapter.getInstance(). That entry is keyed by cursor position and tagged
 * Origen.APP or Origen.PHONE. It then fills the recycled view, and app rows show the ok or plus
 * icon from the stored selection flag. getItem reads that registry, so its answer depends on
 * bindView having run for the position.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.PhoneContacts;

/**
 * Adapter to convert a database data to
 * a ViewGroup containing the Views representing the ElementoListaContactos.
 */
public class CursorAdapterElementoListaContactos2 extends CursorAdapter {

    private Filter filter;

    private Context context;

    public CursorAdapterElementoListaContactos2(Context context) {

        // No cursor and no auto-requery at first; rows are shown once a cursor is supplied.
        super(context, null, false);

        this.context = context;

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        View item;

        LayoutInflater vi = LayoutInflater.from(context);
        item = vi.inflate(R.layout.elemento_lista_contactos, null);

        ViewHolder holder = new ViewHolder();

        holder.nombre = (TextView) item.findViewById(R.id.texto_nombre_elemento_lista_contactos);
        holder.comentario = (TextView) item
                .findViewById(R.id.texto_comentario_elemento_lista_contactos);
        holder.imagen = (ImageView) item.findViewById(R.id.imagen_elemento_lista_contactos);

        item.setTag(holder);

        return item;

    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Must come before the lookup in the tipo 0 branch, which uses the element stored here
        // without a null check.
        createElementoListaContactos(cursor);

        ViewHolder holder = (ViewHolder) view.getTag();

        // The cursor must have a 'tipo' column. Values other than 0 and 1 store nothing and leave
        // the view as it was recycled.
        int tipo = cursor.getInt(cursor.getColumnIndex("tipo"));

        switch (tipo) {
            case 0: // CONTACTO DE KAKUY
                String name1 = cursor.getString(cursor.getColumnIndex("nombre"));
                holder.nombre.setText(name1);
                // Both kinds show an empty comment here, even though app elements store the text
                // '(comentario)'.
                holder.comentario.setText("");;

                holder.imagen.setImageDrawable(
                            ContextCompat.getDrawable(this.context, R.drawable.grafico_mas));

                // The element was just stored by createElementoListaContactos, so it is present.
                // Its flag is the one carried over from the previous element at this position.
                if (HelperContactosCursorAdapter.getInstance().getElemento(cursor.getPosition()).isSeleccionado()) {
                    holder.imagen.setImageDrawable(
                            ContextCompat.getDrawable(this.context, R.drawable.grafico_ok));
                } else {
                    holder.imagen.setImageDrawable(
                            ContextCompat.getDrawable(this.context, R.drawable.grafico_mas));
                }
                break;
            case 1: // CONTACTO DEL TELEFONO

                String name2 = cursor.getString(cursor.getColumnIndex("nombre"));
                holder.nombre.setText(name2);
                holder.comentario.setText("");
                // Clearing the icon stops a recycled app row's plus or ok graphic from showing on
                // a phone row.
                holder.imagen.setImageDrawable(null);
                break;
        }

    }


    static class ViewHolder {
        public TextView nombre;
        public TextView comentario;
        public ImageView imagen;
    }


    private void createElementoListaContactos(Cursor cursor) {

        boolean estado;

        // A prior element at this position hands over its selection, and the first bind of a
        // position starts unselected. For example, if the element at position 4 was selected,
        // rebinding position 4 keeps it selected, whichever contact the row now holds.
        if (HelperContactosCursorAdapter.getInstance().getElemento(cursor.getPosition()) != null) {
            estado = HelperContactosCursorAdapter
                    .getInstance()
                    .getElemento(cursor.getPosition())
                    .isSeleccionado();
        } else {
            estado = false;
        }

        int tipo = cursor.getInt(cursor.getColumnIndex("tipo"));

        switch (tipo) {
            case 0: // CONTACTO DE KAKUY
                // The same cursor position is both the registry key and a constructor argument, so
                // each stored element lines up with its row.
                HelperContactosCursorAdapter
                        .getInstance()
                        .add(
                                cursor.getPosition(),
                                new ElementoListaContactos(
                                        new KakuyContacts(
                                                cursor.getString(cursor.getColumnIndex("nombre")),
                                                cursor.getString(cursor.getColumnIndex("numero")),
                                                cursor.getString(cursor.getColumnIndex("prefijo")),
                                                null,
                                                cursor.getLong(cursor.getColumnIndex("version")),
                                                cursor.getString(cursor.getColumnIndex("publicKey")),
                                                "(comentario)",
                                                null),
                                        cursor.getPosition(),
                                        estado,
                                        ElementoListaContactos.Origen.APP)
                        );
                break;
            case 1: // CONTACTO DEL TELEFONO
                HelperContactosCursorAdapter
                        .getInstance()
                        .add(cursor.getPosition(), new ElementoListaContactos(
                                new PhoneContacts(
                                        cursor.getString(cursor.getColumnIndex("nombre")),
                                        cursor.getString(cursor.getColumnIndex("numero"))),
                                cursor.getPosition(),
                                estado,
                                ElementoListaContactos.Origen.PHONE
                        )
                );
                break;
        }
    }


    @Nullable
    public ElementoListaContactos getItem(int position) {

        // Reads the registry, not the cursor row that CursorAdapter's own getItem would return.
        return HelperContactosCursorAdapter.getInstance().getElemento(position);

    }


}
