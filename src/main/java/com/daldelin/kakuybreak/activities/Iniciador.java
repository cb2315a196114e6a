/*
 * Launch activity that makes sure SEND_SMS and READ_CONTACTS are granted before moving on.
 * onCreate checks both permissions and asks for any missing ones in a single request. If nothing
 * is missing, it goes straight to the next screen. onRequestPermissionsResult continues the flow
 * once the user answers: both granted leads to the next screen. Otherwise, for each refused
 * permission, it shows an explanation dialog whose positive button closes the activity, or a toast
 * pointing to settings. The next screen is the login screen when saved preferences exist, and the
 * login-data screen otherwise. The activity finishes after launching it.
 */
package com.daldelin.kakuybreak.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.dialogs.Actionable;
import com.daldelin.kakuybreak.dialogs.DialogoInformativo;
import com.daldelin.kakuybreak.preferences.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Iniciador extends AppCompatActivity {

    private Intent intent;
    private final String TAG = "PERMISOS";
    private static final int MY_PERMISSIONS_REQUEST_CONTACTOS = 1;
    private static final int MY_PERMISSIONS_REQUEST_SMS = 2;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 3;
    private boolean permisoSMSSolicitado;
    private boolean permisoContactosSolicitado;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off window animations for this activity's window.
        getWindow().setWindowAnimations(0);
        // Returns false when a request was made; the flow then continues in
        // onRequestPermissionsResult.
        if (checkAndRequestPermissions()) {
            cargarSiguienteActividad();
        }
    }

    private boolean checkAndRequestPermissions() {

        int permissionSMS = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS);

        int permissionContacts = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionContacts != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (permissionSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The request code must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Both permissions start as granted, so one that was not part of this request
                // counts as granted. Example: only SEND_SMS was requested and granted, so
                // READ_CONTACTS keeps its default and the next screen opens.
                Map<String, Integer> perms = new HashMap<String, Integer>();

                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                // An empty result array ends the handler without any action, leaving the activity
                // on screen.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "sms & location services permission granted");
                        cargarSiguienteActividad();
                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // The rationale check is true when the user refused before without
                        // choosing not to be asked again. When it is false, a toast is shown
                        // instead.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                            mostrarDialogoInformacionPermisoSMS(false);
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                        // Checked independently of SEND_SMS, so up to two dialogs or toasts can
                        // appear.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                            mostrarDialogoInformacionPermisoContactos(false);
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Builds an alert whose OK and Cancel buttons share the same listener.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * The title and message go to DialogoInformativo as arguments under the keys TITULO and
     * MENSAJE.
     */
    private void mostrarDialogoInformacionPermisoContactos(final boolean requestPermissonAfter){
        DialogoInformativo dialog = new DialogoInformativo();
        Bundle bundle = new Bundle();
        bundle.putString("TITULO", getResources().getString(R.string.dlg_solicitar_permiso));
        bundle.putString("MENSAJE", getResources().getString(R.string.exp_solicitud_leer_contactos));
        dialog.setArguments( bundle );
        dialog.setActionOnPositiveButton(new Actionable() {
            @Override
            public void doAction() {
                // With true, the positive button requests READ_CONTACTS again under its own
                // request code. With false, as both callers pass, it closes the activity.
                if(requestPermissonAfter == true) {
                    ActivityCompat.requestPermissions(Iniciador.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_CONTACTOS);
                }else{
                    finish();
                }
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog,null);
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, at the cost of the dialog possibly not being restored.
        ft.commitAllowingStateLoss();
    }

    private void mostrarDialogoInformacionPermisoSMS(final boolean requestPermissonAfter){
        DialogoInformativo dialog = new DialogoInformativo();
        Bundle bundle = new Bundle();
        bundle.putString( "TITULO", getResources().getString(R.string.dlg_solicitar_permiso) );
        bundle.putString( "MENSAJE", getResources().getString(R.string.exp_solicitud_sms) );
        dialog.setArguments( bundle );
        dialog.setActionOnPositiveButton(new Actionable() {
            @Override
            public void doAction() {
                if(requestPermissonAfter == true) {
                    ActivityCompat.requestPermissions(Iniciador.this,
                            new String[]{Manifest.permission.SEND_SMS},
                            MY_PERMISSIONS_REQUEST_SMS);
                }else{
                    finish();
                }
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog,null);
        ft.commitAllowingStateLoss();
    }

    private void cargarSiguienteActividad() {
        // Existing preferences send the user to Pantalla_1_LogIn; otherwise the user goes to
        // Pantalla_2_LogInData to enter data.
        if (PreferencesUtils.existsPreferences()) {
            intent = new Intent(this, Pantalla_1_LogIn.class);
        } else {
            intent = new Intent(this, Pantalla_2_LogInData.class);
        }
        startActivity(intent);
        // Finishing removes this activity from the back stack, so Back does not return to the
        // permission check.
        finish();
    }
}
