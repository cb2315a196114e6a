/*
 * Sends a verification SMS: when both the phone number and the key are non-empty, it builds the
 * message and sends it through the default SmsManager, otherwise it does nothing.
 */
package com.daldelin.kakuybreak.utils.MobileVerificator;

import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;

public class SmsSender {

    private static SmsSender instance;

    private SmsSender() {

    }

    public static SmsSender getInstance() {
        if (instance == null)
            instance = new SmsSender();

        return instance;
    }

    public static void sendMessage(String numeroTelefonico, String clave) {

        AppController.getAppContext().getPackageManager();

        if(!TextUtils.isEmpty(numeroTelefonico) && !TextUtils.isEmpty(clave)) {
            SmsManager smsManager = SmsManager.getDefault();
            // The message is the localized verification text, one space, then the key; for example
            // key 4821 gives "<text> 4821".
            String mensaje = AppController.getInstance().getResources().getString(R.string.sms_verification_txt) + " " + clave;
            smsManager.sendTextMessage(numeroTelefonico, null, mensaje, null, null);

            // La clave de verificacion no se escribe en el log
            Log.i("SMS__", "Numero: " + numeroTelefonico);
        }

    }

}
