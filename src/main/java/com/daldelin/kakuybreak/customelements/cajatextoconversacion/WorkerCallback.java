package com.daldelin.kakuybreak.customelements.cajatextoconversacion;

/**
 * Callback to implement the doWork method to do what you need in that
 * moment.
 */
public interface WorkerCallback {

    /**
     * Implement this method to do what you need.
     */
    void doWork();

}
