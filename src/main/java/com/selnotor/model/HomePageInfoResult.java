/*
 * Holds the home page data in two lists. Column groups each carry a column id, a name and that
 * column's ArticleBean items. Hot articles each pair an article id with a poster image address.
 * Either list is null until set.
 */
package com.selnotor.model;

import java.util.List;

/**
 * 首页信息: 各栏目的文章分组和热门文章(轮播图)
 */
public class HomePageInfoResult {

    private List<ColumnArticleGroupsBean> columnArticleGroups;
    private List<HotArticlesBean> hotArticles;

    public List<ColumnArticleGroupsBean> getColumnArticleGroups() {
        return columnArticleGroups;
    }

    public void setColumnArticleGroups(List<ColumnArticleGroupsBean> columnArticleGroups) {
        this.columnArticleGroups = columnArticleGroups;
    }

    public List<HotArticlesBean> getHotArticles() {
        return hotArticles;
    }

    public void setHotArticles(List<HotArticlesBean> hotArticles) {
        this.hotArticles = hotArticles;
    }

    /**
     * 一个栏目及其文章
     */
    public static class ColumnArticleGroupsBean {
        private String columnId;
        private String columnName;
        /**
         * These are list entries, each read through the same ArticleBean getters as a single
         * article.
         */
        private List<ArticleBean> articles;

        public String getColumnId() {
            return columnId;
        }

        public void setColumnId(String columnId) {
            this.columnId = columnId;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public List<ArticleBean> getArticles() {
            return articles;
        }

        public void setArticles(List<ArticleBean> articles) {
            this.articles = articles;
        }
    }

    /**
     * 热门文章: 轮播图片地址和文章id
     */
    public static class HotArticlesBean {
        private String articleId;
        /**
         * Image address shown in the carousel for the article named by articleId.
         */
        private String poster;

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public String getPoster() {
            return poster;
        }

        public void setPoster(String poster) {
            this.poster = poster;
        }
    }
}
