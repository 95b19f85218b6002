/*
 * Holds the one url string parsed from an upload reply's data; it is null until set.
 */
package com.lorratia.liao.conferencelive.bean;

/**
 * Reply to an image upload: the URL of the stored file.
 */
public class CommitFileBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
