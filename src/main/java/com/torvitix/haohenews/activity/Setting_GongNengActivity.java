/*
 * Offers one entry, which opens GDTActivity.
 */
package com.torvitix.haohenews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.base.BaseActivity;

/**
 * Function settings: opens the banner wall.
 */
public class Setting_GongNengActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_gong_neng);
        findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain start with no extras; GDTActivity reads none and builds what it shows by
                // itself.
                startActivity(new Intent(Setting_GongNengActivity.this, GDTActivity.class));
            }
        });
    }
}
