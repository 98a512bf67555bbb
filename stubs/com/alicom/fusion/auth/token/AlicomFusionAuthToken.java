// Stand-in for the fusion-auth SDK's auth token holder (outside code that can't be had here).
package com.alicom.fusion.auth.token;

public class AlicomFusionAuthToken {
    private volatile String authToken = "";

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }
}
