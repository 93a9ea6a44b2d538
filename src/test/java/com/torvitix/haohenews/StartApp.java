/*
 * Starts the app as the launcher would and reports what each tab shows. The launch intent is read
 * from the manifest, the activity is built, and the main looper runs for 11 s of simulated time.
 * Each ViewPager page is then selected, drawn into a bitmap, described as text on stdout and saved
 * as a PNG. Native graphics mode and the fixed 360x640 dp xhdpi qualifiers draw real pixels at a
 * set size.
 */
package com.torvitix.haohenews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (surefire's default includes leave it out): `mvn -q test -Dtest=StartApp`. Starts the
 * app's launcher activity from its manifest as Android would, on the backend stand-in's sample data
 * (stubs/bmob-data, or -Dbmob.data=DIR), lets the main looper run for 11 s (the native-ad tab shows its rows at the 10 s refresh), and prints what each tab shows;
 * target/screen-N.png is tab N.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity declared in the manifest,
        // so no class is named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
        View screen = activity.getWindow().getDecorView();
        for (int i = 0; i < vp.getAdapter().getCount(); i++) {
            // Passing false jumps straight to the page without a smooth scroll.
            vp.setCurrentItem(i, false);
            // The bitmap matches the decor view as laid out for the configured screen.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // A pager scrolls as it is drawn: the first frame ends the header pager's scroll, the second shows it.
            screen.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idle();
            screen.draw(new Canvas(bitmap));
            StringBuilder shown = new StringBuilder();
            describe(screen, shown);
            System.out.println("=== tab " + i + " (" + vp.getAdapter().getPageTitle(i) + "):" + shown);
            // The path is relative to the working directory; try-with-resources closes the stream
            // even if compress throws, and PNG, being lossless, ignores the quality of 100.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + i + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** One line for each text, image and spinner on screen. */
    private static void describe(View v, StringBuilder shown) {
        // A view that is not shown, or has no part inside the window (getGlobalVisibleRect returns
        // false), is skipped along with its children, which leaves off-screen pager pages out.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) shown.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ImageView) shown.append("\n  [").append(v.getClass().getSimpleName()).append("]");
        if (v instanceof ProgressBar) shown.append("\n  [loading]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), shown);
        }
    }
}
