/*
 * Settings screen that shows and edits the user's profile photo, name and sound option, all kept
 * in the "KakuyUser" SharedPreferences file. A tap on the photo opens the camera; a tap on the
 * name or pencil opens a text dialog. Each accepted photo or name is saved locally with a bumped
 * "version" counter, and then the whole profile is read back from preferences and sent through
 * MyFirebase. The sound checkbox is saved on every change and is not sent. asignVariables must run
 * before asignEvents and adjustGraphics, because both use the views it looks up.
 */
package com.daldelin.kakuybreak.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.dialogs.DialogoInformativo;
import com.daldelin.kakuybreak.dialogs.DialogoSolicitarDato;
import com.daldelin.kakuybreak.dialogs.OnDataIntroducedListener;
import com.daldelin.kakuybreak.firebase.MyFirebase;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;
import com.daldelin.kakuybreak.utils.ImageUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class Pantalla_Configurar extends MyActivity {

    private CircleImageView imagen;
    private TextView nombre;
    private ImageButton botonFoto, botonArchivo;
    private ImageView lapiz;
    /**
     * Request code sent with the camera intent; onActivityResult only handles results that carry
     * this same code.
     */
    private static final int RESULTADO_FOTO = 1;
    /**
     * Target width and height passed to ImageUtils.redimensionarImagen for every captured photo
     * before it is stored or sent.
     */
    public static final int ANCHO_FOTO = 214;
    public static final int ALTO_FOTO = 278;
    /**
     * Passed to the name dialog as "MAX_LENGTH", so names are capped at 20 characters.
     */
    public static final int MAX_NOMBRE = 20;
    private CheckBox opc_sonido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setActivityClass() throws Exception {
        super.setMyActivityClass(this.getClass());
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.plantilla_my_activity);
        // The shared template provides this container, and the screen's own layout is inflated
        // into it with attachToRoot set to true.
        FrameLayout fl = (FrameLayout) findViewById(R.id.layout_insert_point);
        getLayoutInflater().inflate(R.layout.activity_pantalla_configurar, fl, true);
        super.preparedDrawerAndToolbar();
    }

    @Override
    public void asignVariables() {
        imagen = (CircleImageView) findViewById(R.id.imagen);
        // The stored photo is decoded from its Base64 string each time the screen builds its
        // views.
        imagen.setImageBitmap(recuperarImagen()); // si devuelve null no habrá foto
        nombre = (TextView) findViewById(R.id.nombre);
        nombre.setText(recuperarNombre());
        lapiz = (ImageView) findViewById(R.id.lapiz);
        opc_sonido = (CheckBox) findViewById(R.id.opc_sonido);
        // The saved state is applied here, before asignEvents attaches the change listener, so
        // restoring it does not trigger a write back to preferences.
        opc_sonido.setChecked(recuperarOpcionSonido());
    }

    @Override
    public void asignEvents() {
        // The search icon is hidden on this screen.
        getToolbar().hideIconSearch();
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tomarFoto();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarDialogoNombre();
            }
        };

        // The name text and the pencil icon share one listener, so either tap opens the same
        // dialog.
        nombre.setOnClickListener(listener);
        lapiz.setOnClickListener(listener);
        opc_sonido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only "sonido" is written, and commit() stores it synchronously. The version is
                // not bumped and nothing is sent to Firebase, so this option stays on the device.
                SharedPreferences myUser = getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myUser.edit();
                editor.putBoolean("sonido",buttonView.isChecked());
                editor.commit();
            }
        });
    }

    @Override
    public void adjustGraphics() {
        try {
            // ProportionCalculator is initialised before the calculations below. Any exception is
            // only printed, so the views keep their layout sizes.
            ProportionCalculator.init(this, true);
            ProportionCalculator.calculateProporcionally(imagen, 0f, 60f, 2);
            int heightTexto = ProportionCalculator.calculateProportion(8f, 2);
            // The value from ProportionCalculator is applied as raw pixels (COMPLEX_UNIT_PX), not
            // as scaled sp.
            nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTexto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap recuperarImagen() {
        SharedPreferences myUser = getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        String imagenBase64 = myUser.getString("imagen", "");
        // This reverses guardarFotoEnLocal: Base64 text is decoded to the compressed bytes, and
        // then to a Bitmap.
        byte[] imagenByte = Base64.decode(imagenBase64, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(imagenByte, 0, imagenByte.length);
        return bmp;
    }

    private void tomarFoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle ACTION_IMAGE_CAPTURE, the tap does nothing instead of failing when
        // the activity is started.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, RESULTADO_FOTO);
        }
    }

    private void ponerFoto(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Proportional sizing is run again after the image is replaced.
        adjustGraphics();
        Log.i("ANCHO", String.valueOf(bitmap.getWidth()));
        Log.i("ALTO", String.valueOf(bitmap.getHeight()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULTADO_FOTO && resultCode == Activity.RESULT_OK) {
            // The intent sets no output file, so the camera returns only a small bitmap in the
            // "data" extra.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            bitmap = ImageUtils.redimensionarImagen(bitmap, ANCHO_FOTO, ALTO_FOTO);
            // The order matters: enviarDatosAFireBase reads the photo back from preferences, so
            // the commit inside guardarFotoEnLocal must finish first.
            guardarFotoEnLocal(bitmap);
            enviarDatosAFireBase(); // enviar datos a firebase no es exclusivo de guardarFotoEnLocal()
            ponerFoto(imagen, bitmap);
        }
    }

    /**
     * Modifica y almacena también la versión
     *
     * @param bitmap
     */

    private void guardarFotoEnLocal(Bitmap bitmap) {
        SharedPreferences myUser = getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myUser.edit();
        editor.putString("imagen", Base64.encodeToString(ImageUtils.bitmapToByteArray(bitmap), Base64.DEFAULT));
        // The old count is read from the stored preferences (default 0), so the first save writes
        // 1 and a stored 3 becomes 4. The photo and the new version are committed together.
        long version = myUser.getLong("version", 0);
        editor.putLong("version", ++version);
        editor.commit();
    }

    private void enviarDatosAFireBase() {
        DataUserLogin data = new DataUserLogin();
        //-----------------------------------------------------
        SharedPreferences myUser = getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        // The profile is rebuilt from preferences, not from the caller's values. Either kind of
        // change sends the full current photo, name, phone, prefix, version and public key.
        String imagen = myUser.getString("imagen", "");
        byte[] imagenByte = Base64.decode(imagen, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imagenByte, 0, imagenByte.length);
        data.setImagen(bitmap);
        //-----------------------------------------------------
        data.setNombre(myUser.getString("nombre", ""));
        data.setNumTelefono(myUser.getString("numero", ""));
        data.setPrefijo(myUser.getString("prefijo", ""));
        // The version sent is the one just incremented by guardarFotoEnLocal or
        // guardarNombreEnLocal.
        data.setVersion(myUser.getLong("version", 0));
        data.setPublicKey(myUser.getString("publicKey", ""));

        MyFirebase.getInstance().actualizarUsuario(data);
    }

    private void mostrarDialogoErrorAlActualizarUsuario(String error) {
        DialogoInformativo dialog = new DialogoInformativo();
        Bundle bundle = new Bundle();
        bundle.putString("TITULO", getResources().getString(R.string.dlg_error_titulo));
        bundle.putString("MENSAJE", error);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "DialogErrorCrearUsuario");
    }

    private void mostrarDialogoNombre() {
        DialogoSolicitarDato dialog = new DialogoSolicitarDato();
        Bundle bundle = new Bundle();
        bundle.putString("HINT", getString(R.string.dlg_hint_nombre));
        bundle.putInt("INPUT_TYPE", InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        bundle.putInt("MAX_LENGTH", MAX_NOMBRE);
        dialog.setArguments(bundle);
        dialog.setOnDataIntroducedListener(new OnDataIntroducedListener() {
            @Override
            public void onDataIntroduced(String dato) {
                // Empty input is ignored. Nothing is saved or sent, and the label keeps the old
                // name.
                if (!TextUtils.isEmpty(dato)) {
                    guardarNombreEnLocal(dato);
                    enviarDatosAFireBase(); // enviar datos a firebase no es exclusivo de guardarNombreEnLocal()
                    nombre.setText(dato);
                }
            }
        });

        dialog.show(getSupportFragmentManager(), "DialogoSolicitarNombre");
    }

    private String recuperarNombre() {
        SharedPreferences myUser = getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        String nombre = myUser.getString("nombre", "");
        return nombre;
    }

    /**
     * Modifica y almacena también la versión
     *
     * @param nombre
     */

    private void guardarNombreEnLocal(String nombre) {
        SharedPreferences myUser = getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myUser.edit();
        editor.putString("nombre", nombre);
        // The version is bumped the same way as in guardarFotoEnLocal, so a name change and a
        // photo change each add 1 to the same shared counter.
        long version = myUser.getLong("version", 0);
        editor.putLong("version", ++version);
        editor.commit();
    }

    private boolean recuperarOpcionSonido(){
        SharedPreferences myUser = getSharedPreferences("KakuyUser", Context.MODE_PRIVATE);
        // If the option was never saved, it reads as unchecked.
        return myUser.getBoolean("sonido", false);
    }
}
