/*
 * A single-flag bean whose toString renders as CheckSubscribeBean{is_subscribe=true} when the flag
 * is set, and with false otherwise.
 */
package com.lorratia.liao.conferencelive.bean;

/**
 * Result delivered by LiveSubscribeApi.checkSubscribe. is_subscribe is false until set.
 */
public class CheckSubscribeBean {

    private boolean is_subscribe;

    @Override
    public String toString() {
        return "CheckSubscribeBean{" +
                "is_subscribe=" + is_subscribe +
                '}';
    }

    public boolean isIs_subscribe() {
        return is_subscribe;
    }

    public void setIs_subscribe(boolean is_subscribe) {
        this.is_subscribe = is_subscribe;
    }
}
