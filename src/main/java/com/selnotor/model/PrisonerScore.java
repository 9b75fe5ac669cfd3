/*
 * Holds one report's score figures for a prisoner, each a String, matching the fields an
 * OutlineBean carries under the same names.
 */
package com.selnotor.model;

/**
 *  犯人计分表
 */
public class PrisonerScore {

    /**
     * Every value is text, including the scores, so comparisons or sums need parsing first.
     */
    private String dataId;
    private String reportName;
    /**
     * A String here, unlike the int prisonerId in PrisonerResult.
     */
    private String  prisonerId;
    private String currentMonthScore;
    private String totalScore;
    /**
     * Stored as given; nothing here derives it from totalScore or currentMonthScore.
     */
    private String remainScore;
    private String praises;



    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getPrisonerId() {
        return prisonerId;
    }

    public void setPrisonerId(String prisonerId) {
        this.prisonerId = prisonerId;
    }

    public String getCurrentMonthScore() {
        return currentMonthScore;
    }

    public void setCurrentMonthScore(String currentMonthScore) {
        this.currentMonthScore = currentMonthScore;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getRemainScore() {
        return remainScore;
    }

    public void setRemainScore(String remainScore) {
        this.remainScore = remainScore;
    }

    public String getPraises() {
        return praises;
    }

    public void setPraises(String praises) {
        this.praises = praises;
    }
}
