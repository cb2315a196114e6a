/*
 * Callback receiving parsed conversation data, or null when the request failed.
 */
package com.daldelin.kakuybreak.volley;

import com.daldelin.kakuybreak.pojos.DatosConversacion;

public interface OnConversationInfoRecoveredListener {
    void onConversationInfoRecovered(DatosConversacion datosConversacion);
}
