package com.daldelin.kakuybreak.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.services.agenda.AgendaService;

/**
 * Start-up screen. It starts AgendaService, then opens the conversation list after TIEMPO_LOGIN
 * and finishes.
 */
public class Pantalla_1_LogIn extends MyActivity {
    //**DECLARACIONES
    private static final String TAG = "LogIn";
    /**
     * Delay in milliseconds for postDelayed.
     */
    private static final int TIEMPO_LOGIN = 1000; //1 seg
    private ImageButton btnLogIn;
    private Handler handler;    // handler del salto diferido a la lista

    //**CICLOS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the service starts after the delayed jump has been
        // scheduled.
        iniciarProcesosAlArrancar();
    }

    //**METODOS onCreate
    @Override
    public void setActivityClass() throws Exception {
        // getClass() gives the runtime class, so a subclass would record its own class.
        super.setMyActivityClass(this.getClass());
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_pantalla_1_log_in);
    }

    @Override
    public void asignVariables() {

    }

    @Override
    public void asignEvents() {
        //Declaramos el tipo de dato runnable y le pasamos lo que va a hacer
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Esto se ejecutará dentro de un rato...
                LogError.logging(TAG, "Se accede a la app desde login");
                Intent i = new Intent(Pantalla_1_LogIn.this, Pantalla_6_ListaConversaciones.class);
                startActivity(i);
                // Finishing here means Back does not return to this screen.
                finish();
            }
        };
        // The runnable runs on the main thread 1000 ms after this call.
        handler = new Handler();
        handler.postDelayed(runnable,TIEMPO_LOGIN);   //Creamos un objeto handler y le indicamos que lance el runemable despues del tiempo
    }

    @Override
    protected void onDestroy() {
        // A screen left or recreated within the delay drops its pending jump to the list.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void adjustGraphics() throws Exception {

    }

    //***DEFINICIONES
    /**
     * Proto_Definicion
     * <p>
     * Desc: inicia el servicio de la agenda
     * Variables:
     * Condiciones: se invoca en el onCreate de " Log In"
     * Rcgn:
     */
    private void iniciarProcesosAlArrancar() {
        String tag = "LogIn:iniciarProcesosAlArrancar:";
        try {
            LogError.logging(tag, "Se llama al servicio");
            Intent i = new Intent(this, AgendaService.class);
            // A failure to start the service is reported, and the screen still moves on.
            startService(i);

        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(tag, ex);
        }
    }
}
