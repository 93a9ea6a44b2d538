/*
 * Offers the SDK's server calls and history reads as static methods. Each server call builds a
 * request, and send hands it to RequestManager with the callback wrapped first by
 * PendingRequest.guard and then by UICallback.wrap, returning the PendingRequest to the caller.
 * History reads run as CallbackTask jobs on AccountStorage's cache. The init path recurses at most
 * once: the retry flag picks onReinit over onInit and stops a second retry.
 */
package com.baidu.accountsdk.impl;

import android.content.Context;

import com.baidu.accountsdk.ICallback;
import com.baidu.accountsdk.UICallback;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The SDK's operations: the init handshake, the logins, the account server's find-password URL and
 * service phone, and the account history. Result code 0 is success; every callback arrives on the main
 * thread. A login makes its session current and saves it in the history.
 */
public class AccountHistoryStore {

    private AccountHistoryStore() {
    }

    /** The init handshake, retried once when the server asks for it (new public key, stale session). */
    public static void initialize(Context context, BaseAccountInitializer initializer) {
        initializer.onStart();
        // retry starts false, so one more handshake is allowed if this one fails.
        init(context, initializer, false);
    }

    private static void init(final Context context, final BaseInitializer initializer, final boolean retry) {
        final InitRequest request = InitRequest.create(context);
        send(request, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void extraData) {
                if (resultCode == 0) {
                    if (retry) {
                        initializer.onReinit(context);
                    } else {
                        initializer.onInit(context);
                    }
                    initializer.onInitSuccess(context);
                } else if (!retry && request.isReady()) {
                    init(context, initializer, true);
                } else {
                    initializer.onInitFailed(context, resultCode, resultDesc);
                }
            }
        });
    }

    /** Logs in with the account info that another app's single sign-on handed over, sent as is. */
    public static PendingRequest loginWithJson(Context context, JSONObject ssoResult, ICallback<Object> callback) {
        return send(RawRequest.create(context, ssoResult), callback);
    }

    /** Logs in again with a saved account's id and auto-login sign. */
    public static PendingRequest loginWithCredentials(Context context, String loginName, String accountId, String sign,
            ICallback<Object> callback) {
        return send(AutoLoginRequest.create(context, loginName, accountId, sign), callback);
    }

    /** Logs in with the BDUSS of a passport login; account is the name typed there. */
    public static PendingRequest loginWithBduss(Context context, String account, String bduss, ICallback<Object> callback) {
        return send(BdussLoginRequest.create(context, account, bduss), callback);
    }

    public static void getFindPasswordUrl(Context context, ICallback<String> callback) {
        getAccountInfo(context, AccountResponse.PASSWORD_KEY, callback);
    }

    public static void getServicePhone(Context context, ICallback<String> callback) {
        getAccountInfo(context, AccountResponse.PHONE_KEY, callback);
    }

    private static void getAccountInfo(Context context, final String key, final ICallback<String> callback) {
        send(AccountInfoRequest.create(context), new ICallback<AccountResponse>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, AccountResponse response) {
                // A failed request may bring no response; the value is then null, while the code
                // and message still reach the caller.
                callback.onCallback(resultCode, resultDesc, response == null ? null : response.getValue(key));
            }
        });
    }

    /** The logged-in accounts of the history, logged-in first and newest first. */
    public static void getAccountHistory(final Context context, ICallback<List<CacheEntry>> callback) {
        new CallbackTask<List<CacheEntry>>(new Callable<List<CacheEntry>>() {
            @Override
            public List<CacheEntry> call() {
                // Runs off the main thread inside CallbackTask; the list comes back through
                // UICallback.wrap.
                return AccountStorage.getInstance().cache.getAllEntries(context);
            }
        }, UICallback.wrap(callback)).execute();
    }

    /** The saved account that can log in again by itself (valid first, then newest); a failure when there is none. */
    public static void getCurrentAccount(final Context context, ICallback<CacheEntry> callback) {
        new CallbackTask<CacheEntry>(new Callable<CacheEntry>() {
            @Override
            public CacheEntry call() {
                return AccountStorage.getInstance().cache.getCurrentEntry(context);
            }
        }, UICallback.wrap(callback)).execute();
    }

    public static void removeByAccountName(Context context, String accountName) {
        // Runs on the calling thread, unlike the two reads above.
        AccountStorage.getInstance().cache.removeByAccountName(context, accountName);
    }

    /**
     * Every server call passes through here, so each caller's callback is both guarded by its
     * PendingRequest and posted through UICallback.
     */
    private static <T> PendingRequest send(BaseRequest<T> request, ICallback<T> callback) {
        PendingRequest pending = new PendingRequest();
        // The guarded callback sits inside the UI wrapper, so the guard's check runs on the main
        // thread when the result is delivered, not on the request thread.
        RequestManager.getInstance().execute(request, UICallback.wrap(pending.guard(callback)));
        return pending;
    }
}
