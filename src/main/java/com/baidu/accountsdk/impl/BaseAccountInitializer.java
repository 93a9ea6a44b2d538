/*
 * Sets up the SAPI account manager from the stored SDK configuration, running the same passport
 * setup on first init and on reinit. Reporting success or failure is left to subclasses through
 * the abstract callbacks. The start step is fixed as a no-op.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

import com.baidu.accountsdk.BDAccountSetting;
import com.baidu.accountsdk.utils.LogUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.Domain;

public abstract class BaseAccountInitializer extends BaseInitializer {
    public BaseAccountInitializer(Context context) {
        super(context);
    }

    @Override
    protected abstract void onInitSuccess(Context context);

    @Override
    protected abstract void onInitFailed(Context context, int errorCode, String errorMsg);

    /**
     * Final and empty, so subclasses cannot add work to the start step.
     */
    @Override
    public final void onStart(){}

    @Override
    protected void onReinit(Context context) {
        initPassport(context);
    }

    @Override
    protected void onInit(Context context) {
        initPassport(context);
    }

    private void initPassport(Context context) {
        SdkConfig config = AccountStorage.getInstance().getSdkConfig();
        // Without a stored config, setup stops after a log line, and neither onInitSuccess nor
        // onInitFailed is called from here.
        if (config == null) {
            LogUtils.log_release(LogUtils.TAG, "baidu passport init failed");
            return;
        }
        LogUtils.log_release(LogUtils.TAG, "baidu passport init");
        // The runtime environment is always the online domain; only the debug flag follows
        // AccountConfig.domain, and it is true just for DOMAIN_DEBUG.
        SapiConfiguration sapiConfiguration = new SapiConfiguration.Builder(context)
                .setProductLineInfo(config.getTpl(), config.getAppId(), config.getAppSignKey())
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .enableQuickUser(true)
                .debug(AccountConfig.domain == BDAccountSetting.Domain.DOMAIN_DEBUG ? true: false)
                .build();

        SapiAccountManager.getInstance().init(sapiConfiguration);
    }
}
