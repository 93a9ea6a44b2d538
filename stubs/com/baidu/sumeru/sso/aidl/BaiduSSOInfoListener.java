/*
 * Stand-in for the listener of Baidu's single sign-on interface (com.baidu.sumeru.sso.aidl): the
 * provider answers with the account's info as JSON, or a JSON object with error_code.
 */
package com.baidu.sumeru.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BaiduSSOInfoListener extends IInterface {
    void onResult(String result) throws RemoteException;

    /**
     * Unlike AIDL-generated stubs, this has no onTransact, so remote onResult calls never arrive.
     */
    abstract class Stub extends Binder implements BaiduSSOInfoListener {
        public Stub() {
            attachInterface(this, "com.baidu.sumeru.sso.aidl.BaiduSSOInfoListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
