/*
 * Shows a fixed inflated layout with one OK button; pressing it runs the action given to
 * setActionOnPositiveButton, if any, then closes the dialog. The text shown comes from the layout
 * rather than from arguments.
 */
package com.daldelin.kakuybreak.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.daldelin.kakuybreak.R;

public class DialogoInformativoErrorClave extends DialogFragment {

    private AlertDialog.Builder builder;
    private Actionable action;

    public DialogoInformativoErrorClave(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the arguments
        Bundle args = getArguments();
        // Build the dialog and set up the button click handlers

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog attaches the view itself through
        // setView.
        View viewDialog = inflater.inflate(R.layout.dialog_informativo_error_clave, null);

        builder = new AlertDialog.Builder(getActivity());

        builder.setView(viewDialog)
                .setPositiveButton(getResources().getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action is optional; without one, OK only closes the dialog.
                        if(action!=null){
                            action.doAction();
                        }
                        dialog.cancel();

                    }
                });

        return builder.create();
    }

    /**
     * A later call replaces the earlier action.
     */
    public void setActionOnPositiveButton(Actionable action){
        this.action = action;
    }

}
