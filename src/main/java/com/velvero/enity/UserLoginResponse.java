/*
 * The result of login or account creation: the access token and the user it belongs to.
 */
package com.velvero.enity;

/**
 * 登录/创建用户的返回结果
 */
public class UserLoginResponse {
    private String accessToken;
    private User user;

    public String getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }
}
