/*
 * Shows a titled message with no buttons that back presses and outside touches cannot close, so it
 * stays until code dismisses the fragment.
 */
package com.daldelin.kakuybreak.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class DialogoEsperandoUsuario extends android.support.v4.app.DialogFragment{

    private AlertDialog.Builder builder;
    private Actionable action;

    public DialogoEsperandoUsuario(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the arguments
        Bundle args = getArguments();
        // Title and message must be in the arguments bundle before showing; a missing key gives
        // null text.
        String titulo = args.getString(DialogsConstants.ArgumentosDialogoInformativo.TITULO);
        String mensaje = args.getString(DialogsConstants.ArgumentosDialogoInformativo.MENSAJE);
        // Build the dialog; it cannot be dismissed by the user

        builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(titulo)
                .setMessage(mensaje)
                .setCancelable(false);

        // DialogFragment applies its own cancelable flag to the dialog it shows, so the builder's
        // flag alone would not stop cancelling.
        setCancelable(false);

        return builder.create();
    }

}
