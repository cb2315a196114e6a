/*
 * Holds the live state of one open conversation. This includes the metadata from its start intent,
 * its own MyFirebase subscription and timer, the senders resolved so far, the messages shown and a
 * count of recovered messages still to skip. ConversationListener creates one per auth key and
 * stores it in ConversationsList. The listener's message, recovery and timer callbacks then read
 * and change it in place.
 */
package com.daldelin.kakuybreak.services.conversation;

import com.daldelin.kakuybreak.customelements.timer_conversacion.TimerConversacion;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.pojos.KakuyContacts;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationInfo
{
    private String asunto;
    private String auth_key;
    /**
     * The start time comes from a long extra and is 0 when the intent lacks it.
     */
    private long inicio_conversacion;
    private String keypass;
    private String tipo_conversacion;
    /**
     * Each conversation has its own Firebase instance, so ending one conversation unsubscribes
     * only that conversation.
     */
    private MyFirebase firebase;
    private TimerConversacion timer;
    /**
     * Cache of senders keyed by the user id carried in each message; it is checked before the
     * local database and Firebase lookups.
     */
    private HashMap<String,KakuyContacts> contactosConversacion;
    /**
     * Received messages in arrival order. Their keys are compared to drop repeats, and each shown
     * message stores the text "name: decrypted text".
     */
    private ArrayList<Message> messages;
    /**
     * Number of incoming messages still to skip as recovered history. It defaults to 0, so nothing
     * is skipped. For example, with 3 the first three new keys lower it to 2, 1 and 0 without
     * being shown, and the fourth is displayed.
     */
    private int numRecoverMessages;

    public ConversationInfo(String asunto, String auth_key, long inicio_conversacion, String keypass, String tipo_conversacion, MyFirebase firebase, TimerConversacion timer,HashMap<String,KakuyContacts> mapaContactos)
    {
        this.asunto = asunto;
        this.auth_key = auth_key;
        this.inicio_conversacion = inicio_conversacion;
        this.keypass = keypass;
        this.tipo_conversacion = tipo_conversacion;
        this.firebase = firebase;
        this.timer = timer;
        // The contact cache always starts empty and is filled through getContactosConversacion as
        // senders are resolved.
        this.contactosConversacion=new HashMap<>();
        this.messages=new ArrayList<>();
    }

    public String getAsunto()
    {
        return asunto;
    }

    public void setAsunto(String asunto)
    {
        this.asunto = asunto;
    }

    public String getAuth_key()
    {
        return auth_key;
    }

    public void setAuth_key(String auth_key)
    {
        this.auth_key = auth_key;
    }

    public long getInicio_conversacion()
    {
        return inicio_conversacion;
    }

    public void setInicio_conversacion(long inicio_conversacion)
    {
        this.inicio_conversacion = inicio_conversacion;
    }

    public String getKeypass()
    {
        return keypass;
    }

    public void setKeypass(String keypass)
    {
        this.keypass = keypass;
    }

    public String getTipo_conversacion()
    {
        return tipo_conversacion;
    }

    public void setTipo_conversacion(String tipo_conversacion)
    {
        this.tipo_conversacion = tipo_conversacion;
    }

    public MyFirebase getFirebase()
    {
        return firebase;
    }

    public void setFirebase(MyFirebase firebase)
    {
        this.firebase = firebase;
    }

    public TimerConversacion getTimer()
    {
        return timer;
    }

    public void setTimer(TimerConversacion timer)
    {
        this.timer = timer;
    }

    public ArrayList<Message> getMessages()
    {
        // Returns the live list; callers append to it directly.
        return messages;
    }

    public void setMessages(ArrayList<Message> messages)
    {
        this.messages = messages;
    }

    public HashMap<String, KakuyContacts> getContactosConversacion()
    {
        return contactosConversacion;
    }

    public void setContactosConversacion(HashMap<String, KakuyContacts> contactosConversacion)
    {
        this.contactosConversacion = contactosConversacion;
    }

    public int getNumRecoverMessages()
    {
        return numRecoverMessages;
    }

    public void setNumRecoverMessages(int numRecoverMessages)
    {
        this.numRecoverMessages = numRecoverMessages;
    }
}
