/*
 * Holds the treatment grade recorded under a report name, the same two fields an OutlineBean
 * carries, both Strings with plain accessors.
 */
package com.selnotor.model;

public class PrisonerTreatment {

    private String reportName;
    private String treatmentGrade;


    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getTreatmentGrade() {
        return treatmentGrade;
    }

    public void setTreatmentGrade(String treatmentGrade) {
        this.treatmentGrade = treatmentGrade;
    }
}
