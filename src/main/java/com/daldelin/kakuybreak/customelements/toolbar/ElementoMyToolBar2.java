/*
 * Inflates a toolbar layout into this LinearLayout, titles it with the app name, and hands the
 * toolbar, a search button and an optional search view wrapper to the hosting screen. Every
 * constructor stores the context and then runs customize, so the child views exist as soon as
 * construction ends. The search view wrapper is created only by setSearchView. The animation
 * setters pass their listeners to that wrapper, while click handling and visibility of the search
 * icon act directly on the button.
 */
package com.daldelin.kakuybreak.customelements.toolbar;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.customelements.searchview.ElementoMySearchView;
import com.daldelin.kakuybreak.customelements.searchview.OnAnimationListener;

public class ElementoMyToolBar2 extends LinearLayout {

    private View rootView;
    /**
     * Kept from the constructor and passed on to the search view wrapper built in setSearchView.
     */
    private Context context;

    private Toolbar toolbar;
    private ElementoMySearchView mySearchView;
    private View contenedorAnexo;
    private ImageButton btn_buscar;
    private boolean visibleSearch;


    /**
     * Constructor a partir de código.
     */
    public ElementoMyToolBar2(Context context) {
        super(context);
        this.context = context;
        this.customize();
    }

    /**
     * Constructor a partir del XML
     */
    public ElementoMyToolBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.customize();
    }

    /**
     * Constructor a partir del XML
     */
    public ElementoMyToolBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.customize();
    }

    /**
     * Constructor a partir del XML
     */
    public ElementoMyToolBar2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.customize();
    }

    /**
     * Rutina de personalización de la Toolbar.
     */
    private void customize() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this (third argument true) places the inflated children inside this layout,
        // so the findViewById calls below find them.
        this.rootView = inflater.inflate(R.layout.elemento_my_toolbar_2, this, true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));

        btn_buscar = (ImageButton) findViewById(R.id.btn_buscar);

        this.visibleSearch = false;
    }

    /**
     * Getter de la Toolbar
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Getter de la searchView
     */
    public ElementoMySearchView getSearchView() {
        // Returns null until setSearchView has been called.
        return mySearchView;
    }

    /* SearchView settings*/

    public void setSearchView(SearchView sv) {
        // Each call builds a new wrapper, and the animation setters below act on whichever wrapper
        // was built last.
        this.mySearchView = new ElementoMySearchView(context, sv);
    }

    public void setContenedorAnexo(View view) {
        this.contenedorAnexo = view;
    }

    /**
     * Needs setSearchView first, because mySearchView is null before that and this call would
     * throw NullPointerException.
     */
    public void setOnAnimationAparecerEnded(final OnAnimationListener.Aparecer listener) {
        this.mySearchView.setOnAnimationAparecerEnded(listener);
    }

    public void setOnAnimationDesaparecerEnded(OnAnimationListener.Desaparecer listener) {
        this.mySearchView.setOnAnimationDesaparecerEnded(listener);
    }

    public void setActionOverButtonSearch(OnClickListener listener) {
        // Replaces any listener set earlier; customize sets none on this button.
        this.btn_buscar.setOnClickListener(listener);
    }

    /**
     * GONE also frees the button's space in the toolbar row, unlike INVISIBLE.
     */
    public void hideIconSearch() { this.btn_buscar.setVisibility(View.GONE); }
    public void showIconSearch() { this.btn_buscar.setVisibility(View.VISIBLE); }

}
