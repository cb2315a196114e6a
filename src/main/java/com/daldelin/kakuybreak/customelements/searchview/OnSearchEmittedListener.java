/*
 * Receives the query text that ElementoMySearchView passes on for each text change and each
 * submit.
 */
package com.daldelin.kakuybreak.customelements.searchview;

public interface OnSearchEmittedListener {

    /* onSearchEmitted event */
    void onSearchEmitted( String newText );
}
