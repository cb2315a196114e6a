package com.daldelin.kakuybreak.services.alarm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.daldelin.kakuybreak.activities.Pantalla_7_Conversacion;
import com.daldelin.kakuybreak.application.AppController;
import com.daldelin.kakuybreak.multitasking.TaskListNewer;
import com.daldelin.kakuybreak.multitasking.TaskUtils;

/**
 * Broadcast que se lanza al pulsar la notificacion que avisa de que una
 * conversacion ha comenzado. Este broadcast recibe por parametros los datos
 * de la conversacion y pone en primer plano el task asociado o comienza una
 * nueva activity con el layout de la Pantalla 7.
 */

public class BroadcastPreConversacion extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The conversation's auth key is the lookup key for its saved task; with no entry for it,
        // a new conversation screen is always opened.
        String auth_key = intent.getStringExtra("AUTH_KEY_CONVERSACION");
        if(TaskListNewer.getInstance().getList().get(auth_key) != null){
            int taskID = TaskListNewer.getInstance().getList().get(auth_key).getTaskId();
            Log.i("TASKID", "NOTIFICACION: "+taskID);
            // Only from KitKat on is the saved task checked and reused; older versions always get
            // a new task.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (TaskUtils.exist(taskID)){
                    //Si el task todavia existe, se pone ese task en primer plano
                    ActivityManager am = (ActivityManager) AppController.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                    // Brings the existing conversation task forward instead of stacking a second
                    // copy of the screen.
                    am.moveTaskToFront(taskID, 0);
                }else{
                    //Si el task ya no exite, se crea uno nuevo
                    Intent intentNuevo = crearIntentAsociadoAConversacion(intent);
                    context.startActivity(intentNuevo);
                }
            }else{
                Intent intentNuevo = crearIntentAsociadoAConversacion(intent);
                context.startActivity(intentNuevo);
            }
        }else{
            Intent intentNuevo = crearIntentAsociadoAConversacion(intent);
            context.startActivity(intentNuevo);
        }
    }

    public Intent crearIntentAsociadoAConversacion(Intent intent){
        Intent intentNuevo = new Intent(AppController.getAppContext(), Pantalla_7_Conversacion.class);
        // NEW_TASK is needed to start an activity from a receiver context; with MULTIPLE_TASK each
        // conversation opens in its own task.
        intentNuevo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Passes on every extra this broadcast received, so the screen gets the keys set by
        // ServicioCountDown; the incoming intent must carry extras.
        intentNuevo.putExtras(intent.getExtras());
        return intentNuevo;
    }
}
