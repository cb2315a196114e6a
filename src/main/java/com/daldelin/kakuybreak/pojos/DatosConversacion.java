/*
 * Holds a conversation record: topic, type, invited contacts, date and time, keys and a
 * last-message index. The private constructor builds a shared instance that serves as a draft to
 * fill in, while the public constructors build records from stored data. Date and time are kept
 * three ways, as fecha, hora and the joined fechaHora, along with a millisecond timestamp derived
 * from them. toJSON, fromJSON and toContentValues map the record to an outgoing JSON payload, from
 * an incoming one and to a database row, and each uses its own key names.
 */
package com.daldelin.kakuybreak.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.daldelin.kakuybreak.R;
import com.daldelin.kakuybreak.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatosConversacion{

    /**
     * Shared draft that getInstance returns.
     */
    private static DatosConversacion instance;


    /**
     * String values used for tipo.
     */
    public static class TipoConversacion {
        public static final String CAFE = "CAFE";
        public static final String REFRESCO = "REFRESCO";
    }

    private String asunto;
    private String tipo;
    private ArrayList<KakuyContacts> listaContactos;
    private String fecha;
    private String hora;
    /**
     * Date and time joined by one space. setFecha and setHora rebuild it, but setFechaHora does
     * not split it back into fecha and hora.
     */
    private String fechaHora;
    private String auth_key;
    /**
     * Epoch milliseconds as text, either computed by calcularTimeStamp or passed in.
     */
    private String timestamp;
    private String env_rec;
    private String keypass;
    private int lastMessage;

    /**
     * Empty date and time let setFecha and setHora join the fields without the text null
     * appearing, and the empty list lets añadirContacto work at once.
     */
    private DatosConversacion(){
        this.asunto = null;
        this.listaContactos = new ArrayList<>();
        this.fecha = "";
        this.hora = "";
    }

    /**
     * fechaHora must hold a date and a time separated by one space, with the date as
     * year-month-day and the time as hours:minutes; otherwise the split or calcularTimeStamp
     * throws.
     */
    public DatosConversacion (String auth_key, String fechaHora, String asunto, String tipo, String env_rec){
        this.listaContactos = new ArrayList<>();
        this.fechaHora = fechaHora;
        this.fecha = fechaHora.split(" ")[0];
        this.hora = fechaHora.split(" ")[1];
        this.tipo = tipo;
        this.auth_key = auth_key;
        this.asunto = asunto;
        this.env_rec = env_rec;
        calcularTimeStamp();
    }

    /**
     * Sets only the keys; the contact list stays null until setListaContactos is called.
     */
    public DatosConversacion(String auth_key, String env_rec) {
        this.auth_key = auth_key;
        this.env_rec = env_rec;
    }

    /**
     * Same as the first constructor, except it keeps the given timestamp instead of computing one.
     */
    public DatosConversacion(String auth_key, String fechaHora, String timestamp, String asunto, String tipo, String env_rec) {
        this.listaContactos = new ArrayList<>();
        this.fechaHora = fechaHora;
        this.fecha = fechaHora.split(" ")[0];
        this.hora = fechaHora.split(" ")[1];
        this.tipo = tipo;
        this.auth_key = auth_key;
        this.asunto = asunto;
        this.env_rec = env_rec;
        this.timestamp = timestamp;
    }

    public static DatosConversacion getInstance() {
        if (instance == null) {
            instance = new DatosConversacion();
        }
        return instance;
    }

    /**
     * Creates a new list instead of clearing the old one, so a list handed out earlier keeps its
     * contents.
     */
    public void resetContactsList(){
        this.listaContactos = new ArrayList<>();
    }


    public String getEnv_rec() {
        return env_rec;
    }

    public void setEnv_rec(String env_rec) {
        this.env_rec = env_rec;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public ArrayList<KakuyContacts> getListaContactos() {
        return listaContactos;
    }

    public void setListaContactos(ArrayList<KakuyContacts> listaContactos) {
        this.listaContactos = listaContactos;
    }

    public void añadirContacto(KakuyContacts contacto){
        this.listaContactos.add(contacto);
    }
    /**
     * Removes the first element that is equal to the contact under equals.
     */
    public void removerContacto(KakuyContacts contacto){
        this.listaContactos.remove(contacto);
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
        this.fechaHora = this.fecha + " "+ this.hora;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
        this.fechaHora = this.fecha + " "+ this.hora;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAuth_key() {
        return auth_key;
    }

    public void setAuth_key(String auth_key) {
        this.auth_key = auth_key;
    }

    public String getKeypass() {
        return keypass;
    }

    public void setKeypass(String keypass) {
        this.keypass = keypass;
    }

    public int getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(int lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Uses the same line format as DataUserLogin.validar: an empty result means valid, and a
     * missing topic plus no guests give two lines.
     */
    public String validar(Context context){
        //TODO FALTA COMPROBAR TIPO DE CONV
        String resultado = "";
        if(this.getAsunto() == null || TextUtils.isEmpty(this.getAsunto())){
            resultado += "-" + context.getResources().getString(R.string.dlg_conversacion_mensaje_no_asunto) + "\n";
        }
        if(this.getListaContactos().size() == 0){
            resultado += "-" + context.getResources().getString(R.string.dlg_conversacion_mensaje_no_invitados) + "\n";
        }
        return resultado;
    }

    /**
     * Example: hora 09:30 gives hour 9 and minute 30, and a month part of 03 becomes
     * Calendar.MONTH 2 because Calendar counts months from zero. Calendar.getInstance uses the
     * default time zone. The setters do not call this method, so call it again after changing
     * fecha or hora.
     */
    public void calcularTimeStamp(){
        Calendar c = Calendar.getInstance();

        //Set hora
        int hora = Integer.parseInt(this.hora.split(":")[0]);
        int minutos = Integer.parseInt(this.hora.split(":")[1]);

        c.set(Calendar.HOUR_OF_DAY, hora);
        c.set(Calendar.MINUTE, minutos);
        c.set(Calendar.SECOND, 0);

        //Set fecha
        int año = Integer.parseInt(this.fecha.split("-")[0]);
        int mes = Integer.parseInt(this.fecha.split("-")[1]);
        int dia = Integer.parseInt(this.fecha.split("-")[2]);

        c.set(Calendar.YEAR, año);
        c.set(Calendar.MONTH, mes-1);
        c.set(Calendar.DAY_OF_MONTH, dia);

        this.timestamp = String.valueOf(c.getTimeInMillis());

    }

    /**
     * The outgoing keys differ from the row's: asunto, separate fecha and hora, and invitados as
     * an array of each contact's toJSON, with tipo left out. Returns null on JSONException.
     */
    public JSONObject toJSON(){
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("asunto", this.getAsunto());
            json.put("fecha", this.getFecha());
            json.put("hora", this.getHora());
            JSONArray contactos = new JSONArray();
            for(KakuyContacts c: getListaContactos()){
                contactos.put(c.toJSON());
            }
            json.put("invitados", contactos);

        } catch (JSONException ex) {
            ex.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Reads an incoming payload whose topic key is tema and whose fecha holds date and time
     * together. setFecha runs before setHora, so fechaHora is complete only after the second call.
     * The contact list is left null, so set one before adding contacts or calling validar.
     */
    public static DatosConversacion fromJSON(JSONObject object){
        DatosConversacion datos = new DatosConversacion();
        try {
            datos.setAsunto(object.getString("tema"));
            datos.setTipo(object.getString("tipo"));
            String[] fecha_hora = object.getString("fecha").split(" ");
            datos.setFecha(fecha_hora[0]);
            datos.setHora(fecha_hora[1]);
            datos.setListaContactos(null);
        } catch (JSONException e) {
            e.printStackTrace();
            datos = null;
        }
        return datos;
    }

    /**
     * Guests are stored as the bytes of a FirebaseContact list built from the contacts, each
     * marked with estado true; the fecha column holds date and time joined by a space.
     */
    public ContentValues toContentValues() {

        ContentValues values = new ContentValues();
        values.put("auth_key", this.getAuth_key());
        values.put("keypass", this.getKeypass());
        values.put("fecha", this.getFecha()+" "+this.getHora());
        values.put("timestamp", this.getTimestamp());
        values.put("tema", this.getAsunto());
        values.put("tipo", this.getTipo());
        values.put("invitados", ConvertUtils.toByteArray(FirebaseContact.createFirebaseContactList(this.getListaContactos())));
        values.put("env_rec",this.getEnv_rec());
        values.put("last",this.getLastMessage());
        return values;
    }

    @Override
    public String toString() {
        return "DatosConversacion{" +
                "asunto='" + asunto + '\'' +
                ", tipo='" + tipo + '\'' +
                ", listaContactos=" + listaContactos +
                ", fecha='" + fecha + '\'' +
                ", hora='" + hora + '\'' +
                ", fechaHora='" + fechaHora + '\'' +
                ", auth_key='" + auth_key + '\'' +
                '}';
    }
}
