/*
 * Identifies a user by uid and type, carries the sign alongside, and can be written to and read
 * back from an Android Parcel.
 */
package com.baidu.accountsdk.impl;

import android.os.Parcel;
import android.os.Parcelable;

public class Token implements Parcelable {
    /**
     * Defaults to 0, which Passport treats as TYPE_NORMAL.
     */
    private int type;
    private String uid;
    private String sign;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // A null sign prints as empty, but a null uid prints as "null".
        return "Token {uid:" + uid + ", type:" + type + ", sign:" + (sign == null ? "" : sign) + "}";
    }

    /**
     * Two tokens match on uid and type only; sign is ignored. This token's uid and other must
     * both be non-null.
     */
    public boolean isSameUser(Token other) {
        return this.getUid().equals(other.getUid()) &&
                this.getType() == other.getType();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: type, uid, then sign. Changing
     * one order without the other would put values into the wrong fields.
     */
    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token[] newArray(int size) {
            return new Token[size];
        }

        @Override
        public Token createFromParcel(Parcel source) {
            Token token = new Token();
            token.type = source.readInt();
            token.uid = source.readString();
            token.sign = source.readString();
            return token;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(uid);
        dest.writeString(sign);
    }
}
