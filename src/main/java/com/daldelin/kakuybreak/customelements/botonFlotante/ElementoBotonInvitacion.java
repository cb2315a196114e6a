/*
 * Shows a floating button that opens and closes two option blocks, one for a soft drink and one
 * for coffee, and moves to the Pantalla_4_Tiempo screen when either is chosen. The floating
 * button's listener flips the visible flag, swaps its icon and shows or hides both blocks
 * together. A tap on a block or its button plays a zoom animation and vibrates. It then records
 * "REFRESCO" or "CAFE" in the shared DatosConversacion instance. When the animation's duration has
 * passed, it starts the next screen and finishes the hosting activity. Sizes are scaled through
 * ProportionCalculator once, during construction.
 */
package com.daldelin.kakuybreak.customelements.botonFlotante;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.activities.Pantalla_4_Tiempo;
import com.daldelin.kakuybreak.pojos.DatosConversacion;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;

public class ElementoBotonInvitacion extends RelativeLayout{

    private View rootView;
    /**
     * Kept so the click listeners can load drawables and animations, reach system services and
     * start and finish the activity; it must be an AppCompatActivity for the finish cast to
     * succeed.
     */
    private Context context;
    private LinearLayout bloque_resfresco;
    private ImageButton btn_bloque_resfresco;
    private TextView txt_bloque_refresco;
    private LinearLayout bloque_cafe;
    private ImageButton btn_bloque_cafe;
    private TextView txt_bloque_cafe;
    private ImageButton btn_flotante;

    /**
     * True while both option blocks are shown; only the floating button's listener changes it, so
     * icon and blocks stay in step.
     */
    private boolean visible;

    public ElementoBotonInvitacion(Context context) {
        super(context);
        this.context = context;
        customize();
    }

    public ElementoBotonInvitacion(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        customize();
    }

    public ElementoBotonInvitacion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        customize();
    }

    /**
     * The four-argument superclass constructor exists only from API 21, so this one must not be
     * used on older devices.
     */
    @TargetApi(21)
    public ElementoBotonInvitacion(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        customize();
    }

    private void customize() {
        // Attaching to this layout makes the inflated views children of this view, which is why
        // the plain findViewById calls below find them.
        rootView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.elemento_boton_flotante, this, true);
        bloque_resfresco = (LinearLayout) findViewById(R.id.bloque_refresco);
        txt_bloque_refresco = (TextView) findViewById(R.id.txt_bloque_refresco);
        btn_bloque_resfresco = (ImageButton) findViewById(R.id.btn_bloque_refresco);
        bloque_cafe = (LinearLayout) findViewById(R.id.bloque_cafe);
        txt_bloque_cafe = (TextView) findViewById(R.id.txt_bloque_cafe);
        btn_bloque_cafe = (ImageButton) findViewById(R.id.btn_bloque_cafe);
        btn_flotante = (ImageButton) findViewById(R.id.btn_flotante);
        // Starts closed, so the first tap on the floating button opens the blocks.
        visible = false;
        setListeners();
        adjustGraphics();
    }

    private void setListeners() {
        btn_flotante.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening shows the close icon; closing restores the plus icon and hides both
                // blocks again.
                if (!visible) {
                    btn_flotante.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_flotante_equis));
                    bloque_resfresco.setVisibility(View.VISIBLE);
                    bloque_cafe.setVisibility(View.VISIBLE);
                    visible = true;
                } else {
                    btn_flotante.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_flotante_mas));
                    // INVISIBLE rather than GONE keeps the blocks' space reserved, so the layout
                    // does not shift when they are toggled.
                    bloque_resfresco.setVisibility(View.INVISIBLE);
                    bloque_cafe.setVisibility(View.INVISIBLE);
                    visible = false;
                }
            }
        });

        //Bloque refresco
        OnClickListener listenerRefresco = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(context, Pantalla_4_Tiempo.class);
                final Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE) ;
                // Carga la animación
                final Animation animacion = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                // Y la aplicamos
                animacion.reset();
                btn_bloque_resfresco.startAnimation(animacion);
                vibe.vibrate(100);
                // The chosen type is stored before the delayed navigation, so it is already set
                // when the next screen starts.
                DatosConversacion.getInstance().setTipo("REFRESCO");
                // The delay equals the animation's duration, so the zoom can play out before the
                // screen changes. For example, a 300 ms animation gives a 300 ms delay.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                        ((AppCompatActivity)context).finish();
                    }
                }, animacion.getDuration());
            }
        };
        bloque_resfresco.setOnClickListener(listenerRefresco);
        btn_bloque_resfresco.setOnClickListener(listenerRefresco);

        //Bloque café
        OnClickListener listenerCafe = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent intent = new Intent(context, Pantalla_4_Tiempo.class);
                final Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE) ;
                // Carga la animación
                final Animation animacion = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                // Y la aplicamos
                animacion.reset();
                btn_bloque_cafe.startAnimation(animacion);
                vibe.vibrate(100);
                DatosConversacion.getInstance().setTipo("CAFE");
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                        ((AppCompatActivity)context).finish();
                    }
                }, animacion.getDuration());
            }
        };
        bloque_cafe.setOnClickListener(listenerCafe);
        btn_bloque_cafe.setOnClickListener(listenerCafe);
    }

    private void adjustGraphics() {
        try {
            // Must run before the calculations below, which depend on the state it sets up.
            ProportionCalculator.init(context, true);
            ProportionCalculator.calculateProporcionally(btn_flotante, 15.0f, 0.0f, 1);
            ProportionCalculator.calculateProporcionally(btn_bloque_resfresco, 15.0f, 0.0f, 1);
            ProportionCalculator.calculateProporcionally(btn_bloque_cafe, 15.0f, 0.0f, 1);
            // One size is computed and applied to both labels, in pixels, so the two labels match.
            int tamTxt = ProportionCalculator.calculateProportion(4.0f, 1);
            txt_bloque_refresco.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamTxt);
            txt_bloque_cafe.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamTxt);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
