/*
 * Exercises the saved-account history through the shared AccountCache and AccountHistoryStore.
 * Accounts are saved with a sign and a time, read back through the SdkTestBase history helper, and
 * removed by name. The cache also writes them encoded to two files and merges both on read. Tests
 * edit the stored files directly with SecureStringCodec, the same encoding the cache reads, to
 * plant a newer copy or a legacy file. External storage is marked mounted before each test so the
 * external copy is written and read.
 */
package com.baidu.accountsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class AccountHistoryTest extends SdkTestBase {
    /**
     * The cache belongs to the AccountStorage singleton, so its state lives on between tests in
     * the same process.
     */
    private final AccountCache cache = AccountStorage.getInstance().cache;

    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void savedListedLoggedInAndNewestFirstAtMostFiveRemovedByName() {
        for (int i = 1; i <= 6; i++) {
            // Saves uids 1 to 6 at 1000 to 6000 ms, uid 4 with an empty sign. The expected list is
            // newest first: user4 is missing because of its empty sign, and user1, the oldest, is
            // dropped once six were saved.
            cache.saveAccount(context, session(String.valueOf(i), i == 4 ? "" : "sign" + i), i * 1000L);
        }
        assertEquals(names("user6", "user5", "user3", "user2"), names(history()));

        // Removal by account name leaves the remaining entries in their order.
        AccountHistoryStore.removeByAccountName(context, "user5");
        assertEquals(names("user6", "user3", "user2"), names(history()));
    }

    @Test
    public void storedEncodedInTheAppsFilesAndOnExternalStorageAndMerged() throws Exception {
        cache.saveAccount(context, session("1", "old-sign"), 1000L);
        File internal = new File(context.getFilesDir(), "bdp_bd");
        File external = new File(Environment.getExternalStorageDirectory(), "com.baidu.accountsdk/bdp_bd");
        // ISO-8859-1 maps every byte to one char, so any bytes read as text, and the check shows
        // the name is not stored in plain form.
        String stored = new String(Files.readAllBytes(internal.toPath()), "ISO-8859-1");
        assertFalse(stored.contains("user1"));
        assertTrue(SecureStringCodec.decode(Files.readAllBytes(internal.toPath())).contains("user1"));

        // The external copy is decoded and given a new sign with a later sign_millis (2000 against
        // the saved 1000), then written back encoded.
        JSONArray newer = new JSONArray(SecureStringCodec.decode(Files.readAllBytes(external.toPath())));
        newer.getJSONObject(0).put("sign", "newer-sign").put("sign_millis", 2000L);
        write(external, newer);

        // The history must return the external copy's newer sign, so a read combines both files
        // rather than using the internal one alone.
        assertEquals("newer-sign", history().get(0).getSign());
    }

    @Test
    public void anOldLegacyFileIsMigratedOnce() throws Exception {
        // The path is fixed when AccountCache is loaded, so it may lie outside this test's folders.
        Field path = AccountCache.class.getDeclaredField("PASSPORT_FILE_PATH");
        path.setAccessible(true);
        File legacy = new File((String) path.get(null));
        // The fixed path can lie outside any folder a test creates, so its parent folders are made
        // first.
        legacy.getParentFile().mkdirs();
        JSONObject passport = new JSONObject().put("name", "old").put("uid", "9").put("sign", "s9").put("sign_millis", 5L);
        try {
            write(legacy, new JSONArray().put(passport));
            assertEquals(names("old"), names(history()));

            // The legacy file is rewritten with a second entry, yet the history still lists only
            // "old": the legacy file is imported on the first read and ignored afterwards.
            write(legacy, new JSONArray().put(passport).put(new JSONObject(passport.toString()).put("name", "again").put("uid", "10")));
            assertEquals(names("old"), names(history()));
        } finally {
            // Deleted in finally so that no later test imports it.
            legacy.delete();
        }
    }

    /**
     * The username is "user" plus the uid, so the names read back show which save each entry came
     * from.
     */
    private static SessionInfo session(String uid, String sign) {
        SessionInfo session = new SessionInfo();
        session.setUserId(uid);
        session.setUsername("user" + uid);
        session.setAutoLoginSign(sign);
        return session;
    }

    private static List<String> names(String... names) {
        List<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    private static List<String> names(List<CacheEntry> entries) {
        List<String> list = new ArrayList<String>();
        for (CacheEntry entry : entries) {
            list.add(entry.getAccountName());
        }
        return list;
    }

    /**
     * Writes entries in the encoded form the cache reads; used to plant both the external copy and
     * the legacy file.
     */
    private static void write(File file, JSONArray entries) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(SecureStringCodec.encode(entries.toString()));
        out.close();
    }
}
