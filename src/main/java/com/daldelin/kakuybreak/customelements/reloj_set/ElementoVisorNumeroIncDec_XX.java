/*
 * Shows a two-digit number using a tens and a units ElementoVisorNumero, with increment and
 * decrement buttons handled by this view's onClick. The numero field is the value the buttons step
 * from. It wraps from above the upper limit to the lower limit and from below the lower limit to
 * the upper limit. After each click, the OnValueChangedListener is told, if one is set. setNumber
 * splits a value into its digits and getNumber rebuilds it from them, while attribute constructors
 * read the text size, the limit and the arrow size in dp.
 */
package com.daldelin.kakuybreak.customelements.reloj_set;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daldelin.kakuybreak.R;

public class ElementoVisorNumeroIncDec_XX extends LinearLayout implements View.OnClickListener {

    private ElementoVisorNumero decenas;
    private ElementoVisorNumero unidades;
    private ImageButton btnIncrementar;
    private ImageButton btnDecrementar;
    /**
     * Largest value the buttons step to. It is 99 by default and is clamped to 99 only when read
     * from the attribute.
     */
    private int limiteSuperior;
    /**
     * Value the buttons wrap to. It stays 0 until setLimiteInferior is called.
     */
    private int limiteInferior;
    /**
     * Value the buttons step from. setNumber and onClick update it, while getNumber reads the
     * digit views instead.
     */
    private int numero;
    private OnValueChangedListener listener;

    public ElementoVisorNumeroIncDec_XX(Context context) {
        super(context);
        inflateTheView();
    }

    public ElementoVisorNumeroIncDec_XX(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateTheView();
        processAttribute(attrs);
    }

