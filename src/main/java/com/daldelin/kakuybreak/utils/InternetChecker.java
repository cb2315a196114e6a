/*
 * Tells whether the active network exists and is connected, asking ConnectivityManager on each
 * call.
 */
package com.daldelin.kakuybreak.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Comprueba si hay una red activa y conectada.
 */
public class InternetChecker {

    public static boolean isConnected(Context context) {
        NetworkInfo red = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return red != null && red.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Gives the same answer as isConnected.
        return isConnected(context);
    }
}
