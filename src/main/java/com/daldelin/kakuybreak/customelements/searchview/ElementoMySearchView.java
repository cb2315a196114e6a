/*
 * Wraps an inflated SearchView and passes every query change and every submitted query to one
 * OnSearchEmittedListener, clearing the box after a submit. Two methods slide the bar vertically
 * with ObjectAnimator on its Y property, measured from the value getActionBarHeight returns. At
 * the same time they move a companion view the opposite way by the bar's height, so the two stay
 * stacked. Each animation starts a background thread that sleeps for the animation time and then
 * calls the matching OnAnimationListener callback, if one is set, from that thread.
 */
package com.daldelin.kakuybreak.customelements.searchview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.proportion.DisplayCharacteristics;

public class ElementoMySearchView extends LinearLayout {

    private static final int ANIMATION_TIME = 1500;

    private SearchView searchView;
    private RadioButton radioButtonNube;
    private RadioButton radioButtonDisco;
    private OnSearchEmittedListener listener;
    private OnAnimationListener.Aparecer listenerAnimatorAparecer;
    private OnAnimationListener.Desaparecer listenerAnimatorDesaparecer;
    /**
     * Kept for the display and window-service lookups in the animation methods.
     */
    private Context context;

    public ElementoMySearchView(Context context, SearchView sv) {
        super(context);
        this.context = context;
        this.searchView = sv;
        customize(context);
    }

    public ElementoMySearchView(Context context) {
        super(context);
        this.context = context;
        customize(context);
    }

    public ElementoMySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        customize(context);
    }

    public ElementoMySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        customize(context);
    }

    public ElementoMySearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        customize(context);
    }

    private void customize(Context context) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.elemento_my_search_view, this, true);

        this.searchView = (SearchView) view.findViewById(R.id.searchView);

        asignarEventos(context);

    }

    private void asignarEventos(Context context) {
        // Every keystroke and every submit reach the same onSearchEmitted callback, so the
        // listener cannot tell them apart from the call alone.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.i("SEARCH", "onQueryTextSubmit");
                listener.onSearchEmitted(s);
                // Clears the box after the submitted text has been passed on. The false argument
                // keeps the clearing from submitting again.
                searchView.setQuery("", false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.i("SEARCH","onQueryTextChange");
                listener.onSearchEmitted(s);
                return true;
            }
        });
    }

    public void setOnSearchEmittedListener( OnSearchEmittedListener listener ) {
        this.listener = listener;
    }


    public void setOnAnimationAparecerEnded( OnAnimationListener.Aparecer listener ) {
        listenerAnimatorAparecer = listener;
    }

    public void setOnAnimationDesaparecerEnded( OnAnimationListener.Desaparecer listener ) {
        listenerAnimatorDesaparecer = listener;
    }

    public OnAnimationListener.Aparecer getOnAnimationAparecerEnded() {
        return listenerAnimatorAparecer;
    }

    public OnAnimationListener.Desaparecer getOnAnimationDesaparecerEnded() {
        return listenerAnimatorDesaparecer;
    }

    public void animacionDesaparecerHaciaArriba( final View view ) {
        // Uses the laid-out height, so the bar should already have been shown. With height 48 and
        // h 56, the bar moves from Y 56 to 8 while view rises from 104 to 56, taking the bar's
        // place.
        int height = getHeight();
        DisplayCharacteristics dc = new DisplayCharacteristics(context, true);
        int h = dc.getActionBarHeight();
        ObjectAnimator animacion = ObjectAnimator.
                ofFloat(this, "Y", h , h - height);
        animacion.setDuration(ANIMATION_TIME);
        ObjectAnimator animacionView = ObjectAnimator.
                ofFloat(view, "Y", h + height, h);
        animacionView.setDuration(ANIMATION_TIME);
        // Both animators start one after the other and share one duration, so they move in step.
        animacion.start();
        animacionView.start();

        // Lanzamos el listener en un thread cuando pasen los
        // milisegundos establecidos en la animacion
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ANIMATION_TIME);
                    if ( listenerAnimatorDesaparecer != null ) {
                        listenerAnimatorDesaparecer.onFinalizeDesaparecer(ElementoMySearchView.this);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // The callback is timed by sleeping for ANIMATION_TIME, not by the animator's end, and it
        // runs on this new thread rather than the main thread. It is skipped if the sleep is
        // interrupted, and the listener field is read only after waking.
        new Thread(runnable).start();
    }

    public void animacionAparecerHaciaAbajo( final View view ) {
        // Obtenemos tamaño y posicion de la barra de busqueda
        setVisibility(VISIBLE);
        // The bar is measured against the screen size because getHeight can still be 0 for a view
        // that has just been made visible.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.measure(size.x, size.y);
        int height = getMeasuredHeight();
        DisplayCharacteristics dc = new DisplayCharacteristics(context, true);
        int h = dc.getActionBarHeight();
        Log.i("POS_Y", String.valueOf(h));
        // Empezamos con el search_view oculto por encima
        // Iniciamos la animación
        setY(h - height);
        // setY first places the bar its own height above h, so the first frame starts hidden. With
        // h 56 and height 48, the bar goes from 8 to 56 while view is pushed from 56 to 104.
        ObjectAnimator animacion = ObjectAnimator.
                ofFloat(this, "Y", h - height, h);
        animacion.setDuration(ANIMATION_TIME);
        ObjectAnimator animacionView = ObjectAnimator.
                ofFloat(view, "Y", h, h + height);
        animacionView.setDuration(ANIMATION_TIME);
        animacion.start();
        animacionView.start();

        // Lanzamos el listener en un thread cuando pasen los
        // milisegundos establecidos en la animacion
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ANIMATION_TIME);
                    if ( listenerAnimatorAparecer != null ) {
                        listenerAnimatorAparecer.onFinalizeAparecer(ElementoMySearchView.this);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // Same timing rule as in animacionDesaparecerHaciaArriba: the Aparecer callback comes from
        // a background thread after the sleep.
        new Thread(runnable).start();
    }

}
