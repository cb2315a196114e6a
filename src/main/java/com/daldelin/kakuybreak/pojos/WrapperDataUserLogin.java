package com.daldelin.kakuybreak.pojos;

/**
 * Resultado de buscar un usuario por su numero: los datos encontrados (null si no existe o
 * falla la busqueda) y el numero buscado.
 */
public class WrapperDataUserLogin {

    private final DataUserLogin data;
    private final String numero;

    public WrapperDataUserLogin(DataUserLogin data, String numero) {
        this.data = data;
        this.numero = numero;
    }

    public DataUserLogin getData() {
        return data;
    }

    public String getNumero() {
        return numero;
    }
}
