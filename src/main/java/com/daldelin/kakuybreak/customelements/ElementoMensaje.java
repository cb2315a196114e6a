package com.daldelin.kakuybreak.customelements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Layout custom con la estructura requerida para los mensajes en la pantalla de conversacion
 * puede estar alineado a la izquierda o a la derecha
 *
 */
public class ElementoMensaje extends LinearLayout {

    private Context context;
    private TextView texto;
    private ImageView piquito;
    private TextView nombre_autor;
    private CircleImageView imagen_autor;
    private ImageView visto;
    private String key;
    /**
     * These are the only alignments setAlineacion accepts; any other value inflates nothing and
     * returns null.
     */
    public static final int IZQUIERDA = -1;
    public static final int DERECHA = 1;

    /**
     * The child fields stay null until setAlineacion runs, so setters called before it throw
     * NullPointerException.
     */
    public ElementoMensaje(Context context) {
        super(context);
        this.context = context;
    }

    public ElementoMensaje(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ElementoMensaje(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public ElementoMensaje(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Convierte dps a pixeles
     * @param dps Numero de dps a convertir
     * @return Numero de pixeles
     */
    private int dpToPx(int dps) {
        // Rounded to the nearest pixel. For example, 10 dp gives 20 px at density 2.0 and 15 px at
        // density 1.5.
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = Math.round((float) dps * scale);
        return pixels;
    }

    /**
     * Establece el texto del mensaje
     * @param texto Title / contenido del mensaje
     */
    public void setText(String texto) {
        this.texto.setText(texto);
    }

    /**
     * Ajusta el tamaño del mensaje y proporcionalmente tambien el del resto de elementos
     * @param pixeles Tamaño de pixeles del texto
     */
    public void setSize(int pixeles) {
        // The other sizes follow the text size. For example, 16 px text gives a 12.8 px author
        // name and a 40×40 px avatar.
        this.texto.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixeles);
        this.nombre_autor.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixeles / 1.25f);
        this.imagen_autor.getLayoutParams().width = (int) (pixeles * 2.5f);
        this.imagen_autor.getLayoutParams().height = (int) (pixeles * 2.5f);
    }

    /**
     * Establece el nombre del autor del mensaje
     * @param nombre Nombre a poner
     */
    public void setNombreAutor(String nombre) {
        this.nombre_autor.setText(nombre);
    }

    /**
     * Establece la imagen del avatar del autor
     * @param imagen String con la cadena Base64 con la imagen del autor
     */
    public void setImagenAutor(String imagen) {
        // A null string keeps the current avatar. Invalid Base64 throws IllegalArgumentException,
        // and bytes that do not decode to an image give a null bitmap, which clears the avatar.
        if (imagen != null) {
            byte[] image_byte = Base64.decode(imagen, Base64.DEFAULT);
            imagen_autor.setImageBitmap(BitmapFactory.decodeByteArray(image_byte, 0, image_byte.length));
        }
    }

    /**
     * Establece la imagen del avatar del autor
     * @param imagen Bitmap con la imagen del autor
     */
    public void setImagenAutor(Bitmap imagen) {
        imagen_autor.setImageBitmap(imagen);
    }

    /**
     * Establece el valor clave del mensaje
     * @param key Valor clave
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Obtiene el valor clave
     * @return Valor de la clave
     */
    public String getKey() {
        return key;
    }

    /**
     * Cambia el estado del elemento (añade el check)
     * @param estado Estado en el cual se encuentra el mensaje
     */
    public void changeState(String estado) {
        // Any other state leaves the icon unchanged, and a null estado throws
        // NullPointerException.
        switch (estado) {
            case "enviado":
                visto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_enviado));
                break;
            case "recibido":
                visto.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_recibido));
                break;
        }
    }

    /**
     * Inflamos la vista con el layout de la alineacion indicada y cargamos sus componentes
     * @param alineacion IZQUIERDA o DERECHA
     * @return Este elemento, o null si la alineacion no es valida
     */
    public ElementoMensaje setAlineacion(int alineacion) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (alineacion) {
            case IZQUIERDA:
                // Each call inflates another copy of the layout into this element, so this should
                // be called once per element.
                View viewI = inflater.inflate(R.layout.elemento_mensaje_izquierda, this, true);
                asignarCampos(viewI);
                break;
            case DERECHA:
                View viewD = inflater.inflate(R.layout.elemento_mensaje_derecha, this, true);
                asignarCampos(viewD);
                break;
            default:
                return null;
        }
        return this;
    }

    private void asignarCampos (View view) {
        this.texto = (TextView) view.findViewById(R.id.texto);
        this.piquito = (ImageView) view.findViewById(R.id.piquito);
        // Raises the tail above sibling views with lower elevation; ViewCompat ignores it before
        // Lollipop.
        ViewCompat.setTranslationZ(this.piquito, 5);
        this.nombre_autor = (TextView) view.findViewById(R.id.nombre_autor);
        this.imagen_autor = (CircleImageView) view.findViewById(R.id.imagen_autor);
        this.visto = (ImageView) view.findViewById(R.id.visto);
    }
}
