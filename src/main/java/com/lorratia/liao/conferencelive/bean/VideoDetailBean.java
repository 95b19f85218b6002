/*
 * Models the full detail of one meeting: its subject, times, address and text, the parts it is
 * split into as PartBean entries, and its area and organiser lists. The nested AreaBean,
 * SupporterBean, UndertakerBean and CoSponsorBean implement Serializable because
 * LivesBean.LiveBean holds them and is written whole, while VideoDetailBean itself is not
 * Serializable.
 */
package com.lorratia.liao.conferencelive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The details of one meeting. sponsor and guest hold JSON text of a SponsorBean and a LiveGuestBean list.
 */
public class VideoDetailBean {
    private String subject;
    private String start_time;
    private String end_time;
    private String address;
    private String description;
    /**
     * is_open is a String, and nothing here checks it against a set of allowed values.
     */
    private String is_open;
    private String sponsor;
    private String guest;
    /**
     * An int here but a String in LivesBean.LiveBean. It reads as 0 until set, so a missing count
     * and a zero count look the same.
     */
    private int live_view_number;
    /**
     * Null until set.
     */
    private AreaBean area;
    /**
     * One PartBean per part, each with start_time and end_time strings. The order is the list's
     * order as set; nothing here sorts the parts or checks that they do not overlap.
     */
    private List<GetArticlesBeanNew.PartBean> parts;
    private List<SupporterBean> supporter;
    private List<UndertakerBean> undertaker;
    private List<CoSponsorBean> co_sponsor;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public int getLive_view_number() {
        return live_view_number;
    }

    public void setLive_view_number(int live_view_number) {
        this.live_view_number = live_view_number;
    }

    public AreaBean getArea() {
        return area;
    }

    public void setArea(AreaBean area) {
        this.area = area;
    }

    public List<GetArticlesBeanNew.PartBean> getParts() {
        return parts;
    }

    public void setParts(List<GetArticlesBeanNew.PartBean> parts) {
        this.parts = parts;
    }

    public List<SupporterBean> getSupporter() {
        return supporter;
    }

    public void setSupporter(List<SupporterBean> supporter) {
        this.supporter = supporter;
    }

    public List<UndertakerBean> getUndertaker() {
        return undertaker;
    }

    public void setUndertaker(List<UndertakerBean> undertaker) {
        this.undertaker = undertaker;
    }

    public List<CoSponsorBean> getCo_sponsor() {
        return co_sponsor;
    }

    public void setCo_sponsor(List<CoSponsorBean> co_sponsor) {
        this.co_sponsor = co_sponsor;
    }

    /**
     * Where a meeting takes place.
     */
    public static class AreaBean implements Serializable {
        /**
         * Two names are kept side by side, and nothing here derives one from the other.
         */
        private String simple_name;
        private String area_name;

        public String getSimple_name() {
            return simple_name;
        }

        public void setSimple_name(String simple_name) {
            this.simple_name = simple_name;
        }

        public String getArea_name() {
            return area_name;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }
    }

    /**
     * Supporter, undertaker and co-sponsor entries each hold a single company string. They are
     * separate classes with the same shape, so a list of one cannot be assigned to a list of
     * another.
     */
    public static class SupporterBean implements Serializable {
        private String company;

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }
    }

    /**
     * Serializable for the same reason as its neighbours: LivesBean.LiveBean holds a list of these
     * and is written whole.
     */
    public static class UndertakerBean implements Serializable {
        private String company;

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }
    }

    /**
     * Its field and accessors match SupporterBean and UndertakerBean exactly, and a change to one
     * of these shapes is not carried to the others.
     */
    public static class CoSponsorBean implements Serializable {
        private String company;

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }
    }
}
