/*
 * Country calling codes as bare digit strings, with no plus sign or brackets, each named after its
 * country.
 */
package com.daldelin.kakuybreak.customelements.spinner;

public class PrefixConstants {
    public static final String ESPAÑA = "34";
    public static final String PORTUGAL = "351";
    public static final String FRANCIA = "33";
    public static final String ALEMANIA = "49";
    public static final String REINOUNIDO = "44";
    public static final String ITALIA = "39";
    public static final String EEUU = "1";
}
