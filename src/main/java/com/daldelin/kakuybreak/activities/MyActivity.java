package com.daldelin.kakuybreak.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.customelements.toolbar.ElementoMyToolBar2;
import com.daldelin.kakuybreak.dialogs.DialogoInformativo;
import com.daldelin.kakuybreak.dialogs.DialogoInformativoPolitica;
import com.daldelin.kakuybreak.dialogs.DialogoSolicitarDato;
import com.daldelin.kakuybreak.dialogs.OnDataIntroducedListener;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.firebase.OnUserLoginListener;
import com.daldelin.kakuybreak.firebase.SignInEmailPassword;
import com.daldelin.kakuybreak.multitasking.TaskData;
import com.daldelin.kakuybreak.multitasking.TaskListNewer;
import com.daldelin.kakuybreak.utils.Escritor;

import java.io.File;

/**
 * Base for every screen. onCreate runs the template steps in a fixed order, each in its own
 * try/catch, so an exception in one step is reported and the later steps still run.
 */
public abstract class MyActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "MyActivity";

    private Class activityClass;
    private DrawerLayout drawerLayout;  // view para el drawer (menu desplegable)
    private NavigationView navView;     // view para la navegation view (parte del drawer que despliega las opciones del menu)
    private ElementoMyToolBar2 myToolBar;   //view para la toolbar en la cual tambien estan incluidos los datos de usuario y estaod de sincronizacion*********
    private boolean hasToolbar = false; // flag, para saber si la actividad(Pantalla) contiene en su interfaz la toolbar
    private BroadcastReceiver receiver; //  receiver para recibir los mensajes penpush y actualizar el menu de las conv activas

    //Constantes para identificar las opciones del menu
    private static final int CONV_ACTIVAS_MENU_ID = 1234;   // id para el submenu de las conversaciones activas

    //** Flags
    private static boolean initConversacion = false;    // flag, si hay que lanzar una nueva activity desde primer plano al pinchar en una notificacion
    /**
     * Topic of the tapped notification. onResume uses it as the key into TaskListNewer and then
     * resets it to null.
     */
    private static String asuntoConversacion = null;    // flag, informa el tema que se ha pinchado de la notificacion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver must exist before onStart registers it.
        createBroadcasteReceiver();

        // Order matters. The activity class is set first because onResume reads it. The layout is
        // set before asignVariables so findViewById can find the views.
        setActivityClassErrorCatcher();
        setLayoutErrorCatcher();
        asignVariablesErrorCatcher();
        asignEventsErrorCatcher();
        adjustGraphicsErrorCatcher();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //emparejamos el receiver para escuchar cuando se cancela una notificacion
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.example.kakuy_c.RESULT"));
        //emparejamos el receiver para escuchar cuando finaliza un la cuenta atras el "onDonnectChat"
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.example.kakuy_c.Pantalla_7_Conversacion.TIMER_END"));
    }

    @Override
    protected void onStop() {
        // One unregister call removes the receiver from both filters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    private void createBroadcasteReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    // These action strings must match the filters registered in onStart.
                    case "com.example.kakuy_c.RESULT":
                        Log.i("INDICADORES", "Estamos en el broadcast, Se ha cancelado una notificacion");
                        //Obtenemos los datos extra del intent
                        String asunto = intent.getStringExtra("TIPO_CONVERSACION");
                        // The value is -1 when the intent carries no OPERACION extra.
                        int operacion = intent.getIntExtra("OPERACION", -1);

                        if (myToolBar != null) {
                        }
                        break;
                    // Rebuilds the submenu of active conversations from the current task list.
                    case "com.example.kakuy_c.Pantalla_7_Conversacion.TIMER_END":
                        Log.i("TIMER_END", "Se recibe broadcast de timer end");

                        //Obtenemos una nueva lista de conversaciones es su version all
                        añadirConversacionesActivas();

                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The exception is swallowed after reporting, so onCreate goes on to the next step.
     */
    private void setActivityClassErrorCatcher() {
        try {
            setActivityClass();

        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:setActivityClass: ", ex);
        }
    }

    private void setLayoutErrorCatcher() {
        try {
            setLayout();

        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:setLayout: ", ex);
        }
    }

    private void asignVariablesErrorCatcher() {
        try {
            asignVariables();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:asignVariables: ", ex);
        }
    }

    private void asignEventsErrorCatcher() {
        try {
            asignEvents();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:asignEvents: ", ex);
        }
    }

    private void adjustGraphicsErrorCatcher() {
        try {
            adjustGraphics();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:adjustGraphics: ", ex);
        }
    }

    /**
     * Definicion: metodo para ajustar los elementos graficos de la actividad
     * Caracteristicas: implementar en cada vista su propio metodo
     * Entradas:
     * Salidas:
     */
    public abstract void adjustGraphics() throws Exception;

    /**
     * Definicion: metodo para asignar eventos al drawer , toolbar y demás eemntos de la vista principal
     * Caracteristicas:implementar en cada vista su propio metodo
     * Entradas:
     * Salidas:
     */
    public abstract void asignEvents() throws Exception;

    /**
     * Definicion: metodo para asignar las variables globales de la actividad con respecto a las propiedades de los campos que contenga su layout
     * Caracteristicas:
     * Entradas:
     * Salidas:
     */
    public abstract void asignVariables() throws Exception;

    /**
     * Definicion: metodo para asignar la clase actual para un uso comun en todas las definiciones especificas de las actividades hereadas de esta
     * Caracteristicas: en la super para todas las clases
     * Entradas:
     * Salidas:
     */
    public abstract void setActivityClass() throws Exception;

    /**
     * Definicion: metodo para asignar el layout a la activity
     * Caracteristicas: en las heredadas de " MyActivity"
     * Entradas:
     * Salidas:
     */
    public abstract void setLayout() throws Exception;

    /**
     * Definicion: metodo para asignar la toolbar con drawer los datos necesarios para que se activen
     * Caracteristicas: podrá ser invocado solo desde la actividades que tenga toolbar con drawer
     * Entradas:
     * Salidas:
     */
    public void preparedDrawerAndToolbar() {
        // onResume rebuilds the conversation menu only when this flag is set.
        this.hasToolbar = true;

        FrameLayout layout = (FrameLayout) findViewById(R.id.layout_insert_point);
        this.myToolBar = (ElementoMyToolBar2) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolBar.getToolbar());
        // The support action bar is not null here because it was just set on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //habilita lo necesario en la actionbar de actividad para poder colocar la toolbar y el drawer
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_desplegable); //asignar a la barra de accion el icono del menu desplegable R.drawable.menu_desplegable

        // drawerLayout is assigned further down, but this listener only runs on a click, after
        // this method has returned.
        myToolBar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
                //ocultar el teclado
                InputMethodManager keyboard = (InputMethodManager) AppController.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 0 means no hide options.
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        //inicializa el menu desplegable, cargar las variables globales
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navView = (NavigationView) findViewById(R.id.navview);
        // The drawer item listener is registered only here, so onNavigationItemSelected runs only
        // where drawerLayout has been assigned.
        navView.setNavigationItemSelectedListener(this);
        MenuItem menuItem = navView.getMenu().getItem(0);
        //Item 0 para titulo conv activas
    }

    /**
     * Requires that preparedDrawerAndToolbar ran first; otherwise myToolBar is null.
     */
    public void inactiveDrawer() {
        this.myToolBar.getToolbar().setNavigationOnClickListener(null);
    }

    public void hiddenToolbar() {
        this.myToolBar.setVisibility(View.GONE);
    }

    /**
     * Definicion: interface OnNavigationItemSelectedListener se ejecutara cuando se pague sobre un item del menu de navegacion del drawer de la toolbar
     * Caracteristicas: sirde para manejar las opicones del menu heredadas a las daughter-activity, y realizar la construcion del menu en al toolbar
     * Entradas: item -> item de tupo MenuItem perteneciente al menu del drawer
     * Salidas: true (siempre para no manejar el ocultamiento del drawer nosotros manualmente)
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        //***Inicializacion
        Log.i("MENU CONSOLIDAD", "Este drawer sera igual para todas las actividades a no ser que se sobrecargen explicitamente");
        // An unmatched id does nothing, but the drawer is still closed below.
        switch (item.getItemId()) {
            case R.id.feedback: {
                //Definicion: inicia la funcion para genera un dlg donde se debe introducir un feedback de la app
                mostrarDialogoFeedback();
                break;
            }
            case R.id.reporteLog:
                //**WARNING --> PARA REPORTAR LOS POSIBLES ERRORES QUE SE HAN ENCONTRADO DURANTE LA EJECUCION DE LA
                subirLog();
                break;
            case R.id.terminos: {
                //Definicion: muestra un dlg con los terminos de uso de la app y politica de privacidad
                mostrarDialogoTerminosPolitica();
                break;
            }
            case R.id.invitaciones: {
                Intent i = new Intent(getApplicationContext(), Pantalla_6_ListaConversaciones.class);
                i.putExtra("DESPLEGAR", "enviada");
                // The current activity is finished so it is not left behind this one on the back
                // stack.
                startActivity(i);
                finish();
                break;
            }
            case R.id.mi_perfil: {
                //Instrucción para desplegar el perfil del usuario
                Intent i = new Intent(getApplicationContext(), Pantalla_Configurar.class);
                startActivity(i);
                finish();
                break;
            }
        }

        // Cerrar drawer
        drawerLayout.closeDrawers();

        // Returning true marks the item as the selected one.
        return true;
    }

    /**
     * Uploads the error file tagged "ERROR" and the log file tagged "LOG". The thanks dialog is
     * shown as soon as both calls return.
     */
    public void subirLog() {
        //Envio de fichero KakuyError.txt
        File fileError = Escritor.getFile("KakuyError.txt");
        MyFirebase.getInstance().enviarLogApp(fileError, "ERROR");
        //Envio de fichero KakuyLog.txt
        File fileLog = Escritor.getFile("KakuyLog.txt");
        MyFirebase.getInstance().enviarLogApp(fileLog, "LOG");

        //muestra que se ha subido el fichero
        mostrarDialogoErrorReport();
    }

    /**
     * Prot-Definicion
     * <p>
     * Desc: realiza las conexion con Firebase para el log in mediante usuario y password y se comprueba la respuesta de la misma
     * Variables:
     * Condiciones:
     * Rcgn:
     */
    public void conectar() {
        // The listener is set before signIn() so the result callbacks reach it.
        SignInEmailPassword.getInstance().setOnUserLoginListener(new OnUserLoginListener() {
            @Override
            public void onUserLoginOK() {
                //Mostrar dialogo de ok
                DialogoInformativo dialog = new DialogoInformativo();
                Bundle bundle = new Bundle();
                bundle.putString("TITULO", getString(R.string.dlg_user_ok_title));
                bundle.putString("MENSAJE", getString(R.string.dlg_user_ok_msn));
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "DialogConectado");
            }

            @Override
            public void onUserLoginError() {
                //Mostrar dialogo de error
                DialogoInformativo dialog = new DialogoInformativo();
                Bundle bundle = new Bundle();
                bundle.putString("TITULO", getString(R.string.dlg_user_error_title));
                bundle.putString("MENSAJE", getString(R.string.dlg_user_error_msn));
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "DialogErrorConectado");
            }
        });
        SignInEmailPassword.getInstance().signIn();
    }


    @Override
    protected void onResume() {
        Log.i("ESTADO", "Se activa activity");
        // Only activities with a toolbar have navView set, so only they rebuild the menu.
        if (this.hasToolbar) {
            //Se actualiza el menu cada vez que la app vuelva a primer plano
            añadirConversacionesActivas();

            // Looks this activity's own toolbar view up again when it becomes visible.
            if (this.myToolBar != null) {
                this.myToolBar = (ElementoMyToolBar2) findViewById(R.id.my_toolbar);
            }
        }

        //se comprueba si fue interrumpida la app por una notificacion y se tiene una conv para abrir
        if (initConversacion == true) {
            //Si la actividad es distinta a la de chat; la de chat ya recibe el "newIntent" desde el servicio
            if (!this.getMyActivityClass().getName().equals("com.example.kakuy_c.activities.Pantalla_7_Conversacion")) {
                Intent i;   //intent para lanzar la activity
                //Recuperar de la lista de tareas, la task que tenga el asunto seleccionado al pinchar la noti como prefijo
                i = TaskListNewer.getInstance().get(asuntoConversacion).getIntent();
                startActivity(i);
            }
            //consumimos el flag
            initConversacion = false;
            //limpiamos el asunto para futuras notificaciones
            asuntoConversacion = null;
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("ESTADO", "Se pausa activity");
        super.onPause();
    }

    /**
     * Definición: mostra un dlg con los términos de uso de la app y política de privacidad
     * Casos de uso:
     * Condición:
     */
    private void mostrarDialogoTerminosPolitica() {
        LogError.logging("MyActivity:mostrarDialogoTerminosPolitica:", "Se va a mostrar el dialogo de terminos de politica de uso de la aplicacion");
        try {
            DialogoInformativoPolitica dialog = new DialogoInformativoPolitica();
            Bundle bundle = new Bundle();
            bundle.putString("TITULO", getResources().getString(R.string.dlg_info_politica));
            bundle.putString("MENSAJE", getResources().getString(R.string.txt_politica));
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "DialogInfoPolitica");


        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:mostrarDialogoTerminosPolitica:", ex);
        }
    }

    /**
     * Definición: muestra un dlg para captura de feedback
     * Casos de uso:
     * Condición:
     */
    private void mostrarDialogoFeedback() {
        LogError.logging("MyActivity:mostrarDialogoFeedback:", "Se va a mostrar el dialogo para solicitar un feedback");
        try {
            DialogoSolicitarDato dialog = new DialogoSolicitarDato();
            Bundle bundle = new Bundle();
            bundle.putString("HINT", getString(R.string.dlg_hint_feedback));
            // A multi-line field, and Integer.MAX_VALUE as the limit puts no practical cap on
            // length.
            bundle.putInt("INPUT_TYPE", InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            bundle.putInt("MAX_LENGTH", Integer.MAX_VALUE);
            dialog.setArguments(bundle);

            // The listener is attached before show() so the entered text is not lost.
            dialog.setOnDataIntroducedListener(new OnDataIntroducedListener() {
                /**
                 * Definicion: Listener de la clase DialogoSolicitarDato, para recoger el dato de de introducido y proceder adecuadamente con el
                 * Caracteristicas: esta clase
                 * Entradas:
                 * Salidas:
                 */
                @Override
                public void onDataIntroduced(String dato) {
                    try {
                        LogError.logging("MyActivity:mostrarDialogoFeedback::setOnDataIntroducedListener:", "Se recogen los datos del dialogo");
                        // If this throws, the thanks dialog below is skipped because it sits in
                        // the same try block.
                        MyFirebase.getInstance().añadirFeedback(dato);

                        //mostrarDlgAgradecimiento
                        mostrarDialogoAgradecimientoFeedback();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogError.reportError("MyActivity:mostrarDialogoFeedback:", ex);
                    }

                }
            });

            dialog.show(getSupportFragmentManager(), "DialogoSolicitarFeedback");


        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:mostrarDialogoFeedback:", ex);
        }
    }

    /**
     * Definición: Muestra un dlg para agradecer el reporte de errores tras subir los ficheros de log
     * Recibe:
     * Condición:
     */
    private void mostrarDialogoErrorReport() {
        LogError.logging("MyActivity:mostrarDialogoErrorReport:", "Se va a mostrar el dialogo para agradecer reporte de errorres");
        try {
            DialogoInformativo dialog = new DialogoInformativo();
            Bundle bundle = new Bundle();
            bundle.putString("TITULO", getResources().getString(R.string.dlg_titulo_agradecimiento));
            bundle.putString("MENSAJE", getResources().getString(R.string.dlg_texto_agradecimiento));
            dialog.setArguments(bundle);
            //Creaion y mostrado de dlg
            dialog.show(getSupportFragmentManager(), "DialogoErrorReport");

        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:mostrarDialogoErrorReport:", ex);
        }
    }

    //Metodo para mostrar un dialog de agradecimiento tras registrar feedback por el usuario.
    private void mostrarDialogoAgradecimientoFeedback() {
        LogError.logging("MyActivity:mostrarDialogoFeedback:", "Se va a mostrar el dialogo para solicitar un feddback");

        try {
            DialogoInformativo dialog = new DialogoInformativo();
            Bundle bundle = new Bundle();
            // The same title and message strings as the error report dialog.
            bundle.putString("TITULO", getResources().getString(R.string.dlg_titulo_agradecimiento));
            bundle.putString("MENSAJE", getResources().getString(R.string.dlg_texto_agradecimiento));
            dialog.setArguments(bundle);

            dialog.show(getSupportFragmentManager(), "DialogoAgradecimientoFeedback");

        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError("MyActivity:mostrarDialogoFeedback:", ex);
        }
    }

    //*****************SECCION METODOS CONVERSACIONes ACTIVAS TRABAJANDO CON EL MENU ********************************************************

    public void añadirConversacionesActivas() {
        //Antes de añadir nada, limpiar el menu
        clearMenuItems();

        //se añadiran las conv activas por nombre de tema
        añadirConversacionesActivasAll();
    }

    //Añadir todas las conversaciones que estan guardades en la lista del receptor
    private void añadirConversacionesActivasAll() {
        MenuItem conv;  //variable que sirve de apoyo para la debeeg
        // Añadir dinamicamente los temas de las conversaciones  al menu
        // (only where preparedDrawerAndToolbar gave the screen a drawer menu)
        if (navView != null && TaskListNewer.getInstance().getList().size() > 0) {
            //INSERTAR NUEVA OPCION AL MENU
            final SubMenu convActivasSubMenu = navView.getMenu().addSubMenu(0, CONV_ACTIVAS_MENU_ID, 0, getString(R.string.opt_conv_activas));
            for (final String auth_key : TaskListNewer.getInstance().getList().keySet()) {
                // The item title is the conversation name. The click handler finds the task again
                // from that title, not from auth_key.
                conv = convActivasSubMenu.add(TaskListNewer.getInstance().getList().get(auth_key).getConvName());
                conv.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        drawerLayout.closeDrawers();
                        String tema = (String) menuItem.getTitle();
                        ActivityManager mngr;
                        // On API 19 and up, an inactive task is restarted from its intent, and an
                        // active one is brought to the front.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //si estamos en API kitkat o superior
                            //primero extraemos la task en cuestion
                            TaskData datosTask = TaskListNewer.getInstance().get(tema);
                            // When no task matches the title, the click does nothing.
                            if (datosTask != null) {
                                if (!datosTask.isActivada()) {  //Si la task no esta activada, se despierta
                                    Intent i;
                                    i = datosTask.getIntent();
                                    startActivity(i);
                                } else { //si ya tiene sin activity activa, se despierta desde la ultima activity que se quedo
                                    mngr = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                                    // moveTaskToFront requires the REORDER_TASKS permission, and 0
                                    // means no flags.
                                    mngr.moveTaskToFront(datosTask.getTaskId(), 0);
                                }
                            }
                        } else {
                            //Si estamos en API inferior a kitkat la nueva pila de navegacion esta muy limitada
                            Intent i;
                            i = TaskListNewer.getInstance().get(tema).getIntent();
                            startActivity(i);
                        }

                        // Returning true consumes the click, so onNavigationItemSelected is not
                        // called for these items.
                        return true;
                    }
                });
            }
        }
    }


    //borrar todaos los items del menu (elimina el submenu completo de converbasiones activas
    public void clearMenuItems() {
        // navView is null when preparedDrawerAndToolbar never ran, and then there is nothing to
        // remove.
        if (this.navView != null) {
            navView.getMenu().removeItem(this.CONV_ACTIVAS_MENU_ID);
        }
    }

    //*****************FIN SECCION METODOS CONVERSACIONes ACTIVAS ********************************************************

    //GETTER SETTER VARIABLES
    public ElementoMyToolBar2 getToolbar() {
        return myToolBar;
    }

    public DrawerLayout getDrawer() {
        return drawerLayout;
    }

    /**
     * The value is null if setActivityClass failed in onCreate, and onResume calls getName() on
     * it.
     */
    public Class getMyActivityClass() {
        return activityClass;
    }

    public void setMyActivityClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    public static boolean isInitConversacion() {
        return initConversacion;
    }

    /**
     * Set this together with setAsuntoConversacion; both are read at the next onResume of any
     * MyActivity.
     */
    public static void setInitConversacion(boolean initConversacion) {
        MyActivity.initConversacion = initConversacion;
    }

    public static String getAsuntoConversacion() {
        return asuntoConversacion;
    }

    public static void setAsuntoConversacion(String asuntoConversacion) {
        MyActivity.asuntoConversacion = asuntoConversacion;
    }
    //FIN GETTER SETTER VARIABLES


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
