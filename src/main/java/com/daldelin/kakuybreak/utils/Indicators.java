package com.daldelin.kakuybreak.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;

import com.daldelin.kakuybreak.application.AppController;

/**
 * Collection of function to activate indicator of the phone: sound, notification, vibrate ...
 */

public class Indicators {

    private static final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    static final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 10);

    /**
     * Generate beep sound on the phone.
     */
    public static void beep()
    {
        tg.startTone(ToneGenerator.TONE_PROP_BEEP);

    }

    /**
     * Generate notification sound with default notification sound of the phone.
     */
    public static void notifySound(){

        Ringtone r = RingtoneManager.getRingtone(AppController.getAppContext(), soundUri);
        r.play();

    }
    public static void vibrate(){

        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) AppController.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(1000);
    }
}
