/*
 * Lists seven letter states, each pairing a Chinese display name with a code string from "1" to
 * "7".
 */
package com.selnotor.mymodel;

public enum LetterState {
    // 枚举举例
    UnCheck("未审核", "1"),
    CheckPass("审核通过", "2"),
    UnPrint("未打印", "3"),
    Printed("已打印", "4"),
    CheckFail("审核失败", "5"),
    UnRead("未读", "6"),
    Readed("已读", "7"),;

    // 定义私有变量
    private String name;
    /**
     * The code is kept as text, so getIndex returns "1" rather than a number.
     */
    private String index;

    // 构造函数，枚举类型只能为私有
    LetterState(String name, String index) {
        this.name = name;
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }
}
