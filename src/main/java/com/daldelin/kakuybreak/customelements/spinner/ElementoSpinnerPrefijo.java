/*
 * Builds a compound row by inflating the flag-and-prefix layout into this LinearLayout and looking
 * up its flag image, prefix text and country text. Every constructor calls its matching super
 * constructor first and then customize, so the children exist whether the view is created from
 * code or from XML.
 */
package com.daldelin.kakuybreak.customelements.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

public class ElementoSpinnerPrefijo extends LinearLayout {

    private ImageView bandera;
    private TextView prefijo;
    private TextView pais;

    public ElementoSpinnerPrefijo(Context context) {
        super(context);
        customize();
    }

    public ElementoSpinnerPrefijo(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public ElementoSpinnerPrefijo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    public ElementoSpinnerPrefijo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        customize();
    }


    private void customize(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true makes the inflated views children of this layout,
        // which is why the findViewById calls below, made on this view, can find them.
        inflater.inflate(R.layout.elemento_spinner_prefijos_con_banderas, this, true);
        bandera = (ImageView) findViewById(R.id.spinner_bandera);
        prefijo = (TextView) findViewById(R.id.spinner_codigo);
        pais = (TextView) findViewById(R.id.spinner_pais);
    }
}
