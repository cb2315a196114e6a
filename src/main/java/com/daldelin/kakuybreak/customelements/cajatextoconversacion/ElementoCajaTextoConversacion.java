/*
 * A chat input bar: each constructor inflates a layout holding a text field and a send button into
 * this RelativeLayout, then wires the button. A click hands the typed text to the registered
 * OnSendMessageListener and clears the field, so the text stays in place until a listener is set.
 */
package com.daldelin.kakuybreak.customelements.cajatextoconversacion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

/**
 * Custom element that groups an input box and an OnSendMessageListener for a chat room.
 */
public class ElementoCajaTextoConversacion extends RelativeLayout{

    private TextView texto;
    private ImageButton boton;

    private OnSendMessageListener listener;

    public ElementoCajaTextoConversacion(Context context) {

        super(context);

        inflateTheView();

    }


    public ElementoCajaTextoConversacion(Context context, AttributeSet set) {

        super(context, set);

        inflateTheView();

    }


    public ElementoCajaTextoConversacion(Context context, AttributeSet set, int style) {

        super(context, set, style);

        inflateTheView();

    }


    public ElementoCajaTextoConversacion(Context context, AttributeSet set, int style, int style2) {

        super(context, set, style, style2);

        inflateTheView();

    }


    private void inflateTheView() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children join this layout and the returned view is
        // this element itself; the lookups below search those children.
        View view = inflater.inflate(R.layout.elemento_caja_texto_conversacion, this, true);
        texto = (TextView) view.findViewById(R.id.texto);
        boton = (ImageButton) view.findViewById(R.id.boton);

        asignarEventos();

    }


    private void asignarEventos() {

        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener the click is ignored and the text is kept; an empty field is
                // still sent, as an empty string.
                if (listener != null) {
                    listener.onSendMessage(texto.getText().toString());
                    texto.setText("");
                }

            }
        });

    }


    public void setOnSendMessageListener(OnSendMessageListener listener) {

        this.listener = listener;

    }

}
