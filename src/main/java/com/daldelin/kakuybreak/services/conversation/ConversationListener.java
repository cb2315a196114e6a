package com.daldelin.kakuybreak.services.conversation;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.customelements.timer_conversacion.OnTimerEnddedListener;
import com.daldelin.kakuybreak.customelements.timer_conversacion.TimerConversacion;
import com.daldelin.kakuybreak.database.DBOperations;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.firebase.OnMessageReceivedListener;
import com.daldelin.kakuybreak.firebase.OnRecoveryNumMessagesListener;
import com.daldelin.kakuybreak.firebase.OnResultEventListener;
import com.daldelin.kakuybreak.firebase.notificacion.MyNotification;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.pojos.FirebaseMessage;
import com.daldelin.kakuybreak.pojos.KakuyContacts;
import com.daldelin.kakuybreak.pojos.WrapperDataUserLogin;
import com.daldelin.kakuybreak.utils.CryptoUtils;
import com.daldelin.kakuybreak.utils.Indicators;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Servicio en primer plano que escucha los mensajes de las conversaciones abiertas y las almacena en ConversationsList
 */
public class ConversationListener extends Service implements OnMessageReceivedListener, OnTimerEnddedListener,OnRecoveryNumMessagesListener
{
    /**
     * The same value, 1000, is passed to MyNotification.updateNotificationOfMessages.
     */
    public static final int FOREGORUND_ID = 1000;
    private static int NUM_ULTIMAS=3;
    /**
     * Static so startForeground runs once while any conversation is open. It is cleared only when
     * the last conversation ends.
     */
    public static boolean notif_created = false;



