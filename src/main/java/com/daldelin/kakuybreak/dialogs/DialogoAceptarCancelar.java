/*
 * Builds the dialog of DialogoInformativo and adds a cancel button; with a null listener, a tap on
 * it only dismisses the dialog.
 */
package com.daldelin.kakuybreak.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.daldelin.kakuybreak.R;

/**
 * DialogoInformativo con un boton de cancelar que solo cierra el dialogo.
 */
public class DialogoAceptarCancelar extends DialogoInformativo {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialogo = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // The cast picks the setButton overload that takes a click listener; a null one needs it
        // to compile unambiguously.
        dialogo.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dlg_btn_cancel), (DialogInterface.OnClickListener) null);
        return dialogo;
    }
}
