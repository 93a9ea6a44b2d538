/*
 * Keeps an activity's content view above the soft keyboard. It watches global layout on the
 * content's first child and shrinks that child to the visible window height when the keyboard
 * appears. When the keyboard hides, it restores the root view height. The private constructor
 * installs the listener, and the instance is kept reachable only through that listener.
 */
package com.baidu.accountsdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Android的软键盘会遮挡EditText，所以当软键盘弹出时把内容视图的高度设为可见区域的高度，
 * 当软键盘隐藏时再恢复为根视图的高度。上一次设置的可见高度存储在 usableHeightPrevious 中。
 * 
 */
@SuppressLint("NewApi")
public class KeyboardResizeFix {

	// 修改Activity内容视图的高度
	public static void assistActivity(Activity activity) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// On API levels 9 and 10 no listener is installed and layout is left untouched.
		if (sdkVersion != Build.VERSION_CODES.GINGERBREAD
				&& sdkVersion != Build.VERSION_CODES.GINGERBREAD_MR1) {
			new KeyboardResizeFix(activity);
		}
	}

	private View childView;
	/**
	 * 0 means the child is not currently resized; any other value is the height last applied.
	 */
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams contentParams;

	private KeyboardResizeFix(Activity activity) {
		// Both casts assume the content view is a FrameLayout and that its first child has
		// FrameLayout params. Anything else throws ClassCastException.
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		childView = content.getChildAt(0);
		ViewTreeObserver observer = childView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
		contentParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
	}

	private void possiblyResizeChildOfContent() {
		final int usableHeight = computeUsableHeight();
		int rootHeight = childView.getRootView().getHeight();
		// Only the status and navigation bars when no keyboard shows; more than a quarter of the root
		// view is taken as a keyboard showing.
		int diff = rootHeight - usableHeight;
		// Example: with a root of 1920, a visible height of 1800 gives a diff of 120, which is at
		// most 480, so the keyboard is treated as hidden. A visible height of 1100 gives a diff of
		// 820, which is over 480, so it is treated as shown.
		if (diff <= rootHeight / 4) {
			// The child is restored only after an earlier resize, so ordinary layout passes do not
			// call requestLayout again.
			if (usableHeightPrevious > 0) {

				contentParams.height = rootHeight;
				usableHeightPrevious = 0;

				childView.requestLayout();
			}
		} else {
			if (usableHeightPrevious == 0) {
				// The new height is measured now but applied 300 ms later. usableHeightPrevious
				// changes only inside the runnable.
				childView.postDelayed(new Runnable() {

					@Override
					public void run() {
						// resize
						contentParams.height = usableHeight;
						usableHeightPrevious = usableHeight;
						childView.requestLayout();
					}
				}, 300);
			}
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		childView.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top); // visible height
	}

}
