/*
 * Holds a sign-in result as an int code, an int continuity_day count and a dateabout string, each
 * settable through the constructor or a setter.
 */
package com.velvero.enity;

public class SignInData {
    private int code;
    private int continuity_day;
    private String dateabout;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getContinuity_day() {
        return continuity_day;
    }

    public void setContinuity_day(int continuity_day) {
        this.continuity_day = continuity_day;
    }

    public String getDateabout() {
        return dateabout;
    }

    public void setDateabout(String dateabout) {
        this.dateabout = dateabout;
    }


    /**
     * Leaves code and continuity_day at 0 and dateabout null.
     */
    public SignInData() {
    }

    public SignInData(int code, int continuity_day, String dateabout) {
        this.code = code;
        this.continuity_day = continuity_day;
        this.dateabout = dateabout;
    }
}
