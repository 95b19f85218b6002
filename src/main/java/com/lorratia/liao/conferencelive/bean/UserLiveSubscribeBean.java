/*
 * Models one page of the user's booked meetings as a list of LiveSubscribeBean wrappers, each
 * holding one MeetingBean, plus a page count. Only MeetingBean and its nested SponsorBean
 * implement Serializable, so a MeetingBean can be written on its own, while the page and wrapper
 * objects cannot. MeetingBean keeps guest as raw text but sponsor as a parsed list, unlike
 * LivesBean.LiveBean, where both are text.
 */
package com.lorratia.liao.conferencelive.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the meetings the user booked.
 */
public class UserLiveSubscribeBean {
    /**
     * Null until set. Each element wraps its meeting one level down, so reading a subject goes
     * through getMeeting(), which must also be non-null.
     */
    private List<LiveSubscribeBean> liveSubscribe;
    /**
     * A primitive int that reads as 0 until set. Unlike the document pages, no current page number
     * is carried beside it.
     */
    private int pageCount;

    public List<LiveSubscribeBean> getLiveSubscribe() {
        return liveSubscribe;
    }

    public void setLiveSubscribe(List<LiveSubscribeBean> liveSubscribe) {
        this.liveSubscribe = liveSubscribe;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public static class LiveSubscribeBean {
        /**
         * The wrapper holds nothing but this meeting, and getMeeting returns null until setMeeting
         * runs.
         */
        private MeetingBean meeting;

        public MeetingBean getMeeting() {
            return meeting;
        }

        public void setMeeting(MeetingBean meeting) {
            this.meeting = meeting;
        }

        /**
         * A booked meeting. Serializable with all it holds: it travels as an intent extra.
         * guest holds JSON text of a LiveGuestBean list; price "0" means free.
         */
        public static class MeetingBean implements Serializable {
            private String id;
            private String subject;
            private String poster_img;
            /**
             * price is a String, so any check of it compares text, not amounts.
             */
            private String price;
            private String start_time;
            private String end_time;
            private String address;
            private String description;
            /**
             * is_open is a String, and nothing here checks it against a set of allowed values.
             */
            private String is_open;
            private String guest;
            /**
             * Here SponsorBean means the nested class below, which shadows this package's
             * top-level SponsorBean, so its elements carry only company and no avatar.
             */
            private List<SponsorBean> sponsor;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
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

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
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

            public String getGuest() {
                return guest;
            }

            public void setGuest(String guest) {
                this.guest = guest;
            }

            public List<SponsorBean> getSponsor() {
                return sponsor;
            }

            public void setSponsor(List<SponsorBean> sponsor) {
                this.sponsor = sponsor;
            }

            /**
             * Must stay Serializable, because the sponsor list is written with its MeetingBean;
             * one non-serializable element would make writing the meeting throw
             * NotSerializableException.
             */
            public static class SponsorBean implements Serializable {
                private String company;

                public String getCompany() {
                    return company;
                }

                public void setCompany(String company) {
                    this.company = company;
                }
            }
        }
    }
}
