/*
 * Feeds an array of InfoBanderaPrefijoPais entries to a spinner. The closed spinner shows a fixed
 * image at position 0 and a short flag-and-prefix row at other positions. The open drop-down shows
 * full rows with flag, prefix and country name at every position. Each row is inflated anew and
 * then sized through adjustGraphics.
 */
package com.daldelin.kakuybreak.customelements.spinner;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.proportion.DisplayCharacteristics;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;

public class SpinnerPrefixAdapter extends ArrayAdapter<InfoBanderaPrefijoPais> {

    /**
     * Holds the last full row built by getCustomViewAllValues; each call overwrites it.
     */
    private View mySpinner;
    /**
     * The same array passed to the super constructor, read directly by position when building
     * rows.
     */
    private InfoBanderaPrefijoPais[] info;
    /**
     * Position whose closed-spinner view is a fixed image instead of an entry's flag and prefix;
     * with the getList array, this is the blank first entry.
     */
    private static final int IMAGEN = 0;

    public SpinnerPrefixAdapter(Context ctx, int txtViewResourceId, InfoBanderaPrefijoPais[] objects) {
        super(ctx, txtViewResourceId, objects);
        info=objects;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
         return getCustomViewAllValues(position, cnvtView, prnt);
    }
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
         View myView=null;
        // At position 0 the closed spinner shows a plain ImageView with R.drawable.alta_prefijo.
        // Any other position shows the short row.
        switch(pos){
            case IMAGEN:
                myView = new ImageView(getContext());
                ((ImageView)myView).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.alta_prefijo));
                break;
            default:
                myView= getCustomViewWithOutName(pos, cnvtView, prnt);
        }

        return myView;
    }
    public View getCustomViewAllValues(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        // convertView is not reused, so each call inflates a new row. The parent is passed with
        // attachToRoot false, which gives the row layout params from the parent without adding it.
        mySpinner=inflater.inflate(R.layout.elemento_spinner_prefijos_con_banderas, parent, false);
        ImageView bandera=(ImageView)mySpinner.findViewById(R.id.spinner_bandera);
        // A null flag, as in the blank first entry, leaves the image empty.
        bandera.setImageDrawable(info[position].getBandera());
        TextView prefijo=(TextView)mySpinner.findViewById(R.id.spinner_codigo);
        prefijo.setText(info[position].getPrefijo());
        TextView pais=(TextView)mySpinner.findViewById(R.id.spinner_pais);
        pais.setText(info[position].getNombrePais());

        adjustGraphics(bandera, prefijo);

        return mySpinner;
    }

    public View getCustomViewWithOutName(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        View mySpinnerCorto=inflater.inflate(R.layout.elemento_spinner_prefijos_con_banderas_corto, parent, false);
        ImageView bandera=(ImageView)mySpinnerCorto.findViewById(R.id.spinner_bandera);
        bandera.setImageDrawable(info[position].getBandera());
        TextView prefijo=(TextView)mySpinnerCorto.findViewById(R.id.spinner_codigo);
        prefijo.setText(info[position].getPrefijo());

        adjustGraphics(bandera, prefijo);

        return mySpinnerCorto;
    }

    /**
     * ProportionCalculator is initialised on every call before use. The flag is sized from 9.0 and
     * the text from 4.5. The text value is divided by DisplayCharacteristics.getDensity() and
     * passed to the one-argument setTextSize, which reads its argument in scaled pixels. Any
     * exception is printed, and the views keep the sizes from their layout.
     */
    public void adjustGraphics(ImageView bandera, TextView prefijo){
        try {
            ProportionCalculator.init(getContext(), false);

            ProportionCalculator.calculateProporcionally(bandera, 9.0f, 0.0f, 1);
            int tamTxt = ProportionCalculator.calculateProportion(4.5f, 1);
            prefijo.setTextSize(tamTxt / DisplayCharacteristics.getDensity());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }




}
