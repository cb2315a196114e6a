/*
 * Callback that TimerConversacion calls when its countdown runs out, passing the key the timer was
 * given.
 */
package com.daldelin.kakuybreak.customelements.timer_conversacion;

public interface OnTimerEnddedListener {
    public void onTimerEnd(String authKey);
}
