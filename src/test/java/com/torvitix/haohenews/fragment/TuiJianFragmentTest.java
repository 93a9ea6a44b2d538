/*
 * Checks the recommended tab, which lists category-1 news with an ad between rows, loads ten
 * titles at a time and is reset by pull-to-refresh.
 */
package com.torvitix.haohenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.torvitix.haohenews.Fixture;
import com.torvitix.haohenews.adapter.TuiJianRVAdapter;

import java.util.Arrays;

import org.junit.Test;

public class TuiJianFragmentTest extends Fixture {

    @Test
    public void recommendedNewsAlternatesWithAdsLoadsMoreThenAddsAdSlotsAndRefreshes() throws Exception {
        table("News", "[" + news(1, 1, 15) + "," + news(0, 16, 20) + "]");
        start();
        RecyclerView rv = list(tab(1));
        TuiJianRVAdapter adapter = (TuiJianRVAdapter) rv.getAdapter();
        assertEquals(titles(15, 6), titles(adapter.list));
        // Ten titles and ten ad slots make 20 items.
        assertEquals(20, adapter.getItemCount());
        assertEquals(Arrays.asList("t15"), texts(rv.getChildAt(0)));
        assertTrue(texts(rv.getChildAt(1)).contains("百度横幅广告"));
        assertEquals(Arrays.asList("t14"), texts(rv.getChildAt(2)));

        scrollToEnd(rv);
        assertEquals(titles(15, 1), titles(adapter.list));
        // Each load adds ten to the count whatever it brings: five titles here, for 30 items in
        // all.
        assertEquals(30, adapter.getItemCount());
        scrollToEnd(rv); // an empty page: the end, and 10 more ad slots
        assertEquals(40, adapter.getItemCount());
        scrollToEnd(rv);
        assertEquals(50, adapter.getItemCount());

        pullToRefresh(tab(1));
        // The refresh starts over from the first page, which brings the count back to 20 items.
        assertEquals(titles(15, 6), titles(adapter.list));
        assertEquals(20, adapter.getItemCount());
    }
}
