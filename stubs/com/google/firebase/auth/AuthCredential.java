// Stand-in for Firebase Auth's AuthCredential: the base type signInWithCredential accepts.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
