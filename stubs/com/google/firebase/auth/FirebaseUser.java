// Stand-in for Firebase Auth's FirebaseUser: a uid and a token that can be renewed.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private String token = UUID.randomUUID().toString();

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public synchronized Task<GetTokenResult> getToken(boolean forceRefresh) {
        if (forceRefresh)
            token = UUID.randomUUID().toString();
        return Tasks.forResult(new GetTokenResult(token));
    }
}
