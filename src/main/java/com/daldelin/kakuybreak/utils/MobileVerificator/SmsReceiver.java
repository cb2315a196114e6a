/*
 * Once a listener is set, joins the parts of an incoming SMS sent from the given number, finds the
 * verification text in them and passes the first word after it to the listener.
 */
package com.daldelin.kakuybreak.utils.MobileVerificator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.error.LogError;

/**
 * Recibe los SMS que llegan del numero del usuario y entrega al listener la clave que sigue al
 * texto de verificacion (SmsSender envia "texto clave").
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsReceiver";

    private final String numero;
    private OnSmsReceivedListener listener;

    public SmsReceiver(String numero) {
        this.numero = numero;
    }

    public void setOnSmsReceivedListener(OnSmsReceivedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Without a listener there is no one to hand the key to, so it returns before reading
            // anything; other broadcast actions are ignored too.
            if (listener == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
                return;
            // Un SMS largo llega en varias partes
            StringBuilder cuerpo = new StringBuilder();
            for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                // PhoneNumberUtils.compare matches numbers written in different formats; parts
                // from any other sender are skipped.
                if (sms != null && PhoneNumberUtils.compare(numero, sms.getOriginatingAddress()))
                    cuerpo.append(sms.getMessageBody());
            }
            String texto = context.getString(R.string.sms_verification_txt);
            int inicio = cuerpo.indexOf(texto);
            if (inicio < 0)
                return;
            // With a verification text "Code:" and a body "Code: 4821 ok", the rest " 4821 ok" is
            // trimmed and split on whitespace, giving "4821".
            String clave = cuerpo.substring(inicio + texto.length()).trim().split("\\s+")[0];
            // The key is empty when nothing follows the verification text.
            if (!clave.isEmpty())
                listener.onSmsReceived(clave);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception is logged and swallowed, so onReceive itself never throws.
            LogError.reportError(TAG, ex);
        }
    }
}
