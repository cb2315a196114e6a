/*
 * Syncs the device's phone contacts with registered users. On each start, after a delay, it
 * registers itself as the result listener of the shared MyFirebase instance and requests one
 * lookup per phone number in the device contacts. Each answer arrives separately in onResultEvent,
 * which inserts the user into the local database or updates the stored row. wakeUp can schedule
 * another start of this service by alarm ten seconds later.
 */
package com.daldelin.kakuybreak.services.contacs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.daldelin.kakuybreak.database.DBOperations;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.firebase.OnResultEventListener;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.WrapperDataUserLogin;
import com.daldelin.kakuybreak.utils.PhoneNumberUtils;

import java.util.ArrayList;

public class ContactsSearchService extends Service implements OnResultEventListener
{
    /**
     * Delay in milliseconds used by wakeUp before the service is started again.
     */
    private static final int TIEMPO_RELLAMADA=10000;//10seg


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The listener is registered and the lookups begin 25 s later, without holding the main
        // thread meanwhile.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i("SERVICIO","Se inicia el servicio");
                MyFirebase.getInstance().setOnResultEventListener(ContactsSearchService.this);
                obtenerContactos();
            }
        }, 25000);
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed, so a pending delayed lookup is lost until something starts the service again.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void wakeUp()
    {
        Intent intent=new Intent(this,ContactsSearchService.class);
        // FLAG_CANCEL_CURRENT with request code 1 discards any earlier pending restart, so only
        // the latest one stays scheduled.
        PendingIntent pIntent=PendingIntent.getService(this,1,intent,PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager aManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // set is inexact from API 19 on, so the restart can come later than the ten seconds.
        aManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+ (TIEMPO_RELLAMADA) ,pIntent);
    }

    @Override
    public void onResultEvent(Object object)
    {
        // The lookup answers with a wrapper; a user not found comes with null data and is ignored.
        // The local key is prefix plus number.
        DataUserLogin user=((WrapperDataUserLogin)object).getData();
        if(user!=null)
        {
            try
            {
                KakuyContacts contacto = new DBOperations(getApplicationContext()).getOneContact(user.getPrefijo()+user.getNumTelefono());
                if (contacto != null)
                {
                    // The stored row is updated only for a strictly higher remote version; an
                    // equal or lower version leaves the local contact unchanged.
                    if (user.getVersion() > contacto.getVersion())
                    {
                        new DBOperations(getApplicationContext()).updateOneContact(user.toContentValues());
                    }
                }
                else
                {
                    new DBOperations(getApplicationContext()).addOneContact(user.toContentValues());
                }
            }
            catch(Exception e)
            {
                // A database failure for one user is only logged, so answers for the other numbers
                // are still processed.
                Log.i("CATCH_AÑADIR_BD","Ha saltado un error al intentar introducir el numero de telefono "+user.getNumTelefono()+" de la persona: " + user.getNombre());
            }
        }
    }

    private void obtenerContactos()
    {
        // An empty contact list sends no lookups, so onResultEvent is never called.
        ArrayList<String> contacs=PhoneNumberUtils.getAllPhoneNumbers(getApplicationContext());
        for(String numero : contacs)
        {
            Log.i("SERVICIO","Existe el numero en la agenda: "+numero);
            // Each number starts its own asynchronous lookup, and the answers come back one by one
            // through onResultEvent.
            MyFirebase.getInstance().buscarUsuarioPorTelefono(numero);
        }
    }
}
