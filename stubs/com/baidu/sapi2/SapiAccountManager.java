/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2), a sign-in service that is not served by any
 * registry: only the members this project calls. It keeps the configuration it was initialised with,
 * the account service (SapiAccountService, which also plays the passport server) and the session of
 * the account signed in last.
 */
package com.baidu.sapi2;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private SapiConfiguration configuration;
    private final SapiAccountService accountService = new SapiAccountService(this);
    private SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    /** null until init. */
    public synchronized SapiConfiguration getSapiConfiguration() {
        return configuration;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }

    /** The signed-in account, or null. */
    public synchronized SapiAccount getSession() {
        return session;
    }

    /** A field of the session, "bduss" or "displayname"; null without a session. */
    public synchronized String getSession(String key) {
        if (session == null) {
            return null;
        }
        if ("bduss".equals(key)) {
            return session.bduss;
        } else if ("displayname".equals(key)) {
            return session.displayname;
        }
        return null;
    }

    synchronized void setSession(SapiAccount session) {
        this.session = session;
    }
}
