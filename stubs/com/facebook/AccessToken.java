// Stand-in for the Facebook SDK's AccessToken (outside sign-in service; not on Maven Central).
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
