/*
 * Stand-in for the Baidu passport SDK's configuration (com.baidu.sapi2): the product line (tpl, app id,
 * sign key), the environment and the switches the project sets.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;

import java.util.ArrayList;
import java.util.List;

public class SapiConfiguration {
    public final Context context;
    public final String tpl;
    public final String appId;
    public final String appSignKey;
    public final Domain environment;
    public final boolean quickUserEnabled;
    public final boolean debug;
    /** The fast-login features offered on the login page; the project clears it for its web login. */
    public List fastLoginFeatureList = new ArrayList();

    private SapiConfiguration(Builder builder) {
        context = builder.context;
        tpl = builder.tpl;
        appId = builder.appId;
        appSignKey = builder.appSignKey;
        environment = builder.environment;
        quickUserEnabled = builder.quickUserEnabled;
        debug = builder.debug;
    }

    public static class Builder {
        private final Context context;
        private String tpl;
        private String appId;
        private String appSignKey;
        private Domain environment = Domain.DOMAIN_ONLINE;
        private boolean quickUserEnabled;
        private boolean debug;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            this.tpl = tpl;
            this.appId = appId;
            this.appSignKey = appSignKey;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain environment) {
            this.environment = environment;
            return this;
        }

        public Builder enableQuickUser(boolean enabled) {
            this.quickUserEnabled = enabled;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public SapiConfiguration build() {
            return new SapiConfiguration(this);
        }
    }
}
