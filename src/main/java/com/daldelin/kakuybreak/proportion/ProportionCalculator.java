package com.daldelin.kakuybreak.proportion;

import android.content.Context;
import android.view.View;

/**
 * Clase con los diferentes tipos de calculos de proporciones en una vista.
 *
 */
public class ProportionCalculator {
    /**
     * Type codes shared by every calculation method. Any other value, including 0, makes them
     * throw.
     */
    public static final int NON_PROPORTIONED = 3;
    public static final int PROPORTIONED_RESPECT_WIDTH = 1;
    public static final int PROPORTIONED_RESPECT_HEIGHT = 2;

    private static ProportionCalculator instance;
    private static DisplayCharacteristics display;

    public static ProportionCalculator getInstance() {
        if(instance==null){
            instance = new ProportionCalculator();
        }
        return instance;
    }

    /**
     * Metodo encargado de crear una instancia de la clase DisplayCharacteristics,
     * el campo agregado en esta clase es util para ndicar si se contempla el Toolbar en el
     * calculo de tamannos y proporciones
     * @param context
     * @param taking_toolbar_into_account
     */
    public static void init(Context context, boolean taking_toolbar_into_account){
        // Must run before any other method. Until then display is null and every calculation
        // throws NullPointerException.
        display = new DisplayCharacteristics(context, taking_toolbar_into_account);
    }

    /**
     * Metodo para calcular las proporciones (ancho y alto) de una vista, con respecto a una proporcion dada y
     * con el ancho /alto deseado en la vista
     * @param view
     * @param propotionWidth
     * @param proportionHeight
     * @param type
     * @return ViewMesures con las medidas, ratio y proporciones de ancho y alto resultantes del calculo
     * @throws Exception En caso de que el tipo deseado no sea aplicado correctamente.
     */
    public static ViewMesures calculateProporcionally(View view, float propotionWidth, float proportionHeight, int type) throws Exception {
        view.measure(display.getScreenWidth(), display.getScreenHeight());
        float anchoView = view.getMeasuredWidth();
        float altoView = view.getMeasuredHeight();
        // Ratio is height divided by width, e.g. a 200x100 view gives 0.5. A measured width of 0
        // yields Infinity or NaN.
        float proporcionCalculada = (altoView/anchoView);
        float anchoCalculado;
        float altoCalculado;
        switch (type){
            case PROPORTIONED_RESPECT_WIDTH:
                // Example on a 1080x1920 screen with propotionWidth 50 and ratio 0.5: width is 540
                // and height is 270. proportionHeight becomes round(270/1920*100) = 14.
                anchoCalculado = display.getScreenWidth() * (propotionWidth/100);
                altoCalculado = anchoCalculado * proporcionCalculada;
                // Overwrites the argument so the result reports the percentage actually used for
                // the derived side.
                proportionHeight = Math.round(altoCalculado/display.getScreenHeight() *100);
                break;
            case PROPORTIONED_RESPECT_HEIGHT:
                altoCalculado = display.getScreenHeight() * (proportionHeight/100);
                anchoCalculado = altoCalculado / proporcionCalculada;
                propotionWidth = Math.round(anchoCalculado/display.getScreenWidth() *100);
                break;
            case NON_PROPORTIONED:
                anchoCalculado = display.getScreenWidth() * (propotionWidth/100);
                altoCalculado = display.getScreenHeight() * (proportionHeight/100);
                break;
            default:
                throw new Exception("Type not correct!");
        }
        // The casts truncate toward zero. The view's layout params are changed in place.
        view.getLayoutParams().width = (int)anchoCalculado;
        view.getLayoutParams().height = (int)altoCalculado;
        // The ratio is returned times 100 and truncated, e.g. 0.5 becomes 50. getMesuresSize
        // returns it unscaled.
        return new ViewMesures(view.getLayoutParams().width, view.getLayoutParams().height, propotionWidth, proportionHeight, (int)(proporcionCalculada * 100));
    }

