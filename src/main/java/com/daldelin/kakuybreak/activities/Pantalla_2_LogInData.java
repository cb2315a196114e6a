/*
 * Android sign-up screen that gathers a display name, a country-prefixed mobile number and a
 * camera photo into one DataUserLogin object, then validates it and hands it to NewUserTask. The
 * spinner listener, the two input-dialog callbacks and onActivityResult each write their piece
 * into datosUsuario, and the login click reads all of it back through validar. asignEvents relies
 * on the views and the sorted country array that asignVariables stored. The name button's line
 * listener relies on vmNombre, which only adjustGraphics assigns. The mobile number can only be
 * entered after a prefix is chosen, because the prefix sets the dialog's maximum length.
 */
package com.daldelin.kakuybreak.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.customelements.botones.ElementoBotonAltaNombre;
import com.daldelin.kakuybreak.customelements.botones.ElementoBotonAltaNumeroMovil;
import com.daldelin.kakuybreak.customelements.botones.OnNewLineAddedListener;
import com.daldelin.kakuybreak.customelements.botones.OnRestoreSizeListener;
import com.daldelin.kakuybreak.customelements.spinner.InfoBanderaPrefijoPais;
import com.daldelin.kakuybreak.customelements.spinner.SpinnerPrefixAdapter;
import com.daldelin.kakuybreak.dialogs.DialogoInformativo;
import com.daldelin.kakuybreak.dialogs.DialogoInformativoPolitica;
import com.daldelin.kakuybreak.dialogs.DialogoSolicitarDato;
import com.daldelin.kakuybreak.dialogs.DialogoSolicitarNumeroMovil;
import com.daldelin.kakuybreak.dialogs.OnDataIntroducedListener;
import com.daldelin.kakuybreak.error.LogError;
import com.daldelin.kakuybreak.pojos.DataUserLogin;
import com.daldelin.kakuybreak.proportion.DisplayCharacteristics;
import com.daldelin.kakuybreak.proportion.ProportionCalculator;
import com.daldelin.kakuybreak.proportion.ViewMesures;
import com.daldelin.kakuybreak.tasks.NewUserTask;
import com.daldelin.kakuybreak.utils.ImageUtils;
import com.daldelin.kakuybreak.utils.PhoneNumberUtils;

public class Pantalla_2_LogInData extends MyActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {

    /********************************************
     *  MIEMBROS
     ********************************************/

    private static final String TAG = "LogInData";
    /**
     * RESULTADO_FOTO is the request code that onActivityResult matches to recognise the camera
     * result, LIMITE_LINEAS caps how many lines the name button may grow to, and MAX_NOMBRE
     * becomes the name dialog's maximum length.
     */
    private static final int MAX_CLAVE = 10, MAX_NOMBRE = 50, MAX_NUM_TFLN = 12, RESULTADO_FOTO = 1, LIMITE_LINEAS = 4;
    /**
     * Target width and height, in pixels, that the captured photo is resized to before it is
     * stored.
     */
    public static final int ANCHO_FOTO = 214, ALTO_FOTO = 278;

    /**
     * Shared form state: filled step by step by the spinner, the dialogs and the camera result,
     * and read only when the login button is pressed.
     */
    private DataUserLogin datosUsuario;

    private ImageButton btn_login;                         //boton de entrada a la aplicación
    private Spinner spinner_prefijo;
    /**
     * Country entries indexed by spinner position; the adapter and the selection listener must use
     * this same array in the same order.
     */
    private InfoBanderaPrefijoPais[] lista;
    private ElementoBotonAltaNombre btn_nombre;
    private ElementoBotonAltaNumeroMovil btn_movil;
    private ImageButton btn_terms;
    private ImageButton btn_foto;

    /**
     * Measurements of the name button from the last adjustGraphics run; it stays null until that
     * method has run, so the line listener depends on it having been called.
     */
    private ViewMesures vmNombre;


