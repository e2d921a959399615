/*
 * Collects registration details in one of two modes, by phone number with a verify code or by
 * username, and submits them through AccountService. Tapping the title bar's right text flips
 * mIsPhoneRegister and swaps the visible input panel, and every check and the register call read
 * the fields of the current mode. Validation runs username, then password, then (phone mode only)
 * verify code, and each check writes its own message to the error TextView. Requesting a code
 * disables its button and, on success, starts a one-second Timer countdown. A successful
 * registration logs in with MD5Util.getMD5 of the password and finishes with RESULT_OK.
 */
package com.obmelix.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obmelix.AccountManager;
import com.obmelix.listener.CallBack;
import com.obmelix.model.RegisterRequest;
import com.obmelix.service.AccountService;
import com.obmelix.util.MD5Util;
import com.obmelix.util.StrUtil;
import com.obmelix.util.ToastUtil;
import com.talrator.jjcj.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户注册界面
 */
public class RegisterActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private EditText mPhoneEditText;
    private EditText mPhonePasswordEditText;
    private EditText mVerifyCodeEditText;
    private TextView mErrorTipsTextView;
    private CheckBox mLicenseCheckBox;
    private TextView mLicenseTextView;
    private Button mRegisterButton;
    private Button mVerifyCodeButton;

    private ProgressDialog mProgressDialog;
    /** 手机号注册界面 */
    private View mPhoneRegisterView;
    /** 用户名注册界面 */
    private View mUsernameRegisterView;

    /**
     * Seconds left before the verify-code button is enabled again; set to 60 in
     * waitGetVerifyCodeAgain and read or decremented only inside the Runnable posted to the UI
     * thread.
     */
    private int mWaitSecond;
    /**
     * Timer of the latest countdown, kept so onDestroy can cancel it; each successful code request
     * replaces it with a new one.
     */
    private Timer mTimer;
    /** 是否是手机号注册 false 为用户名注册 */
    private boolean mIsPhoneRegister = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitleBar(getString(R.string.register));
        initView();
        initTitleBarTextButton();
    }

    private void initView() {
        mPhoneRegisterView = findViewById(R.id.register_ll_phone_register);
        mUsernameRegisterView = findViewById(R.id.register_ll_username_register);

        mPhoneEditText = (EditText) findViewById(R.id.register_et_phone);
        mUsernameEditText = (EditText) findViewById(R.id.register_et_username);
        mPasswordEditText = (EditText) findViewById(R.id.register_et_password);
        mPhonePasswordEditText = (EditText) findViewById(R.id.register_et_password2);
        mErrorTipsTextView = ((TextView) findViewById(R.id.register_tv_error));
        mLicenseCheckBox = (CheckBox) findViewById(R.id.register_cb_license);
        mLicenseTextView = (TextView) findViewById(R.id.register_tv_license);
        mVerifyCodeEditText = (EditText) findViewById(R.id.register_et_verify_code);
        mVerifyCodeButton = (Button) findViewById(R.id.register_bt_verify_code);
        mRegisterButton = (Button) findViewById(R.id.register_bt_register);

        // Makes any links in the license text clickable.
        mLicenseTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Agreement starts checked; while it is unchecked, register() shows a toast and sends
        // nothing.
        mLicenseCheckBox.setChecked(true);
        mRegisterButton.setOnClickListener(this);
        mVerifyCodeButton.setOnClickListener(this);
    }

    /**
     * 初始化标题栏中的按钮
      */
    private void initTitleBarTextButton() {
        // The activity starts in phone mode, so the button offers the username mode; each tap
        // below switches the label to the mode not currently shown.
        mTitleBar.setRightText(R.string.register_text_username_register);
        mTitleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any message left over from the other mode's checks.
                setErrorText((String)null);
                if (mIsPhoneRegister) {
                    mTitleBar.setRightText(R.string.register_text_phone_register);
                    mPhoneRegisterView.setVisibility(View.GONE);
                    mUsernameRegisterView.setVisibility(View.VISIBLE);
                } else {
                    mTitleBar.setRightText(R.string.register_text_username_register);
                    mPhoneRegisterView.setVisibility(View.VISIBLE);
                    mUsernameRegisterView.setVisibility(View.GONE);
                }
                // Flipped only after the views change, so the branch above tests the mode being
                // left.
                mIsPhoneRegister = !mIsPhoneRegister;
            }
        });
    }

    /**
     * 检查用户名
     */
    private boolean checkUsername() {
        // Validates whichever identifier the current mode shows; the chosen check writes the error
        // message itself.
        if (mIsPhoneRegister) {
            String username = mPhoneEditText.getText().toString();
            if (!checkPhoneNumber(username)) {
                return false;
            }
        } else {
            String username = mUsernameEditText.getText().toString();
            if (!checkUserName(username)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查密码
     */
    private boolean checkPassword() {
        String password;
        // The two modes keep separate password fields, so the one on the visible panel is read.
        if (mIsPhoneRegister) {
            password = mPhonePasswordEditText.getText().toString();
        } else {
            password = mPasswordEditText.getText().toString();
        }
        if ("".equals(password)) {
            setErrorText(R.string.register_error_password_empty);
            return false;
        }
        // Rules apply in order: empty, then fewer than 6 characters, then all digits, so "12345"
        // reports the length error and "123456" the all-number error.
        if (password.length() < 6) {
            setErrorText(R.string.register_error_password_length_less);
            return false;
        }

        if (StrUtil.isNumber(password)) {
            setErrorText(R.string.register_error_password_allnumber);
            return false;
        }
        return true;
    }

    private boolean checkVerifyCode() {
        String verifyCode = mVerifyCodeEditText.getText().toString();
        // Only presence is checked; the value goes into the RegisterRequest as typed.
        if (StrUtil.isEmpty(verifyCode)) {
            setErrorText(R.string.register_error_code_empty);
            return false;
        }
        return true;
    }

    /**
     * 检查用户名的正确与否
     */
    private boolean checkUserName(String userName) {
        if (StrUtil.isEmpty(userName)) {
            setErrorText(R.string.register_error_username_empty);
            return false;
        } else {
            // For example, "abc12" fails on length, "1234567" on all digits, and "9abcdef" on the
            // pattern below.
            if (userName.length() < 6) {
                setErrorText(R.string.register_error_username_length_less);
                return false;
            }
            if (StrUtil.isNumber(userName)) {
                setErrorText(R.string.register_error_username_allnumber);
                return false;
            }
            // find() with this anchored pattern requires only that the first character be a
            // letter; the rest is not checked, so "abc_123" passes.
            String regExp = "^[a-zA-Z]+";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(userName);
            if (!m.find()) {
                setErrorText(R.string.register_error_username_wrong);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 检查手机号是否合法
     */
    private boolean checkPhoneNumber(String phoneNumber) {
        if (StrUtil.isEmpty(phoneNumber)) {
            setErrorText(R.string.register_error_phone_empty);
            return false;
        } else {
            // Requires exactly 11 digits, starting with 1, with a second digit of 3, 4, 5, 7 or 8:
            // "13812345678" passes, while "12812345678" and "1381234567" fail.
            String regExp = "^[1](3|4|5|7|8)[0-9]{9}$";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(phoneNumber);
            if (!m.find()) {
                setErrorText(R.string.register_error_phone_wrong);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Reads the phone field whatever the current mode is.
        String phoneNumber = mPhoneEditText.getText().toString();
        if (StrUtil.isEmpty(phoneNumber)) {
            setErrorText(R.string.register_error_phone_empty);
            return;
        }
        if (checkPhoneNumber(phoneNumber)) {
            setErrorText(null);
            // The button is disabled before the request, so it takes no more taps while the
            // request is pending; onError restores it, and onSuccess hands it to the countdown.
            mVerifyCodeButton.setEnabled(false);
            mVerifyCodeButton.setText(R.string.register_text_wait);
            AccountService.requestRegisterVerifyCode(phoneNumber, new CallBack() {
                @Override
                public void onSuccess() {
                    setErrorText((String)null);
                    waitGetVerifyCodeAgain();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    mVerifyCodeButton.setEnabled(true);
                    mVerifyCodeButton.setText(R.string.register_text_verify_code);
                    setErrorText(msg);
                }
            });
        }
    }

    /**
     * 等待重新获取验证码
     */
    private void waitGetVerifyCodeAgain() {
        // The first tick runs at once and shows 60, then each second shows 59, 58 and so on down
        // to 1; on the tick that reads 0, about 60 seconds in, the label resets, the button is
        // enabled and the timer is cancelled.
        mWaitSecond = 60;
        final Timer timer = mTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the view updates and the
                // counter change are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWaitSecond <= 0) {
                            mVerifyCodeButton.setText(getString(R.string.register_text_verify_code));
                            mVerifyCodeButton.setEnabled(true);
                            // Cancels the captured local timer, the one this task was scheduled
                            // on, even if mTimer has since been replaced.
                            timer.cancel();
                        } else {
                            String text = String.format(getString(R.string.register_text_get_verify_code_again), mWaitSecond);
                            mVerifyCodeButton.setText(text);
                        }
                        mWaitSecond--;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Passing null clears the text; the int overload below takes a string resource id instead.
     */
    private void setErrorText(String errorText) {
        mErrorTipsTextView.setText(errorText);
    }

    private void setErrorText(int errorStrRes) {
        mErrorTipsTextView.setText(errorStrRes);
    }

    /**
     * Creates the dialog once and reuses it. Touches outside it do not close it, but it stays
     * cancelable by the back key because setCancelable is not called.
     */
    private void showMessageDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void closeMessageDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void register() {
        // These stay null for whatever the current mode doesn't use: key in phone mode, verifyCode
        // in username mode.
        String username = null;
        String password = null;
        String verifyCode = null;
        String key = null;
        // Stops at the first failing check, so that check's message stays visible.
        if (!checkUsername()) {
            return;
        }
        if (!checkPassword()) {
            return;
        }
        if (mIsPhoneRegister) {
            if (!checkVerifyCode()) {
                return;
            }
        }

        if (!mLicenseCheckBox.isChecked()) {
            ToastUtil.showToast(this, getString(R.string.register_error_license_disagree));
        } else {
            setErrorText(null);
            if (mIsPhoneRegister) {
                username = mPhoneEditText.getText().toString();
                password = mPhonePasswordEditText.getText().toString();
                verifyCode = mVerifyCodeEditText.getText().toString();
            } else {
                username = mUsernameEditText.getText().toString();
                password = mPasswordEditText.getText().toString();
                // Username registrations carry a key derived from the username in place of a
                // verify code.
                key = AccountService.generateRegKey(username);
            }
            RegisterRequest registerRequest = new RegisterRequest();
            registerRequest.setUsername(username);
            registerRequest.setPassword(password);
            registerRequest.setVerifyCode(verifyCode);
            registerRequest.setKey(key);
            // Shown before sending and closed in both callbacks.
            showMessageDialog(getString(R.string.register_show_registering));
            // Final copies let the anonymous callback use the submitted values.
            final String finalUsername = username;
            final String finalPassword = password;
            AccountService.requestRegister(registerRequest, new CallBack() {
                @Override
                public void onSuccess() {
                    closeMessageDialog();
                    // Signs in with the username just registered and MD5Util.getMD5 of the entered
                    // password, passing null as the third argument.
                    AccountManager.getInstance().login(finalUsername, MD5Util.getMD5(finalPassword), null);
                    // Tells the calling activity that registration succeeded before this screen
                    // closes.
                    setResult(RESULT_OK);
                    RegisterActivity.this.finish();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    closeMessageDialog();
                    // The callback's message replaces any validation text.
                    setErrorText(msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the verify-code and register buttons are given this listener, in initView.
        switch (v.getId()) {
            case R.id.register_bt_verify_code:
                getVerifyCode();
                break;
            case R.id.register_bt_register:
                register();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing for a pending request before the window goes away.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Dropping the reference means a later showMessageDialog would build a fresh dialog.
        mProgressDialog = null;
        // Stops the code countdown, which would otherwise keep posting to this activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
