/*
 * Stand-in for the Baidu passport SDK's web view (com.baidu.sapi2): a WebView that shows the
 * stand-in passport's own login, registration and proxy (confirmation) pages. Each page's form calls
 * submit through the "sapi" JavaScript bridge; where no page runs (Robolectric), a run or a test
 * calls submit itself to act as the user on the page shown.
 */
package com.baidu.sapi2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

public class SapiWebView extends WebView {
    private static final String FORM = "<form onsubmit=\"sapi.submit(a.value,p.value,c.value);return false\">"
            + "<input id=a placeholder='%s'><input id=p type=password placeholder='%s'>%s<button>%s</button></form>"
            + "<a href='#' onclick='sapi.forgetPassword()'>忘记密码</a>";

    public interface OnBackCallback {
        void onBack();
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private OnBackCallback onBackCallback;
    private OnFinishCallback onFinishCallback;
    private AuthorizationListener authorizationListener;
    private SapiCallback<LoginResult> proxyCallback;
    /** "login", "regist" or "proxy". */
    private String page;
    private String proxyUid;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public SapiWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "sapi");
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                    progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        addView(progressBar);
    }

    public void setOnBackCallback(OnBackCallback callback) {
        onBackCallback = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        onFinishCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        authorizationListener = listener;
    }

    public void loadLogin() {
        StringBuilder features = new StringBuilder();
        for (Object feature : SapiAccountManager.getInstance().getSapiConfiguration().fastLoginFeatureList) {
            features.append("<p>").append(feature).append("</p>");
        }
        show("login", String.format(FORM, "帐号/手机号", "密码", "<input id=c type=hidden>", "登录") + features);
    }

    public void loadRegist() {
        String captcha = Base64.encodeToString(SapiAccountManager.getInstance().getAccountService().newCaptcha(), Base64.NO_WRAP);
        show("regist", String.format(FORM, "用户名", "密码（6位以上）",
                "<img src='data:image/png;base64," + captcha + "'><input id=c placeholder='验证码'>", "注册"));
    }

    /** The confirmation page of a login's proxy action; an address it does not serve finishes. */
    public void loadLoginProxy(SapiCallback<LoginResult> callback, String url) {
        proxyCallback = callback;
        proxyUid = url != null && url.startsWith(SapiAccountService.PROXY_URL) ? Uri.parse(url).getQueryParameter("uid") : null;
        if (proxyUid == null) {
            if (onFinishCallback != null) {
                onFinishCallback.onFinish();
            }
            return;
        }
        show("proxy", "<p>请确认是您本人登录</p><form onsubmit=\"sapi.submit('','','');return false\"><button>确定</button></form>");
    }

    /** Back in the page history, or the page's own back event when there is none. */
    public void back() {
        if (canGoBack()) {
            goBack();
        } else if (onBackCallback != null) {
            onBackCallback.onBack();
        }
    }

    /** The shown page's form: account and password (and captcha) on login and registration, none on proxy. */
    @JavascriptInterface
    public void submit(final String account, final String password, final String captcha) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SapiAccountService service = SapiAccountManager.getInstance().getAccountService();
                if ("login".equals(page)) {
                    LoginDTO dto = new LoginDTO();
                    dto.account = account;
                    dto.password = password;
                    dto.captcha = captcha;
                    LoginResult result = service.login(dto);
                    if (result.resultCode == SapiAccountService.PROXY_ACTION) {
                        loadLoginProxy(null, result.action.actionUrl);
                    } else {
                        authorize(result);
                    }
                } else if ("regist".equals(page)) {
                    authorize(service.register(account, password, captcha, false));
                } else if ("proxy".equals(page)) {
                    LoginResult result = service.confirm(proxyUid);
                    if (proxyCallback == null) {
                        authorize(result);
                    } else {
                        proxyCallback.onStart();
                        if (result.resultCode == SapiAccountService.OK) {
                            proxyCallback.onSuccess(result);
                        } else {
                            proxyCallback.onFailure(result);
                        }
                        proxyCallback.onFinish();
                    }
                }
            }
        });
    }

    /** The forget-password link of the login and registration pages. */
    @JavascriptInterface
    public void forgetPassword() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (authorizationListener != null) {
                    authorizationListener.onForgetPwd();
                }
            }
        });
    }

    private void authorize(SapiResult result) {
        if (authorizationListener == null) {
            return;
        }
        if (result.resultCode == SapiAccountService.OK) {
            authorizationListener.onSuccess();
        } else {
            authorizationListener.onFailed(result.resultCode, result.getResultMsg());
        }
    }

    private void show(String page, String body) {
        this.page = page;
        loadDataWithBaseURL(null, "<html><meta charset='utf-8'><body>" + body + "</body></html>",
                "text/html", "utf-8", null);
    }
}