    /********************************************
     *  METODOS
     ********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setActivityClass() throws Exception {
        // Passes the concrete runtime class to the base activity.
        super.setMyActivityClass(this.getClass());
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_pantalla_2_log_in_data);        //declaro el nombre del layout de la Activity en el hilo UI
    }


    @Override
    public void asignVariables() {
        btn_login = (ImageButton) findViewById(R.id.btn_login_activity_log_in_data);                                 //asigno valores a los elementos de la Activity
        spinner_prefijo = (Spinner) findViewById(R.id.spinner_prefijo_activity_log_in_data);
        // The list is sorted before the adapter is built in asignEvents, so spinner positions
        // follow the sorted order.
        lista = InfoBanderaPrefijoPais.getList();
        InfoBanderaPrefijoPais.ordenarPaises(lista);
        btn_nombre = (ElementoBotonAltaNombre) findViewById(R.id.btn_nombre_activity_log_in_data);
        btn_movil = (ElementoBotonAltaNumeroMovil) findViewById(R.id.btn_movil_activity_log_in_data);
        btn_terms = (ImageButton) findViewById(R.id.btn_terms_activity_log_in_data);
        btn_foto = (ImageButton) findViewById(R.id.btn_foto_activity_log_in_data);
        // Each run of asignVariables starts a new, empty user record, discarding anything entered
        // earlier.
        datosUsuario = new DataUserLogin();
    }

    @Override
    public void asignEvents() {
        btn_login.setOnClickListener(this);
        spinner_prefijo.setAdapter(new SpinnerPrefixAdapter(
                Pantalla_2_LogInData.this, R.layout.elemento_spinner_prefijos_con_banderas, lista));

        spinner_prefijo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // Position 0 counts as "no prefix chosen"; storing null here is what makes the
                    // mobile button show the choose-prefix dialog instead.
                    if(pos != 0) {
                        String numero = lista[pos].getPrefijo();
                        // Drops the first two characters and the last one. For a 6-character
                        // string only indices 2 to 4 survive. A 3-character string gives an empty
                        // prefix, and anything shorter throws, which the catch below reports,
                        // leaving the previous prefix in place.
                        numero = numero.substring(2, numero.length() - 1);
                        datosUsuario.setPrefijo(numero);
                    }else{
                        datosUsuario.setPrefijo(null);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    LogError.reportError("LogInData:spinner_prefijo.setOnItemSelectedListener: ", ex);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
                // vacio
            }
        });

        btn_nombre.setNumLineas(LIMITE_LINEAS);
        btn_nombre.setOnClickListener(this);
        // Grows the name button's height as its text wraps, so multi-line names stay visible.
        btn_nombre.setOnNewLineAdded(new OnNewLineAddedListener() {

            @Override
            public void onNewLineAdded() {
                try {
                    Log.i("LISTENER", "Nueva Linea añadida: " + String.valueOf(btn_nombre.getNumLines()));
                    // Height is text size plus half the vertical padding, per line. Example:
                    // measured height 100 and text size 40 give espaciosSupInf 60, so 3 lines give
                    // 40*3 + 30*3 = 210 px. Integer division halves odd padding downward.
                    if (btn_nombre.getNumLines() > 1 && btn_nombre.getNumLines() <= LIMITE_LINEAS) {
                        int espaciosSupInf = (int) (vmNombre.getHeight() - btn_nombre.getTextSize());
                        btn_nombre.getLayoutParams().height = (int) (btn_nombre.getTextSize() * btn_nombre.getNumLines() + (espaciosSupInf / 2) * btn_nombre.getNumLines());
                    } else {
                        Log.i("ActivityAdjustGraphics", "Se llama a ajustar los graficos de la activity");
                        try {
                            // With one line, or more than LIMITE_LINEAS, the button is
                            // recalculated from the stored proportions instead. Failures are only
                            // printed, so the outer catch never sees them.
                            ProportionCalculator.calculateProporcionally(btn_nombre, vmNombre.getWidthProportion(), vmNombre.getHeightProportion(), 3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    LogError.reportError("LogInData:btn_nombre.setOnNewLineAdded: ", ex);
                }
            }
        });

        // Restoring the size reruns the whole layout pass, which also refreshes vmNombre.
        btn_nombre.setOnRestoreSize(new OnRestoreSizeListener() {
            @Override
            public void onRestoreSize() {
                try {
                    adjustGraphics();
                }catch(Exception ex){
                    ex.printStackTrace();
                    LogError.reportError("LogInData:btn_nombre.setOnRestoreSize: ", ex);
                }
            }
        });

        btn_movil.setOnClickListener(this);

        btn_foto.setOnClickListener(this);

        btn_terms.setOnClickListener(this);
    }

    @Override
    public void adjustGraphics() throws Exception {
        // The calculator must be initialised before any calculateProportion or
        // calculateProporcionally call below, since all of them scale against it.
        ProportionCalculator.init(this, true);

        int value_10dp = ProportionCalculator.calculateProportion(1.73f, 1);    //PROPORCION DE 10 pixeles respecto a una hd
        int value_20dp = ProportionCalculator.calculateProportion(3.46f, 1);    //PROPORCION DE 20 pixeles respecto a una hd
        int value_30dp = ProportionCalculator.calculateProportion(5.19f, 1);    //PROPORCION DE 30 pixeles respecto a una hd

        ProportionCalculator.calculateProporcionally(btn_login, 50, 0, 1);      //AJUSTO EL BOTON DE ENTRADA

        // These two measurements are kept because their height proportions are summed later to
        // size the photo button.
        ViewMesures vmPrefijo = ProportionCalculator.calculateProporcionally(spinner_prefijo, 40, 0, 1);   //AJUSTO EL SPINNER DE PREFIJO

        ViewMesures vmMovil = ProportionCalculator.calculateProporcionally(btn_movil, 40, 0, 1);     //AJUSTO EL BOTON DE NUMERO MOVIL

        int anchoImagenMvl = ProportionCalculator.calculateProportion(5.3f, 1);     //Proporcion del ancho de la imagen de movil con una hd
        int altoImagenMvl = ProportionCalculator.calculateProportion(8f, 1);     //Proporcion del alto de la imagen de movil con una hd
        // Image size is set before ajustarGraficos so the button lays out with the new dimensions.
        btn_movil.adjustImageSize(anchoImagenMvl, altoImagenMvl);
        btn_movil.ajustarGraficos();

        // Stored in the field rather than a local because the name button's line listener reads it
        // later.
        vmNombre = ProportionCalculator.calculateProporcionally(btn_nombre, 40, 0, 1);   //AJUSTO EL BOTON DE NOMBRE

        int proporcionTamTexto = ProportionCalculator.calculateProportion(10.15f, 1);
        // The computed text size is passed with the screen density so the button can convert it;
        // the image is sized before ajustarGraficos applies both.
        btn_nombre.adjustTextSize(proporcionTamTexto, DisplayCharacteristics.getDensity());
        int tamImagenLlave = ProportionCalculator.calculateProportion(6.4f, 1);     //Proporcion del ancho/alto de la imagen de llave con una hd
        btn_nombre.adjustImageSize(tamImagenLlave, tamImagenLlave);
        btn_nombre.ajustarGraficos();

        ProportionCalculator.calculateProporcionally(btn_terms, 42.77f, 0, 1); //AJUSTO EL BOTON DE PULSAR PARA VER LOS TERMINOS
        // The photo spans the spinner, the mobile button and the gap between them. 3.46 is the
        // same proportion used for value_20dp, matching the 10dp bottom margin of the spinner plus
        // the 10dp top margin of the mobile button. Example: heights of 8 and 8 give 8 + 8 + 3.46
        // = 19.46.
        float proporcionAltoFoto = (vmPrefijo.getHeightProportion() + vmMovil.getHeightProportion() + 3.46f);
        // Width is passed as 0 and height as the summed proportion, so here the height drives the
        // size.
        ProportionCalculator.calculateProporcionally(btn_foto, 0, proporcionAltoFoto, 2);

        //AJUSTO LOS MARGENES (borde a borde de cada componente)
        ((ViewGroup.MarginLayoutParams) btn_login.getLayoutParams()).setMargins(0, value_30dp, 0, 0);       //AJUSTO EL BOTON DE ENTRADA
        ((ViewGroup.MarginLayoutParams) spinner_prefijo.getLayoutParams()).setMargins(0, 0, 0, value_10dp); //AJUSTO EL SPINNER DE PREFIJO
        ((ViewGroup.MarginLayoutParams) btn_movil.getLayoutParams()).setMargins(0, value_10dp, 0, value_10dp);  //AJUSTO EL BOTON DE NUMERO DE MOVIL
        ((ViewGroup.MarginLayoutParams) btn_nombre.getLayoutParams()).setMargins(0, value_10dp, 0, value_10dp);  //AJUSTO EL BOTON DE NOMBRE
        ((ViewGroup.MarginLayoutParams) btn_terms.getLayoutParams()).setMargins(0, value_20dp, 0, 0);     //AJUSTO EL BOTON DE pulsar para ver termsn
        ((ViewGroup.MarginLayoutParams) btn_foto.getLayoutParams()).setMargins(0, 0, value_10dp, 0); //AJUSTO EL BOTON DE FOTO
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning false tells NavigationView not to show the item as selected; this screen takes
        // no navigation action.
        return false;
    }

    @Override
    public void onClick(View view) {
        // This local TAG hides the class-level TAG inside onClick.
        String TAG = "LogInData:onClick:";
        try {
            switch (view.getId()) {
                case R.id.btn_foto_activity_log_in_data:
                    LogError.logging(TAG, "Se ha hecho click en boton foto");
                    tomarFoto();
                    break;
                case R.id.btn_login_activity_log_in_data:
                    LogError.logging(TAG, "Se ha hecho click en boton de login");
                    Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    LogError.logging(TAG, "Se va ha validar los datos introducidos");
                    // validar returns an empty result when all data is present, otherwise the
                    // message to show; TextUtils.isEmpty treats both null and "" as valid.
                    String mensaje = datosUsuario.validar(this);
                    if (TextUtils.isEmpty(mensaje)) {
                        LogError.logging(TAG, "Se validaron los datos, se va a llamar a NewUserTask para crear el usuario");
                        // The task receives the same datosUsuario instance this screen keeps
                        // filling.
                        new NewUserTask(this, datosUsuario).execute();

                    } else {
                        LogError.logging(TAG, "No se validaron los datos, faltan datos por introducir");
                        mostrarDialogoFaltanDatos(mensaje);
                    }
                    break;
                case R.id.btn_nombre_activity_log_in_data:
                    LogError.logging(TAG, "Se ha hecho click en boton nombre");
                    mostrarDialogoNombre();
                    break;
                case R.id.btn_movil_activity_log_in_data:
                    // The phone dialog needs the prefix to compute its maximum length, so without
                    // one the user is told to pick a prefix first.
                    if(datosUsuario.getPrefijo() != null) {
                        LogError.logging(TAG, "Se ha hecho click en boton movil");
                        mostrarDialogoTelefono();
                    }else{
                        LogError.logging(TAG, "Se ha hecho click en boton movil sin elegir prefijo");
                        mostrarDialogoEscogerPrefijo();
                    }
                    break;
                case R.id.btn_terms_activity_log_in_data:
                    mostrarDialogoTerminosPolitica();
                    break;
                default:
                    break;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            LogError.reportError(TAG, ex);
        }
    }

    /**
     * Opens a text-input dialog configured through Bundle arguments. The value entered is written
     * both to the button label and to datosUsuario, so what is shown and what is validated stay in
     * step.
     */
    private void mostrarDialogoNombre() {
        LogError.logging("LogInData:mostrarDialogoNombre:", "Se va a mostrar el dialogo para solicitar el nombre");
        try {
            DialogoSolicitarDato dialog = new DialogoSolicitarDato();
            Bundle bundle = new Bundle();
            bundle.putString("HINT", getString(R.string.dlg_hint_nombre));
            bundle.putInt("INPUT_TYPE", InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // Caps the name at MAX_NOMBRE characters.
            bundle.putInt("MAX_LENGTH", MAX_NOMBRE);
            dialog.setArguments(bundle);
            dialog.setOnDataIntroducedListener(new OnDataIntroducedListener() {
                @Override
                public void onDataIntroduced(String dato) {
                    try {
                        LogError.logging("LogInData:mostrarDialogoNombre::setOnDataIntroducedListener:", "Se recogen los datos del dialogo");
                        btn_nombre.setTexto2(dato);
                        datosUsuario.setNombre(dato);
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        LogError.reportError("LogInData:mostrarDialogoNombre:", ex);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "DialogoSolicitarNombre");
        }catch(Exception ex){
            ex.printStackTrace();
            LogError.reportError("LogInData:mostrarDialogoNombre:", ex);
        }

    }

    /**
     * Opens the number-entry dialog. Its maximum length comes from the chosen prefix, and the
     * value entered updates both the button and datosUsuario.
     */
    private void mostrarDialogoTelefono() {
        LogError.logging("LogInData:mostrarDialogoTelefono:", "Se va a mostrar el dialogo para solicitar el telefono");
        try {
            DialogoSolicitarNumeroMovil dialog = new DialogoSolicitarNumeroMovil();
            Bundle bundle = new Bundle();
            bundle.putString("HINT", getString(R.string.dlg_hint_num_tlfn));
            bundle.putInt("INPUT_TYPE", InputType.TYPE_CLASS_PHONE);
            // getCountryNumberSize receives the prefix that the spinner listener extracted, so the
            // allowed number length depends on the selected country.
            bundle.putInt("MAX_LENGTH", PhoneNumberUtils.getCountryNumberSize(datosUsuario.getPrefijo()));

            dialog.setArguments(bundle);
            dialog.setOnDataIntroducedListener(new OnDataIntroducedListener() {
                @Override
                public void onDataIntroduced(String dato) {
                    try {
                        LogError.logging("LogInData:mostrarDialogoTelefono::setOnDataIntroducedListener:", "Se recogen los datos del dialogo");
                        btn_movil.setTexto(dato);
                        // The button shows the number exactly as typed, while the stored number
                        // goes through removeZeroNumber, so the two can differ.
                        datosUsuario.setNumTelefono(PhoneNumberUtils.removeZeroNumber(dato));
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        LogError.reportError("LogInData:mostrarDialogoTelefono:", ex);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "DialogoSolicitarNumMovil");
        }catch(Exception ex){
            ex.printStackTrace();
            LogError.reportError("LogInData:mostrarDialogoTelefono:", ex);
        }
    }

    /**
     * Has no try/catch of its own; it is only called from onClick, whose catch covers it.
     */
    private void mostrarDialogoEscogerPrefijo() {
        DialogoInformativo dialog = new DialogoInformativo();
        Bundle bundle = new Bundle();
        bundle.putString("TITULO", getResources().getString(R.string.dlg_title_elegir_prefijo));
        bundle.putString("MENSAJE", getResources().getString(R.string.dlg_msn_elegir_prefijo));
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "DialogoEscogerPrefijo");
    }

    /**
     * Shows the validation message from validar under a fixed title.
     */
    private void mostrarDialogoFaltanDatos(String mensaje) {
        LogError.logging("LogInData:mostrarDialogoFaltanDatos:", "Se va a mostrar el dialogo informando que faltan datos");
        try {
            DialogoInformativo dialog = new DialogoInformativo();
            Bundle bundle = new Bundle();
            bundle.putString("TITULO", getResources().getString(R.string.dlg_datos_titulo));
            bundle.putString("MENSAJE", mensaje);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "DialogDatosNoValidos");
        }catch(Exception ex){
            ex.printStackTrace();
            LogError.reportError("LogInData:mostrarDialogoFaltanDatos:", ex);
        }
    }

    /**
     * Shows the usage-policy text in its own dialog type; nothing in the user data changes.
     */
    private void mostrarDialogoTerminosPolitica() {
        LogError.logging("LogInData:mostrarDialogoTerminosPolitica:", "Se va a mostrar el dialogo de terminos de politica de uso de la aplicacion");
        try {
            DialogoInformativoPolitica dialog = new DialogoInformativoPolitica();
            Bundle bundle = new Bundle();
            bundle.putString("TITULO", getResources().getString(R.string.dlg_info_politica));
            bundle.putString("MENSAJE", getResources().getString(R.string.txt_politica));
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "DialogInfoPolitica");
        }catch(Exception ex){
            ex.printStackTrace();
            LogError.reportError("LogInData:mostrarDialogoTerminosPolitica:", ex);
        }
    }

    private void tomarFoto()
    {
        String TAG = "LogInData:tomarFoto:";
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing happens and the user gets no
            // feedback.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null)
            {
                LogError.logging(TAG, "Se llama a la actividad para tomar una foto");
                // The result arrives in onActivityResult under RESULTADO_FOTO.
                startActivityForResult(takePictureIntent, RESULTADO_FOTO);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            LogError.reportError(TAG, ex);
        }
    }

    /**
     * Displays the bitmap and logs its dimensions; the caller passes the already-resized image, so
     * the log shows the stored size.
     */
    private void ponerFoto(ImageView imageView, Bitmap imageBitmap)
    {
        String TAG = "LogInData:ponerFoto:";
        try {
            LogError.logging(TAG, "Se pone la foto tomada en la UI");
            imageView.setImageBitmap(imageBitmap);
            Log.i("ANCHO", String.valueOf(imageBitmap.getWidth()));
            Log.i("ALTO", String.valueOf(imageBitmap.getHeight()));
        }catch(Exception ex){
            ex.printStackTrace();
            LogError.reportError(TAG, ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String TAG = "LogInData:onActivityResult:";
        // Cancelled captures and other request codes are ignored, so an earlier photo stays in
        // place.
        if (requestCode == RESULTADO_FOTO && resultCode == RESULT_OK)
        {
            try {
                LogError.logging(TAG, "Se recupera la foto con resultado positivo");
                // Without an output file, the capture intent returns a small bitmap in the "data"
                // extra. A null intent or extras throws here and is caught below.
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");

                LogError.logging(TAG, "Se procede a redimensionar la imagen y añadirla a los datos de usuario");
                // The photo is resized to ANCHO_FOTO by ALTO_FOTO before it is stored, so the
                // record always holds that size rather than the camera's.
                datosUsuario.setImagen(ImageUtils.redimensionarImagen(imageBitmap, ANCHO_FOTO, ALTO_FOTO));

                LogError.logging(TAG, "Se procede a poner la foto en la UI");
                // btn_foto is an ImageButton, which is an ImageView, so it can show the stored
                // bitmap directly.
                ponerFoto(btn_foto, datosUsuario.getImagen());
            }catch(Exception ex){
                ex.printStackTrace();
                LogError.reportError(TAG, ex);
            }
        }
    }
}