    public ElementoVisorNumeroIncDec_XX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateTheView();
        processAttribute(attrs);
    }

    public ElementoVisorNumeroIncDec_XX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateTheView();
        processAttribute(attrs);
    }

    private void inflateTheView() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        view = layoutInflater.inflate(R.layout.elemento_visor_numero_inc_dec_xx, this, true);
        // Obtenemos el componente visor
        decenas = (ElementoVisorNumero) view.findViewById(R.id.visor_numero_decenas);
        unidades = (ElementoVisorNumero) view.findViewById(R.id.visor_numero_unidades);

        // Obtenemos el componente incrementar
        btnIncrementar = (ImageButton) view.findViewById(R.id.btn_incrementar);
        btnIncrementar.setOnClickListener(this);

        // Obtenemos el componente decrementar
        btnDecrementar = (ImageButton) view.findViewById(R.id.btn_decrementar);
        btnDecrementar.setOnClickListener(this);


        // Limite de 99
        this.limiteSuperior = 99;
        // El visor comienza en el cero absoluto
        this.numero = 0;
    }

    private void processAttribute(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ElementoVisorNumeroIncDec_XX);
        // Size del numero
        int sizeText = typedArray.getInt(R.styleable.ElementoVisorNumeroIncDec_XX_tamano, 20);
        decenas.setTamaño(sizeText);
        unidades.setTamaño(sizeText);
        // Limite del numero
        int limit = typedArray.getInt(R.styleable.ElementoVisorNumeroIncDec_XX_limite, 99);
        if ( limit > 99 ) {
            limit = 99;
        }
        // Each digit runs from 0 to 9 whatever the overall limit is. The overall bound is applied
        // only in onClick.
        decenas.setLimit(9);
        unidades.setLimit(9);
        this.limiteSuperior = limit;
        // Size de las flechas
        int sizeArrow = typedArray.getInt(R.styleable.ElementoVisorNumeroIncDec_XX_flechas, 40);
        // Hay que convertirlo para que toque el tamaño en los dpi correctos
        // Usaremos el mismo parametro para las dos flechas para conservar la simetria
        sizeArrow = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                ,sizeArrow,getContext().getResources().getDisplayMetrics());
        // sizeArrow is now in pixels, converted from the dp attribute. For example, 40 dp at
        // density 2.0 gives 80 px, which is used for both buttons' width and height.
        btnIncrementar.getLayoutParams().width = sizeArrow;
        btnIncrementar.getLayoutParams().height = sizeArrow;
        btnDecrementar.getLayoutParams().width = sizeArrow;
        btnDecrementar.getLayoutParams().height = sizeArrow;

        typedArray.recycle(); // <-- para cerrar
    }

    public ElementoVisorNumero getVisorNumeroDecenas() {
        return decenas;
    }

    public ElementoVisorNumero getVisorNumeroUnidades() {
        return unidades;
    }

    @Override
    public void onClick(View v) {
        // Decidimos si hemos pulsado incrementar o decrementar
        switch (v.getId()) {
            case R.id.btn_incrementar:
                numero++;
                // Past the upper limit, the value wraps to the lower limit. With limit 23 and
                // lower limit 0, pressing at 23 gives 24, which fails this test, so the value
                // becomes 0.
                if ( numero <= getLimit()) {
                    setNumber(numero);

                } else {
                    setNumber(getLimiteInferior());
                    numero = getLimiteInferior();
                }
                break;
            case R.id.btn_decrementar:
                numero--;
                Log.i("NUMERO", String.valueOf(numero));
                Log.i("LIMITE", String.valueOf(limiteSuperior));
                // Below the lower limit, the value wraps to the upper limit. With lower limit 15
                // and limit 23, pressing at 15 gives 14, so the value becomes 23.
                if ( numero < getLimiteInferior() ) {
                    numero = getLimit();
                    setNumber(getLimit());

                } else {
                    setNumber(numero);
                }
                break;
        }

        // Fires after either button, whether the value stepped or wrapped.
        if ( listener != null ) {
            listener.onValueChanged(ElementoVisorNumeroIncDec_XX.this);
        }
    }

    public void setOnValueChangedListener(OnValueChangedListener listener ) {
        this.listener = listener;
    }

    /**
     * Splits the value into digits: 47 gives tens 4 and units 7. numero takes the value as given.
     */
    public void setNumber(int number) {
        decenas.setNumber(number / 10);
        unidades.setNumber(number % 10);
        this.numero = number;
    }

    public int getNumber() {
        return decenas.getNumber() * 10 + unidades.getNumber();
    }

    /**
     * Unlike the attribute path, no clamp to 99 is applied here.
     */
    public void setLimit(int limit) {
        this.limiteSuperior = limit;
        decenas.setLimit(9);
        unidades.setLimit(9);
    }

    /**
     * Only changes where onClick wraps. The shown number is not moved to meet it.
     */
    public void setLimiteInferior(int limiteInferior) {
        this.limiteInferior = limiteInferior;
    }

    public int getLimiteInferior() {
        return this.limiteInferior;
    }

    public int getLimit() {
        return this.limiteSuperior;
    }

    /**
     * Gives both digits the same pixel size. The arrows get (int)(size/5)*4, so 50 gives 40 and 48
     * gives 9*4 = 36, because the cast truncates before the multiply.
     */
    public void setSize(float sizeTextNumero) {
        decenas.setTamaño((int)sizeTextNumero);
        unidades.setTamaño((int)sizeTextNumero);
        // Las flechas miden cuatro quintos del size del numero
        setArrowSize((int)(sizeTextNumero / 5) * 4);
    }

    /**
     * Values are raw pixels written into the existing layout params, unlike the dp conversion in
     * processAttribute.
     */
    public void setArrowSize( int sizeArrow ) {
        btnIncrementar.getLayoutParams().width = sizeArrow;
        btnIncrementar.getLayoutParams().height = sizeArrow;
        btnDecrementar.getLayoutParams().width = sizeArrow;
        btnDecrementar.getLayoutParams().height = sizeArrow;
    }
}
