/*
 * Runs an account sign-in form: it builds the form's views, wires their listeners, and sends the
 * typed credentials through the Sapi account service. A successful sign-in is finished with
 * AccountHistoryStore.loginWithBduss, using the session the service holds. onCreateView must run
 * before onInitView, because every listener there uses view fields that onCreateView assigns. A
 * login click runs AccountHistoryStore.initialize and then login(MERGE). The service's answer
 * leads to one of four things: finishing the session, showing the captcha row, opening a proxy
 * page whose result returns through the host LoginActivity, or asking the user to choose phone or
 * username and then calling login again. The register button starts either one-key SMS
 * registration (fastRegister) or web registration (bindRegisterButton). updateLoginButton holds
 * the single rule for when login may be pressed.
 */
package com.baidu.accountsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.accountsdk.ICallback;
import com.baidu.accountsdk.LoginActivity;
import com.baidu.accountsdk.SapiLoginProxyActivity;
import com.baidu.accountsdk.WebActivity;
import com.baidu.accountsdk.controller.ViewController;
import com.baidu.accountsdk.controller.ViewControllerManager;
import com.baidu.accountsdk.utils.LogUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.utils.StatEvent;
import com.baidu.sapi2.utils.StatService;

import java.util.List;

/**
 * View references stay null until onCreateView assigns them; loginRequestCode is the only field
 * set at construction.
 */
public class LoginViewController extends ViewController {
    private ImageView closeImage;
    /**
     * A focus sink. Opening the history list moves focus here, and losing that focus later
     * collapses the list again.
     */
    private EditText focusEditText;
    private EditText accountEdit;
    private ImageView accountClearButton;
    private ImageView accountArrow;
    private EditText passwordEdit;
    private ImageView passwordClearButton;
    private TextView findPassText;
    /**
     * Its visibility is part of the login-enable rule: while it is shown, an empty captcha keeps
     * the button disabled.
     */
    private LinearLayout verifyCodeLayout;
    private EditText verifyCodeEdit;
    private ImageView verifyCodeClearButton;
    private ImageView verifyCodeImage;
    private ImageView verifyCodeLoading;
    private ImageView changeVerifyCodeButton;
    private Button loginButton;
    private Button oneKeyRegisterButton;
    private LinearLayout customerSupportLayout;
    private TextView customerSupportText;
    private LinearLayout historyLayout;
    /**
     * Stays null until the history lookup returns at least one entry.
     */
    private AccountHistoryAdapter historyPopup;
    /**
     * The mask keeps the request code in 0..65535. For example, a hashCode of 0x12345678 gives
     * 0x5678 (22136). The same value goes to SapiLoginProxyActivity and is matched again in the
     * activity-result listener.
     */
    private int loginRequestCode = hashCode() & 0xFFFF;
    /**
     * The history entry chosen last: either the first entry filled in automatically or the one the
     * user tapped.
     */
    private CacheEntry selectedAccount;

