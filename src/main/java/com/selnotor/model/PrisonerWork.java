/*
 * Carries one reported labour record as six text fields, each with a plain getter and setter and
 * no checks or conversion.
 */
package com.selnotor.model;

/**
 * 说明：狱友劳动相关的信息
 */
public class PrisonerWork {

    /**
     * All fields start as null and are stored as given. The work length and skill level are text,
     * so no unit or range is enforced here.
     */
    private String reportName;//上报日期
    private String completeSituation;//完成劳动情况
    private String laborType;//劳动类型
    private String laborPost;//劳动岗位
    private String skillLevel;//技术等级
    private String workLength;//工作时长

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getWorkLength() {
        return workLength;
    }

    public void setWorkLength(String workLength) {
        this.workLength = workLength;
    }

    public String getCompleteSituation() {
        return completeSituation;
    }

    public void setCompleteSituation(String completeSituation) {
        this.completeSituation = completeSituation;
    }

    public String getLaborType() {
        return laborType;
    }

    public void setLaborType(String laborType) {
        this.laborType = laborType;
    }

    public String getLaborPost() {
        return laborPost;
    }

    public void setLaborPost(String laborPost) {
        this.laborPost = laborPost;
    }

    public String getSkillLevel() {
        return skillLevel;
    }

    public void setSkillLevel(String skillLevel) {
        this.skillLevel = skillLevel;
    }
}
