/*
 * Groups the meetings shown on the live tab into three lists of LiveBean, one for each state, and
 * LiveBean carries everything a meeting screen reads. Several of its fields are typed by
 * VideoDetailBean's nested classes, so the two beans share the area, supporter, undertaker and
 * co-sponsor shapes. Because a LiveBean is written as a whole, every object reachable from it must
 * also be Serializable.
 */
package com.lorratia.liao.conferencelive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The meetings on the live tab: live now, not started yet, and over.
 */
public class LivesBean {
    /**
     * Each list is null, not empty, until its setter runs, so a caller must check each one before
     * reading its size.
     */
    private List<LiveBean> live;
    private List<LiveBean> preview;
    private List<LiveBean> playback;

    public List<LiveBean> getLive() {
        return live;
    }

    public void setLive(List<LiveBean> live) {
        this.live = live;
    }

    public List<LiveBean> getPreview() {
        return preview;
    }

    public void setPreview(List<LiveBean> preview) {
        this.preview = preview;
    }

    public List<LiveBean> getPlayback() {
        return playback;
    }

    public void setPlayback(List<LiveBean> playback) {
        this.playback = playback;
    }

    /**
     * One meeting. Serializable with all it holds: it travels as an intent extra.
     * sponsor and guest hold JSON text of a SponsorBean and a LiveGuestBean list.
     */
    public static class LiveBean implements Serializable {
        /**
         * id and live_id are two separate strings, and nothing here links one to the other.
         */
        private String id;
        private String live_id;
        private String subject;
        private String poster_img;
        /**
         * The times are kept as Strings; no parsing or time zone is applied here.
         */
        private String start_time;
        private String end_time;
        private String address;
        private String description;
        /**
         * is_open, play_status and push_status are Strings, and nothing here checks them against a
         * set of allowed values. Compare them with equals, since == tests references.
         */
        private String is_open;
        /**
         * A Boolean wrapper, unlike the Strings around it, so it can be null. Unboxing a null into
         * a boolean throws NullPointerException, so a missing value must be handled before it is
         * used in a condition.
         */
        private Boolean is_subscribe;
        /**
         * A String here but an int in VideoDetailBean, so the same count needs a conversion when
         * it moves between the two beans.
         */
        private String live_view_number;
        /**
         * part_count is a String. Using it as a loop bound or a size needs Integer.parseInt, which
         * throws NumberFormatException on null or on text that is not digits.
         */
        private String part_count;
        private String play_status;
        private String push_status;
        private String sponsor;
        private String guest;
        /**
         * Typed by VideoDetailBean.AreaBean, which implements Serializable. Swapping it for a type
         * that does not would make writing a LiveBean throw NotSerializableException.
         */
        private VideoDetailBean.AreaBean area;
        /**
         * These lists are written with the bean, so each list implementation and each element must
         * be Serializable; the element classes from VideoDetailBean are.
         */
        private List<VideoDetailBean.SupporterBean> supporter;
        private List<VideoDetailBean.UndertakerBean> undertaker;
        private List<VideoDetailBean.CoSponsorBean> co_sponsor;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLive_id() {
            return live_id;
        }

        public void setLive_id(String live_id) {
            this.live_id = live_id;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getPoster_img() {
            return poster_img;
        }

        public void setPoster_img(String poster_img) {
            this.poster_img = poster_img;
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

        public Boolean getIs_subscribe() {
            return is_subscribe;
        }

        public void setIs_subscribe(Boolean is_subscribe) {
            this.is_subscribe = is_subscribe;
        }

        public String getLive_view_number() {
            return live_view_number;
        }

        public void setLive_view_number(String live_view_number) {
            this.live_view_number = live_view_number;
        }

        public String getPart_count() {
            return part_count;
        }

        public void setPart_count(String part_count) {
            this.part_count = part_count;
        }

        public String getPlay_status() {
            return play_status;
        }

        public void setPlay_status(String play_status) {
            this.play_status = play_status;
        }

        public String getPush_status() {
            return push_status;
        }

        public void setPush_status(String push_status) {
            this.push_status = push_status;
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

        public VideoDetailBean.AreaBean getArea() {
            return area;
        }

        public void setArea(VideoDetailBean.AreaBean area) {
            this.area = area;
        }

        public List<VideoDetailBean.SupporterBean> getSupporter() {
            return supporter;
        }

        public void setSupporter(List<VideoDetailBean.SupporterBean> supporter) {
            this.supporter = supporter;
        }

        public List<VideoDetailBean.UndertakerBean> getUndertaker() {
            return undertaker;
        }

        public void setUndertaker(List<VideoDetailBean.UndertakerBean> undertaker) {
            this.undertaker = undertaker;
        }

        public List<VideoDetailBean.CoSponsorBean> getCo_sponsor() {
            return co_sponsor;
        }

        public void setCo_sponsor(List<VideoDetailBean.CoSponsorBean> co_sponsor) {
            this.co_sponsor = co_sponsor;
        }
    }
}