    public LoginViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /**
     * Inflates the form and stores a reference to each widget. Layout and view ids are looked up
     * by resource name through ResourceUtils, not through generated constants.
     */
    @Override
    protected View onCreateView(final Activity activity) {

        // A page-view event is recorded each time the view is built, including every time it is
        // rebuilt.
        StatService.onEvent(StatEvent.PV_LOGIN);

        // With a null parent, the root's layout params from the XML are not applied at this point;
        // the caller attaches the returned view.
        View v = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_baidu"), null);

        closeImage = (ImageView) v.findViewById(ResourceUtils.getId(activity, "img_close"));

        focusEditText = (EditText) v.findViewById(ResourceUtils.getId(activity, "edt_focus"));

        accountEdit = (EditText) v.findViewById(ResourceUtils.getId(activity, "edt_account"));
        accountClearButton = (ImageView) v.findViewById(ResourceUtils.getId(activity,
                "img_account_del"));
        accountArrow = (ImageView) v.findViewById(ResourceUtils.getId(activity, "img_arrow"));

        passwordEdit = (EditText) v.findViewById(ResourceUtils.getId(activity, "edt_pass"));
        passwordClearButton = (ImageView) v.findViewById(ResourceUtils.getId(activity,
                "img_pass_del"));
        findPassText = (TextView) v.findViewById(ResourceUtils.getId(activity, "txt_find_pass"));

        // The captcha widgets start in whatever visibility the layout gives them; after that, only
        // setVerifyCodeVisible shows or hides the row.
        verifyCodeLayout = (LinearLayout) v.findViewById(ResourceUtils.getId(activity,
                "lin_verifycode"));
        verifyCodeEdit = (EditText) v.findViewById(ResourceUtils.getId(activity, "edt_verifycode"));
        verifyCodeClearButton = (ImageView) v.findViewById(ResourceUtils.getId(activity,
                "img_verifycode_del"));
        verifyCodeImage = (ImageView) v.findViewById(ResourceUtils.getId(activity, "img_verifycode"));
        verifyCodeLoading = (ImageView) v.findViewById(ResourceUtils
                .getId(activity, "img_verifycode_loading"));
        changeVerifyCodeButton = (ImageView) v.findViewById(ResourceUtils.getId(activity,
                "img_change_verifycode"));

        loginButton = (Button) v.findViewById(ResourceUtils.getId(activity, "btn_login"));
        oneKeyRegisterButton = (Button) v.findViewById(ResourceUtils.getId(activity,
                "btn_one_key_register"));

        // Shown or hidden by onScreenOrientationChanged, depending on orientation.
        customerSupportLayout = (LinearLayout) v.findViewById(ResourceUtils.getId(activity,
                "lin_customer_support"));
        customerSupportText = (TextView) v.findViewById(ResourceUtils.getId(activity,
                "txt_customer_support"));

        // Container into which AccountHistoryAdapter draws the saved accounts; the arrow button
        // toggles it.
        historyLayout = (LinearLayout) v.findViewById(ResourceUtils.getId(activity, "lin_history"));

        return v;
    }

