/*
 * Models the reply for one slice of a live's picture-and-text feed: the list of ArticlesBean
 * items, the action string returned with them, and the PartBean giving the part's start and end.
 * PartBean is reused by the replay feed, the picture list and VideoDetailBean's parts, so a change
 * to it reaches all four.
 */
package com.lorratia.liao.conferencelive.bean;

import java.util.List;

/**
 * A page of a live's picture-and-text feed: the articles of one part, for the action that was asked.
 */
public class GetArticlesBeanNew {
    private List<ArticlesBean> articles;
    /**
     * Kept as a plain String, and nothing here checks it against a set of allowed values.
     */
    private String action;
    private PartBean part;

    public List<ArticlesBean> getArticles() {
        return articles;
    }

    public void setArticles(List<ArticlesBean> articles) {
        this.articles = articles;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public PartBean getPart() {
        return part;
    }

    public void setPart(PartBean part) {
        this.part = part;
    }

    /**
     * One picture-and-text item.
     */
    public static class ArticlesBean {
        private String content;
        /**
         * Each item holds a list of image strings, and the list is null until setImages runs.
         */
        private List<String> images;
        private String show_at;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<String> getImages() {
            return images;
        }

        public void setImages(List<String> images) {
            this.images = images;
        }

        public String getShow_at() {
            return show_at;
        }

        public void setShow_at(String show_at) {
            this.show_at = show_at;
        }
    }

    /**
     * The time span of one part of a meeting.
     */
    public static class PartBean {
        /**
         * Both times are Strings, not parsed dates, so any ordering or duration has to be worked
         * out by the reader.
         */
        private String start_time;
        private String end_time;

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
    }
}
