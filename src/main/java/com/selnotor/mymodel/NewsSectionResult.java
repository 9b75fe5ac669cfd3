/*
 * Holds the name of one news section, with a getter and setter.
 */
package com.selnotor.mymodel;

/**
 * 新闻栏目(queryNewsSection)
 */
public class NewsSectionResult {

    private String sectionName;

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }
}
