package com.daldelin.kakuybreak.services.agenda;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Servicio utilizado para actualizar contactos periodicamente
 *
 */
public class AgendaService extends Service{
     @Override
     public IBinder onBind(Intent intent) {
          // Binding is not supported; any bind attempt throws.
          throw new UnsupportedOperationException("Not yet implemented");
     }

     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
          System.out.println("Inicio de servicio");
          // Every start command launches another endless director, so repeated starts run several
          // loops at once. START_STICKY lets the system restart the service after killing it.
          new ThreadDirector(getApplicationContext()).start();
          return START_STICKY;
     }

     @Override
     public void onDestroy() {
          System.out.println("Servicio destruido");
     }
}
