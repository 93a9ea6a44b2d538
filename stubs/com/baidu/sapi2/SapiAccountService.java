/*
 * Stand-in for the Baidu passport SDK's account service (com.baidu.sapi2) and the passport server
 * behind it: it keeps the accounts it registered, in memory, and signs them in. Its rules:
 * - a login takes the account as user name or phone (MERGE) or as one of them; a MERGE name that is
 *   one account's user name and another's phone is a login-type conflict;
 * - from the second wrong password for a name on, a login needs the answer of a captcha;
 * - a quick registration needs a free user name (else up to three free names are suggested), a
 *   password of 6 or more and the answer of a captcha;
 * - one-key registration registers the device's phone number, or signs in its account;
 * - an account registered on the web page is confirmed on its first password login (proxy action).
 * Results reach the callbacks on the main thread, after the call returns.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.QuickUserRegResult;
import com.baidu.sapi2.result.SapiResult;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SapiAccountService {
    static final int OK = 0, FAILED = 1, CAPTCHA_REQUIRED = 2, PROXY_ACTION = 3, TYPE_CONFLICT = 4, NAME_EXIST = 5;
    static final String PROXY_URL = "sapi://proxy?uid=";
    private static final int FAILURES_BEFORE_CAPTCHA = 2;

    private final SapiAccountManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    private String captchaKey;
    private String captchaText;

    static class Account {
        String uid;
        String username;
        String phone;
        String password;
        /** The account's passport cookie, which every session of the account carries. */
        String bduss;
        boolean confirmed = true;
    }

    SapiAccountService(SapiAccountManager manager) {
        this.manager = manager;
    }

    public void login(final LoginCallback callback, LoginDTO dto) {
        callback.onStart();
        final LoginResult result = login(dto);
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (result.resultCode) {
                    case OK: callback.onSuccess(result); break;
                    case CAPTCHA_REQUIRED: callback.onCaptchaRequired(result); break;
                    case PROXY_ACTION: callback.onProxyActionRequired(result); break;
                    case TYPE_CONFLICT: callback.onLoginTypeConflict(result); break;
                    default: callback.onFailure(result);
                }
                callback.onFinish();
            }
        });
    }

    public void quickUserReg(final QuickUserRegCallback callback, QuickUserRegDTO dto) {
        callback.onStart();
        final QuickUserRegResult result = register(dto.username, dto.password, dto.captcha, true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (result.resultCode) {
                    case OK: callback.onSuccess(result); break;
                    case NAME_EXIST: callback.onUsernameExist(result); break;
                    case CAPTCHA_REQUIRED: callback.onCaptchaRequired(result); break;
                    default: callback.onFailure(result);
                }
                callback.onFinish();
            }
        });
    }

    /** One-key registration: the device's phone number becomes an account, or signs in its own. */
    public void fastReg(SapiCallback<FastRegResult> callback) {
        callback.onStart();
        FastRegResult result = new FastRegResult();
        Context context = manager.getSapiConfiguration().context;
        String phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        synchronized (this) {
            if (TextUtils.isEmpty(phone)) {
                set(result, FAILED, "无法读取本机号码");
            } else {
                Account account = find(phone, LoginDTO.LoginType.PHONE);
                if (account == null) {
                    account = add(suggest("m" + phone.substring(Math.max(0, phone.length() - 4)), 1).get(0),
                            token(8), true);
                    account.phone = phone;
                }
                signIn(account, result);
            }
        }
        deliver(callback, result);
    }

    /** The key of the captcha a request must answer, or null when none is asked. */
    public synchronized String getCaptchaKey() {
        return captchaKey;
    }

    /** A new image, with a new text, for the asked captcha. */
    public void getCaptcha(SapiCallback<GetCaptchaResult> callback) {
        callback.onStart();
        GetCaptchaResult result = new GetCaptchaResult();
        synchronized (this) {
            if (captchaKey == null) {
                set(result, FAILED, "没有需要的验证码");
            } else {
                result.captchaImage = newCaptchaImage();
                set(result, OK, null);
            }
        }
        deliver(callback, result);
    }

    /**
     * What the captcha image shows: the one way a run or a test reads it, as the user looking at
     * the image would.
     */
    public synchronized String getCaptchaText() {
        return captchaText;
    }

    /** The user name of the account a BDUSS of this passport belongs to, as the account server asks it; else null. */
    public synchronized String getUsername(String bduss) {
        for (Account account : accounts.values()) {
            if (account.bduss.equals(bduss)) {
                return account.username;
            }
        }
        return null;
    }

    synchronized LoginResult login(LoginDTO dto) {
        LoginResult result = new LoginResult();
        String name = dto.account == null ? "" : dto.account;
        if (dto.loginType == LoginDTO.LoginType.MERGE && matches(name, LoginDTO.LoginType.MERGE).size() > 1) {
            return set(result, TYPE_CONFLICT, "该帐号既是手机号也是用户名，请选择登录方式");
        }
        Integer failed = failures.get(name);
        if (failed != null && failed >= FAILURES_BEFORE_CAPTCHA && !answer(dto.captcha)) {
            return askCaptcha(result, "请输入验证码");
        }
        Account account = find(name, dto.loginType);
        if (account == null || !account.password.equals(dto.password)) {
            failed = failed == null ? 1 : failed + 1;
            failures.put(name, failed);
            if (failed >= FAILURES_BEFORE_CAPTCHA) {
                return askCaptcha(result, "帐号或密码错误，请输入验证码");
            }
            return set(result, FAILED, "帐号或密码错误");
        }
        failures.remove(name);
        if (!account.confirmed) {
            result.action = new LoginResult.Action();
            result.action.actionTitle = "帐号验证";
            result.action.actionUrl = PROXY_URL + account.uid;
            return set(result, PROXY_ACTION, "请验证帐号");
        }
        return signIn(account, result);
    }

    /** confirmed is false for the web page's registrations. */
    synchronized QuickUserRegResult register(String username, String password, String captcha, boolean confirmed) {
        QuickUserRegResult result = new QuickUserRegResult();
        if (TextUtils.isEmpty(username) || password == null || password.length() < 6) {
            return set(result, FAILED, "请填写用户名和6位以上的密码");
        }
        if (find(username, LoginDTO.LoginType.USERNAME) != null) {
            result.sugUsernameList = suggest(username, 3);
            return set(result, NAME_EXIST, "用户名已被注册");
        }
        if (!answer(captcha)) {
            return askCaptcha(result, "请输入验证码");
        }
        return signIn(add(username, password, confirmed), result);
    }

    /** The proxy page's confirmation: the account is confirmed and signed in. */
    synchronized LoginResult confirm(String uid) {
        LoginResult result = new LoginResult();
        Account account = accounts.get(uid);
        if (account == null) {
            return set(result, FAILED, "帐号不存在");
        }
        account.confirmed = true;
        return signIn(account, result);
    }

    /** Asks a captcha and makes its image at once, for a page that shows it. */
    synchronized byte[] newCaptcha() {
        captchaKey = token(8);
        return newCaptchaImage();
    }

    private Account add(String username, String password, boolean confirmed) {
        Account account = new Account();
        account.uid = String.valueOf(100000 + accounts.size());
        account.username = username;
        account.password = password;
        account.confirmed = confirmed;
        account.bduss = token(32);
        accounts.put(account.uid, account);
        return account;
    }

    private Set<Account> matches(String name, LoginDTO.LoginType type) {
        Set<Account> found = new LinkedHashSet<Account>();
        for (Account account : accounts.values()) {
            if ((type != LoginDTO.LoginType.PHONE && name.equals(account.username))
                    || (type != LoginDTO.LoginType.USERNAME && name.equals(account.phone))) {
                found.add(account);
            }
        }
        return found;
    }

    private Account find(String name, LoginDTO.LoginType type) {
        Set<Account> found = matches(name, type);
        return found.isEmpty() ? null : found.iterator().next();
    }

    private List<String> suggest(String name, int count) {
        List<String> names = new ArrayList<String>(count);
        for (int i = 1; names.size() < count; i++) {
            if (find(name + i, LoginDTO.LoginType.USERNAME) == null) {
                names.add(name + i);
            }
        }
        return names;
    }

    /** True when text answers the asked captcha; an answered captcha is used up. */
    private boolean answer(String text) {
        if (captchaText == null || !captchaText.equalsIgnoreCase(text)) {
            return false;
        }
        captchaKey = null;
        captchaText = null;
        return true;
    }

    private <R extends SapiResult> R askCaptcha(R result, String message) {
        captchaKey = token(8);
        captchaText = null;
        return set(result, CAPTCHA_REQUIRED, message);
    }

    private byte[] newCaptchaImage() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append("ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt(random.nextInt(31)));
        }
        captchaText = text.toString();
        Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        canvas.drawText(captchaText, 10, 36, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private <R extends SapiResult> R signIn(Account account, R result) {
        SapiAccount session = new SapiAccount();
        session.uid = account.uid;
        session.username = account.username;
        session.displayname = account.username;
        session.bduss = account.bduss;
        manager.setSession(session);
        return set(result, OK, null);
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    private static <R extends SapiResult> R set(R result, int code, String message) {
        result.resultCode = code;
        result.resultMsg = message;
        return result;
    }

    private <R extends SapiResult> void deliver(final SapiCallback<R> callback, final R result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result.resultCode == OK) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
                callback.onFinish();
            }
        });
    }
}
