/*
 * Holds a sponsor's avatar and company strings, filled by parsing a meeting's sponsor text. It is
 * a different type from UserLiveSubscribeBean's nested SponsorBean, which holds only company.
 */
package com.lorratia.liao.conferencelive.bean;

/**
 * A meeting sponsor, parsed from the sponsor JSON text of a meeting.
 */
public class SponsorBean {
    private String avatar;
    private String company;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
