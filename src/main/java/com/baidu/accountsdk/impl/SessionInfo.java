/*
 * Holds one signed-in account as strings: tokens, the server's profile fields, a login name and a
 * BDUSS value. It is passed as a Parcelable, so writeToParcel and CREATOR must handle the same
 * twenty fields in the same order. It also works out a display name and converts itself into the
 * public BDAccountUser.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.accountsdk.BDAccountUser;

public class SessionInfo implements Parcelable {
    private String accessToken;
    private String autoLoginSign;
    private String expireTime;
    private String userId;
    private String username;
    private String realname;
    private String portrait;
    private String userdetail;
    private String birthday;
    private String marriage;
    private String sex;
    private String blood;
    private String figure;
    private String constellation;
    private String education;
    private String trade;
    private String job;
    private String ueda;
    /**
     * Set by some login requests from their create arguments, not from the server reply.
     */
    private String loginName;
    private String bduss;

    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }
    
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUeda() {
        return ueda;
    }

    public void setUeda(String ueda) {
        this.ueda = ueda;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAutoLoginSign() {
        return autoLoginSign;
    }

    public void setAutoLoginSign(String autoLoginSign) {
        this.autoLoginSign = autoLoginSign;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    /**
     * Compares user IDs only. Returns false when the other session is null or has no user ID, and
     * also when this session's ID is null.
     */
    public boolean isSameUser(SessionInfo session) {
        if (session == null || TextUtils.isEmpty(session.userId)) {
            return false;
        }

        return session.userId.equals(this.userId);
    }

    /**
     * Passes fields by position, so the order must match BDAccountUser's constructor. ueda,
     * loginName, bduss and autoLoginSign are not passed, and the last argument is the display
     * name, masked if needed.
     */
    public BDAccountUser toAccountUser(Context context) {
        return new BDAccountUser(this.accessToken, this.expireTime, this.userId, this.username, this.realname, this.portrait, this.userdetail, this.birthday, this.marriage, this.sex, this.blood, this.figure, this.constellation, this.education, this.trade, this.job, this.getDisplayName());
    }

    // first non-empty of login name, username and real name; phone numbers are masked
    public String getDisplayName() {
        // loginName comes before username. For example, an empty loginName with username "alice"
        // gives "alice".
        String displayName = "";
        if (!TextUtils.isEmpty(getLoginName())) {
            displayName = getLoginName();
        } else if (!TextUtils.isEmpty(getUsername())) {
            displayName = getUsername();
        } else if (!TextUtils.isEmpty(getRealname())) {
            displayName = getRealname();
        }
        // If PhoneUtils treats the chosen name as a mobile number, its masked form is returned
        // instead.
        return PhoneUtils.isMobileNumber(displayName) ? PhoneUtils.maskPhoneNumber(displayName) : displayName;
    }

    /**
     * A raw Creator with untyped overrides; createFromParcel and newArray hand off to the typed
     * helpers.
     */
    public static final Creator<SessionInfo> CREATOR = new Creator() {
        // Reads in exactly the order of writeToParcel, starting with autoLoginSign. A Parcel holds
        // no field names, so adding or moving a field on only one side shifts every later value.
        public SessionInfo readSession(Parcel source) {
            SessionInfo session = new SessionInfo();
            session.setAutoLoginSign(source.readString());
            session.setAccessToken(source.readString());
            session.setExpireTime(source.readString());
            session.setUserId(source.readString());
            session.setUsername(source.readString());
            session.setRealname(source.readString());
            session.setPortrait(source.readString());
            session.setUserdetail(source.readString());
            session.setBirthday(source.readString());
            session.setMarriage(source.readString());
            session.setSex(source.readString());
            session.setBlood(source.readString());
            session.setFigure(source.readString());
            session.setConstellation(source.readString());
            session.setEducation(source.readString());
            session.setTrade(source.readString());
            session.setJob(source.readString());
            session.setUeda(source.readString());
            session.setLoginName(source.readString());
            session.setBduss(source.readString());
            return session;
        }

        public SessionInfo[] newSessionArray(int size) {
            return new SessionInfo[size];
        }

        public Object createFromParcel(Parcel source) {
            return this.readSession(source);
        }

        public Object[] newArray(int size) {
            return this.newSessionArray(size);
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match readSession. Parcel writes null strings as null and reads them back as
     * null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(autoLoginSign);
        dest.writeString(accessToken);
        dest.writeString(expireTime);
        dest.writeString(userId);
        dest.writeString(username);
        dest.writeString(realname);
        dest.writeString(portrait);
        dest.writeString(userdetail);
        dest.writeString(birthday);
        dest.writeString(marriage);
        dest.writeString(sex);
        dest.writeString(blood);
        dest.writeString(figure);
        dest.writeString(constellation);
        dest.writeString(education);
        dest.writeString(trade);
        dest.writeString(job);
        dest.writeString(ueda);
        dest.writeString(loginName);
        dest.writeString(bduss);
    }
}
