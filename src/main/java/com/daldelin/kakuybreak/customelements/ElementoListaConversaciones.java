package com.daldelin.kakuybreak.customelements;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.MyActivity;
import com.daldelin.kakuybreak.activities.Pantalla_7_Conversacion;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.contentprovider.InvitacionesProviderHelper;
import com.daldelin.kakuybreak.dialogs.Actionable;
import com.daldelin.kakuybreak.dialogs.DialogoAceptarCancelar;
import com.daldelin.kakuybreak.multitasking.TaskData;
import com.daldelin.kakuybreak.multitasking.TaskListNewer;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.proportion.DisplayCharacteristics;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;
import com.daldelin.kakuybreak.proportion.ViewMesures;
import com.daldelin.kakuybreak.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Elemento que muestra la información de una conversación en la lista de
 * conversaciones y que contiene la lista de imagenes
 * con los avatares y botones para ver o borrar la conversación
 *
 * La estructura es un layout custom que es el que tiene los campos y una lista con
 * imagenes la cual se puede ocultar y mostrar; también tiene
 * una flecha que indica si las imagenes se muestran o no. Al mostrarlas u ocultarlas
 * se despliega o repliega el panel de botones con una animación.
 *
 */
public class ElementoListaConversaciones extends RelativeLayout implements View.OnClickListener{

    /**
     * Expanding multiplies the row height by this factor and collapsing divides by it, with both
     * results truncated to int. For example, 120 px becomes 219 (from 219.6), and 219 collapses
     * back to 119.
     */
    private static final float PROPORCION_AGRANDAR = 1.83f;
    private static final int ANIMATION_TIME = 300;
    private static final float MARGEN_IMAGEN = 7;
    private static final float PROPORCION_BOTON = 10.150001f;
    private ImageView imagen_flecha;
    private TextView titulo_conversacion;
    private TextView fecha_conversacion;
    private TextView numero_participantes;
    private TextView hora_conversacion;
    private GridLayout lista_imagenes;
    private ViewMesures viewBoton;
    private Context context;
    private static final float PROPORCION_IMAGEN = 15.225f;
    private boolean imagenesVisibles = false;
    private RelativeLayout linea_completa;
    private RelativeLayout panelBotones;
    private boolean desplegado;
    private ImageView boton_borrar;
    private ImageView boton_ver;
    private String conversacionAuthKey;
    private String titulo_original;
    private AppCompatActivity activity;



    public ElementoListaConversaciones(Context context, AppCompatActivity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        inflateTheView();
    }

