/*
 * Checks how Iniciador handles both permissions being refused. SEND_SMS is marked as needing a
 * rationale and a result with request code 3 is delivered, with both permissions denied. The test
 * expects a toast and exactly one dialog fragment, whose message is the SMS explanation string.
 * Pressing the dialog's positive button must finish the activity.
 */
package com.daldelin.kakuybreak.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class IniciadorRechazoTest extends ConStandIns {

    @Test
    public void unRechazoSeExplicaYAceptarCierra() {
        Iniciador iniciador = Robolectric.buildActivity(Iniciador.class).setup().get();
        // With the rationale flag set for SEND_SMS, the refusal is expected to bring up the
        // explanation dialog checked below.
        shadowOf(iniciador.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        iniciador.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Idling the main looper lets the posted toast and fragment transaction run before they
        // are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(1, iniciador.getSupportFragmentManager().getFragments().size());
        AlertDialog d = (AlertDialog) ((DialogFragment) iniciador.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertEquals(iniciador.getString(R.string.exp_solicitud_sms), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The finish happens in work posted by the click, so the looper is idled again before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(iniciador.isFinishing());
    }
}
