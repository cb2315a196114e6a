package com.daldelin.kakuybreak.customelements.toolbar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.MyActivity;
import com.daldelin.kakuybreak.activities.Pantalla_3_Seleccion;
import com.daldelin.kakuybreak.activities.Pantalla_6_ListaConversaciones;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.preferences.PreferencesUtils;

/**
 * Toolbar with two image buttons whose icons can carry a count badge. It must sit inside a
 * MyActivity, because both click handlers cast the context to it and finish it.
 */
public class ElementoMyToolBar extends LinearLayout {

    private View rootView;
    private Context context;

    private Toolbar toolbar;
    private ImageButton btn_tazas;
    private ImageButton btn_personas;

    /**
     * Operation codes for PreferencesUtils.modificarIndicador. The cups button passes DECREMENTAR.
     */
    public static final int INCREMENTAR = 0;
    public static final int DECREMENTAR = 1;


    /**
     * Constructor a partir de código.
     */
    public ElementoMyToolBar(Context context) {
        super(context);
        this.context = context;
        this.customize();
    }

    /**
     * Constructor a partir del XML
     */
    public ElementoMyToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.customize();
    }

    /**
     * Constructor a partir del XML
     */
    public ElementoMyToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.customize();
    }

    /**
     * Constructor a partir del XML
     */
    public ElementoMyToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.customize();
    }

    /**
     * Rutina de personalización de la Toolbar.
     */
    private void customize() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout's views become children of this LinearLayout and the
        // call returns this same object. The findViewById lookups below therefore only work after
        // this call.
        this.rootView = inflater.inflate(R.layout.elemento_my_toolbar, this, true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));

        btn_tazas = (ImageButton) findViewById(R.id.boton_tazas);
        btn_personas = (ImageButton) findViewById(R.id.boton_personas);

        btn_tazas = (ImageButton) findViewById(R.id.boton_tazas);
        btn_tazas.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built from the application context but started from the hosting
                // activity, so no new-task flag is needed.
                Intent intent = new Intent(AppController.getAppContext(), Pantalla_6_ListaConversaciones.class);
                intent.putExtra("DESPLEGAR","recibida");
                // The "CAFE" indicator is changed on every tap, before the next screen is started.
                PreferencesUtils.modificarIndicador("CAFE", DECREMENTAR);

                context.startActivity(intent);
                // Finishing after the start takes the current screen off the back stack. A context
                // that is not a MyActivity throws ClassCastException here, after the new screen
                // has already been started.
                MyActivity actividad = (MyActivity)context;
                actividad.finish();
            }
        });

        btn_personas = (ImageButton) findViewById(R.id.boton_personas);
        btn_personas.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppController.getAppContext(), Pantalla_3_Seleccion.class);

                context.startActivity(intent);
                MyActivity actividad = (MyActivity)context;
                actividad.finish();
            }
        });
    }

    /**
     * Getter de la Toolbar
     */
    public Toolbar getToolbar() {
        return toolbar;
    }


    /*---------------------- TAZAS --------------------------*/

    private void setNumeroCafes(int numero) {
        // Any non-zero value, negative too, takes the badge path, and a negative count gives a
        // badge with no digits. Zero restores the plain icon.
        if (numero != 0) {//Hay al menos un café
            // Obtenemos la imagen de fondo base (la taza limpia)
            Bitmap bmp = BitmapFactory.decodeResource(AppController.getAppContext().getResources(), R.drawable.cabecera_taza_mio_ajustado_grande);
            // Le pedimos que nos cree un nueva imagen añadiendo el numero
            Bitmap resultado = IconoNumerico.createAppBarNumberIcon(bmp, numero);
            // Seteamos la imagen creada y modificada con el numero al boton de la toolbar
            btn_tazas.setImageBitmap(resultado);
        } else {//No se ha recibido ningún café
            // Obtenemos una imagen idéntica a la base
            Bitmap bmp = BitmapFactory.decodeResource(AppController.getAppContext().getResources(), R.drawable.cabecera_taza_mio_ajustado_grande);
            // Directamente seteamos esa imagen sin modificar
            btn_tazas.setImageBitmap(bmp);
        }
    }

    /*---------------------- PERSONAS --------------------------*/

    private void setNumeroRefrescos(int numero) {
        // Same rules as the cups icon: non-zero draws a badge, zero shows the plain image.
        if (numero != 0) {//Hay al menos un refresco
            // Obtenemos la imagen de fondo base (las personas limpias)
            Bitmap bmp = BitmapFactory.decodeResource(AppController.getAppContext().getResources(), R.drawable.cabecera_personas_mio_ajustado_grande);
            // Le pedimos que nos cree un nueva imagen añadiendo el numero
            Bitmap resultado = IconoNumerico.createAppBarNumberIcon(bmp, numero);
            // Seteamos la imagen creada y modificada con el numero al boton de la toolbar
            btn_personas.setImageBitmap(resultado);
        } else {//No hay ningún refresco
            // Obtenemos una imagen idéntica a la base
            Bitmap bmp = BitmapFactory.decodeResource(AppController.getAppContext().getResources(), R.drawable.cabecera_personas_mio_ajustado_grande);
            // Directamente seteamos esa imagen sin modificar
            btn_personas.setImageBitmap(bmp);
        }
    }

    /*---------------------- INDICADORES --------------------------*/

    public void recuperarIndicadores() {
        // The constructors do not call this, so the buttons keep the layout's images until a
        // caller does. Missing keys read as 0, which gives the plain icons.
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);

        int numCafes = prefs.getInt("cafes", 0);
        setNumeroCafes(numCafes);

        int numRefrescos = prefs.getInt("refrescos", 0);
        setNumeroRefrescos(numRefrescos);
    }
}
