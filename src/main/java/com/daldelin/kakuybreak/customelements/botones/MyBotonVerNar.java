/*
 * Builds a text label with an arrow, whose look follows the view's selected state. Selecting it
 * shows the orange color and a downward orange arrow. Deselecting it shows the green color and an
 * upward green arrow. Only the constructor that takes attributes reads the custom texto attribute
 * into the label.
 */
package com.daldelin.kakuybreak.customelements.botones;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

public class MyBotonVerNar extends LinearLayout{

    private TextView texto;
    private ImageView imagen_flecha;

    public MyBotonVerNar(Context context) {
        super(context);
        inflateTheView();
    }

    public MyBotonVerNar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateTheView();

        // Reads the custom attribute; the local string shadows the field, which is why the label
        // is reached through this.texto.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyBotonVerNar);
        final String texto = a.getString(R.styleable.MyBotonVerNar_texto);
        this.texto.setText(texto);
        // Returns the TypedArray for reuse once the value has been read.
        a.recycle();
    }

    public MyBotonVerNar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateTheView();
    }

    @TargetApi(21)
    public MyBotonVerNar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateTheView();
    }

    private void inflateTheView () {
        texto = (TextView) ( (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.elemento_boton_ver_nar, this, true).findViewById(R.id.texto);
        imagen_flecha = (ImageView) findViewById(R.id.imagen_flecha);
    }

    /**
     * The colors change only through this override; no constructor calls either color method, so
     * the layout's own look stays until the first call.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            ponerNaranja();
        } else {
            ponerVerde();
        }
    }

    /**
     * The size is taken as raw pixels, not scaled pixels.
     */
    public void setTextSize(int size) {
        texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void ponerNaranja() {
        texto.setTextColor(ContextCompat.getColor(getContext(), R.color.naranjaPrincipal));
        imagen_flecha.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.flecha_abajo_naranja));
    }

    private void ponerVerde() {
        texto.setTextColor(ContextCompat.getColor(getContext(), R.color.verdePrincipal));
        imagen_flecha.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.flecha_arriba_verde));
    }
}
