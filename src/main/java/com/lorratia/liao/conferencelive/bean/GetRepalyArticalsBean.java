/*
 * Models one page of a replay's picture-and-text feed, with the page, the page count and the
 * shared PartBean. Its items reuse the live feed's fields through a subclass.
 */
package com.lorratia.liao.conferencelive.bean;

import java.util.List;

/**
 * A page of a replay's picture-and-text feed for one part.
 */
public class GetRepalyArticalsBean {
    /**
     * Typed by the nested subclass, so this list cannot be assigned to
     * List<GetArticlesBeanNew.ArticlesBean>, because Java generics are invariant. Code shared with
     * the live feed needs a wildcard or a copy.
     */
    private List<ArticlesBean> articles;
    private int page;
    private int pageCount;
    private GetArticlesBeanNew.PartBean part;

    public List<ArticlesBean> getArticles() {
        return articles;
    }

    public void setArticles(List<ArticlesBean> articles) {
        this.articles = articles;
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

    public GetArticlesBeanNew.PartBean getPart() {
        return part;
    }

    public void setPart(GetArticlesBeanNew.PartBean part) {
        this.part = part;
    }

    /**
     * The same item as in the live feed.
     */
    public static class ArticlesBean extends GetArticlesBeanNew.ArticlesBean {
    }
}
