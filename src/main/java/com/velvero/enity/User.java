/*
 * The signed-in user's profile: account ids, contact fields, level, balance and discounts, with a
 * getter and a setter for every field. Money is an int in fen, so a balance of 1999 shows as 19.99
 * yuan. The empty constructor leaves numbers at 0 and strings null until a deserializer or the
 * setters fill them. toString prints every field, so a logged User carries all of its contents.
 */
package com.velvero.enity;

/**
 * 用户信息(余额单位: 分)
 */
public class User {
    private int userId;
    private int accType;
    /**
     * The time is kept as the string the server sent. No date parsing happens here.
     */
    private String regTime;
    private String noticephone;
    private String channelId;
    private String pushId;
    private String password;
    private String userLevelname;
    /**
     * userLevel is a String and not a number, so compare levels with equals, not numerically; "10"
     * sorts before "9" as text.
     */
    private String userLevel;
    private String username;
    /**
     * The balance is in fen. An int holds up to 2147483647 fen, about 21.47 million yuan, so a sum
     * of balances can overflow before one balance does.
     */
    private int balance;
    private int mealDiscount;
    private String headImg;
    private String nickName;
    private String sex;
    /**
     * This flag is a String and not a boolean, so test it with equals. A missing value is null,
     * not false.
     */
    private String isnew;
    private int burrencyBeans;
    private int burrencyBeansDiscount;
    private String city;
    private String phone;
    private String unionid;

    /**
     * An empty instance has userId 0 and balance 0, the same values a real zero would show. Check
     * a field such as unionid for null to tell that nothing has been filled yet.
     */
    public User() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAccType() {
        return accType;
    }

    public void setAccType(int accType) {
        this.accType = accType;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getNoticephone() {
        return noticephone;
    }

    public void setNoticephone(String noticephone) {
        this.noticephone = noticephone;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserLevelname() {
        return userLevelname;
    }

    public void setUserLevelname(String userLevelname) {
        this.userLevelname = userLevelname;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * This takes fen, not yuan: a balance of 19.99 yuan means setBalance(1999).
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getMealDiscount() {
        return mealDiscount;
    }

    public void setMealDiscount(int mealDiscount) {
        this.mealDiscount = mealDiscount;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public int getBurrencyBeans() {
        return burrencyBeans;
    }

    public void setBurrencyBeans(int burrencyBeans) {
        this.burrencyBeans = burrencyBeans;
    }

    public int getBurrencyBeansDiscount() {
        return burrencyBeansDiscount;
    }

    public void setBurrencyBeansDiscount(int burrencyBeansDiscount) {
        this.burrencyBeansDiscount = burrencyBeansDiscount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public String toString() {
        // Prints every field, including nulls as "null"; for example, userId 7 with balance 500
        // gives User{userId=7, ..., balance=500, ...}.
        return "User{" +
                "userId=" + userId +
                ", accType=" + accType +
                ", regTime='" + regTime + '\'' +
                ", noticephone='" + noticephone + '\'' +
                ", channelId='" + channelId + '\'' +
                ", pushId='" + pushId + '\'' +
                ", password='" + password + '\'' +
                ", userLevelname='" + userLevelname + '\'' +
                ", userLevel='" + userLevel + '\'' +
                ", username='" + username + '\'' +
                ", balance=" + balance +
                ", mealDiscount=" + mealDiscount +
                ", headImg='" + headImg + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sex='" + sex + '\'' +
                ", isnew='" + isnew + '\'' +
                ", burrencyBeans=" + burrencyBeans +
                ", burrencyBeansDiscount=" + burrencyBeansDiscount +
                ", city='" + city + '\'' +
                ", phone='" + phone + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
