/*
 * A progress bar with a text label, inflated from a layout and shared as a lazy singleton built on
 * the application context. Callers get the instance, detach it from any old parent with
 * removeFromParentContainer, add it to a new container, and update it through setMax, setProgress
 * and setText. nullInstance discards it so that the next getInstance builds a new one.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;

public class ElementoProgressBar extends FrameLayout {

    /**
     * Each instance keeps its own views, so the calls on an instance update the views it shows.
     */
    private TextView porcentaje;

    /**
     * Shared instance built lazily in getInstance, kept until nullInstance clears it.
     */
    private static ElementoProgressBar instance;

    private ProgressBar progressBar;

    public static ElementoProgressBar getInstance() {
        // Built on the application context from AppController, not on any activity.
        if(instance == null)
            instance = new ElementoProgressBar(AppController.getAppContext());
        return instance;
    }

    //Constructores

    public ElementoProgressBar(Context context) {
        super(context);
        customize();
    }

    public ElementoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public ElementoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    public ElementoProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        customize();
    }

    //Metodo que inflla la vista de dentro del layout
    private void customize(){

        // Inflates into this frame with attachToRoot true and then finds the label and the bar
        // inside it. The label keeps its first fixed text until setText replaces it.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.elemento_progress_bar, this, true);

        porcentaje = (TextView) view.findViewById(R.id.porcentaje);
        porcentaje.setText("10/100");
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

    }

    public void setMax(int total) {
        // Example: setMax(200) then setProgress(50) fills a quarter of the bar.
        progressBar.setMax(total);
    }

    public void setProgress(int i) {
        progressBar.setProgress(i);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setText(String s) {
        // Nothing ties the label to the bar's progress, so callers keep the two in step.
        porcentaje.setText(s);
    }

    public static void nullInstance() {
        // Only clears the reference: the old view stays in whatever parent holds it unless
        // removeFromParentContainer runs first.
        instance = null;
    }

    /**
     * Detaches the shared view so it can be added elsewhere, since a view with a parent cannot be
     * added to another. It does nothing without an instance or parent.
     */
    public static void removeFromParentContainer() {
        if(instance != null){
            ViewGroup view = (ViewGroup)instance.getParent();
            if(view != null)
                view.removeView(instance);
        }
    }
}
