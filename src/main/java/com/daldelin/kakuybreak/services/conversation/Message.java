package com.daldelin.kakuybreak.services.conversation;

/**
 * Mensaje de una conversacion en segundo plano: la key de Firebase y su texto.
 */
public class Message {

    private final String key;
    private String message;

    public Message(String key, String message) {
        this.key = key;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
