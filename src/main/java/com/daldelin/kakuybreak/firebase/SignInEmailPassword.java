/*
 * Wraps Firebase email and password authentication in a lazily created singleton that tracks
 * sign-in state and forwards results to optional callbacks. The constructor registers an auth
 * state listener that sets the connected flag on sign-in. On a sign-out that follows a sign-in,
 * the listener clears the singleton and unregisters itself, so the next getInstance builds a fresh
 * object with a new listener. Account creation, both sign-in overloads and token refresh are
 * asynchronous, and each reports through its listener field only when that field has been set.
 * Callbacks must therefore be set on the instance in use before the call, and set again after a
 * sign-out replaces that instance.
 */
package com.daldelin.kakuybreak.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.application.AppController;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

public class SignInEmailPassword
{
    /**
     * Written only by the auth state listener: false until the first signed-in callback, and false
     * again after a sign-out that follows one.
     */
    private boolean connected;
    private OnUserAccountListener userAccountListener;
    private OnUserLoginListener userLoginListener;
    private OnUpdatedTokenListener updatedTokenListener;

    private static SignInEmailPassword instance;
    private static String TAG = "SignInEmailPassword";
    /**
     * Static and reassigned on every constructor run, so after a sign-out drops the singleton it
     * refers to whatever the next instance fetched.
     */
    public static FirebaseAuth mAuth;
    /**
     * Static so the listener can unregister itself through this field; a new instance overwrites
     * it with its own listener.
     */
    private static FirebaseAuth.AuthStateListener mAuthListener;

    private SignInEmailPassword()
    {
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener()
        {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth)
            {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null)
                {
                    // User is signed in
                    Log.i("CONNECTED_TIME", "conectado a las: " + String.valueOf(System.currentTimeMillis()));
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());

                    connected = true;
                }
                else
                {
                    // User is signed out
                    Log.i("CONNECTED_TIME", "desconectado a las: " + String.valueOf(System.currentTimeMillis()));

                    Log.d(TAG, "onAuthStateChanged:signed_out");

                    // Only a sign-out after a sign-in drops this instance; the first call, made
                    // while still signed out, keeps the listener for the sign-in that follows.
                    if (connected)
                    {
                        connected = false;
                        instance = null;

                        // Remove the listener!
                        mAuth.removeAuthStateListener(mAuthListener);
                    }
                }
            }
        };
        // Each instance registers exactly one listener here, and it stays attached until the
        // sign-out branch removes it.
        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * Lazily creates the singleton. After a sign-out has set instance to null, this creates a new
     * object, and listeners set on the old one no longer receive callbacks.
     */
    public static SignInEmailPassword getInstance()
    {
        if (instance == null)
            instance = new SignInEmailPassword();

        return instance;
    }

    /**
     * Registers a Firebase account whose address and password are both derived from the
     * 'num_completo' value in the private 'KakuyUser' preferences. On success it calls
     * userAccountListener.onUserAccountCreated; on failure it passes the listener a localized
     * error string. With no listener set, the result is only logged.
     */
    public void createAccount()
    {
        SharedPreferences oPreferences = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);

        String email = oPreferences.getString("num_completo", null);

        String mail = email + "@mail.example";
        String password = email;
        mAuth.createUserWithEmailAndPassword(mail, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task)
                    {
                        Log.d(TAG, "createUserWithEmail: onComplete:" + task.isSuccessful());

                        if (task.isSuccessful())
                        {
                            if (userAccountListener != null)
                            {
                                Log.d(TAG, "createUserWithEmail: userAccountListener");

                                userAccountListener.onUserAccountCreated();
                            }
                        }
                        else
                        {
                            if (userAccountListener != null)
                                userAccountListener.onUserAccountProblemCreating(AppController.getAppContext().getString(R.string.account_error_creation));
                        }
                    }
                });
    }

    /**
     * Signs in with credentials derived exactly as in createAccount, so it only matches an account
     * created from the same stored value; the outcome goes to userLoginListener if one is set.
     */
    public void signIn()
    {
        SharedPreferences oPreferences = AppController.getAppContext().getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);

        String email = oPreferences.getString("num_completo", null);

        String mail = email + "@mail.example";
        String password = email;
        mAuth.signInWithEmailAndPassword(mail, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task)
                    {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (task.isSuccessful())
                        {
                            if (userLoginListener != null)
                                userLoginListener.onUserLoginOK();
                        }
                        else
                        {
                            if (userLoginListener != null)
                                userLoginListener.onUserLoginError();
                        }

                    }
                });
    }

    /**
     * Signs in with caller-supplied credentials. The completion callback runs for both success and
     * failure, so userLoginListener hears every outcome from there.
     */
    public void signIn(String correo_usuario, String correo_password)
    {
        mAuth.signInWithEmailAndPassword(correo_usuario, correo_password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task)
                    {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        if (task.isSuccessful())
                        {
                            if (userLoginListener != null)
                                userLoginListener.onUserLoginOK();
                        }
                        else
                        {
                            if (userLoginListener != null)
                                userLoginListener.onUserLoginError();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                    }
                });
    }

    /**
     * Triggers the auth state listener; if the user was connected, that callback clears the
     * singleton and unregisters the listener, so callers should fetch a new instance afterwards.
     */
    public void signOut()
    {
        mAuth.signOut();
    }

    public void setOnUserAccountCreatedListener(OnUserAccountListener listener)
    {
        userAccountListener = listener;
    }

    public void setOnUserLoginListener(OnUserLoginListener listener)
    {
        userLoginListener = listener;
    }

    /**
     * Reflects only the last auth state callback this instance received, not a direct query of
     * Firebase.
     */
    public boolean isConnected()
    {
        return connected;
    }

    /**
     * Forces a token refresh from the server through getToken(true) and hands the new token string
     * to updatedTokenListener. A user must be signed in, since the current user is dereferenced
     * without a null check.
     */
    public void getUpdatedToken()
    {
        mAuth.getCurrentUser().getToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task)
                    {
                        // Failures are reported by the failure listener
                        if (updatedTokenListener != null && task.isSuccessful())
                            updatedTokenListener.updatedCorrect(task.getResult().getToken());
                    }
                })
                .addOnFailureListener(new OnFailureListener()
                {
                    @Override
                    public void onFailure(@NonNull Exception e)
                    {
                        if (updatedTokenListener != null)
                            updatedTokenListener.updatedError(e.getMessage());
                    }
                });
    }

    public void setOnUpdatedTokenListener(OnUpdatedTokenListener listener)
    {
        updatedTokenListener = listener;
    }


}
