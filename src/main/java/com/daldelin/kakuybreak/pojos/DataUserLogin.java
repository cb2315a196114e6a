/*
 * Holds a user profile: name and number live in the PhoneContacts parent, and this class adds the
 * country prefix, photo, version and public key. validar builds a list of problems to show the
 * user. toJSON and fromJSON turn the profile into a JSON message and back, and toContentValues
 * turns it into a database row. The photo goes into JSON as Base64 text and into the row as raw
 * bytes, and both forms come from ImageUtils.bitmapToByteArray.
 */
package com.daldelin.kakuybreak.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.utils.ImageUtils;
import com.daldelin.kakuybreak.utils.PhoneNumberUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUserLogin extends PhoneContacts implements Serializable {

    // A Bitmap is not serializable: Java serialization leaves the photo out (toJSON and
    // toContentValues carry it).
    private transient Bitmap imagen;
    /**
     * The country prefix is kept apart from the number; toContentValues also stores the two
     * joined.
     */
    private String prefijo;
    /**
     * Both formats carry this value, but validar and toString do not read it.
     */
    private long version;
    private String publicKey;

    /**
     * Empty profile that fromJSON fills through the setters.
     */
    public DataUserLogin(){
        super(null, null);
        this.prefijo = null;
        this.imagen = null;
        this.version = 0;
        this.publicKey = null;
    }

    /**
     * Watch the argument order: prefix comes before number here, while the parent constructor
     * receives only name and number.
     */
    public DataUserLogin(String nombre, String prefijo, String numTelefono, Bitmap imagen, long version, String publicKey, String clave) {
        super(nombre, numTelefono);
        this.imagen = imagen;
        this.prefijo = prefijo;
        this.version = version;
        this.publicKey = publicKey;

    }

    public Bitmap getImagen() {
        return imagen;
    }

    public void setImagen(Bitmap imagen) {
        this.imagen = imagen;
    }

    /**
     * Spanish-named aliases over the parent's name and number accessors, so both naming styles
     * read and write the same fields.
     */
    public String getNombre() {
        return super.getName();
    }

    public void setNombre(String nombre) {
        super.setName(nombre);
    }

    public String getNumTelefono() {
        return super.getNumber();
    }

    public void setNumTelefono(String numTelefono) {
        super.setNumber(numTelefono);
    }

    public String getPrefijo() {
        return prefijo;
    }

    public void setPrefijo(String prefijo) {
        this.prefijo = prefijo;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String toString() {
        return "DataUserLogin{" +
                "imagen=" + getImagen() +
                ", nombre='" + getNombre() + '\'' +
                ", prefijo='" + getPrefijo() + '\'' +
                ", numTelefono='" + getNumTelefono() + '\'' +
                '}';
    }

    /**
     * Returns one line per problem, each made of a dash, a localized message and a newline; an
     * empty string means the profile passed. Example: no photo and an empty name give two lines,
     * and the length check below is skipped whenever the prefix or the number is missing.
     */
    public String validar(Context context) {
        String resultado = "";
        boolean numberValid = false;
        boolean prefixValid = false;

        if(getImagen() == null){
            resultado += "-" + context.getResources().getString(R.string.dlg_datos_mensaje_no_foto) + "\n";
        }
        if(getPrefijo() == null || TextUtils.isEmpty(getPrefijo())){
            resultado += "-" + context.getResources().getString(R.string.dlg_datos_mensaje_no_prefijo) + "\n";
        } else{
            prefixValid = true;
        }

        if(getNumTelefono() == null || TextUtils.isEmpty(getNumTelefono())){
            resultado += "-" + context.getResources().getString(R.string.dlg_datos_mensaje_no_numero) + "\n";
        } else{
            numberValid = true;
        }
        if(getNombre() == null || TextUtils.isEmpty(getNombre())){
            resultado += "-" + context.getResources().getString(R.string.dlg_datos_mensaje_no_nombre) + "\n";
        }
        // Compares the length PhoneNumberUtils expects for this prefix with the length of the
        // number after addZeroNumber has adjusted it; any mismatch adds one line.
        if(numberValid && prefixValid) {
            if (PhoneNumberUtils.getCountryNumberSize(getPrefijo()) != PhoneNumberUtils.addZeroNumber(getPrefijo(), getNumTelefono()).length()) {
                resultado += "-" + context.getResources().getString(R.string.dlg_datos_mensaje_numero_no_valido) + "\n";
            }
        }
        return resultado;
    }

    /**
     * Returns null instead of throwing if any put fails with JSONException.
     */
    public JSONObject toJSON(){
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("nombre", this.getNombre());
            object.put("prefijo", this.getPrefijo());
            object.put("numero", this.getNumTelefono());
            object.put("imagen", Base64.encodeToString(ImageUtils.bitmapToByteArray(this.getImagen()), Base64.DEFAULT));
            object.put("version", this.getVersion());
            object.put("publicKey", this.getPublicKey());
        } catch (JSONException ex) {
            ex.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Reads the keys that toJSON writes. A missing key makes getString or getLong throw, and the
     * method then returns null rather than a half-filled user. If the Base64 bytes do not decode
     * as an image, BitmapFactory returns null and the photo stays empty.
     */
    public static DataUserLogin fromJSON(JSONObject object){
        DataUserLogin user = new DataUserLogin();
        try {
            user.setNombre(object.getString("nombre"));
            user.setPrefijo(object.getString("prefijo"));
            user.setNumTelefono(object.getString("numero"));
            user.setVersion(object.getLong("version"));
            user.setPublicKey(object.getString("publicKey"));

            byte[] data = Base64.decode(object.getString("imagen"), Base64.DEFAULT);
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            user.setImagen(bmp);

        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * In the row, num_completo holds prefix and number joined, so prefix 34 and number 612 give
     * 34612, while the prefijo and numero columns keep each part.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("nombre", this.getNombre());
        values.put("num_completo", this.getPrefijo()+this.getNumTelefono());
        values.put("prefijo", this.getPrefijo());
        values.put("numero", this.getNumTelefono());
        values.put("foto", ImageUtils.bitmapToByteArray(this.getImagen()));
        values.put("version", this.getVersion());
        values.put("publicKey", this.getPublicKey());
        return values;
    }
}
