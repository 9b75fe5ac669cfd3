/*
 * Holds the family meeting part of a report: the report name, remaining meeting count, meeting
 * date and stop reason, the same four fields an OutlineBean carries, each a String with plain
 * accessors.
 */
package com.selnotor.model;

public class PrisonerFamilyMeeting {


    private String reportName;
    /**
     * The count is text, so it must be parsed before any arithmetic.
     */
    private String meetingCountRemain;
    private String meetingDate;
    private String stopMeetingReason;


    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getMeetingCountRemain() {
        return meetingCountRemain;
    }

    public void setMeetingCountRemain(String meetingCountRemain) {
        this.meetingCountRemain = meetingCountRemain;
    }

    public String getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
    }

    public String getStopMeetingReason() {
        return stopMeetingReason;
    }

    public void setStopMeetingReason(String stopMeetingReason) {
        this.stopMeetingReason = stopMeetingReason;
    }
}
