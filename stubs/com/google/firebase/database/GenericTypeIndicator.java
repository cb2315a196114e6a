// Stand-in for the Firebase Realtime Database client: subclassed anonymously to name a generic type for getValue.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
