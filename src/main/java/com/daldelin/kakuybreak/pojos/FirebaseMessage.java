/*
 * Plain data holder for one chat message, with a no-argument constructor and getter and setter
 * pairs that Firebase uses to map the node fields; isNull flags nodes that lack the required
 * fields.
 */
package com.daldelin.kakuybreak.pojos;

/**
 * Mensaje de conversations/{auth_key}/{key} en Firebase. La key no se guarda en el nodo: la
 * pone quien lo lee.
 */
public class FirebaseMessage {

    /**
     * Null until the reader calls setKey with the node's key.
     */
    private String key;
    private String usuario;
    private String mensaje;
    /**
     * Time as text; timestamp_ms holds it as milliseconds, and each is set on its own, so nothing
     * keeps the two in step.
     */
    private String timestamp;
    /**
     * Stays 0 when the node has no such field, since a long cannot be null.
     */
    private long timestamp_ms;
    private String estado;

    public FirebaseMessage() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp_ms() {
        return timestamp_ms;
    }

    public void setTimestamp_ms(long timestamp_ms) {
        this.timestamp_ms = timestamp_ms;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    /**
     * True si falta el usuario o el mensaje.
     */
    public boolean isNull() {
        // Only usuario and mensaje count: a message with no timestamp or estado still passes.
        return usuario == null || mensaje == null;
    }

    @Override
    public String toString() {
        // The message text is left out of the log line.
        return "FirebaseMessage{key=" + key + ", usuario=" + usuario + ", timestamp=" + timestamp + ", estado=" + estado + "}";
    }
}
