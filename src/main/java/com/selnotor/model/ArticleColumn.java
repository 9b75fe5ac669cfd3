/*
 * Holds one article column as an id and a display name, with plain getters and setters.
 */
package com.selnotor.model;

/**
 * 文章栏目
 */
public class ArticleColumn {

    private String columnId;
    private String columnName;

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
}
