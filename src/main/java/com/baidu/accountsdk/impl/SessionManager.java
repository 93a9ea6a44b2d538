/*
 * A single shared holder; setCurrentSession is package-private, so only code in this package
 * changes the session.
 */
package com.baidu.accountsdk.impl;

/**
 * Holds the session of the account logged in now (in memory).
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    /**
     * volatile so that a session set on the worker thread is seen at once on other threads.
     */
    private volatile SessionInfo currentSession;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** null while no account is logged in. */
    public SessionInfo getCurrentSession() {
        return currentSession;
    }

    void setCurrentSession(SessionInfo session) {
        currentSession = session;
    }
}
