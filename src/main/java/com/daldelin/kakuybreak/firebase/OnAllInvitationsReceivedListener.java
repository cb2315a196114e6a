package com.daldelin.kakuybreak.firebase;

import com.daldelin.kakuybreak.pojos.FirebaseInvitationsReceivedInfo;

import java.util.ArrayList;

/**
 * Entrega todas las invitaciones no leidas de una vez (la lista puede estar vacia).
 */
public interface OnAllInvitationsReceivedListener {
    void onAllInvitationReceived(ArrayList<FirebaseInvitationsReceivedInfo> invitaciones);
}
