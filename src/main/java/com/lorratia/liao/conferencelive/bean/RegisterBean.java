/*
 * Holds a single token string, which is null until setToken is called.
 */
package com.lorratia.liao.conferencelive.bean;

public class RegisterBean {
    String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
