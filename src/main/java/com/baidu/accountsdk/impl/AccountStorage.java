/*
 * Is the one instance shared by every request. BaseRequest.send calls load before each request;
 * load rereads the app key and rebuilds the in-memory session from preferences, so a session set
 * in memory lasts only once save has written it. The config, key and version setters pass straight
 * through to PreferenceStore or ErrorCodeHandler. The history methods go to AccountCache.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's state towards the account server: the session (kept in the private "bdp_session"
 * preferences, its key encoded), the SDK config from the last init, the server's public key
 * (PreferenceStore's pkm), the host's app key, and the account history (AccountCache).
 */
public class AccountStorage {
    private static final AccountStorage INSTANCE = new AccountStorage();

    private static final String PREF_NAME = "bdp_session";
    private static final String KEY_SESSION_ID = "sid";
    private static final String KEY_SESSION_KEY = "key";

    final AccountCache cache = new AccountCache();
    final ErrorCodeHandler errors = new ErrorCodeHandler();

    private CryptoSession session;
    private SdkConfig sdkConfig;
    private String appKey;

    public static AccountStorage getInstance() {
        return INSTANCE;
    }

    /** Reads the saved session and the host's app key (meta-data BDAPPKEY); run before each request. */
    synchronized void load(Context context) {
        appKey = MetaDataUtils.getAppKey(context);
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String sessionId = pref.getString(KEY_SESSION_ID, null);
        // The session is rebuilt only when both the stored id and the decoded key are non-null;
        // otherwise it stays null.
        String key = SecureStringCodec.decode(pref.getString(KEY_SESSION_KEY, ""));
        // Cleared first, so a session that has gone from preferences does not linger in memory.
        session = null;
        if (sessionId != null && key != null) {
            session = new CryptoSession();
            session.setSessionId(Encoder.decode(sessionId));
            session.setKey(Encoder.decode(key));
        }
    }

    /** Writes the session. */
    synchronized void save(Context context) {
        // clear() drops both keys first, so with a null session the preferences end up empty.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear();
        if (session != null) {
            editor.putString(KEY_SESSION_ID, Encoder.encode(session.getSessionId()));
            editor.putString(KEY_SESSION_KEY, SecureStringCodec.encodeToString(Encoder.encode(session.getKey())));
        }
        // commit writes synchronously, so the calling thread waits until the preferences are
        // stored.
        editor.commit();
    }

    synchronized CryptoSession getSession() {
        return session;
    }

    synchronized void saveSession(Context context, CryptoSession session) {
        // Sets only the field; it reaches preferences at the next save, and a load before that
        // replaces it.
        this.session = session;
    }

    synchronized void clearSession(Context context) {
        session = null;
        save(context);
    }

    public synchronized SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    synchronized void setSdkConfig(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    synchronized String getAppKey() {
        return appKey;
    }

    String getSignKey(Context context) {
        return PreferenceStore.getPkm(context);
    }

    void setPubKey(Context context, String pubKey) {
        PreferenceStore.setPkm(context, pubKey);
    }

    /** Fetches the server's error descriptions when their version is not the one held. */
    void setErrorDescVer(Context context, String version) {
        errors.refresh(context, version);
    }

    void setBasicConfigVer(Context context, String version) {
        PreferenceStore.setBcv(context, version);
    }

    /** A logged-in account goes into the account history. */
    void saveSession(Context context, SessionInfo session) {
        cache.saveAccount(context, session, System.currentTimeMillis());
    }

    /** Makes the session the current one and schedules the keep-alive tick. */
    void setCurrentSession(Context context, SessionInfo session) {
        SessionManager.getInstance().setCurrentSession(session);
        AlarmScheduler.scheduleTick(context);
    }

    /** The server no longer takes this auto-login sign: the history marks its account logged out. */
    void clearAutoLoginSign(Context context, String sign) {
        // Every entry is compared, so all accounts sharing the sign are updated, each with the
        // current time.
        for (CacheEntry entry : cache.getAllEntries(context)) {
            if (entry.getSign().equals(sign)) {
                cache.updateEntry(context, entry.getAccountName(), System.currentTimeMillis());
            }
        }
    }
}
