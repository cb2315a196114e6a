package com.daldelin.kakuybreak.pojos;

/**
 * Invitacion de invitations/{numero}/recibidas/{auth_key} en Firebase: quien invita, si ya se
 * ha leido y la keypass cifrada con la clave publica del invitado. La auth_key la pone quien
 * la lee.
 */
public class FirebaseInvitationsReceivedInfo {

    private String auth_key;
    private String origen;
    private boolean estado;
    private String keypass;

    public FirebaseInvitationsReceivedInfo() {
    }

    public String getAuth_key() {
        return auth_key;
    }

    public void setAuth_key(String auth_key) {
        this.auth_key = auth_key;
    }

    public String getOrigen() {
        return origen;
    }

    public void setOrigen(String origen) {
        this.origen = origen;
    }

    public boolean isEstado() {
        return estado;
    }

    public void setEstado(boolean estado) {
        this.estado = estado;
    }

    public String getKeypass() {
        return keypass;
    }

    public void setKeypass(String keypass) {
        this.keypass = keypass;
    }

    @Override
    public String toString() {
        return "FirebaseInvitationsReceivedInfo{auth_key=" + auth_key + ", origen=" + origen + ", estado=" + estado + "}";
    }
}
