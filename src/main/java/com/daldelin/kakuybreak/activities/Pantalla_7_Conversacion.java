/*
 * Runs one timed, encrypted group conversation screen. asignVariables reads the conversation
 * extras, registers the screen in TaskListNewer and starts the timer logic; asignEvents depends on
 * the firebase and fondo fields set there, so it has to run afterwards. startConditionalTimer
 * checks the remote state to decide whether to join a running conversation, start one, or wait for
 * another participant. Outgoing text is encrypted with keypass before it goes to MyFirebase, and
 * incoming text is decrypted before it is shown as an ElementoMensaje bubble. When the timer ends
 * or the user leaves, presence is cleared. If the timer is still running on exit, the conversation
 * is handed to the ConversationListener service, and nullServiceIfExists takes it back the next
 * time this screen opens.
 */
package com.daldelin.kakuybreak.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.TimeStampNTP.AsyncTaskNTP_recepcion;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.customelements.ElementoCabeceraConversacion;
import com.daldelin.kakuybreak.customelements.ElementoMensaje;
import com.daldelin.kakuybreak.customelements.cajatextoconversacion.ElementoCajaTextoConversacionEmoji;
import com.daldelin.kakuybreak.customelements.cajatextoconversacion.OnSendMessageListener;
import com.daldelin.kakuybreak.customelements.cajatextoconversacion.WorkerCallback;
import com.daldelin.kakuybreak.customelements.timer_conversacion.OnTimerEnddedListener;
import com.daldelin.kakuybreak.customelements.timer_conversacion.TimerConversacion;
import com.daldelin.kakuybreak.database.DBOperations;
import com.daldelin.kakuybreak.dialogs.DialogoEsperandoUsuario;
import com.daldelin.kakuybreak.dialogs.DialogoInformativoErrorClave;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.firebase.OnActiveUserListener;
import com.daldelin.kakuybreak.firebase.OnConversationDataListener;
import com.daldelin.kakuybreak.firebase.OnMessageReadedListener;
import com.daldelin.kakuybreak.firebase.OnMessageReceivedListener;
import com.daldelin.kakuybreak.firebase.OnRecoveryNumMessagesListener;
import com.daldelin.kakuybreak.firebase.OnResultEventListener;
import com.daldelin.kakuybreak.firebase.OnUserWritingListener;
import com.daldelin.kakuybreak.firebase.notificacion.MyNotification;
import com.daldelin.kakuybreak.multitasking.TaskData;
import com.daldelin.kakuybreak.multitasking.TaskListNewer;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.FirebaseConversationData;
import com.daldelin.kakuybreak.pojos.FirebaseInvitationsReceivedInfo;
import com.daldelin.kakuybreak.pojos.FirebaseMessage;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.WrapperDataUserLogin;
import com.daldelin.kakuybreak.proportion.DisplayCharacteristics;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;
import com.daldelin.kakuybreak.services.conversation.ConversationInfo;
import com.daldelin.kakuybreak.services.conversation.ConversationListener;
import com.daldelin.kakuybreak.services.conversation.ConversationsList;
import com.daldelin.kakuybreak.utils.CryptoUtils;
import com.daldelin.kakuybreak.utils.Indicators;

import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Seven listener interfaces deliver callbacks here from MyFirebase, the text box and the timer.
 * Sending stays disabled until one of the timer paths passes this object to
 * cajaTexto.setOnSendMessageListener.
 */
