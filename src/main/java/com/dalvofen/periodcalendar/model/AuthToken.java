/*
 * Getter and setter for the token string that Gson fills from the auth_token key. A missing key
 * leaves it null.
 */
package com.dalvofen.periodcalendar.model;

import com.google.gson.annotations.SerializedName;

/**
 * The session token the backend issues; also the body of a password change.
 */
public class AuthToken {

    @SerializedName("auth_token")
    private String authToken;

    public AuthToken() {
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
