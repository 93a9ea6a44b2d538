/*
 * An abstract base activity listens for login result broadcasts for as long as it is alive, and
 * closes itself when one arrives. The exception is a concrete class whose simple name matches
 * LoginActivity, which gets no watcher. onCreate builds a LoginWatcher and its callback, then
 * registers the callback. release stops watching and destroys the watcher. It runs from onPause
 * when the activity is finishing and again from onDestroy; the null checks make the second run do
 * nothing. A result code of 0 or -1003 closes the screen through the view controller manager if
 * there is one, and through finish() otherwise.
 */
package com.baidu.accountsdk;

import android.os.Bundle;

import com.baidu.accountsdk.controller.ViewControllerManager;

public abstract class LoginWatchActivity extends BaseActivity {
	protected LoginWatcher watcher;
	protected ICallback<Void> callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWatcher();
		setWatching(true);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	private void release() {
		setWatching(false);
		if (watcher != null) {
			watcher.destory();
			watcher = null;
		}
	}

	private void setupWatcher() {
		// The check compares simple names only, so a LoginActivity in any package is skipped. For
		// such a class, watcher and callback stay null and setWatching never does anything.
		if (!getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
			watcher = new LoginWatcher(this);
			callback = new ICallback<Void>() {
				@Override
				public void onCallback(int resultCode, String resultDesc, Void extraData) {
					switch (resultCode) {
						case 0:
							closeAfterSuccess();
							break;
						case -1003:
							closeAfterFailure();
							break;
					}
				}
			};
		}
	}

	private void closeAfterFailure() {
		if (getViewControllerManager() != null) {
			getViewControllerManager().finishActivity();
		} else {
			finish();
		}
	}

	private void closeAfterSuccess() {
		if (getViewControllerManager() != null) {
			getViewControllerManager().finishActivity();
		} else {
			finish();
		}
	}

	private void setWatching(boolean watching) {
		if (watcher != null && callback != null) {
			if (watching) {
				watcher.startWatch(callback);
			} else {
				watcher.stopWatch(callback);
			}
		}
	}

	protected abstract ViewControllerManager getViewControllerManager();
}
