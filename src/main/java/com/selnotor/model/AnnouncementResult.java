/*
 * Holds one announcement: id, title, body, publish time and read count, with plain getters and
 * setters. It is Serializable, so a whole object can be put in an Intent extra or Bundle.
 */
package com.selnotor.model;

import java.io.Serializable;

/**
 * 公告: 列表项(queryAnnouncement)和详情(queryAnnouncementDetail)
 */
public class AnnouncementResult implements Serializable {

    private String announcementId;
    private String title;
    private String content;
    // 发布时间 yyyy-MM-dd HH:mm:ss
    private String createTime;
    // 阅读次数
    private int reviewCt;

    public String getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(String announcementId) {
        this.announcementId = announcementId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getReviewCt() {
        return reviewCt;
    }

    public void setReviewCt(int reviewCt) {
        this.reviewCt = reviewCt;
    }
}
