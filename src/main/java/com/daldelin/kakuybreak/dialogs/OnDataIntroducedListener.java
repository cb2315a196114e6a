/*
 * Receives the text a user confirmed in a data-entry dialog.
 */
package com.daldelin.kakuybreak.dialogs;

public interface OnDataIntroducedListener {
    void onDataIntroduced(String dato);
}
