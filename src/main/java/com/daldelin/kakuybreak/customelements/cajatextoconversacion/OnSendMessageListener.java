package com.daldelin.kakuybreak.customelements.cajatextoconversacion;

/**
 * This listener will called when the user submit the chat message on the input box.
 */
public interface OnSendMessageListener {

    /**
     * Method to implement to what is going to happen when the
     * message is finally send.
     * @param mensaje
     */
    void onSendMessage(String mensaje);

}
