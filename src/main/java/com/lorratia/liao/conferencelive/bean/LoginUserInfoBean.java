/*
 * Holds two strings, nickname and avatar. Since String is Serializable, the bean can be written as
 * a whole with no extra work, and a field of a non-serializable type added later would break that.
 */
package com.lorratia.liao.conferencelive.bean;

import java.io.Serializable;

/**
 * The user shown on the scan-login confirmation screen. Serializable: it travels as an intent extra.
 */
public class LoginUserInfoBean implements Serializable {
    private String nickname;
    private String avatar;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
