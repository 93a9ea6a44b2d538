/*
 * Runs one keep-alive tick per start. A start with AlarmScheduler.TICK_ACTION while a session is
 * current sends a PingRequest through RequestManager and schedules the next tick at once, without
 * waiting for the ping. When the ping's callback arrives, the service stops for that start id. Any
 * other start, or a null intent, stops it right away.
 */
package com.baidu.accountsdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.accountsdk.impl.AlarmScheduler;
import com.baidu.accountsdk.impl.PingRequest;
import com.baidu.accountsdk.impl.RequestManager;
import com.baidu.accountsdk.impl.SessionManager;

/**
 * The keep-alive tick that AlarmScheduler schedules: while an account is logged in, each tick pings
 * the account server for the session and schedules the next tick.
 */
public class BDAccountService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && AlarmScheduler.TICK_ACTION.equals(intent.getAction())
                && SessionManager.getInstance().getCurrentSession() != null) {
            RequestManager.getInstance().execute(PingRequest.create(this), UICallback.wrap(new ICallback<Void>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, Void extraData) {
                    // stopSelf(startId) stops the service only if no later start has come in
                    // since, so a newer tick still in flight is not cut off.
                    stopSelf(startId);
                }
            }));
            AlarmScheduler.scheduleTick(this);
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
}
