/*
 * Checks that SmsReceiver hands its listener only the trailing key of a message from the
 * receiver's own number that carries the verification text; llegada builds the broadcast such a
 * message raises.
 */
package com.daldelin.kakuybreak.utils.MobileVerificator;

import android.content.Intent;

import com.daldelin.kakuybreak.ConStandIns;
import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SmsReceiverTest extends ConStandIns {

    /** The SMS_RECEIVED broadcast of the phone network: one 3GPP SMS-DELIVER PDU from an international number, text in UCS-2. */
    public static Intent llegada(String de, String texto) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The number loses "+" and is padded with F to an even digit count, then written as
        // swapped semi-octets: "34600111222" has 11 digits, becomes "34600111222F", and "34" goes
        // out as 0x43.
        String d = de.replace("+", ""), p = d.length() % 2 == 1 ? d + "F" : d;
        o.write(0);
        o.write(0x04);
        // The address length counts digits, 11 here, not octets.
        o.write(d.length());
        o.write(0x91);
        for (int i = 0; i < p.length(); i += 2)
            o.write(Integer.parseInt("" + p.charAt(i + 1) + p.charAt(i), 16));
        o.write(0);
        o.write(0x08);
        o.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        byte[] ud = texto.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length is the UCS-2 byte count, two per character of these texts.
        o.write(ud.length);
        o.write(ud, 0, ud.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{o.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void soloPasaLaClaveDelTextoDeVerificacionDelPropioNumero() {
        String texto = AppController.getAppContext().getString(R.string.sms_verification_txt);
        List<String> claves = new ArrayList<>();
        SmsReceiver receptor = new SmsReceiver("+34600111222");
        receptor.setOnSmsReceivedListener(claves::add);
        // Right text from another number, then own number with other text, then own number with
        // right text; only the last passes "333".
        receptor.onReceive(AppController.getAppContext(), llegada("+34699999999", texto + " 111"));
        receptor.onReceive(AppController.getAppContext(), llegada("+34600111222", "Hola 222"));
        receptor.onReceive(AppController.getAppContext(), llegada("+34600111222", texto + " 333"));
        assertEquals(Arrays.asList("333"), claves);
    }
}
