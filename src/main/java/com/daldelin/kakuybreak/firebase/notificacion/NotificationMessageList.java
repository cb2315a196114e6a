/*
 * Holds a process-wide map from key to CronoTimes and can list the keys in the order that
 * CronoTimes.compareTo defines. The singleton is created lazily by getInstance, and callers change
 * the map directly through getMessageMap.
 */
package com.daldelin.kakuybreak.firebase.notificacion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationMessageList
{
    private ConcurrentHashMap<String, CronoTimes> messageMap;

    private static NotificationMessageList instance;

    public static NotificationMessageList getInstance()
    {
        if (instance == null)
            instance = new NotificationMessageList();

        return instance;
    }

    private NotificationMessageList()
    {
        messageMap = new ConcurrentHashMap<String, CronoTimes>();
    }

    public ConcurrentHashMap<String, CronoTimes> getMessageMap()
    {
        return messageMap;
    }

    /**
     * Copies the map's values, sorts them with CronoTimes.compareTo and returns each value's
     * getAuth_key in that order, so the result comes from the values rather than the map keys. An
     * empty map yields an empty list, and writes made during the copy may or may not be included.
     */
    public ArrayList<String> sortedKeysArrayList()
    {
        //Copiamos el map a un ArrayList como objeto
        ArrayList<CronoTimes> valueList = new ArrayList<CronoTimes>();
        valueList.addAll(NotificationMessageList.getInstance().getMessageMap().values());

        //Ordenamos los valores del map
        Collections.sort(valueList, new Comparator<CronoTimes>()
        {
            @Override
            public int compare(CronoTimes cm1, CronoTimes cm2)
            {
                return cm1.compareTo(cm2);
            }
        });

        //copiamos las keys ordenadas a un ArrayList de String
        ArrayList<String> sortedKeys = new ArrayList<String>();

        for(CronoTimes ct : valueList)
            sortedKeys.add(ct.getAuth_key());

        return sortedKeys;
    }
}
