package com.daldelin.kakuybreak.customelements.reloj_set;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Two two-digit pickers, hours then minutes, separated by a colon label; together they hold a time
 * that is kept at or after now plus five minutes.
 */
public class ElementoRelojVisorNumerosIncDec_XX extends LinearLayout {

    /**
     * Added in INC_UNIT (seconds): 300 s puts the earliest time five minutes ahead, e.g. 13:58
     * becomes 14:03.
     */
    private static final int INCREMENTO = 300;
    private static final int INC_UNIT = Calendar.SECOND;

    private ElementoVisorNumeroIncDec_XX horas;
    private TextView dos_puntos;
    private ElementoVisorNumeroIncDec_XX minutos;

    public ElementoRelojVisorNumerosIncDec_XX(Context context) {
        super(context);
        inflateTheView();
    }

    public ElementoRelojVisorNumerosIncDec_XX(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateTheView();
    }

    public ElementoRelojVisorNumerosIncDec_XX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateTheView();
    }

    public ElementoRelojVisorNumerosIncDec_XX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateTheView();
    }

    private void inflateTheView() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // Attaching to this means the inflated children live inside this LinearLayout, so the
        // lookups below search its own subtree.
        view = layoutInflater.inflate(R.layout.elemento_reloj_visual_visornumeros_xx, this, true);
        // Obtenemos el componente horas etc
        horas = (ElementoVisorNumeroIncDec_XX) view.findViewById(R.id.horas);
        dos_puntos = (TextView) view.findViewById(R.id.dos_puntos);
        minutos = (ElementoVisorNumeroIncDec_XX) view.findViewById(R.id.minutos);
    }

    /**
     * The same pixel size goes to both pickers and the colon so the three stay aligned; the value
     * is raw px, not sp.
     */
    public void setSize(float sizeTextNumero) {
        horas.setSize(sizeTextNumero);
        minutos.setSize(sizeTextNumero);
        dos_puntos.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizeTextNumero);
    }

    /**
     * Always "HH:mm" with two digits each, e.g. hours 7 and minutes 5 give "07:05".
     */
    public String getTime() {
        String hora = String.valueOf(horas.getNumber());
        String minuto = String.valueOf(minutos.getNumber());
        // Corregimos errores de formato y fijamos un cero delante por si es menor de 10
        if (horas.getNumber() < 10)
            hora = "0" + horas.getNumber();
        if (minutos.getNumber() < 10)
            minuto = "0" + minutos.getNumber();

        return hora + ":" + minuto;
    }

    public void setCurrentTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long time = System.currentTimeMillis();
        calendar.setTimeInMillis(time);
        // Calendar.add carries into minutes, hours and the day, so 23:57 becomes 00:02.
        calendar.add(INC_UNIT, INCREMENTO);
        // Obtenemos hora y minuto
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        horas.setNumber(currentHour);
        minutos.setNumber(currentMinute);
    }

    /**
     * The lower bounds decide where decrementing wraps to in each picker; they do not move the
     * numbers already chosen.
     */
    public void setLimitTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long time = System.currentTimeMillis();
        calendar.setTimeInMillis(time);
        calendar.add(INC_UNIT, INCREMENTO);
        // Obtenemos hora y minuto
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // El limite inferior sera la hora y minuto actuales
        // mas el incremento
        horas.setLimiteInferior(currentHour);
        // This must come after the hour bound is set, because the check below compares against it.
        minutos.setLimiteInferior(currentMinute);
        // Si las horas elegidas exceden el limite, este es el otro
        // caso en el que dejaremos entrar en los minutos
        if ( horas.getNumber() > horas.getLimiteInferior() )
            minutos.setLimiteInferior(0);
    }

    /**
     * Only moves the chosen time forward, never back.
     */
    public void updateTimeIsNeeded() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long time = System.currentTimeMillis();
        calendar.setTimeInMillis(time);
        calendar.add(INC_UNIT, INCREMENTO);
        // Obtenemos hora y minuto
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // Si se cumple verdad, tenemos una hora mas vieja que la actual
        // entonces fijamos la actual ignorando minutos
        if ( horas.getNumber() < currentHour ) {
            // A raised hour equals the current hour, so the check below then pulls minutes up too:
            // 13:01 against 14:03 becomes 14:03.
            horas.setNumber(currentHour);
        }
        // Hours must be settled first; with a later hour, minutes stay as chosen, e.g. 15:01 is
        // kept.
        if ( minutos.getNumber() < currentMinute )
            // Solo comprobaremos los minutos si las horas son las mismas
            if ( horas.getNumber() == currentHour )
                minutos.setNumber(currentMinute);
    }
}
