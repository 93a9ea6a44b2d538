/*
 * Sets up a ViewPager with four fixed pages whose titles come from titles. getCount reads the
 * length of titles, so a page added to getItem also needs a title added there.
 */
package com.torvitix.haohenews.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torvitix.haohenews.R;
import com.torvitix.haohenews.base.BaseActivity;
import com.torvitix.haohenews.fragment.AdNativeExpressFragment;
import com.torvitix.haohenews.fragment.NewsFragment;
import com.torvitix.haohenews.fragment.SettingFragment;
import com.torvitix.haohenews.fragment.TuiJianFragment;

/**
 * The launcher: the four tabs in a pager.
 */
public class MainActivity extends BaseActivity {

    private final String[] titles = {"新闻", "推荐", "精选", "设置"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        // Keeps every tab alive: AdNativeExpressFragment's rows read NewsRVAdapter.fragment.
        vp.setOffscreenPageLimit(3);
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new NewsFragment();
                    case 1:
                        return new TuiJianFragment();
                    case 2:
                        return new AdNativeExpressFragment();
                    // default covers position 3, the last title; any larger position would also
                    // get a settings page.
                    default:
                        return new SettingFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Indexes titles directly, so position must stay below getCount.
                return titles[position];
            }
        });
    }
}
