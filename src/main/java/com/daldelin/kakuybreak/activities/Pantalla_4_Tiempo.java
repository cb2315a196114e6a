/*
 * Shows a clock element set to the current time and refreshes it once a second while the screen is
 * visible. The Handler and Runnable fields are shared: activarReloj creates them in each onResume,
 * while onPause and the next-button click remove the pending tick. The click stores the clock's
 * time, the system date and a computed timestamp in DatosConversacion, then opens
 * Pantalla_5_Quien. Back opens Pantalla_6_ListaConversaciones instead.
 */
package com.daldelin.kakuybreak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.customelements.reloj_set.ElementoRelojVisorNumerosIncDec_XX;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;
import com.daldelin.kakuybreak.utils.TimeUtils;

public class Pantalla_4_Tiempo extends MyActivity implements View.OnClickListener  {


    //VARIABLES

    private static final String TAG="Tiempo";

    private ImageButton btn_siguiente;
    private Button btn_txt_hora;
    private ElementoRelojVisorNumerosIncDec_XX reloj;
    /**
     * These are replaced on each activarReloj call. removeCallbacks only cancels the Runnable
     * currently held here.
     */
    private Handler handler;
    private Runnable runnable;

    //******************


    //APP METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The clock is started in onResume rather than here, so it also restarts when the user
        // returns to the screen.
        super.onCreate(savedInstanceState);



    }


    @Override
    protected void onResume() {
        final String FLAG = TAG + ":onResume:";
        try
        {
            // super.onResume is inside the try, so an exception from it is reported the same way
            // as one from activarReloj.
            super.onResume();
            Log.i("TIEMPO","onResume");
            LogError.logging(FLAG, "Se procede a activar el reloj cuando ya esta preparada la actividad para ser mostrada al usuario");
            // The clock restarts every time the screen resumes, and each call creates a new
            // Handler and Runnable. onPause stops the previous one.
            activarReloj();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            LogError.reportError(FLAG, ex);
        }
    }

    @Override
    protected void onPause() {
        // The clock stops while the screen is not shown and when it is left; onResume starts it
        // again.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    //******************




    //ABSTRACT METHODS

    @Override
    public void setActivityClass() throws Exception {
        super.setMyActivityClass(getClass());
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.plantilla_my_activity);
        FrameLayout fl=(FrameLayout)findViewById(R.id.layout_insert_point);
        getLayoutInflater().inflate(R.layout.activity_pantalla_4_tiempo, fl,true);
        super.preparedDrawerAndToolbar();
    }

    @Override
    public void asignVariables() {
        getToolbar().hideIconSearch();
        btn_siguiente=(ImageButton)findViewById(R.id.btn_siguiente_activity_pantalla_tiempo);
        reloj=(ElementoRelojVisorNumerosIncDec_XX)findViewById(R.id.reloj_activity_pantalla_tiempo_nueva);
        btn_txt_hora=(Button)findViewById(R.id.boton_hora_activity_pantalla_tiempo);
    }

    @Override
    public void asignEvents() {
        btn_siguiente.setOnClickListener(this);
    }

    @Override
    public void adjustGraphics() throws Exception {
        ProportionCalculator.init(this, true);
        // This value is used only as the bottom margin of the next button.
        int value_20dp=ProportionCalculator.calculateProportion(3.46f, 1);

        //RELOJ
        int size=ProportionCalculator.calculateProportion(10,2);
        reloj.setSize(size);

        int tamaño_texto_reloj=ProportionCalculator.calculateProportion(3,2);
        // The size is a pixel count, so it is set with COMPLEX_UNIT_PX rather than sp.
        btn_txt_hora.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamaño_texto_reloj);

        int padding=ProportionCalculator.calculateProportion(2,2);
        // The same padding is used on all four sides.
        btn_txt_hora.setPadding(padding,padding,padding,padding);

        //BOTONES
        ProportionCalculator.calculateProporcionally(btn_siguiente,16.66f,0,1);
        ((ViewGroup.MarginLayoutParams) btn_siguiente.getLayoutParams()).setMargins(0, 0, 0, value_20dp);

        //TEXTO
        int heightTexto=ProportionCalculator.calculateProportion(8,2);
        TextView textViewPregunta= (TextView) findViewById(R.id.textView_pregunta);
        textViewPregunta.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTexto);
    }

    //**********




    //METODOS DE GESTION DE EVENTOS

    @Override
    public void onClick(View view) {

        final String FLAG= TAG+":onClick:";
        try{


            switch (view.getId()){
                case R.id.btn_siguiente_activity_pantalla_tiempo:
                    LogError.logging(FLAG,"Se ha hecho click en boton siguiente. Se procede a capturar la hora y fecha");
                    // Clicks and ticks both run on the main thread, so no tick can change the
                    // clock between this read and the one logged below.
                    DatosConversacion.getInstance().setHora(reloj.getTime());
                    handler.removeCallbacks(runnable);
                    Log.i("HORA","Hora elegida: " +reloj.getTime());

                    // The date is the system date at the moment of the click. Only the hour comes
                    // from the clock.
                    DatosConversacion.getInstance().setFecha(TimeUtils.getSystemDateFormatted());
                    // This runs after both the hour and the date are stored.
                    DatosConversacion.getInstance().calcularTimeStamp();
                    final Intent intent=new Intent(this, Pantalla_5_Quien.class);
                    startActivity(intent);
                    // Finishing removes this screen, so back from Pantalla_5_Quien does not return
                    // here.
                    finish();
                    break;

            }
        }catch (Exception ex){
            ex.printStackTrace();

            LogError.reportError(FLAG, ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen. It opens the conversation list and closes
        // this screen.
        Intent intent=new Intent(this, Pantalla_6_ListaConversaciones.class);
        startActivity(intent);
        finish();
    }

    //**********





    //METODOS DE APOYO

    private void activarReloj(){
        final String FLAG= TAG+":activarReloj:";
        try{
            LogError.logging(FLAG,"Se crea un hilo aparte para manejar el reloj");
            // new Handler() binds to the calling thread's looper. Since this is called from
            // onResume, ticks run on the main thread and may update the clock view.
            handler=new Handler();
            runnable=new Runnable() {
                @Override
                public void run() {
                    Log.i("TIEMPO", "runnable");
                    reloj.setLimitTime();
                    reloj.updateTimeIsNeeded();
                    // The Runnable reposts itself every 1000 ms. removeCallbacks in onClick and
                    // in onPause stops it.
                    handler.postDelayed(runnable, 1000);
                }


            };
            LogError.logging(FLAG,"Se setea la hora actual");
            // The clock is set to the current time before the first tick runs.
            reloj.setCurrentTime();
            LogError.logging(FLAG,"Se inicia el hilo que controla el reloj");
            // A zero delay queues the first tick for the next turn of the main looper, right after
            // onResume returns.
            handler.postDelayed(runnable, 0);

        } catch (Exception ex){
            ex.printStackTrace();
            LogError.reportError(FLAG, ex);
        }
    }

    //**********




}
