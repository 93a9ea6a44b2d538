/*
 * Runs a native quick-registration form with account, password and an optional captcha, followed
 * by an automatic login. onCreateView looks up the widgets and onInitView wires them; each text
 * field keeps its clear icon and the register button's enabled state in step through
 * updateRegisterButton. Tapping register first runs AccountHistoryStore.initialize, and only if
 * that succeeds does submitRegistration send the form through the SAPI account service. The
 * service's callback can offer other usernames, demand a captcha by revealing the captcha row and
 * fetching an image, or succeed. On success the new session's bduss is used for loginWithBduss.
 * The first touch on any input or on the button is reported once as a statistics event.
 */
package com.baidu.accountsdk.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.accountsdk.ICallback;
import com.baidu.accountsdk.controller.ViewController;
import com.baidu.accountsdk.controller.ViewControllerManager;
import com.baidu.accountsdk.utils.LogUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.QuickUserRegCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.QuickUserRegDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.QuickUserRegResult;
import com.baidu.sapi2.utils.StatEvent;
import com.baidu.sapi2.utils.StatService;

public class RegisterController extends ViewController implements View.OnTouchListener {

    private EditText accountInput;

    private EditText passwordInput;

    private EditText verifyCodeInput;

    private ImageView accountClear;

    private ImageView passwordClear;

    private ImageView verifyCodeClear;

    private TextView txtBack;

    private ImageView closeButton;

    private ImageView passwordToggle;

    private ImageView captchaImage;

    /**
     * Spinner shown in place of the captcha image while an image loads; its background must be an
     * AnimationDrawable.
     */
    private ImageView captchaLoading;

    private ImageView changeCaptchaButton;

    private Button registerButton;

    /**
     * Hidden until the service asks for a captcha; while it is visible, updateRegisterButton also
     * requires a code.
     */
    private LinearLayout verifyCodeLayout;

    /**
     * True means the next toggle click hides the password, so the first click switches the field
     * to masked input.
     */
    private boolean passwordShown = true;

    /**
     * Cleared by the first reportOnce call, after which this instance sends no further event.
     */
    private boolean statPending = true;

    public RegisterController(ViewControllerManager manager) {
        super(manager);

        // The page-view event is sent once for each controller created.
        StatService.onEvent(StatEvent.PV_QUICK_USER_REG);
    }

    @Override
    protected View onCreateView(final Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);

        View contentView = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_register_baidu"), null);

