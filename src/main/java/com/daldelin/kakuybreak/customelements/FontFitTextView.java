package com.daldelin.kakuybreak.customelements;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView que reduce el tamanno del texto para que quepa en una linea de su ancho y en su
 * alto, sin pasar del maximo indicado con setMaxHigh (px).
 */
public class FontFitTextView extends TextView {

    private final Paint medidor = new Paint();
    private int maxHigh;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHigh(int maxHigh) {
        this.maxHigh = maxHigh;
        ajustar(getWidth(), getHeight());
    }

    private void ajustar(int ancho, int alto) {
        int anchoTexto = ancho - getPaddingLeft() - getPaddingRight();
        int altoTexto = alto - getPaddingTop() - getPaddingBottom();
        if (anchoTexto <= 0 || altoTexto <= 0)
            return;
        String texto = getText().toString();
        medidor.set(getPaint());
        // Busqueda binaria del mayor tamanno cuyo texto cabe en el ancho
        float min = 2, max = maxHigh > 0 ? Math.min(maxHigh, altoTexto) : altoTexto;
        while (max - min > 0.5f) {
            float prueba = (min + max) / 2;
            medidor.setTextSize(prueba);
            if (medidor.measureText(texto) > anchoTexto)
                max = prueba;
            else
                min = prueba;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        ajustar(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh)
            ajustar(w, h);
    }
}
