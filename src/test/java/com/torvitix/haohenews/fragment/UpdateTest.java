/*
 * Exercises the update dialog and its download. checkForUpdate writes an optional Update row,
 * starts the main activity and taps the settings update row. The dialog's button then starts a
 * download whose progress and result come back as toasts. The download source is a file URI into
 * the test's data folder, and after a refused download nothing may remain at cache/update.apk on
 * external storage.
 */
package com.torvitix.haohenews.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.torvitix.haohenews.Fixture;
import com.torvitix.haohenews.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SettingFragment's update check against the backend's Update row (the installed versionCode is 1). */
public class UpdateTest extends Fixture {
    private final File apk = new File(Environment.getExternalStorageDirectory(), "cache/update.apk");

    @Before
    public void sdCard() {
        // Marks external storage as mounted before each test, because the download target lies on
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void checkForUpdate(String update) throws Exception {
        if (update != null) table("Update", "[" + update + "]");
        start();
        tab(3).getView().findViewById(R.id.tbUpdate).performClick();
        idle(0);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Lets the download's worker thread finish and its callbacks arrive, until the toast is shown. */
    private static void awaitToast(String text) throws InterruptedException {
        // Polls every 10 ms for up to five seconds, running the main looper each time so toasts
        // posted from the worker thread get shown; the assert that follows uses the awaited text
        // as its failure message.
        for (long end = System.currentTimeMillis() + 5000; !ShadowToast.showedToast(text) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(text, ShadowToast.showedToast(text));
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhoseDownloadIsRefusedWhenNotSignedLikeTheApp() throws Exception {
        File download = data.newFile("v2.apk");
        // Ten thousand zero bytes make a readable file that is not a signed APK.
        Files.write(download.toPath(), new byte[10000]);
        checkForUpdate("{\"number\":\"2\",\"title\":\"v2\",\"neirong\":\"fixes\",\"size\":\"5.2M\",\"url\":\"u\",\"apk\":\"" + download.toURI() + "\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("v2", text(dialog, R.id.tv_title));
        assertEquals("fixes", text(dialog, R.id.tv_neirong));
        assertEquals("u", text(dialog, R.id.tv_url));
        assertEquals("更新(5.2M)", text(dialog, R.id.bt_update));

        dialog.findViewById(R.id.bt_update).performClick();
        app.pause().stop().destroy(); // the user leaves while it downloads
        awaitToast("安装包校验失败,请稍后再试");
        assertTrue(ShadowToast.showedToast("开始下载..."));
        // The progress toasts still appear after the activity is gone.
        assertTrue(ShadowToast.showedToast("40%"));
        assertTrue(ShadowToast.showedToast("100%"));
        assertFalse(apk.exists());
    }

    @Test
    public void anEqualVersionIsLatestAndBackendOrDownloadErrorsAreToasted() throws Exception {
        checkForUpdate("{\"number\":\"1\"}");
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());

        new File(data.getRoot(), "Update.json").delete();
        // With Update.json deleted, the query fails before any dialog is shown.
        checkForUpdate(null);
        assertEquals("加载数据失败了", ShadowToast.getTextOfLatestToast());

        checkForUpdate("{\"number\":\"2\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_update).performClick();
        // A row with no apk field leaves nothing to download.
        assertEquals("服务器异常,请稍后再试", ShadowToast.getTextOfLatestToast());

        checkForUpdate("{\"number\":\"2\",\"apk\":\"" + new File(data.getRoot(), "missing.apk").toURI() + "\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_update).performClick();
        awaitToast("下载失败");
        // A missing source file yields both the short and the longer download-failure toast.
        assertTrue(ShadowToast.showedToast("下载失败,请稍后再试"));
    }
}
