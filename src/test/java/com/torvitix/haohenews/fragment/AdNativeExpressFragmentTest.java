/*
 * Checks the native-ad tab: it stays empty until a ten-second timer fires and then shows fifteen
 * ad rows. Closing an ad hides its row, and destroying the activity removes the timer's pending
 * message.
 */
package com.torvitix.haohenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.torvitix.haohenews.Fixture;

import java.util.Arrays;

import org.junit.Test;

public class AdNativeExpressFragmentTest extends Fixture {

    @Test
    public void theTenSecondRefreshShowsFifteenNativeAdRowsAndClosingAnAdHidesItsRow() throws Exception {
        table("News", "[" + news(1, 1, 3) + "]");
        start();
        RecyclerView rv = list(tab(2));
        assertEquals(0, rv.getAdapter().getItemCount());
        idle(10000);
        assertEquals(15, rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            int position = rv.getChildAdapterPosition(rv.getChildAt(i));
            // The labels repeat every ten rows, so position 12 reads 原生广告 3 (GDT).
            assertEquals(Arrays.asList("原生广告 " + (position % 10 + 1) + " (GDT)", "×"), texts(rv.getChildAt(i)));
        }

        View row = rv.getChildAt(0);
        ((ViewGroup) find(row, NativeExpressADView.class)).getChildAt(1).performClick();
        assertEquals(View.GONE, row.getVisibility());

        AdNativeExpressFragment fragment = (AdNativeExpressFragment) tab(2);
        app.pause().stop().destroy();
        assertFalse(fragment.handler.hasMessages(0));
    }
}
