package com.daldelin.kakuybreak.customelements.searchview;

import android.view.View;

// Estructura basica de este listener para tanto al desaparecer el objeto
// como cuando aparece
public interface OnAnimationListener {

    /**
     * Fired once the slide-down ends, from a background thread.
     */
    public interface Aparecer extends OnAnimationListener {
        /* AnimationAparecer event */
        void onFinalizeAparecer(View view);
    }

    /**
     * Fired once the slide-up ends, from a background thread.
     */
    public interface Desaparecer extends OnAnimationListener {
        /* AnimationDesaparecer event */
        void onFinalizeDesaparecer(View view);
    }

}
