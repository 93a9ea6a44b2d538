/*
 * Wraps an ICallback so that its onCallback always runs on the main thread. It calls the delegate
 * directly when already on that thread, and otherwise posts the call through a new main-looper
 * Handler.
 */
package com.baidu.accountsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * 该类是一个包装类，可以把任意的ICallback包装到原功能不变，但回调方法在UI线程中执行的ICallback
 * 包装的好处：可以在不必了解业务的情况下转换回调线程。
 */
public class UICallback<T> implements ICallback<T> {
	private ICallback<T> delegate;

	/**
	 * 得到UICallback实例
	 * @param base 被包装的原始ICallback
	 * @return UICallback<T>
	 */
	public static <T> UICallback<T> wrap(ICallback<T> base) {
		return new UICallback<T>(base);
	}

	/**
	 * 包装一个原始ICallback，该回调方法会在UI线程中执行。
	 * @param base 需要包装的原始ICallback
	 */
	public UICallback(ICallback<T> base) {
		this.delegate = base;
	}

	@Override
	public void onCallback(final int resultCode, final String resultDesc, final T extraData) {
		// When the delegate is null, every call does nothing.
		if (delegate != null) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// 不论当前代码在哪个线程，要切换至主线程中执行（保证在onCallback一定是在UI线程中执行）
				postToMainThread(resultCode, resultDesc, extraData);
			} else { // 在UI线程中执行时直接调用即可。
				try {
					delegate.onCallback(resultCode, resultDesc, extraData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A posted call runs later, in the order it was posted, so the delegate may not have run yet
	 * when onCallback returns. On both paths, any exception from the delegate is printed and then
	 * swallowed.
	 */
	private void postToMainThread(final int resultCode, final String resultDesc, final T extraData) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					delegate.onCallback(resultCode, resultDesc, extraData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
