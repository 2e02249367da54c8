/*
 * Request body for creating a user, filled only through setters. Nothing in the class reads the
 * values back. Fields that are never set stay null, and accType stays 0, so the request sends
 * whatever was not filled in as empty.
 */
package com.velvero.enity;

/**
 * 创建用户的请求
 */
public class UserReq {
    private String unionid;
    private int accType;
    private String pushId;
    private String username;
    private String headImg;
    private String nickName;
    private String sex;
    private String city;
    private String phone;

    public UserReq() {
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setAccType(int accType) {
        this.accType = accType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
