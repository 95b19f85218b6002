/*
 * Holds one guest's avatar, name, company and job as four strings. A meeting's guest text is
 * parsed into a list of these, and each field stays null until its setter runs.
 */
package com.lorratia.liao.conferencelive.bean;

/**
 * A meeting guest, parsed from the guest JSON text of a meeting.
 */
public class LiveGuestBean {
    private String avatar;
    private String name;
    private String company;
    private String job;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
