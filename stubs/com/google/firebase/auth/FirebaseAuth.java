// Stand-in for Firebase Auth's FirebaseAuth: e-mail/password accounts kept in memory for this JVM.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();
    /** e-mail -> {password, uid} */
    private final Map<String, String[]> cuentas = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser usuario;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** For tests: forgets every account and the signed-in user, without telling the listeners. */
    public static void clear() {
        synchronized (instance) {
            instance.cuentas.clear();
            instance.usuario = null;
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        avisar(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return usuario;
    }

    /**
     * Unlike Firebase Auth, whose tasks finish later and fail with FirebaseAuthException
     * subclasses, this stub returns tasks already complete and plain Exceptions; creating an
     * account signs it in at once, as the real one does.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (cuentas.containsKey(email))
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        cuentas.put(email, new String[]{password, UUID.randomUUID().toString().replace("-", "")});
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] cuenta = cuentas.get(email);
        if (cuenta == null)
            return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
        if (!cuenta[0].equals(password))
            return Tasks.forException(new Exception("The password is invalid."));
        if (usuario == null || !usuario.getUid().equals(cuenta[1]))
            cambiarUsuario(new FirebaseUser(cuenta[1]));
        return Tasks.forResult(new AuthResult());
    }

    public synchronized void signOut() {
        if (usuario != null)
            cambiarUsuario(null);
    }

    private void cambiarUsuario(FirebaseUser nuevo) {
        usuario = nuevo;
        for (AuthStateListener listener : listeners)
            avisar(listener);
    }

    /** Listeners are told on the main thread, as long as they are still attached. */
    private void avisar(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener))
                listener.onAuthStateChanged(this);
        });
    }
}
