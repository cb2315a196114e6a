/*
 * Builds a name field that swaps a front image for a text and icon pair once text is set, and
 * reports size changes to two callbacks. A non-empty setTexto posts the text and then reads the
 * text view's line count into numLines. After that it calls the new-line listener. An empty value
 * restores the front image and calls the restore-size listener. Both listeners must be registered
 * before setTexto or setTexto2 receives that kind of value. adjustTextSize derives the font size
 * from a height and screen density, and getTextSize returns the value it last stored.
 */
package com.daldelin.kakuybreak.customelements.botones;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

public class ElementoBotonAltaNombre extends LinearLayout {

    private View rootView;
    private TextView texto;
    private ImageView imagen;
    private ImageView frontal;
    /**
     * Stays 1 until the first non-empty text has been applied and counted.
     */
    private int numLines = 1;
    /**
     * Stays 0 until adjustTextSize runs.
     */
    private float textSize;
    private OnNewLineAddedListener listener;
    private OnRestoreSizeListener listenerR;

    public ElementoBotonAltaNombre(Context context) {
        super(context);
        customize();
    }

    public ElementoBotonAltaNombre(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public ElementoBotonAltaNombre(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    @TargetApi(21)
    public ElementoBotonAltaNombre(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        customize();
    }

    private void customize() {
        rootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.elemento_boton_alta_nombre, this, true);
        texto = (TextView) rootView.findViewById(R.id.editText_nombre);
        imagen = (ImageView) rootView.findViewById(R.id.imageView_nombre);
        texto.setVisibility(View.GONE);
        imagen.setVisibility(View.GONE);
        frontal = (ImageView) rootView.findViewById(R.id.imageView_imagen);
        frontal.setVisibility(View.VISIBLE);
    }

    public void setTexto(final String text) {
        Log.i("TEXT", String.valueOf(text));
        if (TextUtils.isEmpty(text)) {
            texto.setVisibility(View.GONE);
            imagen.setVisibility(View.GONE);
            frontal.setVisibility(View.VISIBLE);
            // Called right away, so listenerR must already be set whenever an empty or null value
            // can arrive.
            listenerR.onRestoreSize();
        } else {

            texto.setVisibility(View.VISIBLE);
            texto.post(new Runnable() {
                @Override
                public void run() {
                    texto.setText(text);
                    // The count is taken after setText inside the same runnable, so the listener
                    // sees the count for the new text.
                    numLines = texto.getLineCount();
                    listener.onNewLineAdded();
                }
            });
            imagen.setVisibility(View.VISIBLE);
            frontal.setVisibility(View.GONE);

        }
    }

    /**
     * Behaves like setTexto and also logs this view's layout height before the text is posted.
     */
    public void setTexto2(final String text) {
        Log.i("TEXT", String.valueOf(text));
        if (TextUtils.isEmpty(text)) {
            texto.setVisibility(View.GONE);
            imagen.setVisibility(View.GONE);
            frontal.setVisibility(View.VISIBLE);
            listenerR.onRestoreSize();
        } else {
            texto.setVisibility(View.VISIBLE);
            Log.i("EBAN", String.valueOf(getLayoutParams().height));
            texto.post(new Runnable() {
                public void run() {
                    texto.setText(text);
                    numLines = texto.getLineCount();
                    listener.onNewLineAdded();
                }
            });
            imagen.setVisibility(View.VISIBLE);
            frontal.setVisibility(View.GONE);
        }
    }

    public int getNumLines() {
        return numLines;
    }

    public float getTextSize() { return textSize; }

    /**
     * Caps how many lines the text view may show; it does not change numLines.
     */
    public void setNumLineas(int numero) {
        texto.setMaxLines(numero);
    }

    /**
     * For example, a height of 156 at density 3.0 gives 156 / (2.6 × 3.0) = 20.
     * TextView.setTextSize(float) reads that value as scaled pixels.
     */
    public void adjustTextSize(final int height, final float density) {
        if (rootView != null) {
            float text_size_definitive = height / (2.6f * density) ;
            textSize = text_size_definitive;
            texto.setTextSize(text_size_definitive);
        }
    }

    public void adjustImageSize(int width, int height) {
        if (rootView != null) {
            imagen.getLayoutParams().width = width;
            imagen.getLayoutParams().height = height;
        }
    }

    /**
     * For example, a width of 720 gives the text a left margin of 50; the text's parent must give
     * it margin-capable layout params.
     */
    public void ajustarGraficos() {
        if (rootView != null) {
            int ancho = getLayoutParams().width;
            int marginLeft = (int) (ancho / 14.4f);
            int ver_clave_size = (int) (ancho / 3.8f);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) texto.getLayoutParams();
            marginParams.setMargins(marginLeft, 0, 0, 0);
        }

    }

    private int dpToPx(int dp) {
        float density = getResources()
                .getDisplayMetrics()
                .density;
        return Math.round((float) dp * density);
    }

    /**
     * Needed before any non-empty text is set, because the posted runnable calls it.
     */
    public void setOnNewLineAdded(OnNewLineAddedListener listener){
        this.listener = listener;
    }

    public void setOnRestoreSize(OnRestoreSizeListener listener) {
        this.listenerR = listener;
    }
}
