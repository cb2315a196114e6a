package com.daldelin.kakuybreak.customelements.cajatextoconversacion;

/**
 * Let us know when the timmer of TimerWriting class ends.
 */
public interface OnWrittingTimerEnddedListener {

    /**
     * Method to implement that will be called when TimerWriting ends.
     */
    void onWritingTimerEnd(TimerWriting timer);

}
