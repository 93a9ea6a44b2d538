/*
 * Stand-in for the single sign-on interface of Baidu's apps (com.baidu.sumeru.sso.aidl), which their
 * SSO services hand out: a client registers a listener and asks for the signed-in account's info.
 * Only in-process binders are served (SsoProviderService).
 */
package com.baidu.sumeru.sso.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BaiduSSOInfo extends IInterface {
    void registerCallback(BaiduSSOInfoListener listener) throws RemoteException;

    void unregisterCallback(BaiduSSOInfoListener listener) throws RemoteException;

    /** Answers through the registered listeners. */
    void getInfo(String infoType) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact and no proxy class, so calls from
     * another process never reach these methods.
     */
    abstract class Stub extends Binder implements BaiduSSOInfo {
        private static final String DESCRIPTOR = "com.baidu.sumeru.sso.aidl.BaiduSSOInfo";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's interface, or null for a binder of another kind or process. */
        public static BaiduSSOInfo asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof BaiduSSOInfo ? (BaiduSSOInfo) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