    @Override
    public void onCreate()
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("DEPURACION","ConversationListener: onStartCommand: comienzo del metodo");
        // After a sticky restart the intent is null, and nothing is registered.
        if(intent!=null)
        {
            Log.i("DEPURACION","ConversationListener: onStartCommand: intent no nulo");
            // A conversation already listened to is not subscribed twice (leaving starts this service from onBackPressed and onDestroy).
            if(intent.getExtras()!=null && !ConversationsList.getInstance().getList().containsKey(intent.getStringExtra("AUTH_KEY_CONVERSACION")))
            {
                if (!notif_created)
                {
                    myForeground(FOREGORUND_ID);
                    notif_created = true;
                }
                String tipo_conversacion = intent.getStringExtra("TIPO_CONVERSACION");
                String keypass = intent.getStringExtra("KEYPASS_CONVERSACION");
                String asunto = intent.getStringExtra("ASUNTO_CONVERSACION");
                long inicio_conversacion = intent.getLongExtra("INICIO_CONVERSACION", 0);
                String auth_key = intent.getExtras().getString("AUTH_KEY_CONVERSACION");
                TimerConversacion timer = intent.getExtras().getParcelable("TIMER");
                // When the timer ends, onTimerEnd removes this conversation from the list.
                timer.startTimer();
                timer.setOnTimerEnddedListener(this);

                //Instancio el firebase
                MyFirebase firebase=new MyFirebase();
                // The listener is set before recoverConversation, so the replay count reaches
                // onRecoveryNumMessages.
                firebase.setOnRecoveryNumMessagesListener(this);
                firebase.recoverConversation(auth_key);

                //Mapa de contactos de la conversacion
                HashMap<String,KakuyContacts> contactosConversacion=new HashMap<>();

                ConversationInfo ci = new ConversationInfo(asunto,auth_key,inicio_conversacion,keypass,tipo_conversacion,firebase,timer,contactosConversacion);
                ConversationsList.getInstance().getList().put(auth_key, ci);
            }

        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onMessageReceived(String conversationID,FirebaseMessage message)
    {
        try
        {
            if(!message.isNull())
            {
                // Messages whose key is already stored are dropped.
                boolean existe=existe(conversationID,message);
                if(!existe)
                {
                    //Comprobamos que no estamos recuperando los ultimos mensajes
                   int numeroARecuperar= ConversationsList.getInstance().getList().get(conversationID).getNumRecoverMessages();
                   // The first N new messages after subscribing are replayed history and only
                   // count N down. For example, with N=3 the counter goes 3→2→1→0 and the fourth
                   // message is shown.
                   if(numeroARecuperar!=0)
                   {
                       ConversationsList.getInstance().getList().get(conversationID).setNumRecoverMessages(numeroARecuperar-1);
                   }
                   else
                   {
                       mensajeNoPropioEntrante(conversationID, message);
                   }
                }
            }
        }
        catch(Exception ex)
        {
            // A message for a conversation no longer in the list throws here and is dropped.
            ex.printStackTrace();
        }
    }

    private boolean existe(String conversationID,FirebaseMessage message)
    {
        ArrayList<Message> lista=ConversationsList.getInstance().getList().get(conversationID).getMessages();
        boolean encontrado=false;
        for(Message m : lista)
        {
            if(m.getKey().equals(message.getKey()))
            {
                encontrado=true;
                break;
            }
        }
        return encontrado;
    }

    //Mensaje entrante (mensaje no lanzado por mi)
    public void mensajeNoPropioEntrante(final String conversationID, final FirebaseMessage message)
    {
        //Paso 1: Buscar el contacto en la lista ConversationInfo
        KakuyContacts contacto=ConversationsList.getInstance().getList().get(conversationID).getContactosConversacion().get(message.getUsuario());

        //Paso 2: Si existe en esa lista, mostramos el mensaje con el nombre del contacto
        if(contacto==null)
        {
            //Paso 3: Mirar en la base de datos
            contacto = new DBOperations(getApplicationContext()).getOneContact(message.getUsuario());

            // The sender is looked up in this order: conversation cache, then SQLite, then
            // Firebase. A hit is cached so later messages from the same sender skip the lookups.
            if(contacto!=null)
            {
                //Paso 5: si esta en la de SQLITE lo añado a la lista y muestro su mensaje
                ConversationsList.getInstance().getList().get(conversationID).getContactosConversacion().put(message.getUsuario(),contacto);
                showReceivedMessage(contacto,conversationID,new Message(message.getKey(),message.getMensaje()));
            }
            else
            {
                //Paso 4: Sino esta en la base de datos lo busco en firebase
                MyFirebase.getInstance().setOnResultEventListener(new OnResultEventListener()
                {
                    // The callback is registered before the lookup starts. A sender not found in
                    // Firebase is not shown.
                    @Override
                    public void onResultEvent(Object object)
                    {
                        WrapperDataUserLogin wrapper = (WrapperDataUserLogin) object;
                        DataUserLogin data = wrapper.getData();


                        if(data!=null)
                        {
                            //Paso 5: si esta en firebase lo añado a la lista y muestro su mensaje
                            ConversationsList.getInstance().getList().get(conversationID).getContactosConversacion().put(message.getUsuario(),new KakuyContacts(data));
                            showReceivedMessage(data, conversationID, new Message(message.getKey(), message.getMensaje()));
                        }
                    }
                });
                MyFirebase.getInstance().buscarUsuarioPorTelefono(message.getUsuario());
            }
        }
        else
        {
            showReceivedMessage(contacto,conversationID,new Message(message.getKey(),message.getMensaje()));
        }
    }

    //Mostrar mensaje entrante
    public void showReceivedMessage(DataUserLogin contacto,String conversationID,Message message)
    {
        //Desencriptar el mensaje
        String keypass=ConversationsList.getInstance().getList().get(conversationID).getKeypass();
        // If decryption fails, only "Name: " is shown.
        String textoDesencriptado="";

        try
        {
            textoDesencriptado= CryptoUtils.SymmetricCrypto.desencriptar(keypass,message.getMessage());
        }
        catch(Exception e)
        {
            //Si no se puede desencriptar se muestra el texto vacio
        }

        //Mostrar mensaje en ventana
        message.setMessage(contacto.getNombre()+": "+textoDesencriptado);

        ConversationsList.getInstance().getList().get(conversationID).getMessages().add(message);

        MyNotification.updateNotificationOfMessages(FOREGORUND_ID);
        Indicators.notifySound();
    }

    private void myForeground(int id_notificacion)
    {
        Intent foreground = new Intent();
        Notification notif = new MyNotification().createNotification_nosound(getString(R.string.app_name), "", "", getString(R.string.app_name), foreground).build();
        startForeground(id_notificacion, notif);
    }

    @Override
    public synchronized void onTimerEnd(String auth_key)
    {
        // Synchronized so concurrent timer ends do not interleave the removal and the empty check.
        // The ended conversation stops listening to its messages; it is absent when its screen
        // took it back before the end.
        ConversationInfo ci = ConversationsList.getInstance().getList().remove(auth_key);
        if(ci!=null)
        {
            ci.getFirebase().unSuscribeConversation();
        }
        if(ConversationsList.getInstance().getList().size()==0)
        {
            // Once the last conversation ends, the foreground notification is removed, the flag
            // reset and the service stopped, so the next conversation starts it again.
            stopForeground(true);
            notif_created=false;
            stopSelf();
        }
    }

    @Override
    public void onRecoveryNumMessages(String conversationID, int numero)
    {
        // The count is stored before subscribing, so the replayed messages are counted off as they
        // arrive.
        ConversationsList.getInstance().getList().get(conversationID).setNumRecoverMessages(numero);
        MyFirebase firebase=ConversationsList.getInstance().getList().get(conversationID).getFirebase();
        firebase.setOnMessageReceivedListener(this);
        firebase.receiveMessagesFromConversation(conversationID);
    }
}
