/*
 * Plain holder of the server session's id and request key; the getters return the stored arrays
 * themselves, so a caller that changes one changes the session.
 */
package com.baidu.accountsdk.impl;

/**
 * The session with the account server: its 32-byte id and the key that encrypts its requests.
 */
public class CryptoSession {
    private byte[] sessionId;
    private byte[] key;

    public byte[] getSessionId() {
        return sessionId;
    }

    public void setSessionId(byte[] sessionId) {
        this.sessionId = sessionId;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
