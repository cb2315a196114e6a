/*
 * Adds a free-text comment to DataUserLogin. DatosConversacion keeps its guests as these objects,
 * which can be built from separate fields or copied from an existing profile.
 */
package com.daldelin.kakuybreak.pojos;

import android.graphics.Bitmap;

import java.io.Serializable;

public class KakuyContacts extends DataUserLogin implements Serializable {

    private String comentario;

    /**
     * Number comes before prefix here, and both are passed on in the parent's prefix-then-number
     * order.
     */
    public KakuyContacts(String nombre, String numero, String prefijo, Bitmap imagen, long version, String publicKey, String comentario, String clave) {
        super(nombre, prefijo, numero, imagen, version, publicKey, clave);
        this.comentario = comentario;
    }

    public KakuyContacts(DataUserLogin data){
        super(data.getNombre(), data.getPrefijo(), data.getNumTelefono(), data.getImagen(), data.getVersion(), data.getPublicKey(), null);
        this.comentario = "";
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    /**
     * True when the number, name or prefix is null; photo, version and key are not checked.
     */
    public boolean isNull(){
        return (this.getNumTelefono() == null || this.getNombre() == null || this.getPrefijo() == null);
    }
}
