/*
 * Holds the study part of a report: sxjyScore, whjyScore and jsjyScore, three course slots of type
 * and score, a technical certificate, a competition award and an others field. Each is a String
 * with a plain getter and setter. These names match OutlineBean's fields, though nothing here
 * converts between the two classes.
 */
package com.selnotor.model;

public class PrisonerStudy {

    private String reportName;
    /**
     * Scores are text, so any comparison or total needs parsing first.
     */
    private String sxjyScore;
    private String whjyScore;
    private String jsjyScore;
    /**
     * Courses take three fixed slots, each a type paired with a score; unset slots stay null and a
     * fourth course has no place.
     */
    private String course1Type;
    private String course1Score;
    private String course2Type;
    private String course2Score;
    private String course3Type;
    private String course3Score;
    /**
     * Kept as a String with no check on its content.
     */
    private String technicalCertificate;
    private String competitionAward;
    /**
     * Stored as given, with no check on its content.
     */
    private String others;


    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getSxjyScore() {
        return sxjyScore;
    }

    public void setSxjyScore(String sxjyScore) {
        this.sxjyScore = sxjyScore;
    }

    public String getWhjyScore() {
        return whjyScore;
    }

    public void setWhjyScore(String whjyScore) {
        this.whjyScore = whjyScore;
    }

    public String getJsjyScore() {
        return jsjyScore;
    }

    public void setJsjyScore(String jsjyScore) {
        this.jsjyScore = jsjyScore;
    }

    public String getCourse1Type() {
        return course1Type;
    }

    public void setCourse1Type(String course1Type) {
        this.course1Type = course1Type;
    }

    public String getCourse1Score() {
        return course1Score;
    }

    public void setCourse1Score(String course1Score) {
        this.course1Score = course1Score;
    }

    public String getCourse2Type() {
        return course2Type;
    }

    public void setCourse2Type(String course2Type) {
        this.course2Type = course2Type;
    }

    public String getCourse2Score() {
        return course2Score;
    }

    public void setCourse2Score(String course2Score) {
        this.course2Score = course2Score;
    }

    public String getCourse3Type() {
        return course3Type;
    }

    public void setCourse3Type(String course3Type) {
        this.course3Type = course3Type;
    }

    public String getCourse3Score() {
        return course3Score;
    }

    public void setCourse3Score(String course3Score) {
        this.course3Score = course3Score;
    }

    public String getTechnicalCertificate() {
        return technicalCertificate;
    }

    public void setTechnicalCertificate(String technicalCertificate) {
        this.technicalCertificate = technicalCertificate;
    }

    public String getCompetitionAward() {
        return competitionAward;
    }

    public void setCompetitionAward(String competitionAward) {
        this.competitionAward = competitionAward;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }
}
