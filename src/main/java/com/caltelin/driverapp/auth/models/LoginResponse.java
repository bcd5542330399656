/*
 * Gson model of the login reply: fields are filled by name when it is parsed, and the same object
 * is written back to preferences as JSON, so renaming a field changes both the parsing and the
 * stored data.
 */
package com.caltelin.driverapp.auth.models;

/**
 * Login reply; stored as JSON under "login_response".
 */
public class LoginResponse {

    private String accessToken;
    private String expires;
    private String name;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
