/*
 * Base for the app tests. Each test writes backend tables as JSON files into a temporary folder
 * that the bmob.data property names, starts MainActivity, and advances the main looper by
 * simulated time. Helpers build news rows in a known shuffled order along with the expected
 * titles. Others find tab fragments and views by depth-first search and imitate scrolling and
 * pull-to-refresh.
 */
package com.torvitix.haohenews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvitix.haohenews.activity.MainActivity;
import com.torvitix.haohenews.model.News;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Backend rows written by each test (the stand-in reads the folder -Dbmob.data names), the app and its looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class Fixture {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected ActivityController<MainActivity> app;
    protected MainActivity main;

    @Before
    public void backend() {
        // Set before every test so the backend reads only this test's folder and rows.
        System.setProperty("bmob.data", data.getRoot().getPath());
    }

    protected void table(String name, String rows) throws Exception {
        // Each table is one file, name.json, holding the given JSON text as UTF-8.
        Files.write(new File(data.getRoot(), name + ".json").toPath(), rows.getBytes("UTF-8"));
    }

    /** News rows of one category (leibie) with ids from..to, even ids first (not in id order), titled "t<id>". */
    protected static String news(int leibie, int from, int to) {
        // Two passes, even ids then odd, each row with a leading comma that substring(1) drops:
        // news(3, 1, 4) gives ids 2, 4, 1, 3, all with leibie 3. Needs from <= to, since with no
        // rows substring(1) on an empty builder throws.
        StringBuilder rows = new StringBuilder();
        for (int odd = 0; odd < 2; odd++) {
            for (int id = from; id <= to; id++) {
                if (id % 2 == odd) rows.append(",{\"id\":" + id + ",\"leibie\":" + leibie + ",\"title\":\"t" + id + "\"}");
            }
        }
        return rows.substring(1);
    }

    protected static List<String> titles(List<News> list) {
        List<String> titles = new ArrayList<>();
        for (News n : list) titles.add(n.title);
        return titles;
    }

    /**
     * Titles from the newest id down, for comparing a list shown newest first: titles(4, 1) is t4,
     * t3, t2, t1.
     */
    protected static List<String> titles(int newest, int oldest) {
        List<String> titles = new ArrayList<>();
        for (int id = newest; id >= oldest; id--) titles.add("t" + id);
        return titles;
    }

    protected static void idle(long millis) {
        // Runs main-looper tasks due within millis of simulated time; idle(0) runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; idle(0) then runs
        // what was posted, such as first loads.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
        idle(0);
        return main;
    }

    protected Fragment tab(int i) {
        // The tag is the one FragmentPagerAdapter gives its fragments; the result is null while
        // the pager has not created that tab.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
    }

    protected static <T extends View> T find(View v, Class<T> type) {
        // Pre-order depth-first search: v itself first, then each child in order; null when
        // nothing matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    protected static RecyclerView list(Fragment f) {
        return find(f.getView(), RecyclerView.class);
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    protected static void scrollToEnd(RecyclerView rv) {
        // A jump to the last row, then a short fling there: the list comes to rest at its end.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // 100 ms lets the list lay out the rows at the new position before the fling.
        idle(100);
        rv.smoothScrollBy(0, 100);
        // 1000 ms covers the smooth scroll and whatever the list posts on reaching its end.
        idle(1000);
    }

    /** What a pull on the list does. */
    protected static void pullToRefresh(Fragment f) throws Exception {
        // The support SwipeRefreshLayout keeps its listener in the private mListener. Calling
        // onRefresh directly skips the touch gesture, and idle(0) then runs what the listener
        // posted.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(find(f.getView(), SwipeRefreshLayout.class))).onRefresh();
        idle(0);
    }

    /** The texts shown in a view. */
    protected static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews are added. Children of a hidden view are still visited, but isShown
        // is false for them too, so hidden subtrees add nothing. Texts come in depth-first order.
        if (v.isShown() && v instanceof TextView) texts.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return texts;
    }
}
