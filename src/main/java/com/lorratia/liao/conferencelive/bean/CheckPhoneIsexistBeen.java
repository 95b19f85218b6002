/*
 * Holds the two values fastjson fills through the setters when PhoneExistApi parses its reply's
 * data: a boolean flag and an integer status.
 */
package com.lorratia.liao.conferencelive.bean;

public class CheckPhoneIsexistBeen {

    private boolean is_exist;
    private int status;

    public boolean isIs_exist() {
        return is_exist;
    }

    public void setIs_exist(boolean is_exist) {
        this.is_exist = is_exist;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
