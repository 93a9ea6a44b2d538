/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2), a sign-in service that is not served by any
 * registry: only the members this project calls. It keeps the configuration it was initialised with.
 */
package com.baidu.sapi2;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private SapiConfiguration configuration;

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
}
