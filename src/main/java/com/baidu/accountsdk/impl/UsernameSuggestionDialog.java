/*
 * Shows up to three suggested usernames as buttons plus a close image, and passes the user's
 * choice to a listener. The static show is the entry point. It shows a "name exists" toast instead
 * when the list is null or empty; otherwise it stores the list and listener on a new dialog and
 * shows it. createContentView binds the list to the buttons, and onClick reports the chosen name
 * or the close to the listener, then dismisses.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

public class UsernameSuggestionDialog extends BaseDialog {

    /**
     * Only the first three entries are used; any further names are ignored.
     */
    private List<String> suggestions;
    private UsernameSuggestionListener listener;

    private Button nameButton1;
    private Button nameButton2;
    private Button nameButton3;
    private ImageView closeImage;

    public interface UsernameSuggestionListener {
        public void onSelected(String username);
        public void onClose();
    }


    public UsernameSuggestionDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Reads suggestions, which the static show sets before calling show(); with a null or empty list
        // only the close image responds.
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_suggestion_username"), null);

        nameButton1 = (Button)view.findViewById(ResourceUtils.getId(context, "btn_name_1"));
        nameButton2 = (Button)view.findViewById(ResourceUtils.getId(context, "btn_name_2"));
        nameButton3 = (Button)view.findViewById(ResourceUtils.getId(context, "btn_name_3"));
        closeImage = (ImageView)view.findViewById(ResourceUtils.getId(context, "img_close"));

        // Buttons are enabled only as far as the list reaches. For example, two suggestions make
        // buttons 1 and 2 visible, and button 3 stays as the layout defines it, with no click
        // listener.
        if (suggestions != null && suggestions.size() > 0) {
            nameButton1.setVisibility(View.VISIBLE);
            nameButton1.setText(suggestions.get(0));
            nameButton1.setOnClickListener(this);

            if (suggestions.size() > 1) {
                nameButton2.setVisibility(View.VISIBLE);
                nameButton2.setText(suggestions.get(1));
                nameButton2.setOnClickListener(this);
            }
            if (suggestions.size() > 2) {
                nameButton3.setVisibility(View.VISIBLE);
                nameButton3.setText(suggestions.get(2));
                nameButton3.setOnClickListener(this);
            }
        }

        // The close image always gets a listener, whatever the list holds.
        closeImage.setOnClickListener(this);
        return view;
    }

    @Override
    public void updateLayoutSize() {
        int orientation = DeviceInfo.getScreenOrientation(context);
        int padding = DeviceInfo.dipToPx(context, 10.0F);

        // Dialog width leaves a margin on both sides
        int layoutWidth = 0;
        // Value 1 (landscape) sizes from screen height, 0 (portrait) from screen width, as BaseDialog
        // does. Example: a portrait screen 1080 px wide at density 3 gives padding 30 and width 1020.
        if(orientation == DeviceInfo.ORIENTATION_LANDSCAPE){
            layoutWidth = DeviceInfo.getScreenHeight(context) - padding * 2;
        }else if(orientation == DeviceInfo.ORIENTATION_PORTRAIT){
            layoutWidth = DeviceInfo.getScreenWidth(context) - padding * 2;
        }

        int layoutHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setLayout(layoutWidth, layoutHeight);
    }

    private void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    private void setListener(UsernameSuggestionListener listener) {
        this.listener = listener;
    }

    /**
     * Without a listener, any click just dismisses. Each suggestion index used below exists,
     * because a button receives this click listener only when the list has that many entries.
     */
    @Override
    public void onClick(View view) {
        if (listener == null) {
            dismiss();
            return;
        }
        if (view == nameButton1) {
            listener.onSelected(suggestions.get(0));
            dismiss();
        } else if (view == nameButton2) {
            listener.onSelected(suggestions.get(1));
            dismiss();
        } else if (view == nameButton3) {
            listener.onSelected(suggestions.get(2));
            dismiss();
        } else if (view == closeImage) {
            listener.onClose();
            dismiss();
        }

    }

    /**
     * The toast replaces the dialog when there is nothing to suggest, and the listener then gets
     * no call at all.
     */
    public static void show(Context context, List<String> suggestions, UsernameSuggestionListener listener) {
        if (suggestions == null || suggestions.size() <= 0) {
            ToastUtils.showToastResId(context, ResourceUtils.getStringId(context, "bdp_account_register_name_exist_tip"));
            return;
        }
        UsernameSuggestionDialog dialog = new UsernameSuggestionDialog(context);
        dialog.setSuggestions(suggestions);
        dialog.setListener(listener);
        dialog.show();
    }

}