    public ElementoListaConversaciones(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof AppCompatActivity) this.activity = (AppCompatActivity) context;
        inflateTheView();
    }

    public ElementoListaConversaciones(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (context instanceof AppCompatActivity) this.activity = (AppCompatActivity) context;
        inflateTheView();
    }

    public ElementoListaConversaciones(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        if (context instanceof AppCompatActivity) this.activity = (AppCompatActivity) context;
        inflateTheView();
    }

    public ElementoListaConversaciones(Context context, String titulo, String hora, ArrayList<Bitmap> imagenes) {
        super(context);
        this.context = context;
        if (context instanceof AppCompatActivity) this.activity = (AppCompatActivity) context;
        inflateTheView();
        rellenar(titulo, imagenes, hora);
    }

    /**
     * Carga los datos en la vista
     * @param titulo Titulo de la conversación
     * @param imagenes Imagenes de los avatares de los participantes de la conversación
     * @param hora Hora de la conversación
     */
    private void rellenar (String titulo, ArrayList<Bitmap> imagenes, String hora){
        // Keeps the full title before it is shortened for display.
        titulo_original = titulo;
        String titulo_acortado;
        // Titles longer than 10 characters are cut to their first 10 characters, trimmed, and
        // given "..."; titles of exactly 10 characters are kept whole. For example, "Reunion de
        // equipo" is shown as "Reunion de...". A null title throws here.
        if (titulo.length() > 10) {
             titulo_acortado = titulo.substring(0, 10).trim() + "...";
        } else {
            titulo_acortado = titulo;
        }
        titulo_conversacion.setText(titulo_acortado);
        // The count is shown as "(n)", and anadirParticipante parses this exact form back, so both
        // must change together.
        numero_participantes.setText(String.valueOf("(" + imagenes.size() + ")"));
        hora_conversacion.setText(hora);
        for(int i = 0; i < imagenes.size(); i++){
            final CircleImageView image = new CircleImageView(getContext());
            image.setImageBitmap(imagenes.get(i));
            // Sizing is posted so it runs after the addView below, when the image already has
            // GridLayout params, which extend MarginLayoutParams and make the cast valid.
            image.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProportionCalculator.init(getContext(), true);
                        ProportionCalculator.calculateProporcionally(image, PROPORCION_IMAGEN,0f, 1);
                        // Half of MARGEN_IMAGEN goes on each side, so two neighbouring avatars are
                        // separated by the full proportion.
                        int margin = ProportionCalculator.calculateProportion(MARGEN_IMAGEN/2, 1);
                        ((MarginLayoutParams) image.getLayoutParams()).setMargins(margin, 0, margin, 0);
                    }catch(Exception e ){
                        // Sizing failures are only printed, and the avatar keeps its default size.
                        e.printStackTrace();
                    }
                }
            });
            lista_imagenes.addView(image);
        }
    }

    /**
     * Carga las etiquetas de la interfaz de una manera rápida para poder
     * mostrar datos en la vista
     * @param titulo Titulo de la conversación
     * @param hora Fecha y hora de la conversación
     * @param numeroParticipantes Numero de participantes
     */
    public void rellenarEtiquetas(String titulo, String hora, int numeroParticipantes) {
        String titulo_acortado;
        if (titulo.length() > 10) {
            titulo_acortado = titulo.substring(0, 10).trim() + "...";
        } else {
            titulo_acortado = titulo;
        }
        titulo_conversacion.setText(titulo_acortado);
        numero_participantes.setText(String.valueOf("(" + numeroParticipantes + ")"));
        // hora must be "<date> <time>" separated by a space. Without a space, split gives one
        // element and index 1 throws ArrayIndexOutOfBoundsException. Only the date part goes
        // through DateUtils.invertirFormato.
        fecha_conversacion.setText(DateUtils.invertirFormato(hora.split(" ")[0]));
        hora_conversacion.setText(hora.split(" ")[1]);
    }

    /**
     * Anade un participante con su imagen a la lista de avatares de la interfaz.
     * Se añade a la lista de imagenes y se incrementa el numero de participantes.
     *
     * @param bitmap Imagen del avatar del participante
     */
    public void anadirParticipante(Bitmap bitmap) {
        String numeroS = numero_participantes.getText().toString();
        // El texto tiene la forma "(n)"
        numeroS = numeroS.substring(1, numeroS.length() - 1);
        // Any text that is not a plain integer between the parentheses makes parseInt throw
        // NumberFormatException. For example, "(3)" gives 3 and is rewritten as "(4)".
        int num = Integer.parseInt(numeroS);
        numero_participantes.setText("(" + (num + 1) + ")");
        // Avatars added here get the tap-to-enlarge listener but are not sized here.
        // adjustGraphics applies the proportional size to every child.
        final CircleImageView image = new CircleImageView(getContext());
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                animacionAgrandarImagen((ImageView)view);
            }
        });
        lista_imagenes.addView(image);
    }

    /**
     * Animacion para poder agrandar las imagenes al pulsar sobre ellas
     * @param view Imagen a agrandar
     */
    public void animacionAgrandarImagen(ImageView view) {
        // activity is the one given to the (Context, AppCompatActivity) constructor, or the context
        // of the others when it is an AppCompatActivity. The activity must contain a FrameLayout
        // with id activity_pantalla_quien, which receives the overlay.
        int viewAnchura = view.getLayoutParams().width;
        int viewAltura = view.getLayoutParams().height;
        int[] viewCoords = new int[2];
        view.getLocationOnScreen(viewCoords);
        int startX = viewCoords[0];
        int startY = viewCoords[1];
        // Definimos el evento de click para que se desvanezca la imagen al pulsar sobre ella.
        final FrameLayout rootView = (FrameLayout)activity.findViewById(R.id.activity_pantalla_quien);
        final CircleImageView viewNueva = new CircleImageView(activity);
        // Translucent grey backdrop (alpha 150 of 255) behind the copied avatar.
        viewNueva.setBackgroundColor(Color.argb(150, 50, 50, 50));
        viewNueva.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animacion = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                animacion.reset();
                view.startAnimation(animacion);
                FrameLayout rootView = (FrameLayout) activity.findViewById(R.id.activity_pantalla_quien);
                // Tapping the overlay takes it off the root view.
                rootView.removeView(view);
            }
        });
        viewNueva.setImageDrawable(view.getDrawable());
        rootView.addView(viewNueva);

        // Alturas de la barra de la actividad y de la barra de estado
        DisplayCharacteristics dc = new DisplayCharacteristics(activity, true);
        int alturaBarraActividad = dc.getActionBarHeight();
        int alturaBarraEstado = dc.getStatusBarHeight();

        Animation animacion = AnimationUtils.loadAnimation(activity, R.anim.aparecer);
        animacion.reset();
        viewNueva.startAnimation(animacion);
    }

    /**
     * Limpia la lista de imagenes de la vista
     */
    public void limpiar() {
        lista_imagenes.removeAllViews();
    }

    /**
     * Ajusta todas las imagenes de la lista de imagenes para evitar problemas con lo diferentes tipos de dps
     * ajustando el tamaño a una proporcion en pixeles fija
     */
    public void adjustGraphics() {
        // The child count is read once, which holds because the loop never adds or removes
        // children.
        int numChilds = lista_imagenes.getChildCount();
        for(int i = 0; i < numChilds; i++){
            CircleImageView image = (CircleImageView)lista_imagenes.getChildAt(i);
            try {
                ProportionCalculator.init(getContext(), true);
                ProportionCalculator.calculateProporcionally(image, PROPORCION_IMAGEN, 0f, 1);
                int margin = ProportionCalculator.calculateProportion(MARGEN_IMAGEN/2, 1);
                ((MarginLayoutParams) image.getLayoutParams()).setMargins(margin, 0, margin, 0);
                // Button sizing sits inside the per-avatar loop, so with no avatars the buttons
                // are not resized. viewBoton ends up holding the measures from the last iteration.
                viewBoton = ProportionCalculator.calculateProporcionally(boton_ver, PROPORCION_BOTON, 0f, 1);
                ProportionCalculator.calculateProporcionally(boton_borrar, PROPORCION_BOTON, 0f, 1);
            }catch(Exception e ){
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflamos la vista y cargamos todos los componentes comunes a todas las
     * llamadas para utilizar el layout personalizado
     */
    private void inflateTheView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this element, so findViewById on this and on
        // view reach the same children.
        View view = inflater.inflate(R.layout.elemento_lista_conversaciones, this, true);
        linea_completa = (RelativeLayout)findViewById(R.id.relativeLayout_linea);
        imagen_flecha = (ImageView)view.findViewById(R.id.imagen_flecha);
        imagen_flecha.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.flecha_arriba_naranja));
        titulo_conversacion = (TextView)view.findViewById(R.id.titulo_conversacion);
        numero_participantes = (TextView)view.findViewById(R.id.numero_participantes);
        hora_conversacion = (TextView)view.findViewById(R.id.hora_conversacion);
        fecha_conversacion = (TextView)view.findViewById(R.id.fecha_conversacion);

        lista_imagenes = (GridLayout)view.findViewById(R.id.imagenes_lista_participantes);
        // Starts collapsed. Images and button panel are GONE and both flags are false, and
        // mostrarImagenes/ocultarImagenes rely on desplegado matching the panel state.
        lista_imagenes.setVisibility(View.GONE);

        panelBotones = (RelativeLayout)findViewById(R.id.panel_botones);
        panelBotones.setVisibility(View.GONE);
        imagenesVisibles = false;
        desplegado = false;

        boton_ver = (ImageView)findViewById(R.id.ver_conversacion);
        boton_ver.setOnClickListener(this);
        boton_borrar = (ImageView)findViewById(R.id.borrar_conversacion);
        boton_borrar.setOnClickListener(this);
    }

    /**
     * Muestra la lista de imagenes y cambia la flecha
     */
    public void mostrarImagenes() {

            lista_imagenes.setVisibility(View.VISIBLE);
            imagenesVisibles = true;
            imagen_flecha.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.flecha_abajo_naranja));
            // The guard stops repeated calls from growing the row by the factor again each time.
            if (!desplegado) desplegar();

    }

    /**
     * Oculta la lista de imagenes y cambia otra vez su flecha
     */
    public void ocultarImagenes() {

            lista_imagenes.setVisibility(View.GONE);
            imagenesVisibles = false;
            imagen_flecha.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.flecha_arriba_naranja));
            if (desplegado) replegar();
    }

    /**
     * Despliega el panel de la interfaz con una animación
     */
    private void desplegar() {
        panelBotones.setVisibility(VISIBLE);
        desplegado = true;
        // getMeasuredHeight is 0 before the first measure pass. In that case the panel is still
        // shown and desplegado set, but the height is not animated.
        final int height = linea_completa.getMeasuredHeight();
        Log.i("HEIGHT_LINEA", String.valueOf(height));
        if (height != 0) {
            // Example: a measured height of 200 px animates to 366 px over ANIMATION_TIME ms.
            ValueAnimator animacion = ValueAnimator.ofInt(height, (int) (height * PROPORCION_AGRANDAR));
            animacion.setDuration(ANIMATION_TIME);
            animacion.setInterpolator(new DecelerateInterpolator());
            animacion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Log.i("VALUE", String.valueOf(animacion.getAnimatedValue()));
                    // Each frame writes the animated value into the layout params, and
                    // requestLayout makes the parent apply it.
                    linea_completa.getLayoutParams().height = (int) animacion.getAnimatedValue();
                    linea_completa.requestLayout();
                }
            });
            animacion.start();
            // One Animation instance is shared by both buttons so they fade in together.
            Animation animacionBotones = AnimationUtils.loadAnimation(activity, R.anim.aparecer);
            animacionBotones.reset();
            boton_borrar.startAnimation(animacionBotones);
            boton_ver.startAnimation(animacionBotones);
        }
    }

    /**
     * Esconde el panel de la interfaz con su animación correspondiente
     */
    private void replegar() {
        panelBotones.setVisibility(GONE);
        desplegado = false;
        final int height = linea_completa.getMeasuredHeight();
        Log.i("HEIGHT_LINEA", String.valueOf(height));
        if (height != 0) {
            ValueAnimator animacion = ValueAnimator.ofInt(height, (int) (height / PROPORCION_AGRANDAR));
            animacion.setDuration(ANIMATION_TIME);
            animacion.setInterpolator(new DecelerateInterpolator());
            animacion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Log.i("VALUE", String.valueOf(animacion.getAnimatedValue()));
                    linea_completa.getLayoutParams().height = (int) animacion.getAnimatedValue();
                    linea_completa.requestLayout();
                }
            });
            animacion.start();
            Animation animacionBotones = AnimationUtils.loadAnimation(activity, R.anim.alpha);
            animacionBotones.reset();
            boton_borrar.startAnimation(animacionBotones);
            boton_ver.startAnimation(animacionBotones);
        }
    }

    public boolean isImagenesVisibles() {
        return imagenesVisibles;
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.borrar_conversacion:
                DatosConversacion dc = InvitacionesProviderHelper.getOneInvitation(conversacionAuthKey);
                // The timestamp is stored as a numeric string of epoch milliseconds, and a
                // non-numeric value throws NumberFormatException. The delete confirmation is
                // offered only once the current time has reached the conversation's start; before
                // that, the tap does nothing.
                long timestampConversacion = Long.parseLong(dc.getTimestamp());
                long actualTimeMillis = Calendar.getInstance().getTimeInMillis();
                if (actualTimeMillis >= timestampConversacion) {
                    crearDialogoConfirmacion();
                }
                break;
            case R.id.ver_conversacion:
                // Tratar de restaurar si es una tarea
                DatosConversacion datosConversacion = InvitacionesProviderHelper.getOneInvitation(conversacionAuthKey);
                long timestamp = Long.parseLong(datosConversacion.getTimestamp());
                long nowTimeMillis = Calendar.getInstance().getTimeInMillis();
                if (nowTimeMillis >= timestamp) {
                    // Task lookup is done only on KITKAT and later; older versions always start a
                    // new activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The task list is keyed by the conversation auth key.
                        TaskData datosTask = TaskListNewer.getInstance().getList().get(conversacionAuthKey);
                        if (datosTask != null) {
                            // Es una tarea
                            if (!datosTask.isActivada()) {
                                // La tarea no está activada, así que se dispara
                                // el intent guardado de la actividad
                                Intent taskIntent = datosTask.getIntent();
                                // Uses the Context passed to the constructor.
                                context.startActivity(taskIntent);
                            } else {
                                // La tarea está activada y se trae al frente
                                ActivityManager amActivity = (ActivityManager)AppController.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                                // Brings the existing task forward instead of launching the
                                // activity again.
                                amActivity.moveTaskToFront(datosTask.getTaskId(), 0);
                            }
                        } else {
                            // No hay tarea registrada para la conversación
                            Intent intent = crearIntentAsociadoAConversacion(datosConversacion);
                            context.startActivity(intent);
                        }
                    } else {
                        // La conversación se dispara como una actividad
                        Intent intent = crearIntentAsociadoAConversacion(datosConversacion);
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }

    public Intent crearIntentAsociadoAConversacion(DatosConversacion datosConversacion) {
        Intent intent = new Intent(AppController.getAppContext(), Pantalla_7_Conversacion.class);
        // These extra keys must match the ones Pantalla_7_Conversacion reads. INICIO_CONVERSACION
        // is sent as a long, not as the stored string.
        intent.putExtra("AUTH_KEY_CONVERSACION", conversacionAuthKey);
        intent.putExtra("KEYPASS_CONVERSACION", datosConversacion.getKeypass());
        intent.putExtra("ASUNTO_CONVERSACION", datosConversacion.getAsunto());
        intent.putExtra("TIPO_CONVERSACION", datosConversacion.getTipo());
        intent.putExtra("INICIO_CONVERSACION", Long.parseLong(datosConversacion.getTimestamp()));
        // NEW_DOCUMENT with MULTIPLE_TASK opens each launch as its own task in recents, even if
        // one for this conversation already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * Must be set before either button is tapped, since it is the key for the provider lookup, the
     * task list and deletion.
     */
    public void setConversacionAuthKey(String conversacionAuthKey) {

        this.conversacionAuthKey = conversacionAuthKey;
    }

    private void crearDialogoConfirmacion() {
        DialogoAceptarCancelar dialog = new DialogoAceptarCancelar();
        Bundle bundle = new Bundle();
        bundle.putString("TITULO",getResources().getString(R.string.dlg_solicitar_aprobacion)
        );
        bundle.putString("MENSAJE", getResources().getString(R.string.preguntas_aprobacion));
        dialog.setArguments(bundle);
        dialog.setActionOnPositiveButton(new Actionable() {
            @Override
            public void doAction() {
                // Runs only on the positive button. Only the stored invitation is removed here,
                // not this view.
                InvitacionesProviderHelper.removeOneInvitation(conversacionAuthKey);
            }
        });

        // Lanzamos el dialogo de confirmación
        dialog.show(((MyActivity)context).getSupportFragmentManager(), "DialogSolicitarAprovacion");
    }

    public String getConversacionAuthKey() {
        return conversacionAuthKey;
    }
}
