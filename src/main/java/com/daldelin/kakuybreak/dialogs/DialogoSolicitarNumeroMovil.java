/*
 * Asks for a value of exactly the maximum length given in the arguments, keeping the dialog open
 * and showing an error text until that length is met. Hint, input type and maximum length come
 * from the arguments bundle, the keyboard opens on the field, and the OK handler is installed in
 * onShow so it can stop the dialog from closing. Any edit hides the error again; only a valid
 * value reaches the OnDataIntroducedListener, and Cancel closes without notifying it.
 */
package com.daldelin.kakuybreak.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;

public class DialogoSolicitarNumeroMovil extends DialogFragment {
    private OnDataIntroducedListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the arguments
        Bundle args = getArguments();
        String hint = args.getString(DialogsConstants.ArgumentosDialogoSolicitarDato.HINT);
        int tipoInput = args.getInt(DialogsConstants.ArgumentosDialogoSolicitarDato.TYPE_INPUT);
        // Final because the OK handler compares the typed length with it.
        final int maxLength = args.getInt(DialogsConstants.ArgumentosDialogoSolicitarDato.MAX_LENGTH);
        // Build the dialog and set up the button click handlers
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View viewDialog = inflater.inflate(R.layout.dialog_solicitar_numero_movil, null);
        TextInputLayout input = (TextInputLayout) viewDialog.findViewById(R.id.dialog_texinputlayout);
        input.setHint(hint);

        final EditText editText = (EditText) viewDialog.findViewById(R.id.dialog_editText_dato);
        editText.setInputType(tipoInput);
        // The filter blocks input past maxLength, so only values that are too short can fail the
        // check below.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.requestFocus();
        // Posted to run once the field is attached to the window, after which showSoftInput can
        // open the keyboard.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        AppController.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(editText, 0);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                TextView mensaje = (TextView) viewDialog.findViewById(R.id.mensaje_no_correcto);
                // Clears the error as soon as the user edits, so the error only reflects the last
                // OK attempt.
                mensaje.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(viewDialog)
                .setPositiveButton(getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                    // Needed so AlertDialog creates the OK button; the handler that actually runs
                    // is attached in onShow.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(getString(R.string.dlg_btn_cancel), null);
        final AlertDialog d = builder.create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Buttons exist only once the dialog is shown, so they are looked up here; a
                // View.OnClickListener set directly replaces AlertDialog's own handler, which
                // would close the dialog on every press.
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText edit = (EditText) viewDialog.findViewById(R.id.dialog_editText_dato);
                        String dato = edit.getText().toString();
                        // With maxLength 9, a 9-digit entry is accepted, while a 7-digit entry
                        // shows the error and keeps the dialog open.
                        if (dato.length() == maxLength) {
                            if (listener != null) listener.onDataIntroduced(dato);
                            // Closed by hand because the replaced handler no longer dismisses the
                            // dialog.
                            d.cancel();
                        } else {
                            TextView mensaje = (TextView) viewDialog.findViewById(R.id.mensaje_no_correcto);
                            mensaje.setVisibility(View.VISIBLE);             //Aparece el mensaje de error (ya que esta oculto cuando se abre el dialogo)

                        }
                    }
                });
            }
        });

        return d;
    }

    public void setOnDataIntroducedListener(OnDataIntroducedListener listener) {
        this.listener = listener;
    }

}
