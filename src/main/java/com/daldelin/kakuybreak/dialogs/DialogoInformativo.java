/*
 * Shows a titled message with one OK button; pressing it runs the action given to
 * setActionOnPositiveButton, if any, and then closes the dialog. Title and message come from the
 * arguments bundle, which must be set before the dialog is shown.
 */
package com.daldelin.kakuybreak.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.daldelin.kakuybreak.R;

public class DialogoInformativo extends android.support.v4.app.DialogFragment{

    private AlertDialog.Builder builder;
    private Actionable action;

    public DialogoInformativo(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the arguments
        Bundle args = getArguments();
        String titulo = args.getString(DialogsConstants.ArgumentosDialogoInformativo.TITULO);
        String mensaje = args.getString(DialogsConstants.ArgumentosDialogoInformativo.MENSAJE);
        // Build the dialog and set up the button click handlers

        builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(titulo)
                .setMessage(mensaje)
                .setPositiveButton(getResources().getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no action registered, OK just closes the dialog.
                        if(action!=null){
                            action.doAction();
                        }
                        // Cancel runs after the action, so the action executes while the dialog is
                        // still on screen.
                        dialog.cancel();

                    }
                });

        return builder.create();
    }

    /**
     * Must be called before the user presses OK; a later call replaces the earlier action.
     */
    public void setActionOnPositiveButton(Actionable action){
        this.action = action;
    }

}
