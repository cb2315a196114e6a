// Stand-in for the legacy Firebase client class: only its name is used.
package com.firebase.client;

public class Firebase {
}
