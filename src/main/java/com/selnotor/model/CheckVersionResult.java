/*
 * Holds a version check result: whether an update is needed, a message to show and a download
 * address, each a String with a plain getter and setter.
 */
package com.selnotor.model;

/**
 * 描述：获取版本检查结果的Bean
 */
public class CheckVersionResult {

    /**
     * Held as text rather than a boolean, so callers must compare its string value.
     */
    private String needUpdate;
    private String showMessage;
    private String downloadUrl;


    public String getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(String needUpdate) {
        this.needUpdate = needUpdate;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
