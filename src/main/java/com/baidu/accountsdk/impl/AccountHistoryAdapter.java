/*
 * Shows a list of cached account entries as rows inside a container, and rebuilds every row after
 * each change. Call bind first: it stores the container and the empty listener, and refresh then
 * inflates one row per entry. Deleting a row removes the entry from the caller's list, redraws,
 * deletes it from stored history by account name, and then tells the removal listener. Tapping a
 * row passes its entry to the click listener. When the list is empty, the empty listener fires and
 * the container keeps only its background and padding.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AccountHistoryAdapter {
    private Context context;
    private ViewGroup container;
    /**
     * This is the caller's own list, not a copy, so a row deletion removes the entry from the
     * caller's list as well.
     */
    private List<CacheEntry> accounts;
    private OnEmptyListener emptyListener;
    private OnItemClickListener itemClickListener;
    private OnItemRemovedListener removeListener;

    public AccountHistoryAdapter(Context context, List<CacheEntry> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    /**
     * Builds the row for accounts[position]. hasSibling is false only for the last row, whose
     * divider is made INVISIBLE: it is hidden but still takes up space.
     */
    private View createItemView(int position, boolean hasSibling) {
        final CacheEntry entry = accounts.get(position);
        View childView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"bdp_adapter_account_history_list_item"), null);
        ((TextView) childView.findViewById(ResourceUtils.getId(context, "txt_account"))).setText(entry.getDisplayName());
        childView.findViewById(ResourceUtils.getId(context, "img_del")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry leaves the list before refresh so that the redraw no longer shows it.
                // Storage is updated after that, and the listener gets the removed entry last.
                accounts.remove(entry);
                refresh();
                AccountHistoryStore.removeByAccountName(context, entry.getAccountName());

                if (removeListener != null) {
                    removeListener.onItemRemoved(entry);
                }
            }
        });
        childView.findViewById(ResourceUtils.getId(context, "v_divider")).setVisibility(hasSibling ? View.VISIBLE : View.INVISIBLE);
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(entry);
                }
            }
        });
        return childView;
    }

    /**
     * Throws away all rows and rebuilds each one, so row positions always match the current list.
     * The 6 dp padding is converted to pixels on every call.
     */
    private void refresh() {
        container.removeAllViews();
        container.setBackgroundResource(ResourceUtils.getDrawableId(context,"bdp_bg_white_round_border"));
        int padding = DeviceInfo.dipToPx(context, 6.0F);
        container.setPadding(padding, padding, padding, padding);
        if (accounts.size() > 0) {
            for (int i=0;i<accounts.size();i++) {
                // With 3 entries, rows i = 0 and i = 1 show a divider and row i = 2 does not.
                boolean hasSibling = i != accounts.size() - 1;
                container.addView(createItemView(i, hasSibling));
            }
        } else {
            if (emptyListener != null) {
                emptyListener.onEmpty();
            }
        }
    }

    public void bind(final ViewGroup container, final OnEmptyListener emptyListener) {
        this.container = container;
        this.emptyListener = emptyListener;
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setOnItemRemovedListener(OnItemRemovedListener l) {
        removeListener = l;
    }

    public static interface OnEmptyListener {
        void onEmpty();
    }

    public static interface OnItemClickListener {
        void onItemClick(CacheEntry account);
    }

    public static interface OnItemRemovedListener {
        void onItemRemoved(CacheEntry account);
    }
}
