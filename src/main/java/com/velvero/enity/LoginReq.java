/*
 * Login request body: a unionid and an account type, both fixed by the constructor.
 */
package com.velvero.enity;

/**
 * 登录请求
 */
public class LoginReq {
    private String unionid;
    private int accType;

    public LoginReq(String unionid, int accType) {
        this.unionid = unionid;
        this.accType = accType;
    }
}
