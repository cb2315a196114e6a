/*
 * Asks the user for one line of text and hands it to an OnDataIntroducedListener when OK is
 * pressed. Hint, input type and maximum length come from the arguments bundle, which must be set
 * before showing, and the keyboard opens on the text field by itself. Cancel closes the dialog
 * without notifying the listener, and what was typed is not checked.
 */
package com.daldelin.kakuybreak.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;

public class DialogoSolicitarDato extends DialogFragment{

    private OnDataIntroducedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the arguments
        Bundle args = getArguments();
        String hint = args.getString(DialogsConstants.ArgumentosDialogoSolicitarDato.HINT);
        int tipoInput = args.getInt(DialogsConstants.ArgumentosDialogoSolicitarDato.TYPE_INPUT);
        // Read with getInt, so a missing MAX_LENGTH gives 0 and the length filter below then
        // accepts no characters.
        final int maxLength = args.getInt(DialogsConstants.ArgumentosDialogoSolicitarDato.MAX_LENGTH);
        // Build the dialog and set up the button click handlers
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View viewDialog = inflater.inflate(R.layout.dialog_solicitar_dato, null);
        TextInputLayout input = (TextInputLayout) viewDialog.findViewById(R.id.dialog_texinputlayout);
        input.setHint(hint);

        final EditText editText = (EditText) viewDialog.findViewById(R.id.dialog_editText_dato);
        // tipoInput is an InputType flag set; for example TYPE_CLASS_NUMBER brings up a numeric
        // keyboard.
        editText.setInputType(tipoInput);
        // The filter truncates typed or pasted text, so with maxLength 10 a 12-character paste
        // keeps only the first 10 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.requestFocus();
        // Posted so it runs after the view is attached to the dialog window; asking for the soft
        // keyboard before that has no effect.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        AppController.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(viewDialog)
                .setPositiveButton(getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        EditText edit = (EditText) viewDialog.findViewById(R.id.dialog_editText_dato);
                        String dato = edit.getText().toString();
                        // The text is passed on as typed, possibly empty; with no listener set it
                        // is dropped.
                        if (listener != null) listener.onDataIntroduced(dato);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.dlg_btn_cancel), null);

        return builder.create();
    }


    public void setOnDataIntroducedListener(OnDataIntroducedListener listener){
        this.listener = listener;
    }

}
