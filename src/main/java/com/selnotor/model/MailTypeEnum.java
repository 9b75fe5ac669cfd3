/*
 * Enumerates the two mail types, each constant holding its string code, "1" for SEND and "2" for
 * RECEIVE, read back through getnCode.
 */
package com.selnotor.model;

/**
 * 函件类型的枚举
 */
public enum MailTypeEnum {

    SEND("1"), RECEIVE("2");

    private String nCode;

    MailTypeEnum(String _nCode) {

        this.nCode = _nCode;

    }

    public String getnCode() {

        return nCode;
    }
}
