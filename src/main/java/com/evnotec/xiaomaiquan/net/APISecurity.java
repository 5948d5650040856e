package com.evnotec.xiaomaiquan.net;

/**
 * The session token held by APISecurityHelper.
 */
public class APISecurity {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
