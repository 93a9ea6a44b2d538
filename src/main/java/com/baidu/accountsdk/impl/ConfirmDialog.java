/*
 * Builds its layout in code: the message on top and, below it, a row of two equal-width buttons
 * with the positive one on the left. The setters only store text and listeners. createContentView
 * reads them when it builds the view, so they must be set before the dialog builds its content.
 */
package com.baidu.accountsdk.impl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with two buttons; each button runs its own listener, which dismisses the dialog itself.
 */
public class ConfirmDialog extends BaseDialog {
    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // 12dp converted to pixels for this screen's density and used on all four sides.
        int padding = DeviceInfo.dipToPx(context, 12.0F);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        root.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        // Width 0 with weight 1 on both buttons splits the row evenly, however long each button's
        // text is.
        buttons.addView(button(positiveText, positiveListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(negativeText, negativeListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        // A null listener leaves the button clickable but doing nothing, so pressing it keeps the
        // dialog open.
        button.setOnClickListener(listener);
        return button;
    }
}
