/*
 * Callback receiving a user lookup result; its data is null on failure.
 */
package com.daldelin.kakuybreak.volley;

import com.daldelin.kakuybreak.pojos.WrapperDataUserLogin;

public interface OnUserFoundedListener {
    void onUserFounded(WrapperDataUserLogin wrapperDataUserLogin);
}
