package com.daldelin.kakuybreak.proportion;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Medidas de la pantalla en px. El constructor las guarda en campos estaticos, que leen todos;
 * si se tiene en cuenta el Toolbar, el alto de pantalla es el que queda bajo la barra de la
 * actividad.
 */
public class DisplayCharacteristics {

    private static int screenWidth;
    private static int screenHeight;
    private static int actionBarHeight;
    private static int statusBarHeight;
    private static float density;

    public DisplayCharacteristics(Context context, boolean taking_toolbar_into_account) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        TypedValue tv = new TypedValue();
        actionBarHeight = context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
                ? TypedValue.complexToDimensionPixelSize(tv.data, metrics) : 0;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
        screenHeight = metrics.heightPixels - (taking_toolbar_into_account ? actionBarHeight : 0);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getActionBarHeight() {
        return actionBarHeight;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static float getDensity() {
        return density;
    }
}
