/*
 * Builds an input field for a key that first shows only a front image. A non-empty setTexto
 * reveals the key text, its icon and an eye button, and hides the front image. The eye button's
 * listener switches the text between password and plain input types. adjustImageSize and
 * ajustarGraficos adjust the icon size and the eye button's left margin from sizes the caller
 * provides.
 */
package com.daldelin.kakuybreak.customelements.botones;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.customelements.FontFitTextView;

public class ElementoBotonAltaClave extends LinearLayout {

    private View rootView;
    private FontFitTextView texto;
    private ImageView imagen;
    private ImageView frontal;
    private ImageButton ver_clave;

    public ElementoBotonAltaClave(Context context) {
        super(context);
        customize();
    }

    public ElementoBotonAltaClave(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public ElementoBotonAltaClave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    @TargetApi(21)
    public ElementoBotonAltaClave(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        customize();
    }

    private void customize() {
        rootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.elemento_boton_alta_clave, this, true);
        // All three key views start GONE, so only the front image shows until text arrives.
        ver_clave = (ImageButton) rootView.findViewById(R.id.imageButton_ver_clave);
        texto = (FontFitTextView) rootView.findViewById(R.id.editText_clave);
        imagen = (ImageView) rootView.findViewById(R.id.imageView_clave);
        ver_clave.setVisibility(View.GONE);
        texto.setVisibility(View.GONE);
        imagen.setVisibility(View.GONE);
        frontal = (ImageView) rootView.findViewById(R.id.imageView_imagen);
        frontal.setVisibility(View.VISIBLE);
        ver_clave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between the hidden key and the key in plain text.
                switch (texto.getInputType()) {
                    case InputType.TYPE_CLASS_TEXT:
                        texto.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                    case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD:
                        texto.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    // Any other input type, such as one with extra flags, is left untouched, so
                    // the button does nothing for it.
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Null counts as empty because TextUtils.isEmpty returns true for it, which brings back the
     * front-image state.
     */
    public void setTexto(final String text) {
        if (TextUtils.isEmpty(text)) {
            ver_clave.setVisibility(View.GONE);
            texto.setVisibility(View.GONE);
            imagen.setVisibility(View.GONE);
            frontal.setVisibility(View.VISIBLE);
        } else {
            ver_clave.setVisibility(View.VISIBLE);
            texto.setVisibility(View.VISIBLE);
            // The text is set in a posted runnable on the view's message queue, while the
            // visibility changes apply at once.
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
     * Writes the sizes straight into the icon's existing layout params, in pixels.
     */
    public void adjustImageSize(int width, int height) {
        if (rootView != null) {
            imagen.getLayoutParams().width = width;
            imagen.getLayoutParams().height = height;
        }
    }

    /**
     * Needs this view's own layout params to hold a pixel width. For example, a width of 720 gives
     * a left margin of 720 / 14.4 = 50 for the eye button.
     */
    public void ajustarGraficos() {
        if (rootView != null) {
            int ancho = getLayoutParams().width;
            int marginLeft = (int) (ancho / 14.4f);
            int ver_clave_size = (int) (ancho / 3.8f);

            // The eye button's parent must give it margin-capable layout params, or this cast
            // throws.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) ver_clave.getLayoutParams();
            marginParams.setMargins(marginLeft, 0, 0, 0);
        }

    }

    /**
     * Converts dp to pixels with rounding; for example, 10 dp at density 2.0 gives 20.
     */
    private int dpToPx(int dp) {
        float density = getResources()
                .getDisplayMetrics()
                .density;
        return Math.round((float) dp * density);
    }
}
