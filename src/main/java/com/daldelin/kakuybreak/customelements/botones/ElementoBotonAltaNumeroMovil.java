/*
 * Builds a mobile-number field that shows a front image until a number is set. Then it shows the
 * number and a phone icon in its place. setTexto switches between the two states: empty or null
 * text restores the image, and other text is posted to the text view. adjustImageSize and
 * ajustarGraficos size the icon and set the text and icon margins from pixel sizes.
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

public class ElementoBotonAltaNumeroMovil extends FrameLayout {

    private View rootView;
    private FontFitTextView texto;
    private ImageView imagen;
    private ImageView frontal;

    public ElementoBotonAltaNumeroMovil(Context context) {
        super(context);
        customize();
    }

    public ElementoBotonAltaNumeroMovil(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public ElementoBotonAltaNumeroMovil(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    @TargetApi(21)
    public ElementoBotonAltaNumeroMovil(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        customize();
    }

    private void customize() {
        rootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.elemento_boton_alta_numero_movil, this, true);
        texto = (FontFitTextView) rootView.findViewById(R.id.editText_numero_movil);
        imagen = (ImageView) rootView.findViewById(R.id.imageView_telefono);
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
        } else {
            texto.setVisibility(View.VISIBLE);
            // Only the text is deferred to the message queue; the visibility changes take effect
            // immediately.
            texto.post(new Runnable() {
                public void run() {
                    texto.setText(text);
                }
            });
            imagen.setVisibility(View.VISIBLE);
            frontal.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the phone icon's size in pixels through its existing layout params.
     */
    public void adjustImageSize(int width, int height) {
        if (rootView != null) {
            imagen.getLayoutParams().width = width;
            imagen.getLayoutParams().height = height;
        }
    }

    /**
     * Needs this view's layout params to hold a pixel width. For example, a width of 720 gives the
     * text a left margin of 720 / 14.4 = 50 and the icon a right margin of 720 / 12 = 60.
     */
    public void ajustarGraficos() {
        if (rootView != null) {
            int ancho = getLayoutParams().width;
            int marginLeft = (int) (ancho / 14.4f);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) texto.getLayoutParams();
            marginParams.setMargins(marginLeft, 0, 0, 0);

            int marginRight;
            marginRight = (int) (ancho / 12.0f);

            ViewGroup.MarginLayoutParams marginParamsImg = (ViewGroup.MarginLayoutParams) imagen.getLayoutParams();
            marginParamsImg.setMargins(0,0,marginRight,0);
        }

    }

    /**
     * Rounds dp times density; for example, 12 dp at density 1.5 gives 18.
     */
    private int dpToPx(int dp) {
        float density = getResources()
                .getDisplayMetrics()
                .density;
        return Math.round((float) dp * density);
    }
}
