/*
 * Callback that gets received invitations one at a time, not as a list.
 */
package com.daldelin.kakuybreak.firebase;

import com.daldelin.kakuybreak.pojos.FirebaseInvitationsReceivedInfo;

/**
 * Avisa de cada invitacion recibida.
 */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(FirebaseInvitationsReceivedInfo invitation);
}
