/*
 * Keeps a small cache of signed-in account records in two copies, a private file in the app's data
 * directory and a file of the same name in the SDK directory on external storage. Every public
 * method reads each copy into its own list, changes that list, and writes the copy back only when
 * something changed, so the two copies are updated independently. Both copies are a JSON array
 * passed through SecureStringCodec. getCurrentEntry and getAllEntries first run a one-time
 * migration from the legacy passport file, then merge the two lists, preferring the newer record
 * of each user. All public methods are synchronized on the instance, so one read-modify-write
 * cycle never interleaves with another on the same object.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.accountsdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountCache {
	/**
	 * Used as the file name in both stores, so the internal and external copies always share one
	 * name.
	 */
	private static final String FILE_NAME = "bdp_bd";
	/**
	 * Scratch copy of the legacy file, kept in the SDK directory only while migrateLegacyFile
	 * parses it.
	 */
	private static final String TMP_FILE_NAME = "bdp_bd_tmp";
	private static final String SDK_PACKAGE = "com.baidu.accountsdk";
	/**
	 * Location of the legacy file that migrateLegacyFile imports when neither current copy exists
	 * yet.
	 */
	private static final String PASSPORT_FILE_PATH = ExternalStorage.getRootPath() + File.separator + "com.baidu.plaformsdk"
			+ File.separator + FILE_NAME;
	/**
	 * Limit that insertEntry enforces on each store; elsewhere it only sets the initial list
	 * capacity.
	 */
	private static final int MAX_CACHE_SIZE = 5;
	

	void onInit(Context ctx) {
	}

	/**
	 * Of the shown methods, only getCurrentEntry checks this, and it returns null when the
	 * preference is off.
	 */
	boolean canStore(Context ctx) {
		return PreferenceStore.isAlEnabled(ctx);
	}

	/**
	 * 根据帐号名移除
	 */
	synchronized void removeByAccountName(Context ctx, String accountName) {
		List<CacheEntry> entries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);
		List<CacheEntry> readExternalEntries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);

		if (!TextUtils.isEmpty(FILE_NAME)) {
			// A missing internal file leaves the list empty, so nothing matches and no file is
			// created.
			readFile(ctx, entries, FILE_NAME);

			if (removeEntriesByAccountName(entries, accountName)) {
				writeFile(ctx, entries, FILE_NAME);
			}

			// The external copy is filtered on its own, so a name found only there is still
			// removed.
			readExternalFile(ctx, readExternalEntries, FILE_NAME);

			if (removeEntriesByAccountName(readExternalEntries, accountName)) {
				writeExternalFile(ctx, readExternalEntries, FILE_NAME);
			}
		}
	}

	/**
	 * 根据帐号名移除，内部方法，不用考虑同步。
	 */
	private boolean removeEntriesByAccountName(List<CacheEntry> entries, String accountName) {
		boolean isRemoved = false;

		// Walking backwards keeps the indices of unvisited items stable after a removal, so every
		// duplicate of the name is removed.
		for (int i = entries.size() - 1; i >= 0; i--) {
			CacheEntry ae = entries.get(i);

			if (null != ae && null != ae.getAccountName() && ae.getAccountName().equals(accountName)) {
				entries.remove(i);
				isRemoved = true;
			}
		}

		return isRemoved;
	}

	/**
	 * uid移除
	 */
	synchronized void removeByUid(Context ctx, String uid) {
		List<CacheEntry> entries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);
		List<CacheEntry> readExternalEntries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);

		if (!TextUtils.isEmpty(FILE_NAME)) {
			readFile(ctx, entries, FILE_NAME);

			if (removeEntriesByUid(entries, uid)) {
				writeFile(ctx, entries, FILE_NAME);
			}

			readExternalFile(ctx, readExternalEntries, FILE_NAME);

			if (removeEntriesByUid(readExternalEntries, uid)) {
				writeExternalFile(ctx, readExternalEntries, FILE_NAME);
			}
		}
	}

	/**
	 * uid移除, 内部方法，不用考虑同步。
	 */
	private boolean removeEntriesByUid(List<CacheEntry> entries, String uid) {
		boolean isRemoved = false;

		for (int i = entries.size() - 1; i >= 0; i--) {
			CacheEntry ae = entries.get(i);
			// An entry matches on either its uid or its login name.
			if (uid.equals(ae.getUid()) || uid.equals(ae.getLoginName())) {
				entries.remove(i);
				isRemoved = true;
			}
		}

		return isRemoved;
	}

	/**
	 * 返回当前可用的CacheEntry
	 */
	synchronized CacheEntry getCurrentEntry(Context ctx) {
		CacheEntry aeBest = null;

		// The do-while(false) lets the storage check exit early with a null result.
		do {
			if (!canStore(ctx)) {
				break;
			}

			// 先迁移OpenGame的旧数据
			migrateLegacyFile(ctx);

			List<CacheEntry> entries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE * 3);
			List<CacheEntry> readExternalEntries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE * 3);
			readFile(ctx, entries, FILE_NAME);
			readExternalFile(ctx, readExternalEntries, FILE_NAME);

			// Reading both lists before merging lets a newer external record override the internal
			// one.
			aeBest = mergeBestEntry(entries, readExternalEntries);
		} while (false);

		return aeBest;
	}

	/**
	 * 判断是否存在有效的Cache
	 * 
	 * @param location
	 *            位置掩码：1 为应用数据目录，2 为SD卡
	 */
	synchronized boolean hasStoredData(Context ctx, int location) {
		// The location bits are tested in order: with 3 the internal file is read first, and the
		// external file only when the internal one has no entries; 1 reads only internal, 2 only
		// external. Unlike the getters, this does not migrate the legacy file.
		List<CacheEntry> entries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE * 3);
		List<CacheEntry> readExternalEntries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE * 3);

		// 数据目录中已有数据时不再读取SD卡
		return ((location & 1) != 0 && hasEntriesInFile(ctx, entries, FILE_NAME))
				|| ((location & 2) != 0 && hasEntriesInExternalFile(ctx, readExternalEntries, FILE_NAME));
	}

	private boolean hasEntriesInFile(Context ctx, List<CacheEntry> entries, String fileName) {
		readFile(ctx, entries, fileName);
		return entries.size() > 0;
	}

	private boolean hasEntriesInExternalFile(Context ctx, List<CacheEntry> entries, String fileName) {
		readExternalFile(ctx, entries, fileName);
		return entries.size() > 0;
	}

	/**
	 * 有效的优先，再按时间降序
	 */
	private static void sortByValidity(List<CacheEntry> aeList) {
		// Valid entries sort before invalid ones; within each group the larger time comes first.
		Collections.sort(aeList, new Comparator<CacheEntry>() {
			public int compare(CacheEntry lhs, CacheEntry rhs) {
				if ((lhs.isValid() && !rhs.isValid())) {
					return -1;
				}

				if (!lhs.isValid() && rhs.isValid()) {
					return 1;
				}

				long time1 = lhs.getTime();
				long time2 = rhs.getTime();

				if (time1 > time2) {
					return -1;
				} else if (time1 < time2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * 降序
	 */
	private static void sortByTimeDesc(List<CacheEntry> aeList) {
		Collections.sort(aeList, new Comparator<CacheEntry>() {
			public int compare(CacheEntry lhs, CacheEntry rhs) {
				long time1 = lhs.getTime();
				long time2 = rhs.getTime();

				if (time1 > time2) {
					return -1;
				} else if (time1 < time2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * 根据时间选出一条
	 */
	private CacheEntry mergeBestEntry(List<CacheEntry> entries, List<CacheEntry> readExternalEntries) {
		CacheEntry aeBest = null;

		// With no internal entries, the answer is the newest valid external entry, or null when
		// none is valid.
		if (entries.size() <= 0) {
			sortByValidity(readExternalEntries);

			for (int i = 0; i < readExternalEntries.size(); i++) {
				aeBest = readExternalEntries.get(i);
				if (aeBest.isValid()) {
					return aeBest;
				}
			}

			return null;

		}

		// The newest internal entry is the candidate; only the first external entry of the same
		// user is compared with it.
		sortByTimeDesc(entries);
		aeBest = entries.get(0); 

		long maxTime = aeBest.getTime();

		for (int i = 0; i < readExternalEntries.size(); i++) {
			CacheEntry aeT = readExternalEntries.get(i);

			if (aeBest.isSameUser(aeT)) {
				// Example: internal time 100, external 150 for the same user: the external record
				// wins and takes the login name and cookie from the internal one if it lacks them.
				// At equal times the internal record is kept and only its gaps are filled.
				if (maxTime >= aeT.getTime()) {
					if (TextUtils.isEmpty(aeBest.getLoginName()) && !TextUtils.isEmpty(aeT.getLoginName())) {
						aeBest.setLoginName(aeT.getLoginName());
					}

					if (TextUtils.isEmpty(aeBest.getCookie()) && !TextUtils.isEmpty(aeT.getCookie())) {
						aeBest.setCookie(aeT.getCookie(), aeT.getCookieTime());
					}
				} else {
					if (!TextUtils.isEmpty(aeBest.getLoginName()) && TextUtils.isEmpty(aeT.getLoginName())) {
						aeT.setLoginName(aeBest.getLoginName());
					}

					if (!TextUtils.isEmpty(aeBest.getCookie()) && TextUtils.isEmpty(aeT.getCookie())) {
						aeT.setCookie(aeBest.getCookie(), aeBest.getCookieTime());
					}
					aeBest = aeT;
				}
				// Only one same-user external record is considered.
				break;
			}
		}

		// An invalid winner yields null even when other, valid entries exist.
		return aeBest.isValid() ? aeBest : null;
	}

	/**
	 * 根据登录状态排序降序
	 */
	private void sortByLoginFlag(List<CacheEntry> aeList) {
		// Logged-in entries come first, newest first, so mergeEntries can stop at the first
		// logged-out one.
		Collections.sort(aeList, new Comparator<CacheEntry>() {
			public int compare(CacheEntry lhs, CacheEntry rhs) {
				// 登录优先
				if (lhs.isLoggedIn() && !rhs.isLoggedIn()) {
					return -1;
				}

				// 退出帐号最后
				if (!lhs.isLoggedIn() && rhs.isLoggedIn()) {
					return 1;
				}

				// 登录帐号用时间排序
				long time1 = lhs.getTime();
				long time2 = rhs.getTime();

				if (time1 > time2) {
					return -1;
				} else if (time1 < time2) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * 根据优先级合并
	 */
	private List<CacheEntry> mergeEntries(List<CacheEntry> entries, List<CacheEntry> readExternalEntries) {
		List<CacheEntry> aeList = new ArrayList<CacheEntry>(entries.size());

		// The internal list decides which accounts are returned; external entries only enrich them
		// and are never added themselves.
		sortByLoginFlag(entries);

		for (int i = 0; i < entries.size(); i++) {
			CacheEntry ae = entries.get(i);

			// 退出帐号，结束
			if (!ae.isLoggedIn()) {
				// Sorting put every logged-out entry after this point, so none of them are
				// returned.
				break;
			}

			aeList.add(ae);

			long time = ae.getTime();

			for (int j = 0; j < readExternalEntries.size(); j++) {
				CacheEntry aeT = readExternalEntries.get(j);
				if (ae.isSameUser(aeT)) {
					// When the external copy is newer, its account name, sign and cookie replace
					// the internal ones, even if its cookie is empty.
					if (time < aeT.getTime()) {
						ae.setAccount(aeT.getAccountName());
						ae.setSign(aeT.getSign());
						// 仅以SDCARD中的为准。
						ae.setCookie(aeT.getCookie(), aeT.getCookieTime());
					}

					// Gaps are then filled whichever copy is newer.
					if (TextUtils.isEmpty(ae.getLoginName()) && !TextUtils.isEmpty(aeT.getLoginName())) {
						ae.setLoginName(aeT.getLoginName());
					}

					if (TextUtils.isEmpty(ae.getCookie()) && !TextUtils.isEmpty(aeT.getCookie())) {
						ae.setCookie(aeT.getCookie(), aeT.getCookieTime());
					}

					break;
				}
			}
		}

		return aeList;
	}

	/**
	 * 返回所有帐号
	 */
	synchronized List<CacheEntry> getAllEntries(Context ctx) {
		// 先迁移OpenGame的旧数据
		migrateLegacyFile(ctx);

		// Skips the canStore check that getCurrentEntry makes.
		List<CacheEntry> entries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);
		List<CacheEntry> readExternalEntries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);

		if (!TextUtils.isEmpty(FILE_NAME)) {
			readFile(ctx, entries, FILE_NAME);
			readExternalFile(ctx, readExternalEntries, FILE_NAME);
		}

		return mergeEntries(entries, readExternalEntries);
	}

	synchronized boolean saveAccount(Context ctx, SessionInfo sessionInfo, long time) {
		boolean status = false;
		List<CacheEntry> entries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);
		List<CacheEntry> readExternalEntries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);
		// The same aeNew object goes into both lists, so merges done for one store carry into the
		// next.
		CacheEntry aeNew = CacheEntry.fromSession(sessionInfo, time);

		if (!TextUtils.isEmpty(FILE_NAME)) {
			readFile(ctx, entries, FILE_NAME);
			// Written before the external merge, so anything taken from the external copy reaches
			// the internal file only on a later save.
			insertEntry(entries, aeNew);
			writeFile(ctx, entries, FILE_NAME);

			// Copies the merged login name and cookie back into sessionInfo, so the caller sees
			// values inherited from older records.
			boolean hasAccountName = fillAccountName(aeNew, sessionInfo);
			fillToken(aeNew, sessionInfo);

			readExternalFile(ctx, readExternalEntries, FILE_NAME);
			// May change aeNew again from the external copy's older record of the same user.
			insertEntry(readExternalEntries, aeNew);
			writeExternalFile(ctx, readExternalEntries, FILE_NAME);

			// fillAccountName only writes into an empty session login name, so a second call can
			// only fill a name the first call left empty. fillToken always overwrites the session
			// value when the cookie is non-empty.
			if (!hasAccountName) {
				fillAccountName(aeNew, sessionInfo);
			}

			fillToken(aeNew, sessionInfo);

			status = true;
		}

		return status;
	}

	/**
	 * Returns true only when the session lacked a login name and the entry supplied one.
	 */
	private static boolean fillAccountName(CacheEntry aeNew, SessionInfo sessionInfo) {
		boolean filled = false;
		String accountName = aeNew.getLoginName();
		if (TextUtils.isEmpty(sessionInfo.getLoginName()) && !TextUtils.isEmpty(accountName)) {
			sessionInfo.setLoginName(accountName);
			filled = true;
		}
		return filled;
	}

	/**
	 * Returns true when the entry's cookie was non-empty and copied into the session.
	 */
	private static boolean fillToken(CacheEntry aeNew, SessionInfo sessionInfo) {
		boolean filled = false;
		String bduss = aeNew.getCookie();
		if (!TextUtils.isEmpty(bduss)) {
			sessionInfo.setBduss(bduss);
			filled = true;
		}
		return filled;
	}

	private void insertEntry(List<CacheEntry> entries, CacheEntry aeNew) {

		// The scan stops at the first record of the same user, so oldestIndex covers only the
		// entries before it; oldestIndex stays -1 only when the list is empty.
		int sameUserIndex = -1;
		int oldestIndex = -1;
		long minTime = Long.MAX_VALUE;

		for (int i = 0; i < entries.size(); i++) {
			CacheEntry ae = entries.get(i);

			// is the same
			if (ae.isSameUser(aeNew)) {
				sameUserIndex = i;
				break;
			}

			long time = ae.getTime();

			if (time < minTime) {
				minTime = time;
				oldestIndex = i;
			}
		}

		// The replaced record goes and the new one is added at the end; the new record keeps the
		// old login name if it has none, and the old cookie if that cookie is non-empty and has a
		// later cookie time.
		if (sameUserIndex != -1) {
			CacheEntry entryRemoved = entries.remove(sameUserIndex);
			entries.add(aeNew);

			String newAccountName = aeNew.getLoginName();
			String oldAccountName = entryRemoved.getLoginName();
			if (TextUtils.isEmpty(newAccountName) && !TextUtils.isEmpty(oldAccountName)) {
				aeNew.setLoginName(oldAccountName);
			}

			String oldCookie = entryRemoved.getCookie();
			if (aeNew.getCookieTime() < entryRemoved.getCookieTime() && !TextUtils.isEmpty(oldCookie)) {
				aeNew.setCookie(oldCookie, entryRemoved.getCookieTime());
			}
		} else if (oldestIndex != -1) {
			// Example: five entries with times 10 to 50 and a new user: the time-10 entry is
			// dropped and the list stays at five.
			if (entries.size() >= MAX_CACHE_SIZE) {
				entries.remove(oldestIndex);
				entries.add(aeNew);
			} else {
				entries.add(aeNew);
			}
		} else if (sameUserIndex == -1) {
			// Reached only for an empty list.
			entries.add(aeNew);
		}
	}

	/**
	 * 更新Cache中对应帐号的登录时间
	 * 
	 * @param entries
	 *            CacheEntry列表
	 * @param accountName
	 *            帐号名
	 * @param time
	 *            登录时间
	 */
	private boolean updateEntryTime(List<CacheEntry> entries, String accountName, long time) {
		boolean updated = false;

		// Only the first entry whose account name matches is changed: its time is set and its sign
		// cleared.
		for (int i = 0; i < entries.size(); i++) {
			CacheEntry aeT = entries.get(i);

			// is the same
			if (null != aeT && null != aeT.getAccountName() && aeT.getAccountName().equals(accountName)) {
				aeT.setTime(time);
				aeT.setSign("");
				updated = true;
				break;
			}

		}
		return updated;
	}

	/**
	 * 更新Cache中对应帐号的登录时间
	 * 
	 * @param time
	 *            登录时间
	 */
	synchronized void updateEntry(Context ctx, String accountName, long time) {
		// Each store is updated and written only if it holds the account.
		List<CacheEntry> entries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);
		List<CacheEntry> readExternalEntries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);

		if (!TextUtils.isEmpty(FILE_NAME)) {
			readFile(ctx, entries, FILE_NAME);

			if (updateEntryTime(entries, accountName, time)) {
				writeFile(ctx, entries, FILE_NAME);
			}

			readExternalFile(ctx, readExternalEntries, FILE_NAME);

			if (updateEntryTime(readExternalEntries, accountName, time)) {
				writeExternalFile(ctx, readExternalEntries, FILE_NAME);
			}
		}
	}

	/**
	 * 更新客户端时间
	 * 
	 * @param entries
	 *            CacheEntry列表
	 * @param uid
	 *            用户唯一码
	 * @param time
	 *            登录时间
	 */
	private boolean updateEntryInMemory(List<CacheEntry> entries, String uid, long time) {
		boolean updated = false;
		// The uid argument is compared with each entry's account name; the first match gets the
		// new time and an empty cookie stamped with that time.
		for (int i = 0; i < entries.size(); i++) {
			CacheEntry aeT = entries.get(i);

			// is the same
			if (null != aeT && null != aeT.getAccountName() && aeT.getAccountName().equals(uid)) {
				aeT.setTime(time);
				aeT.setCookie("", time);
				updated = true;
				break;
			}

		}
		return updated;
	}

	/**
	 * 更新SDK客户端的刷新时间
	 * 
	 * @param uid
	 *            用户的uid
	 * @param time
	 *            刷新时间
	 */
	synchronized void refreshEntry(Context ctx, String uid, long time) {
		List<CacheEntry> entries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);
		List<CacheEntry> readExternalEntries = new ArrayList<CacheEntry>(MAX_CACHE_SIZE);

		if (!TextUtils.isEmpty(FILE_NAME)) {
			readFile(ctx, entries, FILE_NAME);

			if (updateEntryInMemory(entries, uid, time)) {
				writeFile(ctx, entries, FILE_NAME);
			}

			readExternalFile(ctx, readExternalEntries, FILE_NAME);

			if (updateEntryInMemory(readExternalEntries, uid, time)) {
				writeExternalFile(ctx, readExternalEntries, FILE_NAME);
			}
		}
	}

	private void readFile(Context ctx, List<CacheEntry> entries, String fileName) {
		// A missing file is silent and leaves the list unchanged; other failures are printed, and
		// entries added before the failure stay in the list.
		try {
			parseEntries(entries, ctx.openFileInput(fileName), true);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeFile(Context ctx, List<CacheEntry> entries, String fileName) {
		try {
			// MODE_PRIVATE replaces the whole file with the serialized list.
			serializeEntries(ctx, entries, ctx.openFileOutput(fileName, Context.MODE_PRIVATE));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeExternalFile(Context ctx, List<CacheEntry> entries, String fileName) {
		// Without mounted external storage the external copy is left as it is and nothing is
		// reported.
		if (ExternalStorage.isMounted()) {
			try {
				File fileTmp = new File(getSdkDir(), fileName);
				fileTmp.getParentFile().mkdirs();

				serializeEntries(ctx, entries, new FileOutputStream(fileTmp));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读接口
	 */
	private void parseEntries(List<CacheEntry> entries, FileInputStream inputStream, boolean isData) throws IOException,
			JSONException {
		// Reads the whole stream in 128-byte blocks; the finally block closes it even when reading
		// fails.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] block = new byte[128];
		int length = -1;
		try {
			while ((length = inputStream.read(block)) != -1) {
				baos.write(block, 0, length);
			}
		} finally {
			inputStream.close();
		}

		String strData = SecureStringCodec.decode(baos.toByteArray());

		// Empty decoded text adds nothing, as with an empty file; records for which fromJson
		// returns null are skipped.
		if (!TextUtils.isEmpty(strData)) {
			JSONArray jsonArray = new JSONArray(strData);

			for (int i = 0; i < jsonArray.length(); i++) {
				CacheEntry ae = CacheEntry.fromJson((JSONObject) jsonArray.get(i));

				if (null != ae) {
					entries.add(ae);
				}
			}
		}
	}

	/**
	 * 写接口
	 */
	private void serializeEntries(Context ctx, List<CacheEntry> entries, FileOutputStream outputStream)
			throws IOException {
		// Entries whose toJson returns null are left out of the array.
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < entries.size(); i++) {
			JSONObject jsonObject = CacheEntry.toJson(entries.get(i));

			if (null != jsonObject) {
				jsonArray.put(jsonObject);
			}
		}

		byte[] data = SecureStringCodec.encode(jsonArray.toString());

		try {
			// The stream was opened for overwrite, so when encode returns null the file is left
			// empty.
			if (null != data) {
				outputStream.write(data);
			}
		} finally {
			outputStream.close();
		}
	}

	/**
	 * 读外部文件
	 */
	private void readExternalFile(Context ctx, List<CacheEntry> entries, String fileName) {
		if (ExternalStorage.isMounted()) {
			try {
				File fileTmp = new File(getSdkDir(), fileName);
				// Creates the SDK directory even when only reading.
				fileTmp.getParentFile().mkdirs();
				parseEntries(entries, new FileInputStream(fileTmp), false);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean fileExists(String path, String fileName) {
		// Any exception while checking counts as the file not existing.
		try {
			File f = new File(path, fileName);
			if (f.exists()) {
				return true;
			}
		} catch (Exception e) {

		}

		return false;
	}

	private static String getSdkDir() {
		return ExternalStorage.getRootPath() + File.separator + SDK_PACKAGE;
	}

	private static String getFilesDirPath(Context ctx) {
		return ctx.getFilesDir().getPath();
	}

	/**
	 * 检查旧数据文件是否存在，存在则迁移之
	 */
	private void migrateLegacyFile(Context ctx) {
		// Migration runs only while neither copy exists. Once a converted list is written the
		// internal file exists and later calls skip this; if nothing converts, no file is written
		// and the import is tried again on the next call.
		if (!fileExists(getFilesDirPath(ctx), FILE_NAME) && !fileExists(getSdkDir(), FILE_NAME)) {

			// The legacy file itself is never changed; only the scratch copy is read and deleted.
			File f = copyPassportFile(ctx);
			if ((null != f) && f.exists()) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(f);

					List<Passport> peList = parseLegacyEntries(in);
					f.delete();

					if (null != peList && peList.size() > 0) {
						List<CacheEntry> aeList = new ArrayList<CacheEntry>();
						for (Passport pe : peList) {
							CacheEntry ae = pe.toCacheEntry();
							if (null != ae) {
								aeList.add(ae);
							}
						}
						// The converted list goes only to the internal file.
						if (aeList.size() > 0) {
							writeFile(ctx, aeList, FILE_NAME);
						}
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// the copy goes also when it can't be read
					f.delete();
				}
			}
		}
	}

	private List<Passport> parseLegacyEntries(FileInputStream inputStream) throws IOException, JSONException {
		List<Passport> peList = new ArrayList<Passport>();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] block = new byte[128];
		int length = -1;
		try {
			while ((length = inputStream.read(block)) != -1) {
				baos.write(block, 0, length);
			}
		} finally {
			inputStream.close();
		}

		String strData = SecureStringCodec.decode(baos.toByteArray());
		// Empty decoded text yields null rather than an empty list, and the caller handles both.
		if (TextUtils.isEmpty(strData)) {
			peList = null;
		} else {
			JSONArray jsonArray = new JSONArray(strData);

			for (int i = 0; i < jsonArray.length(); i++) {
				Passport pe = Passport.fromJson((JSONObject) jsonArray.get(i));

				if (null != pe) {
					peList.add(pe);
				}

			}
		}

		return peList;
	}

	private File copyPassportFile(Context ctx) { // 从open game的文件里拷贝出来一份
		LogUtils.print_i("BaiduPlatformSDK", "start copy passport file from open game.");
		File readFile = null;
		File originalFile = new File(PASSPORT_FILE_PATH);
		try {
			if (originalFile.exists()) {
				LogUtils.print_i("BaiduPlatformSDK", "copy passport file from open game.");
				// A stale scratch file is deleted first so the copy starts from an empty file.
				File fileTmp = new File(getSdkDir(), TMP_FILE_NAME);

				if (fileTmp.exists()) {
					fileTmp.delete();
				}

				if (!fileTmp.getParentFile().exists()) {
					fileTmp.getParentFile().mkdirs();
				}

				fileTmp.createNewFile();
 
				// Copies in 128-byte blocks; both streams are closed when the block exits. An
				// IOException here leaves the result null.
				try (InputStream inputStream = new FileInputStream(originalFile);
						OutputStream outputStream = new FileOutputStream(fileTmp)) {

					int len = -1;
					byte[] buf = new byte[128];

					while ((len = inputStream.read(buf)) > 0) {
						outputStream.write(buf, 0, len);
					}
				}

				readFile = fileTmp;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return readFile;
	}

}
