/*
 * Callback the informative dialogs run when their OK button is pressed.
 */
package com.daldelin.kakuybreak.dialogs;

public interface Actionable {
    void doAction();
}
