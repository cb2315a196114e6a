/*
 * A conversation header view that inflates its layout into itself and keeps references to the
 * title text, the arrow image and the visual clock. Callers set the title and a pixel size, which
 * are kept in fields. finalizeChat replaces all content with the finished-chat layout and
 * reapplies them: the title is shortened to eight characters, and the stopwatch image is sized to
 * the header's last measured height. The arrow can be wired to open the activity's drawer and hide
 * the keyboard.
 */
package com.daldelin.kakuybreak.customelements;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.MyActivity;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.customelements.timer_conversacion.ElementoRelojVisual;

public class ElementoCabeceraConversacion extends RelativeLayout{

    private TextView titulo_conversacion;
    private ImageView imagen_flecha;
    private ElementoRelojVisual reloj;
    private String titulo;
    private int size;

    public ElementoCabeceraConversacion(Context context) {
        super(context);
        inflateTheView();
    }

    public ElementoCabeceraConversacion(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateTheView();
    }

    public ElementoCabeceraConversacion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateTheView();
    }

    public ElementoCabeceraConversacion(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateTheView();
    }

    /**
     * Shared by all four constructors. With attachToRoot set to true, the inflated layout becomes
     * a child of this view and inflate returns this view, so the lookups search the header itself.
     */
    private void inflateTheView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vista = inflater.inflate(R.layout.elemento_cabecera_conversacion, this, true);

        // Obtenemos los datos
        imagen_flecha = (ImageView)vista.findViewById(R.id.imagen_flecha);
        titulo_conversacion = (TextView)vista.findViewById(R.id.titulo_conversacion);
        reloj = (ElementoRelojVisual)vista.findViewById(R.id.reloj);
    }

    /**
     * The title is also stored because finalizeChat re-inflates the layout and truncates it, so
     * this must be called before finalizeChat.
     */
    public void setTitulo(String titulo){
        this.titulo = titulo;
        titulo_conversacion.setText(titulo);
    }

    public void setTamañoReloj(int size){
        reloj.setTamaño(size);
    }

    /**
     * Size is in pixels. It sets the title text size and makes the arrow a square 1.5 times as
     * wide; for example, 40 px text gives a 60 px arrow. The value is stored for finalizeChat and
     * stays 0 if this is never called.
     */
    public void setTamañoCabecera(int size){
        this.size = size;
        titulo_conversacion.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        imagen_flecha.getLayoutParams().width = (int)(size * 1.5f);
        imagen_flecha.getLayoutParams().height = (int)(size * 1.5f);
    }

    public ElementoRelojVisual getReloj() {
        return reloj;
    }

    public void finalizeChat(){
        RelativeLayout relativeLayout_contenedor_cabecera = (RelativeLayout) findViewById(R.id.relativeLayout_contenedor_cabecera);
        // The old container's height has to be read before removeAllViews removes it, because it
        // later sizes the stopwatch image. Before the first layout pass getHeight returns 0.
        int height = relativeLayout_contenedor_cabecera.getHeight();

        removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vista = inflater.inflate(R.layout.elemento_cabecera_conversacion_finalizado, this, true);

        titulo_conversacion = (TextView)vista.findViewById(R.id.titulo_conversacion);
        // Reducir titulo_conversacion a 8 caracteres
        String tit = titulo;
        // Titles longer than eight characters are cut to eight, trimmed and given an ellipsis, so
        // "Reunión semanal" becomes "Reunión " and then "Reunión...". Shorter titles are shown
        // unchanged.
        if (titulo.length() > 8) {
            tit = titulo.substring(0, 8);
            tit = tit.trim();
            tit += "...";
        }
        titulo_conversacion.setText(tit);

        // The arrow field is rebound to the new layout's view. A listener set earlier by
        // setLikeDrawer stays on the removed view, so it must be set again after this.
        imagen_flecha = (ImageView)vista.findViewById(R.id.imagen_flecha);
        setTamañoCabecera(size);

        TextView textView_mensaje_over = (TextView) vista.findViewById(R.id.mensaje_over);
        ImageView imageView_cronometro = (ImageView) vista.findViewById(R.id.imagen_cronometro);

        textView_mensaje_over.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        int heighImagenCronometro = height;

        imageView_cronometro.getLayoutParams().width = heighImagenCronometro;
        imageView_cronometro.getLayoutParams().height = heighImagenCronometro;
    }

    /**
     * Makes the stopwatch image a square whose side is the container's current height; for
     * example, a 96 px tall header gives a 96 px square.
     */
    public void setSizeImagenCronometro(){
        RelativeLayout relativeLayout_contenedor_cabecera = (RelativeLayout) findViewById(R.id.relativeLayout_contenedor_cabecera);
        int heighImagenCronometro = relativeLayout_contenedor_cabecera.getHeight();

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_contenedor_cabecera);
        ImageView imageView_cronometro = (ImageView) relativeLayout.findViewById(R.id.imagen_cronometro);

        imageView_cronometro.getLayoutParams().width = heighImagenCronometro;
        imageView_cronometro.getLayoutParams().height = heighImagenCronometro;
    }

    public void setLikeDrawer(final MyActivity activity_conversacion){
        imagen_flecha.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer from the start edge, then hides the soft keyboard using the
                // clicked view's window token.
                activity_conversacion.getDrawer().openDrawer(Gravity.START);

                // Ocultamos el teclado
                InputMethodManager imm = (InputMethodManager) AppController.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }
}
