/*
 * Data holder for the profile that WXEntryActivity builds after a WeChat sign-in and posts to
 * subscribers. Every field is a String, including Sex, which is set from a JSON integer.
 */
package com.velvero.wxapi;

public class WXUser {
    private String Province;
    private String OpenId;
    /**
     * The profile's integer sex value kept as decimal text, for example "1".
     */
    private String Sex;
    private String NickName;
    private String Headimgurl;
    private String UnionId;

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        Province = province;
    }

    public String getOpenId() {
        return OpenId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getHeadimgurl() {
        return Headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        Headimgurl = headimgurl;
    }

    public String getUnionId() {
        return UnionId;
    }

    public void setUnionId(String unionId) {
        UnionId = unionId;
    }
}
