/*
 * Drives the main screen with Robolectric against the file-backed backend: the four pager tabs,
 * taps on news rows that open the detail page, and how the lists recover from failed loads. Rows
 * come from news(category, from, to), and the lists show titles newest first in pages of ten. The
 * recovery test relies on the order of start(), table writes and file renames to decide which
 * loads fail.
 */
package com.torvitix.haohenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvitix.haohenews.Fixture;
import com.torvitix.haohenews.R;
import com.torvitix.haohenews.adapter.AdNativeAdapter;
import com.torvitix.haohenews.adapter.TuiJianRVAdapter;
import com.torvitix.haohenews.fragment.AdNativeExpressFragment;
import com.torvitix.haohenews.fragment.NewsFragment;
import com.torvitix.haohenews.fragment.SettingFragment;
import com.torvitix.haohenews.fragment.TuiJianFragment;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends Fixture {

    @Test
    public void opensOnItsFourTabsNewsFirstAllAlive() throws Exception {
        table("News", "[" + news(0, 1, 2) + "]");
        start();
        ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
        assertEquals(0, vp.getCurrentItem());
        Class<?>[] tabs = {NewsFragment.class, TuiJianFragment.class, AdNativeExpressFragment.class, SettingFragment.class};
        String[] titles = {"新闻", "推荐", "精选", "设置"};
        for (int i = 0; i < 4; i++) {
            assertEquals(tabs[i], tab(i).getClass());
            assertEquals(titles[i], vp.getAdapter().getPageTitle(i));
            // isShown holds for all four views while page 0 is current, so every page stays
            // attached at once, not only the current page and its neighbour.
            assertTrue(tab(i).getView().isShown());
        }
        assertTrue(texts(tab(0).getView()).contains("t2"));
    }

    @Test
    public void tappingANewsRowInEitherListOpensItsDetail() throws Exception {
        table("News", "[" + news(0, 1, 3) + "," + news(1, 4, 6) + "]");
        start();
        // Child 0 is the header, so child 1 is the newest row, t3.
        list(tab(0)).getChildAt(1).performClick();
        assertDetailShows("t3");
        list(tab(0)).getChildAt(3).performClick(); // after the banner row
        assertDetailShows("t2");
        // The recommended list has no header: child 0 is t6, child 1 an ad, and child 2 is t5.
        list(tab(1)).getChildAt(2).performClick();
        assertDetailShows("t5");
    }

    private void assertDetailShows(String title) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsXiangQingActivity.class.getName(), next.getComponent().getClassName());
        NewsXiangQingActivity detail = Robolectric.buildActivity(NewsXiangQingActivity.class, next).setup().get();
        assertEquals(title, ((TextView) detail.findViewById(R.id.tv)).getText().toString());
        assertEquals(R.mipmap.news, shadowOf(((ImageView) detail.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBackendErrorShowsEachListsRetryButtonWhichReloadsTheFirstPageAndHides() throws Exception {
        // The activity starts before the News table exists, so every list's first load fails and
        // shows its retry button.
        start();
        table("News", "[" + news(0, 1, 25) + "," + news(1, 26, 50) + "]");
        retry(0, 1, 2);
        assertEquals(titles(25, 16), titles(NewsFragment.newsRVAdapter.list));
        assertEquals(titles(50, 41), titles(((TuiJianRVAdapter) list(tab(1)).getAdapter()).list));
        assertEquals(titles(50, 41), titles(((AdNativeAdapter) list(tab(2)).getAdapter()).list));
        for (int i = 0; i < 3; i++) {
            assertFalse(find(tab(i).getView(), Button.class).isShown());
        }

        // A failed load-more, then a retry: the first page once.
        File rows = new File(data.getRoot(), "News.json");
        File saved = new File(data.getRoot(), "saved");
        // With News.json moved away, the load-more cannot read the table and fails.
        rows.renameTo(saved);
        scrollToEnd(list(tab(0)));
        scrollToEnd(list(tab(1)));
        saved.renameTo(rows);
        // The retry must reload page one rather than add it below the rows already shown, so each
        // list still holds only ten titles.
        retry(0, 1);
        assertEquals(titles(25, 16), titles(NewsFragment.newsRVAdapter.list));
        assertEquals(titles(50, 41), titles(((TuiJianRVAdapter) list(tab(1)).getAdapter()).list));

        // A failed load-more, then two stops at the end before the next page comes: that page once.
        rows.renameTo(saved);
        scrollToEnd(list(tab(0)));
        scrollToEnd(list(tab(1)));
        saved.renameTo(rows);
        for (int i = 0; i < 2; i++) {
            for (int stop = 0; stop < 2; stop++) {
                // Two idle stops at the end must start only one load-more.
                stopAtEnd(list(tab(i)));
            }
        }
        idle(0);
        // t25 to t6 is the first page plus exactly one more.
        assertEquals(titles(25, 6), titles(NewsFragment.newsRVAdapter.list));
        assertEquals(titles(50, 31), titles(((TuiJianRVAdapter) list(tab(1)).getAdapter()).list));
    }

    /** What the list tells its scroll listeners when it comes to rest (here at its end, where it already is). */
    private static void stopAtEnd(RecyclerView rv) throws Exception {
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        dispatch.setAccessible(true);
        // getDeclaredMethod with setAccessible reaches the dispatch whether or not it is public,
        // and the scroll position does not change.
        dispatch.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    private void retry(int... tabs) {
        for (int i : tabs) {
            Button retry = find(tab(i).getView(), Button.class);
            // The label and the visibility are asserted before the click, so a list that did not
            // fail stops the test here.
            assertEquals("重新加载", retry.getText().toString());
            assertTrue(retry.isShown());
            retry.performClick();
        }
        idle(0);
    }
}
