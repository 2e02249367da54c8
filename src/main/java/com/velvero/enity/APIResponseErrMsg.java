/*
 * An immutable API error with three parts: the code to branch on, a message meant for logs, and a
 * prompt for the user. Only the code and the prompt have getters, so errMsg appears only through
 * toString.
 */
package com.velvero.enity;

/**
 * 接口错误信息: 错误码, 错误说明(日志用), 给用户看的提示
 */
public class APIResponseErrMsg {
    private int errCode;
    private String errMsg;
    private String showMsg;

    public APIResponseErrMsg(int errCode, String errMsg, String showMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.showMsg = showMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getShowMsg() {
        return showMsg;
    }

    @Override
    public String toString() {
        return "APIResponseErrMsg{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                ", showMsg='" + showMsg + '\'' +
                '}';
    }
}
