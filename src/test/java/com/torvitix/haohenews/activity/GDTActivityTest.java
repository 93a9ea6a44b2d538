/*
 * Checks the banner wall's daily exposure counter, which is reached from the function settings
 * screen. The test seeds the stored date and count in SPUtil, then opens the wall through the
 * intent the settings row starts. It compares the label and the stored count with the number of
 * rows the wall's list made. The count carries on when the stored date is today and restarts from
 * zero on any other day.
 */
package com.torvitix.haohenews.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvitix.haohenews.Fixture;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.util.DateUtil;
import com.torvitix.haohenews.util.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GDTActivityTest extends Fixture {

    /** Opens the banner wall from the function settings after `count` exposures stored for `day`. */
    private void assertWallCounts(String day, int count, int countedBefore) {
        SPUtil.saveString(RuntimeEnvironment.getApplication(), "date_banner", day);
        SPUtil.saveInt(RuntimeEnvironment.getApplication(), "banner", count);
        Setting_GongNengActivity settings = Robolectric.buildActivity(Setting_GongNengActivity.class).setup().get();
        settings.findViewById(R.id.tv).performClick();
        Intent wall = shadowOf(settings).getNextStartedActivity();
        GDTActivity gdt = Robolectric.buildActivity(GDTActivity.class, wall).setup().get();
        idle(0);
        // All rows are made while their banners are still empty, so each of them has one exposure.
        int banners = ((RecyclerView) gdt.findViewById(R.id.rv)).getAdapter().getItemCount();
        assertEquals("今日横幅广告曝光: " + (countedBefore + banners), ((TextView) gdt.findViewById(R.id.tv)).getText().toString());
        assertEquals(countedBefore + banners, SPUtil.getInt(gdt, "banner", 0));
        assertEquals(DateUtil.getNianYueRi(), SPUtil.getString(gdt, "date_banner"));
    }

    @Test
    public void theBannerWallCountsEachExposureOfToday() {
        // Five exposures are already stored for today, so the label must show 5 plus one for each
        // row.
        assertWallCounts(DateUtil.getNianYueRi(), 5, 5);
    }

    @Test
    public void theCountStartsAgainOnANewDay() {
        // A past date: the 99 stored exposures are dropped and only this visit's rows count.
        assertWallCounts("2000年01月01日", 99, 0);
    }
}
