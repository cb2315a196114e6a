/*
 * Shows a two-pair clock as five text views: two digits, a separator and two more digits, inflated
 * from a layout into this LinearLayout. setTime writes its first argument into the first digit
 * pair and its second argument into the second pair. setTamaño sets all five text sizes in pixels.
 * Only the three-argument constructor reads the tamano attribute from XML.
 */
package com.daldelin.kakuybreak.customelements.timer_conversacion;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

public class ElementoRelojVisual extends LinearLayout {

    private TextView decenas_hora;
    private TextView unidades_hora;
    private TextView dos_puntos;
    private TextView decenas_minutos;
    private TextView unidades_minutos;

    public ElementoRelojVisual(Context context) {
        super(context);
        inflateTheView();
    }

    public ElementoRelojVisual(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateTheView();
    }

    public ElementoRelojVisual(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateTheView();

        // Reads the custom tamano attribute; when it is absent, 0 is passed to setTamaño. recycle
        // releases the TypedArray and must come after the last read.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ElementoRelojVisual);
        int tamaño = a.getInt(R.styleable.ElementoRelojVisual_tamano, 0);
        setTamaño(tamaño);
        a.recycle();
    }

    public ElementoRelojVisual(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateTheView();
    }

    private void inflateTheView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.elemento_reloj_visual, this, true);

        decenas_hora = (TextView) findViewById(R.id.decenas_hora);
        unidades_hora = (TextView) findViewById(R.id.unidades_hora);
        dos_puntos = (TextView) findViewById(R.id.dos_puntos);
        decenas_minutos = (TextView) findViewById(R.id.decenas_minutos);
        unidades_minutos = (TextView) findViewById(R.id.unidades_minutos);
    }

    /**
     * COMPLEX_UNIT_PX takes tamaño as raw pixels rather than sp. The views must already be
     * inflated.
     */
    public void setTamaño(int tamaño){
        decenas_hora.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamaño);
        unidades_hora.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamaño);
        dos_puntos.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamaño);
        decenas_minutos.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamaño);
        unidades_minutos.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamaño);
    }

    /**
     * Splits each value into a tens digit and a units digit. For example, setTime(7, 5) shows 0 7
     * and 0 5, and setTime(12, 34) shows 1 2 and 3 4. A value of 100 or more puts two digits in
     * the tens view: 123 gives 12 and 3. The separator's text is never changed here.
     */
    public void setTime(int minutos, int segundos){

        if ( minutos < 10 ) {
            decenas_hora.setText("0");
            unidades_hora.setText(String.valueOf(minutos));
        } else {
            decenas_hora.setText(String.valueOf(minutos / 10));
            unidades_hora.setText(String.valueOf(minutos % 10));
        }

        if ( segundos < 10 ) {
            decenas_minutos.setText("0");
            unidades_minutos.setText(String.valueOf(segundos));
        } else {
            decenas_minutos.setText(String.valueOf(segundos / 10));
            unidades_minutos.setText(String.valueOf(segundos % 10));
        }
    }

}
