/*
 * Holds the authority and the content URI strings that callers parse to reach AppContentProvider;
 * each path here is registered in that provider's UriMatcher.
 */
package com.daldelin.kakuybreak.contentprovider;

public class Contrato {
    /**
     * Both the URIs below and the provider's matcher are built from this value, so changing it
     * moves every route together.
     */
    public static final String AUTHORITY = "com.daldelin.kakuybreak.contentprovider.AppContentProvider";

    public static final String INVITACIONES_CONTENT_URI = "content://" + AUTHORITY + "/" + "invitaciones";

    public static final String INVITADOS_CONTENT_URI = "content://" + AUTHORITY + "/" + "invitados";

    public static final String CONTACTS_CONTENT_URI = "content://" + AUTHORITY + "/" + "contactos";

    public static final String PHONE_CONTACTS_CONTENT_URI = "content://" + AUTHORITY + "/" + "phonecontact";

    public static final String ALL_CONTACTS_CONTENT_URI = "content://" + AUTHORITY + "/" + "all";

    public static final String TERCERO_CONTENT_URI = "content://" + AUTHORITY + "/" + "terceros";

}
