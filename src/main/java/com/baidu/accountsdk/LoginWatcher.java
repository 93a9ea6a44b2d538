/*
 * Relays the "com.baidu.platformsdk.intent.login" broadcast to a list of callbacks. The receiver
 * is registered on the application context, so it does not hold the activity that created it.
 */
package com.baidu.accountsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards login result broadcasts to the registered callbacks.
 */
public class LoginWatcher extends BroadcastReceiver {
	private List<ICallback<Void>> listeners = null;
	private Context appContext;

	public LoginWatcher(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * The receiver is registered only on the first call, when the list is created. If the same
	 * listener is added twice, it is stored twice and called twice for each broadcast.
	 */
	public void startWatch(ICallback<Void> listener) {
		if (listeners == null) {
			listeners = new ArrayList<ICallback<Void>>(1);
			IntentFilter filter = new IntentFilter("com.baidu.platformsdk.intent.login");
			appContext.registerReceiver(this, filter);
		}
		listeners.add(listener);
	}

	public void stopWatch(ICallback<Void> callback) {
		if (listeners != null) {
			listeners.remove(callback);
		}
	}

	/**
	 * Unregistering happens only when startWatch has run at least once. A second call does
	 * nothing, because listeners is then null.
	 */
	public void destory() {
		if (listeners != null) {
			listeners.clear();
			listeners = null;
			appContext.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.baidu.platformsdk.intent.login".equals(intent.getAction()) && listeners != null && listeners.size() > 0) {
			// A broadcast without "result_code" is reported as -1001. One callback that throws
			// does not stop the later callbacks from being called.
			int code = intent.getIntExtra("result_code", -1001);
			String desc = intent.getStringExtra("result_desc");
			for (int i = 0; i < listeners.size(); i++) {
				ICallback<Void> callback = listeners.get(i);
				try {
					callback.onCallback(code, desc, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
