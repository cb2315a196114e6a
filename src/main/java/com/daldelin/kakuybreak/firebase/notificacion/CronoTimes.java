package com.daldelin.kakuybreak.firebase.notificacion;

/**
 * Segundos que faltan para una conversacion y el texto de su preaviso. Se ordena por el
 * tiempo que falta, la mas proxima primero.
 */
public class CronoTimes implements Comparable<CronoTimes> {

    private final String auth_key;
    private final int tiempo;
    private final String menssage;

    public CronoTimes(String auth_key, int tiempo, String mensaje) {
        this.auth_key = auth_key;
        this.tiempo = tiempo;
        this.menssage = mensaje;
    }

    public String getAuth_key() {
        return auth_key;
    }

    public String getMenssage() {
        return menssage;
    }

    @Override
    public int compareTo(CronoTimes otro) {
        return Integer.compare(tiempo, otro.tiempo);
    }
}
