/*
 * Builds a subject field that shows a front image until text is set, then shows the text instead.
 * After posting the text, it sizes the text box in proportion to the front image's current width
 * and height. It also caps the text's height at a share of that box. ajustarGraficos sets the
 * text's left margin from this view's layout width.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.customelements.FontFitTextView;

public class ElementoBotonAsunto extends FrameLayout {

    private View rootView;
    private FontFitTextView texto;
    private ImageView frontal;

    public ElementoBotonAsunto(Context context) {
        super(context);
        customize();
    }

    public ElementoBotonAsunto(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public ElementoBotonAsunto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    @TargetApi(21)
    public ElementoBotonAsunto(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        customize();
    }

    private void customize() {
        rootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.elemento_boton_asunto, this, true);
        texto = (FontFitTextView) rootView.findViewById(R.id.editText_asunto);
        texto.setVisibility(View.GONE);
        frontal = (ImageView) rootView.findViewById(R.id.imageView_imagen);
        frontal.setVisibility(View.VISIBLE);
    }

    public void setTexto(final String text) {
        Log.i("TEXT", String.valueOf(text));
        // Null is treated like empty text, so the front image comes back.
        if (TextUtils.isEmpty(text)) {
            texto.setVisibility(View.GONE);
            frontal.setVisibility(View.VISIBLE);
        } else {
            texto.setVisibility(View.VISIBLE);
            texto.post(new Runnable() {
                public void run() {
                    texto.setText(text);
                    // Sizing runs after setText in the same posted runnable, so it uses the front
                    // image's dimensions at that time.
                    ajustarGraficosTexto();
                }
            });
            frontal.setVisibility(View.GONE);
        }
    }

    /**
     * For example, a front image of 600 × 350 gives a text box of 523 × 159 and a maximum height
     * of 159 × 0.60 = 95. If the image has not been laid out yet, its size reads 0 and every value
     * becomes 0.
     */
    private void ajustarGraficosTexto() {
        Log.i("FRONTAL_HEIGHT", String.valueOf(frontal.getHeight()));
        Log.i("FRONTAL_WIDTH", String.valueOf(frontal.getWidth()));
        texto.getLayoutParams().width = (int)(frontal.getWidth() * 0.8733f);
        Log.i("TEXTO_LP_WIDTH", String.valueOf(texto.getLayoutParams().width));
        texto.getLayoutParams().height = (int)(frontal.getHeight() * 0.4571f);
        Log.i("TEXTO_LP_HEIGHT", String.valueOf(texto.getLayoutParams().height));
        texto.setMaxHigh((int)(texto.getLayoutParams().height * 0.60));
    }

    /**
     * For example, a layout width of 720 gives a left margin of 50; this needs margin-capable
     * layout params on the text.
     */
    public void ajustarGraficos() {
        if (rootView != null) {
            int ancho = getLayoutParams().width;
            int marginLeft = (int) (ancho / 14.4f);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) texto.getLayoutParams();
            marginParams.setMargins(marginLeft, 0, 0, 0);
        }

    }

    /**
     * Converts dp to pixels with rounding.
     */
    private int dpToPx(int dp) {
        float density = getResources()
                .getDisplayMetrics()
                .density;
        return Math.round((float) dp * density);
    }
}