    /**
     * Metodo para calcular las proporciones (ancho y alto) de una vista, con respecto a otra de referencia
     * y al ancho /alto deseado en la vista.
     * @param view
     * @param propotionWidth
     * @param proportionHeight
     * @param type
     * @return ViewMesures con las medidas, ratio y proporciones de ancho y alto resultantes del calculo
     * @throws Exception En caso de que el tipo deseado no sea aplicado correctamente.
     */
    public static ViewMesures calculateProporcionally(View view, View viewProportional, int propotionWidth, int proportionHeight, int type) throws Exception {
        // The reference view's layout params must hold pixel sizes. MATCH_PARENT and WRAP_CONTENT
        // are negative constants and would carry into every result.
        int anchoViewProportional = viewProportional.getLayoutParams().width;
        int altoViewProportional = viewProportional.getLayoutParams().height;
        view.measure(anchoViewProportional, altoViewProportional);
        float anchoView = view.getMeasuredWidth();
        float altoView = view.getMeasuredHeight();
        float proporcionCalculada = (altoView/anchoView);
        float anchoCalculado;
        float altoCalculado;
        switch (type){
            case PROPORTIONED_RESPECT_WIDTH:
                // The percentages are ints here, so 100.0F forces float division. 50/100 in ints
                // would be 0.
                anchoCalculado = anchoViewProportional * (propotionWidth/100.0F);
                altoCalculado = anchoCalculado * proporcionCalculada;
                proportionHeight = Math.round(altoCalculado/altoViewProportional *100);
                break;
            case PROPORTIONED_RESPECT_HEIGHT:
                altoCalculado = altoViewProportional * (proportionHeight/100.0F);
                anchoCalculado = altoCalculado / proporcionCalculada;
                propotionWidth = Math.round(anchoCalculado/anchoViewProportional *100);
                break;
            case NON_PROPORTIONED:
                anchoCalculado = anchoViewProportional * (propotionWidth/100.0F);
                altoCalculado = altoViewProportional * (proportionHeight/100.0F);
                break;
            default:
                throw new Exception("Type not correct!");
        }
        view.getLayoutParams().width = (int)anchoCalculado;
        view.getLayoutParams().height = (int)altoCalculado;
        return new ViewMesures(view.getLayoutParams().width, view.getLayoutParams().height, propotionWidth, proportionHeight, (int)(proporcionCalculada * 100));
    }

    /**
     * Metodo para realizar el clculo unicamente en el ancho o alto respecto al
     * ancho o alto de la pantalla.
     * @param proportion
     * @param type
     * @return
     * @throws Exception En caso de que el tipo deseado no sea aplicado correctamente.
     */
    public static int calculateProportion(float proportion, int type) throws Exception{
        // Only the width and height types apply. NON_PROPORTIONED throws like an unknown type.
        int proport = 0;
        switch (type){
            case PROPORTIONED_RESPECT_WIDTH:
                proport = (int) (display.getScreenWidth() * (proportion/100));
                break;
            case PROPORTIONED_RESPECT_HEIGHT:
                proport = (int) (display.getScreenHeight() * (proportion/100));
                break;
            default:
                throw new Exception("Type not correct!");
        }
        return proport;
    }

    /**
     * Calculo de las medidas de un View respecto a la pantalla (ancho, alto, relacion alto-ancho)
     * @param view
     */
    public static ViewMesures getMesuresSize(View view) {
        view.measure(display.getScreenWidth(), display.getScreenHeight());
        float anchoView = view.getMeasuredWidth();
        float altoView = view.getMeasuredHeight();
        float proporcionCalculada = (altoView/anchoView);
        // The ratio is left unscaled and both percentages are 0.
        return new ViewMesures((int)anchoView, (int)altoView, 0, 0, proporcionCalculada);
    }

    public static DisplayCharacteristics getDisplay() {
        return display;
    }
}
