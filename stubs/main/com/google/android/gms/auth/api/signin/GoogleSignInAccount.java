/*
 * Stand-in for Play services' GoogleSignInAccount, which can't be had here. Its ID token is an
 * unsigned JWT-shaped string whose payload names the server client id and the account; the
 * credential service's stand-in issues the same token.
 */
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class GoogleSignInAccount {
    final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String serverClientId) {
        this.email = email;
        String payload = "{\"aud\":\"" + serverClientId + "\",\"email\":\"" + email + "\"}";
        this.idToken = "eyJhbGciOiJub25lIn0." // {"alg":"none"}
                + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    public String getIdToken() {
        return idToken;
    }
}
