/*
 * Holds one article's id, title, thumbnail address, publish time and HTML body. NewsDetailActivity
 * fills its title, time and web view from getTitle, getPublishTime and getContent. When the body
 * is not sent, content stays null.
 */
package com.selnotor.model;

/**
 * 文章: 栏目文章列表、首页栏目分组的文章项, 以及 Article/GetArticle 返回的单篇文章(带正文 content).
 */
public class ArticleBean {

    private String articleId;
    private String title;
    // 缩略图地址
    private String thumb;
    // 发布时间 yyyy-MM-dd HH:mm:ss
    private String publishTime;
    // 正文(HTML), 只有单篇文章返回
    private String content;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
