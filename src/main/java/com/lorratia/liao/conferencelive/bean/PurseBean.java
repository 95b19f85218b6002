/*
 * Holds a coin amount kept as a String and a password flag; both fields are package-visible and
 * default to null and false.
 */
package com.lorratia.liao.conferencelive.bean;

public class PurseBean {
    String coin;
    boolean has_password;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public boolean isHas_password() {
        return has_password;
    }

    public void setHas_password(boolean has_password) {
        this.has_password = has_password;
    }
}
