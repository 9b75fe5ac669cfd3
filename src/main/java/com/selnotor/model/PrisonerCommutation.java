/*
 * Holds three commutation strings for an inmate: reportName, the sentence reduction and other
 * rewards, with plain getters and setters.
 */
package com.selnotor.model;

/**
 * 狱友减刑相关的信息
 * Commutation fields of PrisonerDataOutline.OutlineBean under the same names.
 */
public class PrisonerCommutation {

    private String reportName;//上报日期
    private String reducePenalty;//减刑情况
    private String otherRewards;//其他奖励


    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReducePenalty() {
        return reducePenalty;
    }

    public void setReducePenalty(String reducePenalty) {
        this.reducePenalty = reducePenalty;
    }

    public String getOtherRewards() {
        return otherRewards;
    }

    public void setOtherRewards(String otherRewards) {
        this.otherRewards = otherRewards;
    }
}
