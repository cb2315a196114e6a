/*
 * Shows the bundled HTML page raw/politica.html in a WebView, with one OK button that runs the
 * optional action from setActionOnPositiveButton and then closes the dialog. The WebView sits in
 * an inflated layout handed to AlertDialog through setView.
 */
package com.daldelin.kakuybreak.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.daldelin.kakuybreak.R;

public class DialogoInformativoPolitica extends android.support.v4.app.DialogFragment{

    private AlertDialog.Builder builder;
    private Actionable action;

    public DialogoInformativoPolitica(){

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the arguments
        Bundle args = getArguments();
        String titulo = args.getString(DialogsConstants.ArgumentosDialogoInformativo.TITULO);
        String mensaje = args.getString(DialogsConstants.ArgumentosDialogoInformativo.MENSAJE);
        // Build the dialog and set up the button click handlers

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.dialog_informativo_politica, null);

        // The layout must contain a WebView with this id, or the cast or the loadUrl call fails.
        WebView webview = (WebView) viewDialog.findViewById(R.id.webview_dialog);
        // The android_res scheme loads politica.html from the app's res/raw folder, so the page
        // needs no network access.
        webview.loadUrl("file:///android_res/raw/politica.html");

        builder = new AlertDialog.Builder(getActivity());

        builder.setView(viewDialog)
                .setPositiveButton(getResources().getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without an action, OK only closes the dialog.
                        if(action!=null){
                            action.doAction();
                        }
                        dialog.cancel();

                    }
                });

        return builder.create();
    }

    /**
     * Set before the user presses OK; a later call replaces the action.
     */
    public void setActionOnPositiveButton(Actionable action){
        this.action = action;
    }

}
