// Stand-in for Firebase core's FirebaseOptions: an empty options object.
package com.google.firebase;

import android.content.Context;

public class FirebaseOptions {
    public static FirebaseOptions fromResource(Context context) {
        return new FirebaseOptions();
    }
}
