/*
 * Holds a prisoner summary: identity, region and subregion, bank card details, and a list of
 * OutlineBean entries. Each OutlineBean carries one set of figures under a reportName, covering
 * scores, spending, awards, study results, family meetings and treatment grade. The nested bean
 * repeats field names that PrisonerScore, PrisonerStudy, PrisonerFamilyMeeting and
 * PrisonerTreatment hold separately, but no code here converts between them. All values except
 * dataType are Strings, so numbers arrive and leave as text.
 */
package com.selnotor.model;

import java.util.List;

/**
 * 犯人信息数据概要
 */
public class PrisonerDataOutline {

    /**
     * The id is a String here, while PrisonerResult holds its prisonerId as an int.
     */
    private String prisonerId;
    private String prisonerName;
    /**
     * Region and subregion each come as an id plus a display name, and nothing here keeps the id
     * and name in step.
     */
    private String regionId;
    private String regionName;
    private String subregionId;
    private String subregionName;

    //犯人银行储蓄卡
    private String bankName;
    /**
     * Bank name and number are plain strings with no format check.
     */
    private String bankNumber;

    /**
     * Null until setOutline is called; the setter keeps the given list reference rather than a
     * copy, so the caller's later changes show up here.
     */
    private List<OutlineBean> outline;


    public String getPrisonerId() {
        return prisonerId;
    }

    public void setPrisonerId(String prisonerId) {
        this.prisonerId = prisonerId;
    }

    public String getPrisonerName() {
        return prisonerName;
    }

    public void setPrisonerName(String prisonerName) {
        this.prisonerName = prisonerName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getSubregionId() {
        return subregionId;
    }

    public void setSubregionId(String subregionId) {
        this.subregionId = subregionId;
    }

    public String getSubregionName() {
        return subregionName;
    }

    public void setSubregionName(String subregionName) {
        this.subregionName = subregionName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    public List<OutlineBean> getOutline() {
        return outline;
    }

    public void setOutline(List<OutlineBean> outline) {
        this.outline = outline;
    }

    /**
     * Static nested class, so an entry can be created without an enclosing PrisonerDataOutline
     * instance.
     */
    public static class OutlineBean {

        private String dataId;
        /**
         * Repeats the prisoner id on each entry, and nothing checks that it equals the outer
         * object's prisonerId.
         */
        private String prisonerId;
        /**
         * totalScore, remainScore, currentMonthScore and praises are the same four figures
         * PrisonerScore holds under these names.
         */
        private String totalScore;
        private String remainScore;
        /**
         * The spending fields and expenditureSubtotal are stored as given; nothing here adds them
         * up, so the subtotal is never checked against its parts.
         */
        private String shoppingExpenditure;
        private String cookingExpenditure;
        private String others;
        private String expenditureSubtotal;
        /**
         * competitionAward and otherRewards are separate text fields; competitionAward also
         * appears in PrisonerStudy.
         */
        private String competitionAward;
        private String otherRewards;
        private String consumeRemark;
        /**
         * Labels the entry; the same field name appears in each of the four smaller report
         * classes.
         */
        private String reportName;
        private String praises;
        private String reducePenalty;
        /**
         * whjyScore, jsjyScore and sxjyScore are held by PrisonerStudy under the same names.
         */
        private String whjyScore;
        private String jsjyScore;
        /**
         * Courses take three fixed slots, each a type paired with a score; slots not set stay
         * null, and a fourth course has no place.
         */
        private String course1Type;
        private String course1Score;
        private String course2Type;
        private String course2Score;
        private String course3Type;
        private String course3Score;
        /**
         * technicalCertificate is also one of PrisonerStudy's fields.
         */
        private String technicalCertificate;
        private String currentMonthScore;
        private String laborType;
        private String skillLevel;
        private String sxjyScore;
        /**
         * The balance is text, so any arithmetic on it needs parsing first.
         */
        private String currentBalance;
        /**
         * meetingCountRemain, meetingDate and stopMeetingReason match the fields of
         * PrisonerFamilyMeeting.
         */
        private String meetingCountRemain;
        private String meetingDate;
        private String stopMeetingReason;
        /**
         * Matches the single grade field of PrisonerTreatment.
         */
        private String treatmentGrade;
        /**
         * The only non-String field; it stays 0 until setDataType is called.
         */
        private int dataType;


        /**
         * The accessors below only read or write their own field, with no validation or
         * conversion.
         */
        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        public String getPrisonerId() {
            return prisonerId;
        }

        public void setPrisonerId(String prisonerId) {
            this.prisonerId = prisonerId;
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

        public String getShoppingExpenditure() {
            return shoppingExpenditure;
        }

        public void setShoppingExpenditure(String shoppingExpenditure) {
            this.shoppingExpenditure = shoppingExpenditure;
        }

        public String getCookingExpenditure() {
            return cookingExpenditure;
        }

        public void setCookingExpenditure(String cookingExpenditure) {
            this.cookingExpenditure = cookingExpenditure;
        }

        public String getOthers() {
            return others;
        }

        public void setOthers(String others) {
            this.others = others;
        }

        public String getExpenditureSubtotal() {
            return expenditureSubtotal;
        }

        public void setExpenditureSubtotal(String expenditureSubtotal) {
            this.expenditureSubtotal = expenditureSubtotal;
        }

        public String getCompetitionAward() {
            return competitionAward;
        }

        public void setCompetitionAward(String competitionAward) {
            this.competitionAward = competitionAward;
        }

        public String getOtherRewards() {
            return otherRewards;
        }

        public void setOtherRewards(String otherRewards) {
            this.otherRewards = otherRewards;
        }

        public String getConsumeRemark() {
            return consumeRemark;
        }

        public void setConsumeRemark(String consumeRemark) {
            this.consumeRemark = consumeRemark;
        }

        public String getReportName() {
            return reportName;
        }

        public void setReportName(String reportName) {
            this.reportName = reportName;
        }

        public String getPraises() {
            return praises;
        }

        public void setPraises(String praises) {
            this.praises = praises;
        }

        public String getReducePenalty() {
            return reducePenalty;
        }

        public void setReducePenalty(String reducePenalty) {
            this.reducePenalty = reducePenalty;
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

        public String getCurrentMonthScore() {
            return currentMonthScore;
        }

        public void setCurrentMonthScore(String currentMonthScore) {
            this.currentMonthScore = currentMonthScore;
        }

        public String getLaborType() {
            return laborType;
        }

        public void setLaborType(String laborType) {
            this.laborType = laborType;
        }

        public String getSkillLevel() {
            return skillLevel;
        }

        public void setSkillLevel(String skillLevel) {
            this.skillLevel = skillLevel;
        }

        public String getSxjyScore() {
            return sxjyScore;
        }

        public void setSxjyScore(String sxjyScore) {
            this.sxjyScore = sxjyScore;
        }

        public String getCurrentBalance() {
            return currentBalance;
        }

        public void setCurrentBalance(String currentBalance) {
            this.currentBalance = currentBalance;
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

        public String getTreatmentGrade() {
            return treatmentGrade;
        }

        public void setTreatmentGrade(String treatmentGrade) {
            this.treatmentGrade = treatmentGrade;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }


    }
}
