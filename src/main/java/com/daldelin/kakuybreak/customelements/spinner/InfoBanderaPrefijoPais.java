/*
 * Holds one selectable entry of flag drawable, prefix text and country name, and keeps a shared
 * static array of such entries. getList builds that array on first use from app resources through
 * AppController's context, with an empty first entry followed by seven countries. ordenarPrefijos
 * and ordenarPaises sort a given array in place, so passing them the getList array reorders the
 * list that every later caller sees. toString returns the country name.
 */
package com.daldelin.kakuybreak.customelements.spinner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class InfoBanderaPrefijoPais {

    private Drawable bandera;
    private String nombrePais;
    private String prefijo;

    /**
     * Built by createList and shared by all callers of getList; null until the first build.
     */
    private static InfoBanderaPrefijoPais[] listaPrefijos;

    public InfoBanderaPrefijoPais(Drawable bandera, String prefijo, String nombrePais) {
        super();
        this.bandera = bandera;
        this.nombrePais = nombrePais;
        this.prefijo = prefijo;
    }

    public Drawable getBandera() {
        return bandera;
    }

    public void setBandera(Drawable bandera) {
        this.bandera = bandera;
    }

    public String getNombrePais() {
        return nombrePais;
    }

    public void setNombrePais(String nombrePais) {
        this.nombrePais = nombrePais;
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    /**
     * Replaces the shared array with fresh entries each time it is called. Each country's flag,
     * prefix and name come from resources, so the prefix strings must fit the format that the
     * prefix comparator parses.
     */
    public static void createList() {
        Context context = AppController.getAppContext();
        // The first entry has a null flag and an empty prefix and name. ordenarPrefijos treats its
        // empty prefix as 0, and ordenarPaises puts its empty name before any non-empty one, so it
        // stays at index 0 under either sort.
        listaPrefijos = new InfoBanderaPrefijoPais[]{
                new InfoBanderaPrefijoPais(null,"","")
                ,
                new InfoBanderaPrefijoPais(ContextCompat.getDrawable(context, R.drawable.flag_spain), context.getResources().getString(R.string.prefix_espana), context.getResources().getString(R.string.nombre_espana))
                ,
                new InfoBanderaPrefijoPais(ContextCompat.getDrawable(context, R.drawable.flag_france), context.getResources().getString(R.string.prefix_francia), context.getResources().getString(R.string.nombre_francia))
                ,
                new InfoBanderaPrefijoPais(ContextCompat.getDrawable(context, R.drawable.flag_italy), context.getResources().getString(R.string.prefix_italia), context.getResources().getString(R.string.nombre_italia))
                ,
                new InfoBanderaPrefijoPais(ContextCompat.getDrawable(context, R.drawable.flag_germany), context.getResources().getString(R.string.prefix_alemania), context.getResources().getString(R.string.nombre_alemania))
                ,
                new InfoBanderaPrefijoPais(ContextCompat.getDrawable(context, R.drawable.flag_portugal), context.getResources().getString(R.string.prefix_portugal), context.getResources().getString(R.string.nombre_portugal))
                ,
                new InfoBanderaPrefijoPais(ContextCompat.getDrawable(context, R.drawable.flag_united_kingdom), context.getResources().getString(R.string.prefix_inglaterra), context.getResources().getString(R.string.nombre_inglaterra))
                ,
                new InfoBanderaPrefijoPais(ContextCompat.getDrawable(context, R.drawable.flag_united_states), context.getResources().getString(R.string.prefix_eeuu), context.getResources().getString(R.string.nombre_eeuu))
        };
    }

    /**
     * The first call builds the list; later calls return the same array object.
     */
    public static InfoBanderaPrefijoPais[] getList() {
        if(listaPrefijos == null) {
            createList();
        }
        return listaPrefijos;
    }

    public static void ordenarPrefijos(InfoBanderaPrefijoPais[] entradas) {
        // Arrays.asList gives a list view backed by the array, so sorting it reorders entradas
        // itself; nothing is returned.
        Collections.sort(Arrays.asList(entradas), new Comparator<InfoBanderaPrefijoPais>() {

            @Override
            public int compare(InfoBanderaPrefijoPais elem1,InfoBanderaPrefijoPais elem2)
            {
                // Drops the first two characters and the last one before parsing, so "(+34)" gives
                // 34. The prefix text must contain only digits between those characters. The blank
                // first entry of getList has an empty prefix, taken as 0 so it stays first.
                int prefix1 = elem1.getPrefijo().isEmpty() ? 0 : Integer.parseInt(elem1.getPrefijo().substring(2,elem1.getPrefijo().length()-1));
                int prefix2 = elem2.getPrefijo().isEmpty() ? 0 : Integer.parseInt(elem2.getPrefijo().substring(2,elem2.getPrefijo().length()-1));
                // Subtraction gives ascending order, and prefixes of a few digits cannot overflow
                // int. For example, prefixes parsed as 33 and 34 give -1, so 33 sorts first.
                return prefix1 - prefix2;
            }
        });

    }

    public static void ordenarPaises(InfoBanderaPrefijoPais[] entradas) {
        Collections.sort(Arrays.asList(entradas), new Comparator<InfoBanderaPrefijoPais>() {

            @Override
            public int compare(InfoBanderaPrefijoPais elem1,InfoBanderaPrefijoPais elem2)
            {
                // String.compareTo orders by UTF-16 code units, so it is case-sensitive and
                // ignores locale rules; an accented initial sorts after the unaccented letters.
                return elem1.getNombrePais().compareTo(elem2.getNombrePais());
            }
        });
    }

    @Override
    public String toString() {
        return getNombrePais();
    }




}
