/*
 * Lazily created process-wide holder for the active conversations, keyed by auth key. getList
 * returns the live map, which ConversationListener reads, adds to and removes from directly.
 */
package com.daldelin.kakuybreak.services.conversation;

import java.util.HashMap;

/**
 * Clase singleton que almacena la lista de conversaciones activas
 */

public class ConversationsList
{
    private static ConversationsList instance;
    private HashMap<String,ConversationInfo> conversationsList;

    public ConversationsList()
    {
        conversationsList =new HashMap<>();
    }

    public static ConversationsList getInstance()
    {
        if(instance==null)
        {
            instance=new ConversationsList();
        }
        return instance;
    }

    public HashMap<String,ConversationInfo> getList()
    {
        return conversationsList;
    }
}
