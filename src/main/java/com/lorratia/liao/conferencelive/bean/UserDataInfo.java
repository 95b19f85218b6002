/*
 * Holds the signed-in user's profile strings and an is_perfected flag; every string stays null
 * until it is set.
 */
package com.lorratia.liao.conferencelive.bean;

/**
 * The signed-in user's profile.
 */
public class UserDataInfo {
    private String nickname;
    private String avatar;
    /**
     * username and mobile are separate strings, and nothing here checks the form of either.
     */
    private String username;
    private String company;
    private String mobile;
    private String job;
    /**
     * Primitive, so it reads as false until setIs_perfected runs. Its getter is named
     * isIs_perfected because the JavaBean pattern adds an is prefix to the field name as it
     * stands.
     */
    private boolean is_perfected;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public boolean isIs_perfected() {
        return is_perfected;
    }

    public void setIs_perfected(boolean is_perfected) {
        this.is_perfected = is_perfected;
    }
}
