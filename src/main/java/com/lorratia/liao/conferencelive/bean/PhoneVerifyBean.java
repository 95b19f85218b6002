/*
 * Holds one validation flag, false until set, and readable directly by classes in this package as
 * well as through the getter.
 */
package com.lorratia.liao.conferencelive.bean;

public class PhoneVerifyBean {
    boolean is_validated;

    public boolean is_validated() {
        return is_validated;
    }

    public void setIs_validated(boolean is_validated) {
        this.is_validated = is_validated;
    }
}
