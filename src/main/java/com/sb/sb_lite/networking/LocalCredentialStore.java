/*
 * Gives access to the stored token and its secret, read from the "auth_token" and
 * "auth_token_secret" preference keys.
 */
package com.sb.sb_lite.networking;

import android.content.SharedPreferences;

/**
 * Reads the stored OAuth token pair from the given preferences.
 */
public class LocalCredentialStore {
    private final SharedPreferences pref;

    public LocalCredentialStore(SharedPreferences pref) {
        this.pref = pref;
    }

    public Token getToken() {
        // Reads the preferences anew on each call. A missing key leaves null in that slot.
        return new Token(pref.getString("auth_token", null), pref.getString("auth_token_secret", null));
    }

    public static class Token {
        private final String authToken;
        private final String authTokenSecret;

        /**
         * Package-private, so outside this package a Token comes only from getToken.
         */
        Token(String authToken, String authTokenSecret) {
            this.authToken = authToken;
            this.authTokenSecret = authTokenSecret;
        }

        public String getAuthToken() {
            return authToken;
        }

        public String getAuthTokenSecret() {
            return authTokenSecret;
        }
    }
}
