/*
 * Holds one reported wallet record for a prisoner as plain text fields, each with a getter and
 * setter. Nothing here parses, totals or checks the values, so the subtotal and the balance are
 * kept exactly as they were set.
 */
package com.selnotor.model;

/**
 * 说明：狱友钱包相关的信息
 */
public class PrisonerWallet {

    /**
     * Every field is a String that starts as null. Amounts and the date keep whatever format the
     * source used, and the subtotal is not recomputed here from the shopping and cooking figures.
     */
    private String reportName;//上报日期
    private String incomeAmount;//收入金额
    private String shoppingExpenditure;//购物支出
    private String cookingExpenditure;//伙食支出
    private String expenditureSubtotal;//支出小计
    private String currentBalance;//当前余额
    /**
     * Free text, stored as given with no length or format check.
     */
    private String consumeRemark;//消费详情

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getIncomeAmount() {
        return incomeAmount;
    }

    public void setIncomeAmount(String incomeAmount) {
        this.incomeAmount = incomeAmount;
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

    public String getExpenditureSubtotal() {
        return expenditureSubtotal;
    }

    public void setExpenditureSubtotal(String expenditureSubtotal) {
        this.expenditureSubtotal = expenditureSubtotal;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public String getConsumeRemark() {
        return consumeRemark;
    }

    public void setConsumeRemark(String consumeRemark) {
        this.consumeRemark = consumeRemark;
    }
}
