/*
 * Keeps network state in a static flag and starts or stops InvitationCatcherService to match it.
 * On each broadcast it receives, or when testConexion is called directly, it asks
 * ConnectivityManager for the active network. If that network is connected, it sets the flag and
 * starts the service; otherwise it clears the flag and stops the service. The invitation service
 * reads isConnected in its destroy and login-error paths to decide whether to schedule a restart.
 */
package com.daldelin.kakuybreak.services.invitations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Stays false until testConexion or setConnected first runs.
     */
    private static boolean CONNECTED;

    @Override
    public void onReceive(Context context, Intent intent) {

        testConexion(context);
    }

    public static void testConexion(Context context) {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if(currentNetworkInfo!=null && currentNetworkInfo.isConnected()){
            activarServicio(context);   //Si hay conexion, se activa

        }else{
            cerrarServicio(context);
        }
    }

    public static boolean isConnected() {
        return CONNECTED;
    }

    public static void setConnected(boolean CONNECTED) {
        NetworkStateReceiver.CONNECTED = CONNECTED;
    }


    private static void activarServicio(Context context) {
        Log.i("NetworkStateReceiver", "Conexion activada");
        CONNECTED = true;
        context.startService(new Intent(context, InvitationCatcherService.class));
    }

    private static void cerrarServicio(Context context) {
        Log.i("NetworkStateReceiver", "Desconectado");
        CONNECTED = false;
        context.stopService(new Intent(context, InvitationCatcherService.class));
    }

}
