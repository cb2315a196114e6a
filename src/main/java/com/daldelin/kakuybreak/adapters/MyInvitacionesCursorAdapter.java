package com.daldelin.kakuybreak.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.daldelin.kakuybreak.contentprovider.InvitacionesProviderHelper;
import com.daldelin.kakuybreak.customelements.ElementoListaConversaciones;
import com.daldelin.kakuybreak.pojos.KakuyContacts;

import java.util.ArrayList;

/**
 * Cada elemento (ElementoListaConversaciones) de la lista es una
 * conversación.
 */
public class MyInvitacionesCursorAdapter extends CursorAdapter {

    private AppCompatActivity activity;

    /**
     * Each row is an ElementoListaConversaciones for one conversation.
     */
    public MyInvitacionesCursorAdapter(AppCompatActivity context) {
        // null porque asignamos el nuevo cursor desde fuera
        // falso porque no queremos registrarnos como observador
        super(context, null, false);
        activity = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        ElementoListaConversaciones e = new ElementoListaConversaciones(context, activity);
        return e;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ElementoListaConversaciones e = (ElementoListaConversaciones) view;
        // Rows are recycled, so the previous conversation's contents are cleared before this one
        // is bound.
        e.limpiar();

        //auth key de la conversación
        String key = cursor.getString(cursor.getColumnIndex("auth_key"));
        // Registers the key as hidden only the first time it is bound; later binds keep any state
        // the user toggled.
        HelperInvitacionesAdapter.getInstance().add(key, false); //se añade al HelperInvitacionesAdapter para controlar si las imagenes se ven o no
        e.setTag(key); //se añade como etiqueta del view para poder consultar en el futuro de que conversacion se trata
        e.setConversacionAuthKey(key); //se pasa al Elemento junto con la auth_key

        //obtener los invitados de la conversación
        ArrayList<KakuyContacts> listaContactos = InvitacionesProviderHelper.getInvitadosConversacion(key);
        for (KakuyContacts c : listaContactos) {
            e.anadirParticipante(c.getImagen());
        }

        //adjustGraphics se llama despues de añadir los participantes
        e.adjustGraphics();

        //tema
        String titulo = cursor.getString(cursor.getColumnIndex("tema"));
        //hora
        String hora = cursor.getString(cursor.getColumnIndex("fecha"));
        //numero de participantes
        int numeroParticipantes = listaContactos.size();
        // The participant count is the size of the list whose images were just added.
        e.rellenarEtiquetas(titulo, hora, numeroParticipantes);

        // The key was registered above, so its state is always present here.
        boolean isVisible = HelperInvitacionesAdapter.getInstance().getEstado(key);
        if(isVisible){
            e.mostrarImagenes();
        }else{
            e.ocultarImagenes();
        }
    }
}
