/*
 * Binds contact rows from a cursor to list items and tells phone contacts from app contacts by the
 * cursor's column count: 3 or 8. Each bindView first records an ElementoListaContactos for the row
 * in the registry returned by HelperContactosCursorAdapter.getInstance(), keyed by cursor
 * position. It then fills the view, taking the selection icon for app contacts from that record.
 * getItem reads the registry, not the cursor, so its answer for a position depends on bindView
 * having run for it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.PhoneContacts;

/**
 * Adapter to convert a database data to
 * a ViewGroup containing the Views representing the ElementoListaContactos.
 * The kind of contact is told by the column count of the cursor.
 */
@Deprecated
public class CursorAdapterElementoListaContactos extends CursorAdapter {

    /**
     * Row kind is chosen only by these column counts; a cursor with any other count binds nothing
     * and records nothing.
     */
    static final private int PHONE_CONTACTS_NUM_COLUMN = 3;
    static final private int KAKUY_CONTACTS_NUM_COLUMN = 8;

    private Context context;


    public CursorAdapterElementoListaContactos(Context context) {

        // Starts with no cursor and with autoRequery off; rows appear only once a cursor is handed
        // to the adapter.
        super(context, null, false);

        this.context = context;

    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        View item;

        LayoutInflater vi = LayoutInflater.from(context);
        // Inflated with no parent; the ViewHolder tag saves the view lookups on each bind.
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

        // This must run before the getElemento lookup below, so the element at this cursor
        // position exists. It runs on every bind, and the new element keeps the selection of the
        // one it replaces.
        createElementoListaContactos(cursor);

        ViewHolder holder = (ViewHolder) view.getTag();

        switch (cursor.getColumnCount()) {
            case PHONE_CONTACTS_NUM_COLUMN:
                String name1 = cursor.getString(cursor.getColumnIndex("nombre"));
                holder.nombre.setText(name1);
                // Phone rows clear the comment and the icon, so a recycled app row does not show
                // through.
                holder.comentario.setText("");
                holder.imagen.setImageDrawable(null);
                break;
            case KAKUY_CONTACTS_NUM_COLUMN:
                String name2 = cursor.getString(cursor.getColumnIndex("nombre"));
                holder.nombre.setText(name2);
                holder.comentario.setText("(comentario)");
                holder.imagen.setImageDrawable(ContextCompat.getDrawable(this.context,R.drawable.grafico_mas));

                if (HelperContactosCursorAdapter.getInstance().getElemento(cursor.getPosition()).isSeleccionado()) {
                    holder.imagen.setImageDrawable(
                            ContextCompat.getDrawable(this.context, R.drawable.grafico_ok));
                } else {
                    holder.imagen.setImageDrawable(
                            ContextCompat.getDrawable(this.context, R.drawable.grafico_mas));
                }
                break;
        }

    }


    static class ViewHolder {
        public TextView nombre;
        public TextView comentario;
        public ImageView imagen;
    }


    private void createElementoListaContactos(Cursor cursor) {
        // The element already stored at this position, if any, supplies the selection flag, so a
        // row scrolled away and back keeps its state. A position seen for the first time starts
        // unselected.
        ElementoListaContactos anterior = HelperContactosCursorAdapter.getInstance().getElemento(cursor.getPosition());
        boolean estado = anterior != null && anterior.isSeleccionado();
        switch (cursor.getColumnCount()) {
            case PHONE_CONTACTS_NUM_COLUMN:
                // Phone elements take only the name and number. The cursor position is both the
                // registry key and a constructor argument, with -1 as the last argument.
                HelperContactosCursorAdapter.getInstance().add(cursor.getPosition(),
                        new ElementoListaContactos(new PhoneContacts(
                                cursor.getString(cursor.getColumnIndex("nombre")),
                                cursor.getString(cursor.getColumnIndex("numero"))),
                                cursor.getPosition(),
                                estado,
                                -1));
                break;
            case KAKUY_CONTACTS_NUM_COLUMN:
                // App elements also read prefijo, version and publicKey by name, so the cursor
                // must expose those columns; the comment is the fixed text '(comentario)'.
                HelperContactosCursorAdapter.getInstance().add(cursor.getPosition(),
                        new ElementoListaContactos(new KakuyContacts(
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
                                -1));
                break;
        }
    }


    @Nullable
    public ElementoListaContactos getItem(int position) {

        // Bypasses the cursor; CursorAdapter's own getItem would return the cursor moved to that
        // row.
        return HelperContactosCursorAdapter.getInstance().getElemento(position);

    }

}
