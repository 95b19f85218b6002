/*
 * Models one page of a live's document list. The outer bean carries the page number and page count
 * beside the list, and each DocumentsBean holds one document with its guest nested as
 * MeetingGuestBean. MineDatabaseBean.MeetingDocumentBean extends DocumentsBean, so a field added
 * or renamed here also changes the user's own document entries.
 */
package com.lorratia.liao.conferencelive.bean;

import java.util.List;

/**
 * A page of a live's documents.
 */
public class DucumentsBean_out {
    /**
     * Null, not empty, until setDocuments runs, so a caller must check it before iterating.
     */
    private List<DocumentsBean> documents;
    private int page;
    /**
     * Primitive ints, so either one reads as 0 until set, and a 0 cannot tell an empty result from
     * a missing value.
     */
    private int pageCount;

    public List<DocumentsBean> getDocuments() {
        return documents;
    }

    public void setDocuments(List<DocumentsBean> documents) {
        this.documents = documents;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public static class DocumentsBean {
        private String id;
        private String name;
        /**
         * price is a String, not a number, so any arithmetic or comparison needs a parse first.
         */
        private String price;
        private String type;
        private String url;
        private String meeting_id;
        private String md5;
        /**
         * Only the guest's name is modelled. Reading it needs a null check on meetingGuest first,
         * since meetingGuest stays null until setMeetingGuest runs.
         */
        private MeetingGuestBean meetingGuest;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMeeting_id() {
            return meeting_id;
        }

        public void setMeeting_id(String meeting_id) {
            this.meeting_id = meeting_id;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public MeetingGuestBean getMeetingGuest() {
            return meetingGuest;
        }

        public void setMeetingGuest(MeetingGuestBean meetingGuest) {
            this.meetingGuest = meetingGuest;
        }

        public static class MeetingGuestBean {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
