/*
 * Callback ElementoBotonAltaNombre fires after posting new text and recounting lines.
 */
package com.daldelin.kakuybreak.customelements.botones;

public interface OnNewLineAddedListener {
    void onNewLineAdded();
}
