/*
 * Callbacks that report a list position selected or deselected in a contact box.
 */
package com.daldelin.kakuybreak.customelements.cuadrocontactos;

public interface OnElementSelectionListener {
    void listElementSelected(int position);
    void listElementDeselected(int position);
}
