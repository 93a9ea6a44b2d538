/*
 * Checks the news tab: the newest ten category-0 rows sit under a header pager that turns every
 * three seconds, with a banner ad after every two rows. It also covers load-more at the end,
 * pull-to-refresh, and the header stopping once the activity is destroyed. The second test covers
 * an empty page and a missing header table.
 */
package com.torvitix.haohenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.torvitix.haohenews.Fixture;
import com.torvitix.haohenews.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewsFragmentTest extends Fixture {

    @Test
    public void newsPagesNewestFirstUnderAnAdvancingHeaderWithBannerRows() throws Exception {
        table("News", "[" + news(0, 1, 25) + "," + news(1, 26, 30) + "]");
        table("VPHeaderIcon", "[{\"Text\":\"h1\"},{\"Text\":\"h2\"}]");
        start();
        assertEquals(titles(25, 16), titles(NewsFragment.newsRVAdapter.list));
        RecyclerView rv = list(tab(0));
        ViewPager header = (ViewPager) rv.getChildAt(0);
        assertTrue(texts(header).containsAll(Arrays.asList("h1", "h2")));
        int page = header.getCurrentItem();
        idle(3000);
        // Three seconds of idle time move the header on by exactly one page.
        assertEquals(page + 1, header.getCurrentItem());
        assertTrue(rv.getChildAt(2) instanceof BannerView);
        assertEquals(Arrays.asList("横幅广告 (GDT)"), texts(rv.getChildAt(2)));

        List<String> rows = new ArrayList<>();
        for (String title : titles(25, 16)) {
            // Ads go at indexes 1, 4, 7 and so on, so ten titles give 15 rows: t25, ad, t24, t23,
            // ad, t22, and so on.
            if (rows.size() % 3 == 1) rows.add("ad");
            rows.add(title);
        }
        assertEquals(rows, shownRows(rv));

        scrollToEnd(rv);
        // Only one more page is loaded, t15 to t6, which leaves t5 to t1 for a later load.
        assertEquals(titles(25, 6), titles(NewsFragment.newsRVAdapter.list));

        table("News", "[" + news(0, 1, 26) + "]");
        pullToRefresh(tab(0));
        // The refresh replaces the list with the new first page instead of adding to it.
        assertEquals(titles(26, 17), titles(NewsFragment.newsRVAdapter.list));

        app.pause().stop().destroy();
        page = header.getCurrentItem();
        idle(3000);
        assertEquals(page, header.getCurrentItem());
    }

    /** What the rows between the header and the footer show, in order: a news title or "ad". */
    private static List<String> shownRows(RecyclerView rv) {
        // Position 0 is the header and the last position is the footer.
        int footer = rv.getAdapter().getItemCount() - 1;
        Map<Integer, String> rows = new TreeMap<>();
        // Scrolls 100 pixels a turn until every row in between has been seen, or until 50 turns
        // pass; keying by adapter position drops repeats and keeps the rows in order.
        for (int turn = 0; turn < 50 && rows.size() < footer - 1; turn++) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                int p = rv.getChildAdapterPosition(row);
                if (p > 0 && p < footer) {
                    rows.put(p, row instanceof BannerView ? "ad" : ((TextView) row.findViewById(R.id.tv)).getText().toString());
                }
            }
            rv.scrollBy(0, 100);
        }
        return new ArrayList<>(rows.values());
    }

    @Test
    public void anEmptyPageToastsAndTheHeaderShowsAPlaceholderWithoutIconsAndHidesOnError() throws Exception {
        table("News", "[]");
        table("VPHeaderIcon", "[]");
        start();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        ViewPager header = (ViewPager) list(tab(0)).getChildAt(0);
        // With no icons, the header holds a placeholder image and stays visible.
        assertTrue(header.getChildAt(0) instanceof ImageView);
        assertEquals(View.VISIBLE, header.getVisibility());

        new File(data.getRoot(), "VPHeaderIcon.json").delete();
        // Without the header table the load fails, and the header row is set to GONE.
        start();
        assertEquals(View.GONE, list(tab(0)).getChildAt(0).getVisibility());
    }
}
