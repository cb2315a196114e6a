/*
 * Lets the user choose a drink type, either CAFE or REFRESCO, through four image buttons, two for
 * each type, and records the choice in the DatosConversacion singleton. The screen's own layout is
 * inflated into a shared template, and the bars, buttons and question text are sized through
 * ProportionCalculator. A tap plays a zoom animation and a 100 ms vibration, stores the type at
 * once, and after the animation's duration opens Pantalla_4_Tiempo and finishes this screen.
 * Creating the screen also starts AgendaService.
 */
package com.daldelin.kakuybreak.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;
import com.daldelin.kakuybreak.services.agenda.AgendaService;

public class Pantalla_3_Seleccion extends MyActivity implements View.OnClickListener,NavigationView.OnNavigationItemSelectedListener {

    //VARIABLES

    private static final String TAG="Seleccion";

    /**
     * Each drink has a plain button and a graphic button, and both of them select the same type in
     * onClick.
     */
    private ImageButton btn_cafe;
    private ImageButton btn_grafico_cafe;
    private ImageButton btn_refresco;
    private ImageButton  btn_grafico_refresco;
    /**
     * The two bars get one shared size: the horizontal bar as its width and the vertical bar as
     * its height.
     */
    private ImageView barra_H;
    private ImageView barra_V;

    //**********


    //APP METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure to start the service is caught inside this call, so the screen still opens.
        iniciarProcesosAlArrancar();
    }

    //**********



    //ABSTRACT METHODS

    @Override
    public void setActivityClass() throws Exception {
        super.setMyActivityClass(getClass());
    }

    @Override
    public void setLayout() {
        // The template must be set first; otherwise findViewById would find no layout_insert_point
        // and fl would be null.
        setContentView(R.layout.plantilla_my_activity);
        FrameLayout fl=(FrameLayout)findViewById(R.id.layout_insert_point);
        // attachToRoot is true, so the screen's views become children of fl and are found by later
        // findViewById calls.
        getLayoutInflater().inflate(R.layout.activity_pantalla_3_seleccion, fl,true);
        super.preparedDrawerAndToolbar();
    }

    @Override
    public void asignVariables() {
        btn_cafe=(ImageButton)findViewById(R.id.btn_cafe_activity_pantalla_seleccion);
        btn_grafico_cafe=(ImageButton)findViewById(R.id.btn_grafico_cafe_activity_pantalla_seleccion);
        btn_refresco=(ImageButton)findViewById(R.id.btn_refresco_activity_pantalla_seleccion);
        btn_grafico_refresco=(ImageButton)findViewById(R.id.btn_grafico_refresco_activity_pantalla_seleccion);
        barra_H=(ImageView)findViewById(R.id.barra_horizontal);
        barra_V=(ImageView)findViewById(R.id.barra_vertical);
    }

    @Override
    public void asignEvents() {
        getToolbar().hideIconSearch();
        btn_cafe.setOnClickListener(this);
        btn_grafico_cafe.setOnClickListener(this);
        btn_refresco.setOnClickListener(this);
        btn_grafico_refresco.setOnClickListener(this);
    }

    @Override
    public void adjustGraphics() throws Exception {
        // ProportionCalculator is initialised with this activity before any of the size
        // calculations below.
        ProportionCalculator.init(this, true);

        //BARRAS GRAFICAS
        int size=ProportionCalculator.calculateProportion(90,1);
        barra_H.getLayoutParams().width=size;
        barra_V.getLayoutParams().height=size;

        //BOTONES
        ProportionCalculator.calculateProporcionally(btn_cafe,45,0,1);
        // All four buttons get the same arguments, so they come out the same size.
        ProportionCalculator.calculateProporcionally(btn_grafico_cafe,45,0,1);
        ProportionCalculator.calculateProporcionally(btn_refresco,45,0,1);
        ProportionCalculator.calculateProporcionally(btn_grafico_refresco,45,0,1);

        //TEXTO
        int heightTexto=ProportionCalculator.calculateProportion(8,2);
        TextView textViewPregunta= (TextView) findViewById(R.id.textView_pregunta);
        // The size is a pixel count, so it is set in PX. The one-argument setTextSize would read
        // it as sp and scale it again.
        textViewPregunta.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTexto);

    }

    //**********


    //METODOS DE GESTION DE EVENTOS

    //ACCION AL APRETAR EL BOTON BACK

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background rather than finishing, so this screen stays
        // alive and no earlier screen is shown.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View view) {
        final String FLAG= TAG+":onClick:";
        try{
            final Intent intent=new Intent(this, Pantalla_4_Tiempo.class);
            final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            LogError.logging(FLAG,"Se muestra la animacion al hacer click sobre cualquier boton");
            final Animation animacion = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            // Resetting lets the zoom start from its beginning again when the same view is tapped
            // again.
            animacion.reset();
            view.startAnimation(animacion);
            vibe.vibrate(100);



            // The two ids for each drink fall through to one shared case.
            switch (view.getId()){
                case R.id.btn_cafe_activity_pantalla_seleccion:
                case R.id.btn_grafico_cafe_activity_pantalla_seleccion:
                    LogError.logging(FLAG,"Se ha hecho click en boton cafe");
                    // The type is stored at the tap, so a quick second tap on the other drink
                    // overwrites it, and the last tap wins.
                    DatosConversacion.getInstance().setTipo("CAFE");
                    // The start is delayed by the animation's duration so that the zoom can be
                    // seen before the screen closes.
                    view.postDelayed(new Runnable() {
                        public void run() {
                            // After a second tap during the zoom, the later start finds the
                            // screen already finishing and opens nothing.
                            if (!isFinishing()) {
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, animacion.getDuration());
                    break;
                case R.id.btn_refresco_activity_pantalla_seleccion:
                case R.id.btn_grafico_refresco_activity_pantalla_seleccion:
                    LogError.logging(FLAG,"Se ha hecho click en boton refresco");
                    DatosConversacion.getInstance().setTipo("REFRESCO");
                    view.postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, animacion.getDuration());
                    break;
            }
        }catch (Exception ex){
            // An exception thrown before postDelayed means no screen is opened. The failure is
            // only printed and reported.
            ex.printStackTrace();
            LogError.reportError(FLAG,ex);
        }
    }

    //**********



    //METODOS DE APOYO

    private void iniciarProcesosAlArrancar(){

        final String FLAG= TAG+":iniciarProcesosAlArrancar:";
        try{
            LogError.logging(FLAG,"Se llama al servicio");
            // This runs on each creation of the screen. Android delivers another start command to
            // a running service rather than creating a second one.
            this.startService(new Intent(this, AgendaService.class));

        }
        catch (Exception ex){
            ex.printStackTrace();
            LogError.reportError(FLAG,ex);
        }
    }


    //**********

}
