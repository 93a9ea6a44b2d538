/*
 * Base for the SDK's dialogs: subclasses supply the content view, and the base class sizes the
 * window from the screen each time the dialog is shown. A handler bound to the main looper is kept
 * for subclasses, and clicks from bound views arrive at onClick.
 */
package com.baidu.accountsdk.impl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog implements android.view.View.OnClickListener {
	protected Handler handler;
	protected Context context;

	public BaseDialog(Context context) {
		super(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
		this.context = context;
		handler = new Handler(this.context.getMainLooper());
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		handler = new Handler(this.context.getMainLooper());
	}

	protected abstract View createContentView(LayoutInflater layoutinflater);

	protected void onViewCreated(View contentView) {
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is created, set, then handed to onViewCreated, so subclasses can find child
		// views there.
		View contentView = createContentView(LayoutInflater.from(context));
		setContentView(contentView);
		onViewCreated(contentView);
	}

	public void show() {
		super.show();
		// The window is resized after super.show(), on every show.
		updateLayoutSize();
	}

	public void updateLayoutSize() {
		// 1 和 0 为 DeviceInfo.getScreenOrientation 返回的方向值
		int orientation = DeviceInfo.getScreenOrientation(context);
		int w = 0;
		int h = WindowManager.LayoutParams.WRAP_CONTENT;
		int padding = DeviceInfo.dipToPx(context, 18.0F);
		if(orientation == DeviceInfo.ORIENTATION_LANDSCAPE){
			// Example: a 720-pixel side with an 18-dip padding of 36 pixels gives 648. Any other
			// orientation value leaves the width 0.
			w = DeviceInfo.getScreenHeight(context) - 2 * padding;
		}else if(orientation == DeviceInfo.ORIENTATION_PORTRAIT){
			w = DeviceInfo.getScreenWidth(context) - 2 * padding;
		}
		getWindow().setLayout(w, h);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * IDs not found under root are skipped.
	 */
	protected void bindClickListeners(View root, int ...viewIds) {
		for (int i = 0; i < viewIds.length; i++) {
			View v = root.findViewById(viewIds[i]);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}

}