    /**
     * Wires every listener, then starts two background lookups (service phone, account history).
     * It ends by setting the button state for the still-empty form.
     */
    @Override
    protected void onInitView(final Activity activity, View view) {

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and not empty. The login
                // button is re-checked after every edit.
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });

        // Applies the same rule when focus changes, so the icon hides as soon as the field loses
        // focus.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountEdit.getText().length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also empties the password; both setText calls fire the
                // watchers, which then disable the login button.
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        });

        focusEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus leaves the sink when the user touches another field, so the history list
                // collapses and the arrow returns to its unfolded icon.
                if (!hasFocus) {
                    accountArrow.setImageResource(ResourceUtils.getDrawableId(getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the history list and flips the arrow icon to match.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(ResourceUtils.getDrawableId(getContext(),
                            "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(ResourceUtils.getDrawableId(getContext(),
                            "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    // The list only closes on its own because focus sits on the sink; without this
                    // call, the focus listener above would never fire.
                    focusEditText.requestFocus();
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the account field: the icon shows only when focused and not empty,
                // and the button is re-checked on each edit.
                if (passwordEdit.isFocused() && s.length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordEdit.getText().length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the password field, including the keyboard's done key, only
                // hides the keyboard. Returning true consumes it, so it never starts a login.
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });

        findPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading is hidden first. A non-empty address then wins over resultDesc whatever
                // the resultCode, and opens WebActivity with the address passed through
                // BrowserUtils.setAdapterParam. With no address, a generic error is shown if the
                // description is empty, otherwise the description itself.
                ICallback<String> callback = new ICallback<String>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, String address) {
                        loadStatusHide();
                        if (!TextUtils.isEmpty(address)) {
                            String title = getActivity().getString(ResourceUtils.getStringId(getActivity(),
                                    "bdp_account_login_find_pass"));
                            WebActivity.show(getActivity(), title, BrowserUtils.setAdapterParam(address));
                        } else if (TextUtils.isEmpty(resultDesc)) {
                            ToastUtils.showToastResId(getContext(), ResourceUtils.getStringId(getContext(),
                                    "bdp_error_fail_get_address"));
                        } else {
                            ToastUtils.showToast(getContext(), resultDesc);
                        }
                    }
                };
                // Loading is shown before the lookup and hidden in the callback on every path.
                loadStatusShow(null);
                AccountHistoryStore.getFindPasswordUrl(getContext(), callback);
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The captcha field uses the same focus-and-length rule for its clear icon and
                // re-checks the login button.
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEdit.setText("");
            }
        });

        changeVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshCaptcha does nothing while the service has no captcha key.
                refreshCaptcha();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account store is initialized before each attempt. Only on success does
                // login(MERGE) run; on failure, the message is shown and no request is sent.
                BaseAccountInitializer initializer = new BaseAccountInitializer(getContext()) {

                    @Override
                    protected void onInitFailed(Context context, int resultCode, String resultDesc) {
                        ToastUtils.showToast(context, resultDesc);
                        loadStatusHide();
                    }

                    @Override
                    protected void onInitSuccess(Context context) {
                        // MERGE is the first attempt. A type conflict later retries with PHONE or
                        // USERNAME from showLoginTypeDialog.
                        LoginViewController.this.login(LoginDTO.LoginType.MERGE);
                        loadStatusHide();
                    }
                };
                loadStatusShow(null);
                AccountHistoryStore.initialize(getContext(), initializer);
            }
        });
        // Without SMS capability, the button is bound straight to web registration. Otherwise it
        // starts one-key SMS registration.
        if (!SmsUtils.hasSmsCapability(getContext())) {
            bindRegisterButton();
        } else {
            oneKeyRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Capability is checked again at click time. If it is gone, the toast explains
                    // why and the button is rebound to web registration for later clicks.
                    if (!SmsUtils.hasSmsCapability(getContext())) {
                        ToastUtils.showToastResId(getContext(), ResourceUtils.getStringId(getContext(),
                                "bdp_error_fail_send_sms_register"));
                        bindRegisterButton();
                        return;
                    }
                    // On success, loading stays shown: fastRegister's onFinish hides it. On
                    // failure, it is hidden here.
                    BaseAccountInitializer initializer = new BaseAccountInitializer(getContext()) {

                        @Override
                        protected void onInitFailed(Context context, int resultCode, String resultDesc) {
                            ToastUtils.showToast(context, resultDesc);
                            loadStatusHide();
                        }

                        @Override
                        protected void onInitSuccess(Context context) {
                            fastRegister();
                        }
                    };
                    // The loading text tells the user an SMS is being sent.
                    loadStatusShow(ResourceUtils.getStringId(getContext(),
                            "bdp_dialog_loading_account_send_sms"));
                    AccountHistoryStore.initialize(getContext(), initializer);
                }
            });
        }

        ICallback<String> callback = new ICallback<String>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, final String phoneNo) {
                LogUtils.print_i(getClass(), "getBaiduServicePhone resultCode:" + resultCode
                        + ", phoneNo :" + phoneNo);
                // Only a result code of 0 with a non-empty number replaces the text and makes it
                // dial. Otherwise the text keeps its layout value and is not clickable.
                if (resultCode == 0 && !TextUtils.isEmpty(phoneNo)) {
                    customerSupportText.setText(phoneNo);
                    customerSupportText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PhoneUtils.dialPhone(getContext(), phoneNo);
                        }
                    });
                }
            }
        };
        AccountHistoryStore.getServicePhone(getContext(), callback);

        ICallback<List<CacheEntry>> historyCallback = new ICallback<List<CacheEntry>>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, List<CacheEntry> data) {
                // A failed or empty result leaves historyPopup null and the arrow in its layout
                // visibility.
                if (resultCode == 0 && data != null && data.size() > 0) {
                    // The form is filled only if both fields are still empty, so anything typed
                    // before the callback arrives is kept. Example: history [x, y] with empty
                    // fields puts x in the account field.
                    if (TextUtils.isEmpty(accountEdit.getText())
                            && TextUtils.isEmpty(passwordEdit.getText())) {
                        selectedAccount = data.get(0);
                        accountEdit.setText(selectedAccount.getAccountName());
                        passwordEdit.setText("");
                    }
                    historyPopup = new AccountHistoryAdapter(getContext(), data);
                    // When the user removes the last entry, the list and arrow hide and both
                    // fields are cleared.
                    historyPopup.bind(historyLayout, new AccountHistoryAdapter.OnEmptyListener() {
                        @Override
                        public void onEmpty() {
                            historyLayout.setVisibility(View.GONE);
                            accountArrow.setVisibility(View.GONE);
                            accountEdit.setText("");
                            passwordEdit.setText("");
                        }
                    });
                    historyPopup
                            .setOnItemClickListener(new AccountHistoryAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(CacheEntry entry) {
                                    // Choosing an entry clears the password and collapses the
                                    // list. It also hides the captcha row, which re-runs
                                    // updateLoginButton.
                                    LoginViewController.this.selectedAccount = entry;
                                    accountEdit.setText(entry.getAccountName());
                                    passwordEdit.setText("");
                                    historyLayout.setVisibility(View.GONE);
                                    accountArrow.setImageResource(ResourceUtils.getDrawableId(getContext(),
                                            "bdp_account_icon_unfold_selector"));
                                    setVerifyCodeVisible(false);
                                }
                            });
                    historyPopup
                            .setOnItemRemovedListener(new AccountHistoryAdapter.OnItemRemovedListener() {
                                @Override
                                public void onItemRemoved(CacheEntry entry) {
                                    // The fields are cleared only when the removed account exactly
                                    // matches the typed text. Removing any other entry leaves the
                                    // form as it is.
                                    String account = accountEdit.getText().toString();
                                    if (entry.getAccountName().equals(account)) {
                                        accountEdit.setText("");
                                        passwordEdit.setText("");
                                    }
                                }
                            });
                    // The arrow appears only once there is at least one saved account.
                    accountArrow.setVisibility(View.VISIBLE);
                }
            }
        };
        AccountHistoryStore.getAccountHistory(getContext(), historyCallback);

        // Sets the starting state: with both fields empty the button is disabled, unless history
        // filling has already run.
        updateLoginButton();
    }

    /**
     * The button is enabled only when the account and password are non-empty and, while the
     * captcha row is shown, the captcha too. Example: account "a", password "p", captcha row
     * visible and empty → disabled; the same values with the row gone → enabled. TextUtils.isEmpty
     * checks only length, so " " counts as filled.
     */
    private void updateLoginButton() {
        String account = accountEdit.getEditableText().toString();
        String password = passwordEdit.getEditableText().toString();
        String verifyCode = verifyCodeEdit.getEditableText().toString();
        if (TextUtils.isEmpty(account)) {
            loginButton.setEnabled(false);
        } else if (TextUtils.isEmpty(password)) {
            loginButton.setEnabled(false);
        } else if (verifyCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * Relabels the register button and replaces its listener. Init success opens
     * LoginWebController with the flag true. Init failure shows the message and passes the code
     * and text to setFinishActivityCallbackResult. This path shows no loading status.
     */
    private void bindRegisterButton() {
        oneKeyRegisterButton.setText(ResourceUtils.getStringId(getContext(), "bdp_account_register"));
        oneKeyRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAccountInitializer initializer = new BaseAccountInitializer(getContext()) {

                    @Override
                    protected void onInitFailed(Context context, int resultCode, String resultDesc) {
                        ToastUtils.showToast(context, resultDesc);
                        setFinishActivityCallbackResult(resultCode, resultDesc, null);
                    }

                    @Override
                    protected void onInitSuccess(Context context) {
                        showNextFromController(new LoginWebController(getViewControllerManager(),
                                true), null);
                    }
                };
                AccountHistoryStore.initialize(getContext(), initializer);
            }
        });
    }

    private void login(LoginDTO.LoginType loginType) {
        // Only the account goes through TextCodec.convert; the password and captcha are sent as
        // typed. The captcha is sent even when its row is hidden or empty.
        String account = TextCodec.convert(accountEdit.getEditableText().toString());
        String password = passwordEdit.getEditableText().toString();
        String verifyCode = verifyCodeEdit.getEditableText().toString();

        final LoginDTO loginDTO = new LoginDTO();
        loginDTO.account = account;
        loginDTO.password = password;
        loginDTO.captcha = verifyCode;
        loginDTO.loginType = loginType;

        // 代理验证页面返回成功后继续登录
        LoginActivity loginActivity = (LoginActivity)getActivity();
        // The host must be a LoginActivity, or the cast throws. Each call to login replaces the
        // listener, and only a result with loginRequestCode and RESULT_OK goes on to
        // loginWithSession; anything else is ignored.
        loginActivity.setOnActivityResultListener(new LoginActivity.OnActivityResultListener(){

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(requestCode == loginRequestCode && resultCode == Activity.RESULT_OK){
                    loginWithSession();
                }
            }

        });

        SapiAccountManager.getInstance().getAccountService()
                .login(new LoginCallback() {
                    @Override
                    public void onStart() {
                        // Loading is shown for the length of the request and hidden in onFinish.
                        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
                    }

                    @Override
                    public void onFinish() {
                        loadStatusHide();
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogUtils.log_release("BaiduPlatformSDK", "pass login success");
                        loginWithSession();
                    }

                    @Override
                    public void onFailure(LoginResult loginResult) {
                        LogUtils.log_release("BaiduPlatformSDK", "pass login fail");
                        // A null result falls back to the generic login-failure string.
                        String errorMessage = loginResult != null ? loginResult.getResultMsg() :
                                getActivity().getString(ResourceUtils.getStringId(getActivity(), "bdp_error_fail_login"));
                        ToastUtils.showToast(getContext(), errorMessage);
                    }

                    @Override
                    public void onCaptchaRequired(LoginResult loginResult) {
                        LogUtils.log_release("BaiduPlatformSDK", "pass login captcha required");
                        // The captcha row appears and takes focus. The button stays disabled until
                        // a code is typed, and refreshCaptcha fetches a new image and clears the
                        // field.
                        setVerifyCodeVisible(true);
                        verifyCodeEdit.requestFocus();
                        updateLoginButton();
                        refreshCaptcha();
                    }

                    @Override
                    public void onProxyActionRequired(LoginResult loginResult) {
                        LogUtils.log_release("BaiduPlatformSDK", "pass login proxy action required");
                        // The proxy page opens with loginRequestCode; its result returns through
                        // the listener registered above.
                        SapiLoginProxyActivity.show(getActivity(), loginResult.action.actionTitle,
                                loginResult.action.actionUrl, loginRequestCode);
                    }

                    @Override
                    public void onLoginTypeConflict(LoginResult loginResult) {
                        LogUtils.log_release("BaiduPlatformSDK", "pass login login type conflict");
                        // The user's choice in the dialog calls login again with an explicit type.
                        showLoginTypeDialog();
                    }
                }, loginDTO);
    }

    /**
     * Finishes sign-in: the session value stored as "bduss" and the converted account go to
     * AccountHistoryStore.loginWithBduss. Result 0 hands code 0 and a localized success text to
     * setFinishActivityCallbackResult. Any other code shows resultDesc and leaves the form open.
     */
    private void loginWithSession() {
        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        String account = TextCodec.convert(accountEdit.getEditableText().toString());
        AccountHistoryStore.loginWithBduss(getContext(), account, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                loadStatusHide();
                if (resultCode == 0) {
                    Context context = getContext();
                    setFinishActivityCallbackResult(0, context.getString(ResourceUtils.getStringId(context,
                            "bdp_passport_login")), null);
                } else {
                    ToastUtils.showToast(getContext(), resultDesc);
                }
            }
        });
    }

    /**
     * Runs only after initialize succeeded, with the SMS loading text already shown, so onStart
     * adds nothing. On success, loading is shown again with the login text, and the new session is
     * finished through loginWithBduss with a null account, because the user typed none.
     */
    private void fastRegister() {
        SapiAccountManager.getInstance().getAccountService().fastReg(new SapiCallback<FastRegResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                loadStatusHide();
            }

            @Override
            public void onSuccess(FastRegResult fastRegResult) {
                LogUtils.log_release("BaiduPlatformSDK", "pass fastReg success");
                loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
                SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                // With no session account, an empty bduss is passed on.
                String bduss = sapiAccount != null ? sapiAccount.bduss : "";
                AccountHistoryStore.loginWithBduss(getContext(), null, bduss,
                        new ICallback<Object>() {
                            @Override
                            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                                loadStatusHide();
                                // A non-zero code makes onFastRegResult rebind the button to web
                                // registration, and then the one-key failure toast is shown.
                                onFastRegResult(resultCode == 0);
                                if (resultCode != 0) {
                                    ToastUtils.showToastResId(getContext(), ResourceUtils.getStringId(getContext(),
                                            "bdp_error_fail_one_key_reg"));
                                }
                            }
                        });
            }

            @Override
            public void onFailure(FastRegResult fastRegResult) {
                // After one failed fast registration, the button is bound to web registration for
                // the rest of this view, and the quick registration form, which needs no SMS, opens.
                bindRegisterButton();
                showNextFromController(new RegisterController(getViewControllerManager()), null);
                LogUtils.log_release("BaiduPlatformSDK", "pass fastReg fail");
                // A null result falls back to the generic registration-failure string.
                String errorMessage = fastRegResult != null ? fastRegResult.getResultMsg() :
                        getActivity().getString(ResourceUtils.getStringId(getActivity(),
                                "bdp_error_fail_register"));
                ToastUtils.showToast(getContext(), errorMessage);
            }
        });
    }

    /**
     * Asks whether the conflicting account should be treated as a phone number or a username. It
     * returns early if the activity is finishing, so no dialog is attached to a closing window.
     */
    private void showLoginTypeDialog() {
        final Activity activity = getActivity();
        if (activity.isFinishing()) {
            return;
        }
        // 用户选择登录方式
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getString(ResourceUtils.getStringId(activity,
                "bdp_account_login_type_confirm")));
        // The positive button means phone and the negative means username. Each one dismisses the
        // dialog first, then calls login, which registers the result listener again.
        dialog.setPositiveButton(activity.getString(ResourceUtils.getStringId(activity,
                "bdp_account_login_type_confirm_phone")), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                login(LoginDTO.LoginType.PHONE);
            }
        });
        dialog.setNegativeButton(activity.getString(ResourceUtils.getStringId(activity,
                "bdp_account_login_type_confirm_username")), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                login(LoginDTO.LoginType.USERNAME);
            }
        });
        dialog.show();
    }

    /**
     * Needs a captcha key from the service; without one, the current image and input stay as they
     * are. onStart clears the typed code and shows the spinner, and onFinish swaps the image back
     * in.
     */
    private void refreshCaptcha() {
        String captchaKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        if (!TextUtils.isEmpty(captchaKey)) {
            SapiAccountManager.getInstance().getAccountService()
                    .getCaptcha(new SapiCallback<GetCaptchaResult>() {
                        @Override
                        public void onSuccess(GetCaptchaResult captchaResult) {
                            LogUtils.log_release("BaiduPlatformSDK", "pass getCaptcha success");
                            // decodeByteArray returns null for bytes it cannot decode, which
                            // leaves the captcha image blank.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(captchaResult
                                    .captchaImage, 0, captchaResult.captchaImage.length);
                            verifyCodeImage.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailure(GetCaptchaResult getCaptchaResult) {
                            // Failure is only logged. onFinish still shows the image view, so the
                            // previous image, if any, stays.
                            LogUtils.log_release("BaiduPlatformSDK", "pass getCaptcha fail");
                        }

                        @Override
                        public void onStart() {
                            verifyCodeEdit.setText("");
                            showCaptchaLoading(true);
                        }

                        @Override
                        public void onFinish() {
                            showCaptchaLoading(false);
                        }
                    });
        }
    }

    /**
     * GONE removes the row from the layout entirely. The login button is re-checked because the
     * row's visibility is part of its rule.
     */
    private void setVerifyCodeVisible(boolean visible) {
        if (visible) {
            verifyCodeLayout.setVisibility(View.VISIBLE);
        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
        updateLoginButton();
    }

    /**
     * Swaps the captcha image and the spinner. INVISIBLE keeps the image's space, so the row does
     * not resize. The spinner's background must be an AnimationDrawable, or the cast throws.
     */
    private void showCaptchaLoading(boolean loading) {
        if (loading) {
            verifyCodeImage.setVisibility(View.INVISIBLE);
            verifyCodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) verifyCodeLoading.getBackground()).start();
        } else {
            verifyCodeImage.setVisibility(View.VISIBLE);
            verifyCodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) verifyCodeLoading.getBackground()).stop();
        }
    }

    /**
     * Success hands code 0 and the localized success text to setFinishActivityCallbackResult.
     * Failure rebinds the register button to web registration.
     */
    private void onFastRegResult(boolean isSuccess) {
        loadStatusHide();
        if (isSuccess) {
            Context context = getContext();
            setFinishActivityCallbackResult(0, context.getString(ResourceUtils.getStringId(context,
                    "bdp_passport_login")), null);
        } else {
            bindRegisterButton();
        }
    }

    /**
     * Portrait hides the customer-support row; any other orientation DeviceInfo reports shows it.
     */
    @Override
    protected void onScreenOrientationChanged() {
        if (DeviceInfo.getScreenOrientation(getActivity()) == DeviceInfo.ORIENTATION_PORTRAIT) {
            customerSupportLayout.setVisibility(View.GONE);
        } else {
            customerSupportLayout.setVisibility(View.VISIBLE);
        }
    }
}
