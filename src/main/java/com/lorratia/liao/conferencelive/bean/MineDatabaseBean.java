/*
 * Models one page of the user's documents. The outer bean adds a count string to the usual page
 * fields, and each DocumentsBean wraps one MeetingDocumentBean with an id and a select flag.
 * MeetingDocumentBean extends DucumentsBean_out.DocumentsBean and adds the meeting's subject.
 */
package com.lorratia.liao.conferencelive.bean;

import java.util.List;

/**
 * A page of the user's own documents.
 */
public class MineDatabaseBean {
    /**
     * Here DocumentsBean is this file's nested entry class, which shadows
     * DucumentsBean_out.DocumentsBean; the two are unrelated types.
     */
    private List<DocumentsBean> documents;
    private int page;
    private int pageCount;
    /**
     * count is a String while page and pageCount are ints, so any numeric use of count needs a
     * parse.
     */
    private String count;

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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * One entry of the user's documents. select marks it on screen and is never sent.
     */
    public static class DocumentsBean {
        private String id;
        /**
         * Primitive, so each entry starts unselected. The flag lives on the parsed object, so
         * parsing a page again creates fresh entries with every mark cleared.
         */
        private boolean select;
        private MeetingDocumentBean meetingDocument;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public MeetingDocumentBean getMeetingDocument() {
            return meetingDocument;
        }

        public void setMeetingDocument(MeetingDocumentBean meetingDocument) {
            this.meetingDocument = meetingDocument;
        }
    }

    /**
     * A meeting's document, with the meeting's subject.
     */
    public static class MeetingDocumentBean extends DucumentsBean_out.DocumentsBean {
        /**
         * The superclass is named DucumentsBean_out.DocumentsBean in full because inside this
         * class the plain name refers to the entry class above.
         */
        private String subject;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }
}
