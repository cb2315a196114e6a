package com.daldelin.kakuybreak.customelements.botones;

/**
 * This listener will be called when the size has to be restored.
 */
public interface OnRestoreSizeListener {

    /**
     * Called on every subscriber when the size has to be restored.
     */
    public void onRestoreSize();

}
