/*
 * Callback that ElementoVisorNumeroIncDec_XX calls with itself after each button click.
 */
package com.daldelin.kakuybreak.customelements.reloj_set;

import android.view.View;

public interface OnValueChangedListener {

    /* onValueChange event */
    void onValueChanged(View view);
}