public class Pantalla_7_Conversacion extends MyActivity implements OnSendMessageListener, OnTimerEnddedListener, OnMessageReceivedListener,
                                                                    OnRecoveryNumMessagesListener, OnActiveUserListener, OnMessageReadedListener,
                                                                        OnUserWritingListener {


    private static final String TAG = "Conversacion";
    /**
     * Action string that onTimerEnd broadcasts through LocalBroadcastManager, so other components
     * in the same process can react when a conversation's time runs out.
     */
    public static final String TIMER_END = "com.example.kakuy_c.Pantalla_7_Conversacion.TIMER_END";
    private ElementoCabeceraConversacion cabecera;
    private ElementoCajaTextoConversacionEmoji cajaTexto;
    private LinearLayout lista_conversacion;
    private TimerConversacion timer;
    private String tipo_conversacion;
    private ScrollView scrollView;
    /**
     * Identifies the conversation. It keys the TaskListNewer list and the ConversationsList entry,
     * and it is passed to every MyFirebase call made for this conversation.
     */
    private String auth_key_conversacion;
    private String asunto;
    private MyFirebase firebase;
    /**
     * Number of stored messages still expected from history. While it is above zero,
     * onMessageReceived treats each arrival as history and counts it down. Once it reaches zero,
     * only messages from other users are shown.
     */
    private int numeroARecuperar;
    private EmojiconsPopup popup;
    private ImageView fondo;
    /**
     * Screen height captured in asignVariables. The background's layout listener restores the
     * background to this height when the view shrinks.
     */
    private int heightFondo, widthFondo;
    /**
     * Cache of participants keyed by phone number (the message's usuario). Entries come from the
     * local DB or from a remote lookup. Both message display and the writing indicator read and
     * fill this cache.
     */
    private HashMap<String, KakuyContacts> contactosConversacion;
    /**
     * Symmetric key for the conversation's text. recuperarKeypass can replace it, and every later
     * encryption or decryption then uses the new value.
     */
    private String keypass;
    private int numero;
    /**
     * Writing-indicator text built by onWriting. It is kept in a field so asynchronous contact
     * lookups can append a name after onWriting has returned.
     */
    private String mensaje;
    /**
     * Created once on first use and reused each time the waiting dialog is shown again.
     */
    private DialogoEsperandoUsuario dialog;
    private LocalBroadcastManager broadcaster;
    /**
     * True between onResume and onPause. comprobarSonido reads it so the notification sound plays
     * only when this screen is not in the foreground.
     */
    private boolean activityVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("TIMER", "SE LLAMA A ON NEW INTENT");
        super.onNewIntent(intent);
    }

    /**
     * The visibility flag is set before the base class resumes and is cleared again when the
     * screen pauses.
     */
    @Override
    protected void onResume() {
        this.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        this.activityPaused();
        super.onPause();
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public void activityResumed() {
        activityVisible = true;
    }

    public void activityPaused() {
        activityVisible = false;
    }

    /**
     * Hands the concrete runtime class to the MyActivity base class.
     */
    @Override
    public void setActivityClass() throws Exception {
        super.setMyActivityClass(this.getClass());
    }

    /**
     * Inflates the conversation layout into the insertion frame of the shared template, then hides
     * the toolbar. asignEvents makes the conversation header open the drawer instead.
     */
    @Override
    public void setLayout() {
        super.setContentView(R.layout.plantilla_my_activity);
        FrameLayout fl = (FrameLayout) super.findViewById(R.id.layout_insert_point);
        super.getLayoutInflater().inflate(R.layout.activity_pantalla_7_conversacion, fl, true);
        super.preparedDrawerAndToolbar();
        super.hiddenToolbar();
    }

    /**
     * Reads the conversation extras and fixes the name shown in the header. It also creates this
     * screen's MyFirebase instance and marks the user present, and it must run before asignEvents,
     * which uses firebase and fondo.
     */
    @Override
    public void asignVariables() {
        cabecera = (ElementoCabeceraConversacion) super.findViewById(R.id.cabecera_conversacion);
        cajaTexto = (ElementoCajaTextoConversacionEmoji) super.findViewById(R.id.caja_texto_activity_pantalla_conversacion);
        lista_conversacion = (LinearLayout) super.findViewById(R.id.lista_mensajes_activity_pantalla_conversacion);
        scrollView = (ScrollView) super.findViewById(R.id.scrollView_activity_pantalla_conversacion);
        tipo_conversacion = super.getIntent().getStringExtra("TIPO_CONVERSACION");
        auth_key_conversacion = super.getIntent().getStringExtra("AUTH_KEY_CONVERSACION");
        Log.i("CONVERSACION", "AUTH_KEY vale: " + auth_key_conversacion);
        keypass = super.getIntent().getStringExtra("KEYPASS_CONVERSACION");
        asunto = super.getIntent().getStringExtra("ASUNTO_CONVERSACION");

        // si la conversacion no esta en la lista es porque no existe una tarea ya lanzada de ella
        if (!TaskListNewer.getInstance().getList().containsKey(auth_key_conversacion)) {
            // Later code in this class passes the name (asunto) to TaskListNewer's get and remove.
            // A name already held by another open conversation is therefore replaced with a
            // numbered one before registering.
            if (TaskListNewer.getInstance().getConversationNames().contains(asunto)) {
                this.generarNombreConversacion();
            }
            anadirConversacionATaskList();
        } else {
            // A task for this auth key already exists, so it is marked active again and its task
            // id is updated to the current one. The stored name then replaces the one from the
            // intent, which keeps any numbered name given earlier.
            TaskListNewer.getInstance().get(asunto).setActivada(true);
            Log.i("TASKID", "Ya existe; CONVERSACION: " + super.getTaskId());
            TaskListNewer.getInstance().get(asunto).setTaskId(super.getTaskId());
            asunto = TaskListNewer.getInstance().getList().get(auth_key_conversacion).getConvName();
        }
        cabecera.setTitulo(asunto);

        // recogemos la altura del fondo para controlar que no bloqueen su tamaño
        new DisplayCharacteristics(this, false);
        heightFondo = DisplayCharacteristics.getScreenHeight();
        fondo = (ImageView) super.findViewById(R.id.imagen_fondo);
        // Two MyFirebase objects are used. The shared one from getInstance handles message state,
        // contact lookups and key recovery. The firebase field carries this screen's subscriptions
        // and is unsubscribed on exit.
        MyFirebase.getInstance();
        firebase = new MyFirebase();
        // Presence is cleared again in onTimerEnd, onBackPressed and onDestroy.
        firebase.setPresenteEnConversacion(auth_key_conversacion, true);
        contactosConversacion = new HashMap<>();
        LogError.logging(TAG + ":asignVariables:", "Se va a proceder a prepara el cronometro para la conversacion");
        // Runs last because it needs cabecera.getReloj() and the firebase instance, both set
        // above.
        startConditionalTimer();
    }

    /**
     * Appends the first free counter to the subject. Example: if "Cafe" and "Cafe(1)" are both
     * taken, the loop tests "Cafe(1)", then "Cafe(2)", and keeps "Cafe(2)". It is only called when
     * the bare subject is already taken.
     */
    private void generarNombreConversacion() {
        int num = 1;
        String nombre = asunto + "(" + num + ")";
        while (TaskListNewer.getInstance().getConversationNames().contains(nombre)) {
            num++;
            nombre = asunto + "(" + num + ")";
        }

        asunto = nombre;
    }

    /**
     * Builds a relaunch intent that copies the conversation extras and stores it, together with
     * the current task id and an active flag, in TaskListNewer. The intent is only stored here,
     * not started.
     */
    private void anadirConversacionATaskList() {
        Intent intent = new Intent(Pantalla_7_Conversacion.this, Pantalla_7_Conversacion.class);
        intent.putExtra("ASUNTO_CONVERSACION", asunto);
        intent.putExtra("TIPO_CONVERSACION", tipo_conversacion);
        intent.putExtra("AUTH_KEY_CONVERSACION", auth_key_conversacion);
        intent.putExtra("INICIO_CONVERSACION", super.getIntent().getLongExtra("INICIO_CONVERSACION", 0));
        intent.putExtra("KEYPASS_CONVERSACION", keypass);

        // From KitKat on, NEW_DOCUMENT plus MULTIPLE_TASK lets each conversation open as its own
        // document task. Older versions fall back to CLEAR_TOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        TaskListNewer.getInstance().add(auth_key_conversacion, new TaskData(super.getTaskId(), true, intent, asunto));
    }

    /**
     * Creates the timer for the given type, then subtracts the time already elapsed, measured with
     * the device clock against the INICIO_CONVERSACION extra. A type other than CAFE or REFRESCO
     * leaves the timer field as it was.
     */
    public void prepararCronometro(String tipo) {
        final String TAG2 = TAG + ":prepararCronometro:";
        try {
            switch (tipo) {
                case "CAFE":
                    LogError.logging(TAG2, "Se setea el timer de la conversacion para un CAFE");
                    timer = new TimerConversacion(this, 2, 0, cabecera.getReloj(), auth_key_conversacion);
                    break;
                case "REFRESCO":
                    LogError.logging(TAG2, "Se setea el timer de la conversacion para un REFRESCO");
                    timer = new TimerConversacion(this, 4, 0, cabecera.getReloj(), auth_key_conversacion);
                    break;
            }

            LogError.logging(TAG2, "Se ajusta el timer de la conversacion para restar el tiempo excedido");
            long timestampInicioConversacion = super.getIntent().getLongExtra("INICIO_CONVERSACION", 0);
            adjustTime(timestampInicioConversacion);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(TAG2, ex);
        }
    }

    /**
     * Wires the UI listeners and the message subscriptions. A background service entry for this
     * conversation is removed first. The count, read-state and writing listeners are registered
     * before recoverConversation and quienEscribe so their callbacks find a listener in place.
     */
    @Override
    public void asignEvents() {
        super.getToolbar().hideIconSearch();
        cabecera.setLikeDrawer(this);
        fondo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final String TAG2 = TAG + "asignEvents:fondo.addOnLayoutChangeListener:";

                // The previous height comes from the old bounds, so on the first layout pass the
                // old height is zero.
                int altoAnterior = oldBottom - oldTop;

                try {
                    if (v.getHeight() != altoAnterior) {
                        // ha cambiado el alto
                        Log.i("FONDO_RESIZING", "Ha cambiado el alto, ahora vale: " + v.getHeight());
                        // Example: the keyboard opens and the view shrinks from 1920 to 1100
                        // pixels with heightFondo at 1920, so the height in the existing params
                        // object is set back to 1920. A view taller than the screen keeps its
                        // height.
                        if (v.getHeight() <= heightFondo) {
                            // si el nuevo alto es inferior al original del fondo, volvemos a poner el original
                            ViewGroup.LayoutParams params = fondo.getLayoutParams();
                            params.height = heightFondo;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogError.reportError(TAG2, ex);
                }
            }
        });
        // If the ConversationListener service was holding this conversation in the background, its
        // subscription and notification entry are dropped now that the screen is open again.
        nullServiceIfExists();
        firebase.setOnRecoveryNumMessagesListener(this);
        firebase.setOnMessageReadedListener(this);
        firebase.setOnUserWritingListener(this);
        // The answer comes back through onRecoveryNumMessages, which only then subscribes to the
        // messages themselves.
        firebase.recoverConversation(auth_key_conversacion);
        firebase.quienEscribe(auth_key_conversacion);
        emojiEvents();
        // The text box runs these callbacks at the start and end of its typing timer. They set
        // this user's writing flag remotely, which other participants receive through onWriting.
        cajaTexto.setInicioTimerCallback(new WorkerCallback() {
            @Override
            public void doWork() {
                firebase.modifyWrittingState(auth_key_conversacion, true);
            }
        });

        cajaTexto.setFinTimerCallback(new WorkerCallback() {
            @Override
            public void doWork() {
                firebase.modifyWrittingState(auth_key_conversacion, false);
            }
        });
    }

    /**
     * The header clock and the header share one proportional size. The text box gets the 2.5
     * proportion that ajustarGraficosElementoMensaje also applies to each message bubble.
     */
    @Override
    public void adjustGraphics() throws Exception {
        ProportionCalculator.init(this, true);

        // cabecera
        int tamañoCabecera = ProportionCalculator.calculateProportion(4.0F, 2);
        cabecera.setTamañoReloj(tamañoCabecera);
        cabecera.setTamañoCabecera(tamañoCabecera);

        // cuadro texto
        int size = ProportionCalculator.calculateProportion(2.5F, 2);
        cajaTexto.setSize(size);
    }

    /**
     * Remaining seconds are the full length minus the seconds elapsed on the device clock.
     * Example: a CAFE conversation that started 45,500 ms ago gives 45 seconds elapsed, so the
     * timer is set to 120 - 45 = 75. A start time in the future is clamped to zero elapsed, so the
     * result never exceeds the full length.
     */
    public void adjustTime(long tiempoInicio) {
        final String TAG2 = TAG + ":adjustTime:";
        try {
            long instanteActual = System.currentTimeMillis();
            long diferencia = (instanteActual - tiempoInicio) / 1000;
            Log.i("DIFERENCIA", "El tiempo de diferencia es: " + diferencia);
            if (diferencia < 0) {
                Log.i("SEGUNDOS_NEGATIVOS", String.valueOf(diferencia));
                diferencia = 0;
            }

            int tiempoRestante = 0;

            switch (tipo_conversacion) {
                case "CAFE":
                    tiempoRestante = (int) (120L - diferencia);
                    break;
                case "REFRESCO":
                    tiempoRestante = (int) (240L - diferencia);
                    break;
            }

            timer.setTime(tiempoRestante);
            LogError.logging(TAG2, "Se ha seteado el tiempo contando el transcurrido desde el inicio");
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(TAG2, ex);
        }
    }

    /**
     * A timer value of zero or more means a normal send. Once the value is below zero, the send
     * goes through lastMessage, which lets through at most one more message per conversation.
     */
    @Override
    public void onSendMessage(String mensaje) {
        final String TAG2 = TAG + ":onSendMessage:";
        try {
            if (this.timer.getTime() >= 0) {
                Log.i("MENSAJE", "Mensaje normal. TIME: " + this.timer.getTime());
                normalMessage(mensaje);
            } else {
                Log.i("MENSAJE", "Mensaje ultimo. TIME: " + this.timer.getTime());
                lastMessage(mensaje);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(TAG2, ex);
        }

    }

    /**
     * The text is encrypted with keypass and the ciphertext is sent. The key returned by
     * sendOneMessage is stored on the bubble so recibido can later find it and update its delivery
     * state. The local bubble shows the plain text, right-aligned, with the user's name and image
     * taken from preferences.
     */
    private void normalMessage(String mensaje) {
        final String TAG2 = TAG + ":normalMessage:";
        try {
            LogError.logging(TAG2, "Se procede a encriptar el mensaje");
            String mensaje_encriptado = "";
            try {
                mensaje_encriptado = CryptoUtils.SymmetricCrypto.encripta(keypass, mensaje);
            } catch (Exception ex) {
            }

            LogError.logging(TAG2, "Se procede a enviar el mensaje a firebase");
            String key = firebase.sendOneMessage(auth_key_conversacion, mensaje_encriptado);

            LogError.logging(TAG2, "Se procede a mostrar el mensaje en la UI");
            SharedPreferences prefs = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
            String nombreUsuario = prefs.getString("nombre", null);
            String imagenUsuario = prefs.getString("imagen", null);

            ElementoMensaje elementoMensaje = new ElementoMensaje(this.getApplicationContext()).setAlineacion(ElementoMensaje.DERECHA);
            elementoMensaje.setKey(key);
            elementoMensaje.setNombreAutor(nombreUsuario);
            elementoMensaje.setText(mensaje);
            elementoMensaje.setImagenAutor(imagenUsuario);
            ajustarGraficosElementoMensaje(elementoMensaje);
            lista_conversacion.addView(elementoMensaje);

            // The scroll is posted so it runs after the new child has been laid out. Scrolling
            // straight away would stop at the old bottom.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(TAG2, ex);
        }
    }

    /**
     * A per-conversation flag in the local DB allows a single send after time has run out. The
     * first call sends and sets the flag, and later calls send nothing. In both cases the text box
     * listener is removed so no further sends reach this screen. If storing the flag throws, the
     * message has already gone out but the flag stays unset.
     */
    private void lastMessage(String mensaje) {
        boolean ultimo = (new DBOperations(this.getApplicationContext())).lastMessageWasSended(auth_key_conversacion);
        if (!ultimo) {
            this.normalMessage(mensaje);
            try {
                (new DBOperations(this.getApplicationContext())).setlastMessage(auth_key_conversacion, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        cajaTexto.setOnSendMessageListener(null);
    }

    /**
     * Read-state changes reported remotely are applied to the matching bubble by its message key.
     */
    @Override
    public void onMessageReaded(String conversacionId, FirebaseMessage mensaje) {
        recibido(conversacionId, mensaje.getKey(), mensaje.getEstado());
    }

    /**
     * Scans every child of the message list and casts each one to ElementoMensaje. Bubbles without
     * a key are skipped, and every bubble whose key matches gets the new state.
     */
    public void recibido(String convid, String messId, String estado) {
        ElementoMensaje elementoMensaje;
        int cantidad = lista_conversacion.getChildCount();
        for (int i = 0; i < cantidad; i++) {
            elementoMensaje = (ElementoMensaje) lista_conversacion.getChildAt(i);
            if (elementoMensaje.getKey() != null && elementoMensaje.getKey().equals(messId)) {
                elementoMensaje.changeState(estado);
            }
        }
    }

    /**
     * While numeroARecuperar is above zero, each message is history: own messages are redrawn
     * right-aligned, and other users' messages are shown and marked remotely. Example: with 3
     * pending, the first three arrivals take this branch. After that, own messages are skipped
     * because normalMessage already drew them when they were sent, and other users' messages may
     * also play a sound. Nothing is shown if num_completo is missing from preferences.
     */
    @Override
    public void onMessageReceived(String convId, FirebaseMessage mensaje) {
        final String TAG2 = TAG + ":onMessageReceived:";
        try {
            SharedPreferences prefs = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);

            String usuario_origen = prefs.getString("num_completo", null);
            if (usuario_origen != null && !mensaje.isNull()) {
                if (numeroARecuperar != 0) {
                    numeroARecuperar--;
                    if (!mensaje.getUsuario().equals(usuario_origen)) {
                        mensajeNoPropioEntrante(mensaje);
                        // The shared instance records this user's state for the message remotely.
                        // The local bubble is then updated to "recibido" through the same key
                        // lookup.
                        MyFirebase.getInstance().setMessageState(convId, mensaje.getKey());
                        recibido(convId, mensaje.getKey(), "recibido");
                    } else {
                        mensajePropioEntrante(mensaje);
                    }
                } else {
                    if (!mensaje.getUsuario().equals(usuario_origen)) {
                        comprobarSonido();
                        mensajeNoPropioEntrante(mensaje);
                        MyFirebase.getInstance().setMessageState(convId, mensaje.getKey());
                        recibido(convId, mensaje.getKey(), "recibido");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(TAG2, ex);
        }
    }

    /**
     * The sound preference defaults to false. The sound plays only when the preference is on and
     * the screen is not visible.
     */
    private void comprobarSonido() {
        Boolean sonido = getSharedPreferences("KakuyUser", Context.MODE_PRIVATE).getBoolean("sonido", false);
        if (sonido && !isActivityVisible()) {
            Indicators.notifySound();
        }
    }

    /**
     * Redraws a message this user sent earlier, taken from history. If decryption throws, the
     * bubble shows an empty text and no key recovery is tried, unlike messages from other users.
     */
    private void mensajePropioEntrante(final FirebaseMessage mensaje) {
        SharedPreferences prefs = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        String nombreUsuario = prefs.getString("nombre", null);
        String imagenUsuario = prefs.getString("imagen", null);
        String mensaje_desencriptado = "";
        try {
            mensaje_desencriptado = CryptoUtils.SymmetricCrypto.desencriptar(keypass, mensaje.getMensaje());
        } catch (Exception ex) {
        }
        ElementoMensaje elementoMensaje = new ElementoMensaje(this.getApplicationContext()).setAlineacion(ElementoMensaje.DERECHA);
        elementoMensaje.setKey(mensaje.getKey());
        elementoMensaje.setNombreAutor(nombreUsuario);
        elementoMensaje.setText(mensaje_desencriptado);
        elementoMensaje.setImagenAutor(imagenUsuario);
        ajustarGraficosElementoMensaje(elementoMensaje);
        lista_conversacion.addView(elementoMensaje);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The sender is looked up in the cache, then in the local DB, then remotely by phone number. A
     * DB or remote hit is cached so later messages from the same sender skip the lookup. The
     * remote path is asynchronous, and if it returns no user the message is not shown.
     */
    private void mensajeNoPropioEntrante(final FirebaseMessage message) {
        KakuyContacts contacto = contactosConversacion.get(message.getUsuario());
        if (contacto == null) {
            // tomamos el contancto de la DB
            contacto = (new DBOperations(this.getApplicationContext())).getOneContact(message.getUsuario());
            if (contacto != null) {
                this.contactosConversacion.put(message.getUsuario(), contacto);
                showReceivedMessage(contacto, message);
            } else {
                // no ha sido posible encontrarlo en la DB, hay que recuperarlo de firebase
                MyFirebase.getInstance().setOnResultEventListener(new OnResultEventListener() {
                    @Override
                    public void onResultEvent(Object resultado) {
                        WrapperDataUserLogin wrapperUser;
                        DataUserLogin user;
                        wrapperUser = (WrapperDataUserLogin) resultado;
                        user = wrapperUser.getData();
                        if (user != null) {
                            contactosConversacion.put(message.getUsuario(), new KakuyContacts(user));
                            showReceivedMessage(user, message);
                        }
                    }
                });
                MyFirebase.getInstance().buscarUsuarioPorTelefono(message.getUsuario());
            }
        } else {
            showReceivedMessage(contacto, message);
        }
    }

    /**
     * The parameter type is DataUserLogin, and KakuyContacts values are passed in here. A
     * decryption failure is reported and then handed to recuperarKeypass, which retries this same
     * message with a recovered key.
     */
    public void showReceivedMessage(DataUserLogin contacto, FirebaseMessage message) {
        String mensaje_desencriptado;
        try {
            mensaje_desencriptado = CryptoUtils.SymmetricCrypto.desencriptar(keypass, message.getMensaje());
            mostrarMensaje(contacto, message, mensaje_desencriptado);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i("ERROR", "Error al desencriptar el texto");
            LogError.reportError(TAG + ":showReceivedMessage: ", ex);
            recuperarKeypass(contacto, message);
        }
    }

    /**
     * Fetches the invitation data that holds the conversation key encrypted for this user, then
     * decrypts it with the private key stored in preferences. The recovered key replaces keypass
     * and this message is decrypted again. A missing private key or any failure ends the
     * conversation locally, shows the key error dialog, opens the conversation list and finishes
     * this screen.
     */
    private void recuperarKeypass(final DataUserLogin contacto, final FirebaseMessage message) {
        MyFirebase.getInstance().setOnKeypassConversacionRecovery(new OnResultEventListener() {
            @Override
            public synchronized void onResultEvent(Object resultado) {
                FirebaseInvitationsReceivedInfo info = (FirebaseInvitationsReceivedInfo) resultado;
                String keypassCodif = info.getKeypass();
                SharedPreferences prefs = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
                String clave_privada_string = prefs.getString("privateKey", null);
                if (clave_privada_string != null) {
                    try {
                        keypass = CryptoUtils.AsymmetricCrypto.desencripta(CryptoUtils.AsymmetricCrypto.generatePrivateKeyFromString(clave_privada_string), keypassCodif);
                        Log.i("KEY", "Key plana recuperada POR SEGUNDA VEZ para la conversacion");
                        String desencriptada = CryptoUtils.SymmetricCrypto.desencriptar(keypass, message.getMensaje());
                        mostrarMensaje(contacto, message, desencriptada);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // onTimerEnd reads only this screen's fields, not its argument, so this
                        // runs the normal end-of-conversation cleanup.
                        onTimerEnd("");
                        mostrarDialogoErrorConversacion();
                        Intent descarte = new Intent(Pantalla_7_Conversacion.this, Pantalla_6_ListaConversaciones.class);
                        startActivity(descarte);
                        Pantalla_7_Conversacion.this.finish();
                    }
                } else {
                    onTimerEnd("");
                    mostrarDialogoErrorConversacion();
                    Intent descarte = new Intent(Pantalla_7_Conversacion.this, Pantalla_6_ListaConversaciones.class);
                    startActivity(descarte);
                    Pantalla_7_Conversacion.this.finish();
                }
            }
        });

        Log.i("AUTH_KEY", this.auth_key_conversacion);
        MyFirebase.getInstance().getKeypassConversacion(this.auth_key_conversacion);
    }

    /**
     * Bubbles from other users are left-aligned and start in the "recibido" state. The author's
     * name and bitmap come from the contact record.
     */
    private void mostrarMensaje(DataUserLogin contacto, FirebaseMessage message, String mensaje_desencriptado) {
        String nombreUsuario = contacto.getNombre();
        Bitmap imagenUsuario = contacto.getImagen();

        ElementoMensaje elementoMensaje = new ElementoMensaje(getApplicationContext()).setAlineacion(ElementoMensaje.IZQUIERDA);
        elementoMensaje.changeState("recibido");
        elementoMensaje.setKey(message.getKey());
        elementoMensaje.setNombreAutor(nombreUsuario);
        elementoMensaje.setText(mensaje_desencriptado);
        elementoMensaje.setImagenAutor(imagenUsuario);

        ajustarGraficosElementoMensaje(elementoMensaje);
        lista_conversacion.addView(elementoMensaje);

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Applies the same proportional size used for the text box. A failure in the calculation
     * leaves the bubble at its default size.
     */
    private void ajustarGraficosElementoMensaje(ElementoMensaje elementoMensaje) {
        try {
            int tamañoMensaje = ProportionCalculator.calculateProportion(2.5F, 2);
            elementoMensaje.setSize(tamañoMensaje);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends the conversation on this device. The header changes color and switches to its finished
     * state, and those header changes are posted to its message queue. The timer is stopped,
     * presence is cleared, the wait-for-users subscription is dropped, and any background service
     * entry is removed. The task is removed by name, and TIMER_END is broadcast after the
     * active-conversation record is refreshed.
     */
    @Override
    public void onTimerEnd(String auth_key) {
        ((RelativeLayout) cabecera.findViewById(R.id.relativeLayout_contenedor_cabecera)).setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.naranjaPrincipal));
        cabecera.post(new Runnable() {
            @Override
            public void run() {
                cabecera.finalizeChat();
                cabecera.setLikeDrawer(Pantalla_7_Conversacion.this);
            }
        });

        timer.stopTimer();
        this.firebase.setPresenteEnConversacion(auth_key_conversacion, false);
        this.firebase.unSuscribeWaitForUsers();
        this.nullServiceIfExists();

        Log.i("TIMER", "FINALIZA EL CRONOMETRO");

        TaskListNewer.getInstance().remove(asunto);


        // actualizamos el registro de las conversaciones
        // despues de terminada la conversacion
        añadirConversacionesActivas();

        broadcaster = LocalBroadcastManager.getInstance(this);
        Intent i1 = new Intent(TIMER_END);
        broadcaster.sendBroadcast(i1);
    }

    /**
     * Releases this screen's subscriptions and marks its task inactive. If the timer has stopped,
     * the task is removed. If it is still running, the conversation and its timer object are
     * passed to ConversationListener so messages keep arriving after the screen closes. putExtra
     * only accepts the timer if TimerConversacion is Serializable or Parcelable.
     */
    @Override
    public void onBackPressed() {
        this.firebase.unSuscribeConversation();
        this.firebase.setPresenteEnConversacion(auth_key_conversacion, false);
        this.firebase.unSuscribeWaitForUsers();

        if (TaskListNewer.getInstance().get(asunto) != null) {
            Log.i("DEPURACION", "Conversacion: onBackPressed: se marca la task como que deja de estar activa");
            TaskListNewer.getInstance().get(asunto).setActivada(false);
        }


        // comprobamos si el timer de la conversacion todavia esta funcionando
        if (!timer.isRunning()) {
            Log.i("DEPURACION", "Conversacion: onBackPressed: el timer esta parado");
            TaskListNewer.getInstance().remove(asunto);

        } else {
            Log.i("DEPURACION", "Conversacion: onBackPressed: el timer esta funcionando");
            Intent intent = new Intent(this, ConversationListener.class);
            intent.putExtra("ASUNTO_CONVERSACION", asunto);
            intent.putExtra("TIPO_CONVERSACION", tipo_conversacion);
            intent.putExtra("AUTH_KEY_CONVERSACION", auth_key_conversacion);
            intent.putExtra("INICIO_CONVERSACION", super.getIntent().getLongExtra("INICIO_CONVERSACION", 0));
            intent.putExtra("KEYPASS_CONVERSACION", keypass);
            intent.putExtra("TIMER", timer);

            Log.i("DEPURACION", "Conversacion: onBackPressed: se llama a startservice del servicio ConversationListener");
            startService(intent);
        }
        super.onBackPressed();
    }

    /**
     * Runs the same cleanup and hand-off as onBackPressed, so a screen destroyed without a back
     * press still passes a running conversation to the service.
     */
    @Override
    protected void onDestroy() {
        Log.i("TIMER", "SE DESTRUYE CONVERSACION");
        this.firebase.unSuscribeConversation();
        this.firebase.setPresenteEnConversacion(auth_key_conversacion, false);
        this.firebase.unSuscribeWaitForUsers();

        if (TaskListNewer.getInstance().get(asunto) != null) {
            Log.i("DEPURACION", "Conversacion: onDestroy: se marca la task como que deja de estar activa");
            TaskListNewer.getInstance().get(asunto).setActivada(false);
        }


        // comprobamos si el timer de la conversacion todavia esta funcionando
        if (!timer.isRunning()) {
            Log.i("DEPURACION", "Conversacion: onDestroy: el timer esta parado");
            TaskListNewer.getInstance().remove(asunto);

        } else {
            Log.i("DEPURACION", "Conversacion: onDestroy: el timer esta funcionando");
            Intent intent = new Intent(this, ConversationListener.class);
            intent.putExtra("ASUNTO_CONVERSACION", asunto);
            intent.putExtra("TIPO_CONVERSACION", tipo_conversacion);
            intent.putExtra("AUTH_KEY_CONVERSACION", auth_key_conversacion);
            intent.putExtra("INICIO_CONVERSACION", super.getIntent().getLongExtra("INICIO_CONVERSACION", 0));
            intent.putExtra("KEYPASS_CONVERSACION", keypass);
            intent.putExtra("TIMER", timer);

            Log.i("DEPURACION", "Conversacion: onDestroy: se llama a startservice del servicio ConversationListener");
            startService(intent);
        }
        super.onDestroy();
    }

    /**
     * The count is stored before subscribing, so the first numMensajes deliveries are handled as
     * history by onMessageReceived.
     */
    @Override
    public void onRecoveryNumMessages(String conversationId, int numMensajes) {
        this.numeroARecuperar = numMensajes;
        firebase.setOnMessageReceivedListener(this);
        firebase.receiveMessagesFromConversation(auth_key_conversacion);
    }

    /**
     * Looks up a background entry for this conversation and, if one exists, unsubscribes that
     * entry's own MyFirebase. The entry is then removed and the service notification updated. When
     * no background conversations remain, the service is stopped and its static notif_created flag
     * is reset.
     */
    private void nullServiceIfExists() {
        Log.i("DEPURACION", "Conversacion: nullServiceIfExists: se llama a este metodo");
        ConversationInfo ci = ConversationsList.getInstance().getList().get(auth_key_conversacion);
        if (ci != null) {
            Log.i("DEPURACION", "Conversacion: nullServiceIfExists: existe servicio vinculado a la conversacion");
            final MyFirebase firebase = ci.getFirebase();
            firebase.unSuscribeConversation();

            // se borra la conversacion
            ConversationsList.getInstance().getList().remove(auth_key_conversacion);

            // se actualiza la notificacion de las conversaciones
            MyNotification.updateNotificationOfMessages(ConversationListener.FOREGORUND_ID);

            if (ConversationsList.getInstance().getList().size() == 0) { // si no hay mas conversaciones de fondo se cierra el servicio
                Log.i("DEPURACION", "Conversacion: nullServiceIfExists: no hay conversaciones de fondo, se cierra servicio");
                stopService(new Intent(Pantalla_7_Conversacion.this, ConversationListener.class));
                ConversationListener.notif_created = false;
            }
        }
    }

    private void mostrarDialogoErrorConversacion() {
        final String TAG2 = TAG + ":mostrarDialogoErrorConversacion:";
        LogError.logging(TAG2, "Se va a mostrar el dialogo de error al recuperar la clave de la conversacion");
        try {
            DialogoInformativoErrorClave dialog = new DialogoInformativoErrorClave();
            dialog.show(getSupportFragmentManager(), "DialogErrorConversacion");
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(TAG2, ex);
        }
    }

    /**
     * The dialog is added through a transaction committed with state loss allowed, so it can be
     * shown from an asynchronous callback even after the screen's state has been saved.
     */
    private void mostrarDialogoEsperandoUsuarios() {
        if (dialog == null) {
            dialog = new DialogoEsperandoUsuario();
            Bundle bundle = new Bundle();
            bundle.putString("TITULO", getResources().getString(R.string.dlg_esperando_title));
            bundle.putString("MENSAJE", getResources().getString(R.string.dlg_esperando_msn));
            dialog.setArguments(bundle);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing when the dialog was never created. Dismissal also allows state loss for the
     * same reason as showing it.
     */
    private void ocultarDialogoEsperandoUsuarios() {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Creates a full-length timer first so the field is set before any callback arrives. If the
     * conversation is already active, sending is enabled and prepararCronometro2 aligns the timer
     * with the recorded start. If it is not active, the invitees are counted. Example: invitados
     * {A: true, B: false, C: true} gives 2 connected, so this user records the start timestamp,
     * marks the conversation active and starts the full timer. With fewer than two connected, the
     * user waits, and onConnected starts the timer later. A null answer leaves everything as it
     * is.
     */
    private void startConditionalTimer() {
        // inicializamos el timer del tipo de conversacion
        setCronoTipoConversacion(tipo_conversacion);

        // preguntamos si la conversacion ya esta activa
        firebase.setOnConversationActiveListener(new OnResultEventListener() {
            @Override
            public void onResultEvent(Object resultado) {
                if (resultado != null) {
                    Boolean activa = (Boolean) resultado;
                    if (activa) {
                        Log.i("TIEMPO", "Ya empezo la conversacion");
                        // ya esta activada firebase ya habra almacenado su hora de comienzo
                        // habilitamos la caja de texto para escribir
                        cajaTexto.setOnSendMessageListener(Pantalla_7_Conversacion.this);
                        // recogemos su hora de comienzo para que el timer arranque desde ahi
                        prepararCronometro2(tipo_conversacion);

                        ocultarDialogoEsperandoUsuarios();
                        return;
                    } else {
                        Log.i("TIEMPO", "Todavia no empezo la converascion");
                        // no ha empezado la conversacion
                        // es el momento de mirar los usuarios que estan conectados en ella
                        firebase.setOnConversationDataListener(new OnConversationDataListener() {
                            @Override
                            public void onData(FirebaseConversationData data) {
                                if (data != null) {
                                    Log.i("TIEMPO", "Se recuperan los datos de la conversacion");
                                    int conectados = 0;
                                    HashMap<String, Boolean> invitados = data.getInvitados();
                                    for (String num : invitados.keySet()) {
                                        if (invitados.get(num)) {
                                            conectados++;
                                        }
                                    }

                                    // Two true entries are enough for this device to take the
                                    // activating role. Another device that later sees the active
                                    // flag takes the prepararCronometro2 path instead.
                                    if (conectados >= 2) {
                                        Log.i("TIEMPO", "Entra el encargado de activar la conversacion");
                                        // esta usuario es el encargado de activar la conversacion

                                        // cogemos el timestamp de ahora y creamos el registro
                                        // time de inicio en firebase para la conversacion
                                        firebase.anadirTimestampConversacion(auth_key_conversacion);
                                        firebase.setActiveConversation(auth_key_conversacion, true);
                                        cajaTexto.setOnSendMessageListener(Pantalla_7_Conversacion.this);
                                        timer.setOnTimerEnddedListener(Pantalla_7_Conversacion.this);
                                        timer.startTimer();
                                        ocultarDialogoEsperandoUsuarios();
                                    } else {
                                        Log.i("TIEMPO", "Usuario esperando a que se conecten otros");
                                        // hay que esperar a que lleguen el resto de integrantes de la conversacion
                                        firebase.setOnActiveUser(Pantalla_7_Conversacion.this);
                                        firebase.waitForActiveUser(auth_key_conversacion);
                                        mostrarDialogoEsperandoUsuarios();
                                    }
                                } else {
                                    Log.i("TIEMPO", "No se consigue recuperar los datos de la conversacion");
                                }
                            }
                        });

                        firebase.getConversationData(auth_key_conversacion, 0);
                    }
                } else {
                    Log.i("TIEMPO", "Se recupera un valor nulo sobre la conversacion activa");
                    return;
                }
            }
        });
        firebase.isConversacionActiva(auth_key_conversacion, 0);
    }

    /**
     * Replaces the timer with a new one for the type: 120 seconds for CAFE, 240 for REFRESCO. Any
     * other type leaves the timer field unchanged.
     */
    public void setCronoTipoConversacion(String tipo) {
        final String TAG2 = TAG + ":setCronoTipoConversacion:";
        switch (tipo) {
            case "CAFE":
                LogError.logging(TAG2, "Se setea el timer de la conversacion para un CAFE");
                timer = new TimerConversacion(this, 2, 0, cabecera.getReloj(), auth_key_conversacion);
                timer.setTime(120);
                break;
            case "REFRESCO":
                LogError.logging(TAG2, "Se setea el timer de la conversacion para un REFRESCO");
                timer = new TimerConversacion(this, 4, 0, cabecera.getReloj(), auth_key_conversacion);
                timer.setTime(240);
                break;
        }
    }

    /**
     * Recreates the timer, then requests the conversation's start timestamp from MyFirebase. The
     * result listener is registered before the request so the answer is not missed. The timer
     * starts only in adjustTime2, once that timestamp and the network time are both known.
     */
    public void prepararCronometro2(String tipo) {
        final String TAG2 = TAG + ":prepararCronometro2:";
        try {
            setCronoTipoConversacion(tipo);
            LogError.logging(TAG2, "Se ajusta el timer de la conversacion para restar el tiempo excedido");
            firebase.setOnTimeStampResultListener(new OnResultEventListener() {
                @Override
                public void onResultEvent(Object resultado) {
                    long timestampInicioConversacion = (Long) resultado;
                    adjustTime2(timestampInicioConversacion);
                }
            });

            firebase.recuperarTimeStampConversacion(auth_key_conversacion);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogError.reportError(TAG2, ex);
        }
    }

    /**
     * The arithmetic matches adjustTime. Example: a start of 1,000,000 ms and a network time of
     * 1,095,400 ms give 95 seconds elapsed, so a REFRESCO timer gets 240 - 95 = 145. Unlike
     * adjustTime, this method also attaches the end listener and starts the timer.
     */
    public void adjustTime2(final long tiempoInicio) {
        final String TAG2 = TAG + ":adjustTime:";
        // The network-time task runs in the background and the timer is set when its result
        // arrives, so this thread does not wait for it. Elapsed time is measured against that
        // result rather than this device's clock.
        new AsyncTaskNTP_recepcion() {
            @Override
            protected void onPostExecute(Long instanteActual) {
                try {
                    long diferencia = (instanteActual - tiempoInicio) / 1000;
                    Log.i("DIFERENCIA", "El tiempo de diferencia es: " + diferencia);
                    if (diferencia < 0) {
                        Log.i("SEGUNDOS_NEGATIVOS", String.valueOf(diferencia));
                        diferencia = 0;
                    }

                    int tiempoRestante = 0;

                    switch (tipo_conversacion) {
                        case "CAFE":
                            tiempoRestante = (int) (120L - diferencia);
                            break;
                        case "REFRESCO":
                            tiempoRestante = (int) (240L - diferencia);
                            break;
                    }

                    timer.setTime(tiempoRestante);
                    timer.setOnTimerEnddedListener(Pantalla_7_Conversacion.this);
                    timer.startTimer();
                    LogError.logging(TAG2, "Se ha seteado el tiempo contando el transcurrido desde el inicio");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    LogError.reportError(TAG2, ex);
                }
            }
        }.execute();
    }

    /**
     * Reached when another participant joins while this user is waiting. It stops waiting, enables
     * sending, hides the dialog, and starts the timer at the full length set by
     * setCronoTipoConversacion, without reading a start timestamp.
     */
    @Override
    public void onConnected() {
        this.firebase.unSuscribeWaitForUsers();
        cajaTexto.setOnSendMessageListener(Pantalla_7_Conversacion.this);
        ocultarDialogoEsperandoUsuarios();
        timer.setOnTimerEnddedListener(Pantalla_7_Conversacion.this);
        timer.startTimer();
    }

    /**
     * Anchors the emoji popup to the root view and sizes it to the soft keyboard. The popup and
     * the keyboard are kept in step so that at most one of them appears to be open.
     */
    private void emojiEvents() {
        final ImageView emojiButton = (ImageView) this.findViewById(R.id.emoji_btn);
        View rootView = this.findViewById(R.id.activity_pantalla_quien);
        popup = new EmojiconsPopup(rootView, this);
        popup.setSizeForSoftKeyboard();

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(cajaTexto.getEmojiButton(), R.drawable.smiley_fino);
            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (cajaTexto.getEmojiEditText() == null || emojicon == null) {
                    return;
                }

                // A negative selection start means the edit text has no cursor, so the emoji is
                // appended. Otherwise the selected range is replaced, using min and max because
                // the selection can run backwards. Example: start 5 and end 2 replaces characters
                // 2 to 5.
                int start = cajaTexto.getEmojiEditText().getSelectionStart();
                int end = cajaTexto.getEmojiEditText().getSelectionEnd();
                if (start < 0) {
                    cajaTexto.getEmojiEditText().append(emojicon.getEmoji());
                } else {
                    cajaTexto.getEmojiEditText().getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
                }
            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A key-down of KEYCODE_DEL dispatched to the edit text deletes like a hardware
                // backspace, removing the character before the cursor or the current selection.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                cajaTexto.getEmojiEditText().dispatchKeyEvent(event);
            }
        });

        // To toggle between text keyboard and emoji keyboard keyboard(Popup)
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //If popup is not showing => emoji keyboard is not visible, we need to show it
                if (!popup.isShowing()) {

                    //If keyboard is visible, simply show the emoji popup
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }

                    //else, open the text keyboard first and immediately after that show the emoji popup
                    else {
                        // The edit text must hold focus before the soft keyboard is requested.
                        // showAtBottomPending is called before the keyboard opens so the popup can
                        // appear once it does.
                        cajaTexto.getEmojiEditText().setFocusableInTouchMode(true);
                        cajaTexto.getEmojiEditText().requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager)
                                Pantalla_7_Conversacion.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(cajaTexto.getEmojiEditText(), InputMethodManager.SHOW_IMPLICIT);
                        changeEmojiKeyboardIcon(emojiButton, R.drawable.ic_action_keyboard);
                    }
                }

                //If popup is showing, simply dismiss it to show the undelying text keyboard
                else {
                    popup.dismiss();
                }
            }
        });
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Builds the "is writing" text from the writing map, keeping only true entries and leaving out
     * this user's own number when it is known. With more than two writers a generic string is
     * shown. Otherwise each writer's name is appended followed by ", ". Example: two cached
     * writers give "NameB, NameC, ". A writer found in neither the cache nor the DB is looked up
     * remotely, and its name is appended and shown again when the result arrives. With no writers
     * the text is empty.
     */
    @Override
    public void onWriting(final HashMap<String, Boolean> escribiendo) {
        mensaje = "";
        String mi_numero = AppController.getAppContext().getSharedPreferences("KakuyUser", MODE_PRIVATE).getString("num_completo", null);
        ArrayList<String> escritores = new ArrayList<>();
        for (String num : escribiendo.keySet()) {
            if (escribiendo.get(num)) {
                if (mi_numero != null) {
                    if (!num.equals(mi_numero)) {
                        escritores.add(num);
                    }
                } else {
                    escritores.add(num);
                }
            }
        }

        // More than two other writers at once are summarised with the generic R.string.varios text
        // instead of listing names.
        if (escritores.size() > 2) {
            // varios usuarios estan escribiendo
            mensaje = getString(R.string.varios);
        } else {
            // uno o dos usuarios estan escribiendo
            for (final String entrada : escritores) {
                KakuyContacts contact = contactosConversacion.get(entrada);

                if (contact == null) {
                    contact = (new DBOperations(this.getApplicationContext())).getOneContact(entrada);
                    if (contact == null) {
                        MyFirebase.getInstance().setOnResultEventListener(new OnResultEventListener() {
                            @Override
                            public void onResultEvent(Object resultado) {
                                WrapperDataUserLogin wrapperUser;
                                DataUserLogin user;
                                wrapperUser = (WrapperDataUserLogin) resultado;
                                user = wrapperUser.getData();
                                if (user != null) {
                                    contactosConversacion.put(entrada, new KakuyContacts(user));
                                    mensaje += user.getNombre() + ", ";
                                    cajaTexto.showMensajeEscribiendo(mensaje);
                                }

                            }
                        });
                        MyFirebase.getInstance().buscarUsuarioPorTelefono(entrada);
                    } else {
                        contactosConversacion.put(entrada, contact);
                        mensaje += contact.getName() + ", ";
                    }
                } else {
                    mensaje += contact.getName() + ", ";
                }
            }
        }
        // Shows the text built so far. Names from pending remote lookups are added by their own
        // callback afterwards.
        cajaTexto.showMensajeEscribiendo(mensaje);
    }

}
