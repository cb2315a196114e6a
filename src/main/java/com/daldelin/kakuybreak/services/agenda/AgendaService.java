package com.daldelin.kakuybreak.services.agenda;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Servicio utilizado para actualizar contactos periodicamente
 *
 */
public class AgendaService extends Service{
     private ThreadDirector director;

     @Override
     public IBinder onBind(Intent intent) {
          // Binding is not supported; any bind attempt throws.
          throw new UnsupportedOperationException("Not yet implemented");
     }

     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
          System.out.println("Inicio de servicio");
          // Each start runs a pass now: the director of an earlier start is stopped and a new one
          // takes its place, so one loop runs at a time. START_STICKY lets the system restart the
          // service after killing it.
          if (director != null) director.interrupt();
          director = new ThreadDirector(getApplicationContext());
          director.start();
          return START_STICKY;
     }

     @Override
     public void onDestroy() {
          System.out.println("Servicio destruido");
          if (director != null) director.interrupt();
     }
}