        txtBack = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "txt_back"));
        closeButton = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_close"));
        accountInput = (EditText) contentView.findViewById(ResourceUtils.getId(activity, "edt_account"));
        accountClear = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_account_del"));
        passwordInput = (EditText) contentView.findViewById(ResourceUtils.getId(activity, "edt_pass"));
        passwordClear = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_pass_del"));
        passwordToggle = (ImageView) contentView.findViewById(ResourceUtils.getId(getContext(), "img_password_show"));

        verifyCodeLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getId(activity, "lin_verifycode"));
        verifyCodeInput = (EditText) contentView.findViewById(ResourceUtils.getId(activity, "edt_verifycode"));
        verifyCodeClear = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_verifycode_del"));
        captchaImage = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_verifycode"));
        captchaLoading = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_verifycode_loading"));
        changeCaptchaButton = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_change_verifycode"));

        registerButton = (Button) contentView.findViewById(ResourceUtils.getId(activity, "btn_register"));

        return contentView;
    }

    @Override
    protected void onInitView(final Activity activity, View controllerView) {

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If showPrevious returns false, the whole activity is closed instead.
                boolean result = showPrevious(null);

                if (!result) {
                    finishActivityFromController();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityFromController();
            }
        });

        // The same listener, this controller, is set on all three inputs and on the register
        // button, so a touch on any of them reaches onTouch.
        accountInput.setOnTouchListener(this);
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty; the focus
                // listener below applies the same rule when focus moves.
                if (accountInput.isFocused() && s.length() > 0) {
                    accountClear.setVisibility(View.VISIBLE);

                } else {
                    accountClear.setVisibility(View.GONE);
                }

                // Every text change re-evaluates the register button.
                updateRegisterButton();
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClear.setVisibility(View.VISIBLE);
                } else {
                    accountClear.setVisibility(View.GONE);
                }
            }
        });
        accountClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides this icon and disables
                // the button because the account is now empty.
                accountInput.setText("");
            }
        });

        passwordInput.setOnTouchListener(this);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same focus-and-non-empty rule as for the account field.
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClear.setVisibility(View.VISIBLE);

                } else {
                    passwordClear.setVisibility(View.GONE);
                }

                updateRegisterButton();
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClear.setVisibility(View.VISIBLE);
                } else {
                    passwordClear.setVisibility(View.GONE);
                }
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's done key, only hides the keyboard;
                // returning true consumes it, and the form is not submitted.
                getViewControllerManager().hideSoftInput();

                return true;
            }
        });
        passwordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher then hides the icon and disables the button, since an empty password
                // is shorter than six characters.
                passwordInput.setText("");
            }
        });
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordShown) {
                    // Switches to masked input; passwordShown flips so the next click restores
                    // visible input, and the icon shows the new state.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordShown = false;
                    passwordToggle.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordShown = true;
                    passwordToggle.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
                }

                // Reset after each change because switching to a password input type can change
                // the field's typeface to monospace.
                passwordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

        verifyCodeInput.setOnTouchListener(this);
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same focus-and-non-empty rule as for the other two fields.
                if (verifyCodeInput.isFocused() && s.length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);

                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }

                updateRegisterButton();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeInput.getText().length() > 0) {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }
            }
        });
        verifyCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which disables the button while the captcha row is
                // visible.
                verifyCodeInput.setText("");
            }
        });
        changeCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a new image; the typed code is cleared when that fetch starts.
                refreshCaptcha();
            }
        });

        registerButton.setOnTouchListener(this);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs submitRegistration only after initialization succeeds; on failure the
                // description is shown as a toast and nothing is sent.
                BaseAccountInitializer initializer = new BaseAccountInitializer(getContext()) {
                    @Override
                    protected void onInitFailed(Context context, int resultCode, String resultDesc) {
                        ToastUtils.showToast(context, resultDesc);
                        loadStatusHide();
                    }


                    @Override
                    protected void onInitSuccess(Context context) {
                        submitRegistration();
                        loadStatusHide();
                    }
                };

                // Shows a loading status with no message id; both initializer outcomes hide it.
                loadStatusShow(null);

                AccountHistoryStore.initialize(getContext(), initializer);
            }
        });

        // Sets the button's starting state, which stays disabled while the fields are empty.
        updateRegisterButton();
    }

    private void submitRegistration() {
        // Only the username passes through TextCodec.convert; this converted value is sent and
        // also reused for the login after registration, while password and captcha are sent as
        // typed.
        final String username = TextCodec.convert(accountInput.getEditableText().toString());
        final String password = passwordInput.getEditableText().toString();
        String captcha = verifyCodeInput.getEditableText().toString();

        final QuickUserRegDTO quickUserRegDTO = new QuickUserRegDTO();
        quickUserRegDTO.username = username;
        quickUserRegDTO.password = password;
        quickUserRegDTO.captcha = captcha;

        SapiAccountManager.getInstance().getAccountService().quickUserReg(new QuickUserRegCallback() {
            @Override
            public void onUsernameExist(QuickUserRegResult quickUserRegResult) {
                LogUtils.log_release("BaiduPlatformSDK", "pass quickUserReg username exist");

                // Shows the server's suggested names. Picking one replaces the account text, which
                // re-runs updateRegisterButton, and the user must tap register again; closing the
                // dialog leaves the form unchanged.
                UsernameSuggestionDialog.show(getActivity(), quickUserRegResult.sugUsernameList, new UsernameSuggestionDialog.UsernameSuggestionListener() {
                    @Override
                    public void onSelected(String username) {
                        accountInput.setText(username);
                    }


                    @Override
                    public void onClose() {
                    }
                });
            }


            @Override
            public void onCaptchaRequired(QuickUserRegResult quickUserRegResult) {
                LogUtils.log_release("BaiduPlatformSDK", "pass quickUserReg captcha required");

                // Reveals the captcha row, so from then on updateRegisterButton also demands a
                // code, and then fetches the image.
                showVerifyCode(true);
                refreshCaptcha();
            }


            @Override
            public void onStart() {
                // Loading status for the request; onFinish hides it.
                loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_register"));
            }


            @Override
            public void onSuccess(QuickUserRegResult quickUserRegResult) {
                LogUtils.log_release("BaiduPlatformSDK", "pass quickUserReg success");

                // Registration is treated as failed unless the SAPI session now holds a bduss,
                // even though the service reported success.
                SapiAccount session = SapiAccountManager.getInstance().getSession();

                if (session == null || TextUtils.isEmpty(session.bduss)) {
                    ToastUtils.showToastResId(getContext(), ResourceUtils.getStringId(getContext(), "bdp_error_fail_register"));
                    return;
                }

                ToastUtils.showToastResId(getContext(), ResourceUtils.getStringId(getContext(), "bdp_passport_register"));

                loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
                // Logs the new account in with the converted username and the session bduss; code
                // 0 sets the finish result with the login message, and any other code shows
                // resultDesc.
                AccountHistoryStore.loginWithBduss(getContext(), username, session.bduss, new ICallback() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Object resultData) {
                        loadStatusHide();

                        if (resultCode == 0) {
                            setFinishActivityCallbackResult(0, getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_passport_login")), null);
                            return;
                        }
                        ToastUtils.showToast(getContext(), resultDesc);
                    }
                });
            }


            @Override
            public void onFailure(QuickUserRegResult quickUserRegResult) {
                LogUtils.log_release("BaiduPlatformSDK", "pass quickUserReg fail");

                // A null result falls back to the generic registration-failure string.
                String errorMessage = (quickUserRegResult != null ? quickUserRegResult.getResultMsg() : getActivity().getString(ResourceUtils.getStringId(getActivity(), "bdp_error_fail_register")));
                ToastUtils.showToast(getContext(), errorMessage);
            }


            @Override
            public void onFinish() {
                loadStatusHide();
            }
        }, quickUserRegDTO);
    }


    private void refreshCaptcha() {
        // Nothing is fetched unless the account service holds a captcha key; with an empty key the
        // current image and the input are left as they are.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                    LogUtils.log_release("BaiduPlatformSDK", "pass getCaptcha success");

                    // Decodes the returned bytes; if they cannot be decoded, decodeByteArray
                    // returns null and the image view is cleared.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(getCaptchaResult.captchaImage, 0, getCaptchaResult.captchaImage.length);

                    captchaImage.setImageBitmap(bitmap);
                }


                @Override
                public void onFailure(GetCaptchaResult getCaptchaResult) {
                    // Failure is only logged; onFinish still swaps the spinner back for the
                    // previous image.
                    LogUtils.log_release("BaiduPlatformSDK", "pass getCaptcha fail");
                }


                @Override
                public void onStart() {
                    setCaptchaLoading(true);
                    // The old code belongs to the old image, so it is cleared; the watcher then
                    // re-evaluates the button.
                    verifyCodeInput.setText("");
                }


                @Override
                public void onFinish() {
                    setCaptchaLoading(false);
                }
            });
        }
    }


    private void updateRegisterButton() {
        // Checks in order: a non-empty account, a password of at least six characters, then a code
        // only while the captcha row is visible. Example: account "abc" with password "12345"
        // stays disabled because 5 < 6; with "123456" and the row hidden it is enabled; with the
        // row visible and no code it is disabled again.
        String account = accountInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        if (TextUtils.isEmpty(account)) {
            registerButton.setEnabled(false);

        } else {
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                registerButton.setEnabled(false);

            } else {
                if (verifyCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
                    registerButton.setEnabled(false);

                } else {
                    registerButton.setEnabled(true);
                }
            }
        }
    }


    private void showVerifyCode(boolean flag) {
        // Only changes visibility; updateRegisterButton reads it on its next run.
        if (flag) {
            verifyCodeLayout.setVisibility(View.VISIBLE);

        } else {
            verifyCodeLayout.setVisibility(View.GONE);
        }
    }


    private void setCaptchaLoading(boolean flag) {
        if (flag) {
            // INVISIBLE rather than GONE keeps the image's space, so the row does not shift while
            // the spinner shows.
            captchaImage.setVisibility(View.INVISIBLE);
            // The cast needs the spinner's background to be an AnimationDrawable, or a
            // ClassCastException is thrown; the same holds when stopping it below.
            captchaLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoading.getBackground()).start();

        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoading.getBackground()).stop();
        }
    }

    // Reports the event only the first time it is called
    protected void reportOnce(StatEvent statEvent) {
        // The flag belongs to this instance, so a newly created controller reports again.
        if (statPending) {
            statPending = false;
            StatService.onEvent(statEvent);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Sends the operation event on the first touch of any wired view; returning false leaves
        // the touch to the view's normal handling, so focus, typing and clicks still work.
        reportOnce(StatEvent.OP_QUICK_USER_REG);
        return false;
    }
}
