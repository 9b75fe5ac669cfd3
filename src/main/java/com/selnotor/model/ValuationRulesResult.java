/*
 * Holds one ranking-triggered valuation entry: a name, an integer rank and a decimal valuation.
 */
package com.selnotor.model;

import java.math.BigDecimal;

public class ValuationRulesResult {

    private String rulesName;//排名触发-名称
    private int rulesCount;//排名触发-排名
    /**
     * BigDecimal keeps the valuation exact, unlike the String amounts in the other models. It is
     * null until set, while the rank defaults to 0.
     */
    private BigDecimal rulesValuation;//排名触发-估值

    public String getRulesName() {
        return rulesName;
    }

    public void setRulesName(String rulesName) {
        this.rulesName = rulesName;
    }

    public int getRulesCount() {
        return rulesCount;
    }

    public void setRulesCount(int rulesCount) {
        this.rulesCount = rulesCount;
    }

    public BigDecimal getRulesValuation() {
        return rulesValuation;
    }

    public void setRulesValuation(BigDecimal rulesValuation) {
        this.rulesValuation = rulesValuation;
    }
}
