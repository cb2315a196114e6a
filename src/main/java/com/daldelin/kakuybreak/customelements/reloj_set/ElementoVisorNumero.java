/*
 * Shows one digit in an inflated TextView and keeps it as an int from 0 to limit-1, where limit
 * starts at 10 and setLimit stores one past the value it is given. setNumber drops out-of-range
 * values, while incrementar and decrementar wrap around inside that range. Each change also
 * rewrites the text. Constructors that take attributes inflate first and then read the size
 * attribute, since the size is applied to the TextView found during inflation.
 */
package com.daldelin.kakuybreak.customelements.reloj_set;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

public class ElementoVisorNumero extends LinearLayout {

    private TextView visorNumero;
    private int number;
    /**
     * Exclusive upper bound, so valid digits run from 0 to limit-1. It starts at 10, and setLimit
     * stores its argument plus one.
     */
    private int limit;

    public ElementoVisorNumero(Context context) {
        super(context);
        inflateTheView();
    }

    public ElementoVisorNumero(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateTheView();
        processAttribute(attrs);
    }

    public ElementoVisorNumero(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateTheView();
        processAttribute(attrs);
    }

    public ElementoVisorNumero(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateTheView();
        processAttribute(attrs);
    }

    private void inflateTheView() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        view = layoutInflater.inflate(R.layout.elemento_visor_numero, this, true);
        //Fijamos el numero
        this.number = 0;
        this.limit = 10;
        // Obtenemos el componente textview del numero
        visorNumero = (TextView) view.findViewById(R.id.visor_numero);
        visorNumero.setText(String.valueOf(number));
    }

    private void processAttribute(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ElementoVisorNumero);
        // Size del numero
        int size = typedArray.getInt(R.styleable.ElementoVisorNumero_tamano, 20);
        // The attribute value is used as pixels and defaults to 20.
        setTamaño(size);

        typedArray.recycle(); // <-- para cerrar

    }

    public TextView getVisorNumero() {
        return visorNumero;
    }

    public void setVisorNumero(TextView visorNumero) {
        this.visorNumero = visorNumero;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        // Out-of-range values are dropped without notice, and both the number and the text stay as
        // they were. With the default limit of 10, setNumber(10) does nothing.
        if ( number<0 || number >= limit ) return;
        this.number = number;
        visorNumero.setText(String.valueOf(this.number)); //Ponemos el texto
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Takes the largest digit to allow. setLimit(9) stores 10, so incrementar wraps 9 to 0 and
     * decrementar wraps 0 to 9. Negative values are ignored, and the current number is not checked
     * against the new limit.
     */
    public void setLimit(int limit) {
        if ( limit < 0 ) return;
        // Guardamos el 0 del limite superior para no
        // tener problemas con incremento y decremento
        this.limit = limit + 1;
    }

    /**
     * Wraps using modulo: with limit 10, 9 becomes (9+1)%10 = 0.
     */
    public void incrementar() {
        // Aumentamos el numero pero "haciendo calculos circulares"
        this.number = (this.number + 1) % limit;
        visorNumero.setText(String.valueOf(this.number)); //Ponemos el texto
    }

    public void decrementar() {
        if ( this.number == 0 )
            this.number = limit - 1;
        else
            this.number--;

        visorNumero.setText(String.valueOf(this.number)); //Ponemos el texto
    }

    public void setTamaño(int size) {
        visorNumero.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

}
