/*
 * Holds one account's profile as plain strings with no validation. The no-argument constructor
 * leaves every field null for the setters to fill one by one. The full constructor sets all
 * seventeen fields in its parameter order. Getters and setters each read or write a single field.
 */
package com.baidu.accountsdk;

/**
 * The profile of a logged-in account.
 */
public class BDAccountUser {
    /**
     * Kept as given; nothing in this class inspects or refreshes the token.
     */
    private String accessToken;
    /**
     * A string, not a time value; nothing here parses it or compares it with the clock.
     */
    private String expireTime;
    private String userid;
    private String username;
    private String realname;
    private String portrait;
    private String userdetail;
    /**
     * Like the other profile fields, free text with no format checked here.
     */
    private String birthday;
    private String marriage;
    private String sex;
    private String blood;
    private String figure;
    private String constellation;
    private String education;
    private String trade;
    private String job;
    private String displayName;

    /**
     * Every field starts null, so a getter returns null until its setter has run.
     */
    public BDAccountUser() {
    }

    /**
     * All seventeen parameters are strings, so swapping two arguments still compiles; callers must
     * follow this exact order, from accessToken through displayName.
     */
    public BDAccountUser(String accessToken, String expireTime, String userid, String username, String realname, String portrait, String userdetail, String birthday, String marriage, String sex, String blood, String figure, String constellation, String education, String trade, String job, String displayName) {
        this.accessToken = accessToken;
        this.expireTime = expireTime;
        this.userid = userid;
        this.username = username;
        this.realname = realname;
        this.portrait = portrait;
        this.userdetail = userdetail;
        this.birthday = birthday;
        this.marriage = marriage;
        this.sex = sex;
        this.blood = blood;
        this.figure = figure;
        this.constellation = constellation;
        this.education = education;
        this.trade = trade;
        this.job = job;
        this.displayName = displayName;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Stores the value as given, null or empty included; no setter trims or validates.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getUserdetail() {
        return userdetail;
    }

    public void setUserdetail(String userdetail) {
        this.userdetail = userdetail;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBlood() {
        return blood;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public String getFigure() {
        return figure;
    }

    public void setFigure(String figure) {
        this.figure = figure;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
