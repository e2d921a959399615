/*
 * Runs a three-step password reset, each step in its own container view. Step 1 checks the phone
 * number, requests a code through AccountService, counts down 60 seconds before another request,
 * then has the code validated. Step 2 checks the two new passwords and submits them for the stored
 * phone number. Step 3 logs in with the saved number and an MD5 hash of the new password, then
 * finishes with RESULT_OK. mPhoneNumber and mPassword are set only by success callbacks, so each
 * step relies on the one before it having succeeded.
 */
package com.obmelix.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmelix.AccountManager;
import com.obmelix.listener.CallBack;
import com.obmelix.service.AccountService;
import com.obmelix.util.MD5Util;
import com.obmelix.util.StrUtil;
import com.talrator.jjcj.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码Activity
 * 
 * 流程：
 * 
 * 1,输入手机号码，获取验证码 2，进行下一步之后，跳转至输入新密码步骤3，
 * 
 * 3，提交之后跳转到密码修改成功提示,进行登录
 */
public class ForgotPasswordActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * The success callbacks move through the steps: code validation hides step 1 and shows step 2,
     * and the password commit hides step 2 and shows step 3.
     */
    private View mSetup1View, mSetup2View, mSetup3View;

    /** 手机号码输入框 */
    private EditText mPhoneEditText;
    /** 验证码输入框 */
    private EditText mVerifyCodeEditText;
    /** 密码输入框 */
    private EditText mPasswordEditText, mPassword2EditText;
    /** 获取验证码按钮 */
    private Button mVerifyCodeButton;
    /** 下一步按钮 */
    private Button mNextButton;
    /** 提交按钮 */
    private Button mCommitButton;
    /** 登录按钮 */
    private Button mLoginButton;

    /** 显示错误信息 */
    private TextView mErrorTipsTextView;
    /** 显示错误信息 */
    private TextView mErrorTips2TextView;

    /** 进度条 */
    private ProgressDialog mProgressDialog;

    /** 等待时间 */
    private int mWaitSecond;
    /**
     * Kept in a field so onDestroy can cancel the countdown; each call to waitGetVerifyCodeAgain
     * creates a new Timer and overwrites this reference.
     */
    private Timer mTimer;
    /** 手机号码 */
    private String mPhoneNumber;
    /** 密码密码 */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initTitleBar(getString(R.string.forgot_password));
        initView();
    }

    /**
     * 初始化布局视图
     */
    private void initView() {

        mSetup1View = findViewById(R.id.forgot_password_ll_setup1);
        mSetup2View = findViewById(R.id.forgot_password_ll_setup2);
        mSetup3View = findViewById(R.id.forgot_password_ll_setup3);

        mPhoneEditText = (EditText) findViewById(R.id.forgot_password_et_phone);
        mVerifyCodeEditText = (EditText) findViewById(R.id.forgot_password_et_verify_code);
        mPasswordEditText = (EditText) findViewById(R.id.forgot_password_et_password);
        mPassword2EditText = (EditText) findViewById(R.id.forgot_password_et_password2);
        mVerifyCodeButton = (Button) findViewById(R.id.forgot_password_bt_verify_code);
        mNextButton = (Button) findViewById(R.id.forgot_password_bt_next);
        mCommitButton = (Button) findViewById(R.id.forgot_password_bt_commit);
        mLoginButton = (Button) findViewById(R.id.forgot_password_bt_login);
        mErrorTipsTextView = (TextView) findViewById(R.id.forgot_password_tv_error);
        mErrorTips2TextView = (TextView) findViewById(R.id.forgot_password_tv_error2);

        // All four buttons share this activity as listener, and onClick dispatches by view id.
        mVerifyCodeButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mCommitButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);

    }

    /**
     * 检查输入的2个密码是否有效
     * 
     * @return 是否有效
     */
    private boolean checkPassword() {
        // The rules are tried in order and only the first failing one writes its message to the
        // second error view. For example, "abc12" typed twice passes the empty and match checks
        // but fails length (5 < 6). A six-character password that StrUtil.isNumber accepts fails
        // the next rule.
        boolean result = false;
        String password = mPasswordEditText.getText().toString();
        String password2 = mPassword2EditText.getText().toString();
        // Only exactly empty text is caught here; a password of spaces goes on to the later rules.
        if ("".equals(password)) {
            setErrorText2(R.string.forgot_password_password_empty);
        } else if ("".equals(password2)) {
            setErrorText2(R.string.forgot_password_password2_empty);
        } else if (!password.equals(password2)) {
            setErrorText2(R.string.forgot_password_password_wrong);
        } else if (password.length() < 6) {
            setErrorText2(R.string.register_error_password_length_less);
        } else if (StrUtil.isNumber(password)) {
            setErrorText2(R.string.register_error_password_allnumber);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 检查输入验证码
     * 
     * @return 是否有效
     */
    private boolean checkVerifyCode() {
        String verifyCode = mVerifyCodeEditText.getText().toString();
        boolean result = true;
        // Only emptiness is checked locally; whether the code is correct is decided by
        // requestValidateVerifyCode.
        if (StrUtil.isEmpty(verifyCode)) {
            result = false;
            setErrorText(R.string.register_error_code_empty);
        }
        return result;
    }

    /**
     * 检查手机号码是否正确
     * 
     * @return 是否有效
     */
    private boolean checkPhoneNumber() {
        boolean result = false;
        String phoneNumber = mPhoneEditText.getText().toString();
        if (StrUtil.isEmpty(phoneNumber)) {
            setErrorText(R.string.register_error_phone_empty);
        } else {
            // 验证手机号码是否正确
            String regExp = "^[1](3|4|5|7|8)[0-9]{9}$";
            Pattern pattern = Pattern.compile(regExp);
            Matcher matcher = pattern.matcher(phoneNumber);
            if (!matcher.find()) {
                setErrorText(R.string.register_error_phone_wrong);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 请求获取验证码
     */
    private void getVerifyCode() {
        String phoneNumber = mPhoneEditText.getText().toString();
        if (StrUtil.isEmpty(phoneNumber)) {
            setErrorText(R.string.register_error_phone_empty);
        } else if (!checkPhoneNumber()) {
            setErrorText(R.string.register_error_phone_wrong);
        } else {
            // The button is disabled while the request is in flight so repeated taps send no
            // second request; onError restores its label and enables it again.
            mVerifyCodeButton.setText(R.string.register_text_wait);
            mVerifyCodeButton.setEnabled(false);
            // 请求获取验证码
            AccountService.requestForgotPasswordVerifyCode(phoneNumber, new CallBack() {
                @Override
                public void onSuccess() {
                    // On success the button stays disabled and is handed to the countdown, which
                    // re-enables it.
                    waitGetVerifyCodeAgain();
                }

                @Override
                public void onError(int errorStatus, String errorMsg) {
                    mVerifyCodeButton.setText(R.string.register_text_verify_code);
                    mVerifyCodeButton.setEnabled(true);
                    setErrorText(errorMsg);
                }
            });
        }
    }

    /**
     * 等待再次获取验证码
     */
    private void waitGetVerifyCodeAgain() {
        // The task fires at once and then every 1000 ms. Ticks with 60 down to 1 show that number;
        // the next tick sees 0, restores the label, enables the button and cancels the timer,
        // about 60 s after the request. The decrement still runs on that last tick, leaving -1.
        mWaitSecond = 60;
        // The local final copy lets the task cancel its own timer even if a later call has
        // replaced mTimer.
        final Timer timer = mTimer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's background thread, and views may only be changed
                // on the UI thread, so each tick is posted there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mWaitSecond <= 0) {
                            mVerifyCodeButton.setText(getString(R.string.register_text_verify_code));
                            mVerifyCodeButton.setEnabled(true);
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
     * 请求验证验证码
     */
    private void validateVerifyCode() {
        // && stops at the first failure, so a bad phone number shows only its own message and the
        // code is not checked.
        if (checkPhoneNumber() && checkVerifyCode()) {
            final String phoneNumber = mPhoneEditText.getText().toString();
            final String verifyCode = mVerifyCodeEditText.getText().toString();
            // The dialog is created once and reused on later submissions; touching outside it does
            // not dismiss it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.setMessage(getString(R.string.forgot_password_show_commit));
            mProgressDialog.show();

            // 请求验证验证码
            AccountService.requestValidateVerifyCode(phoneNumber, verifyCode, new CallBack() {
                @Override
                public void onSuccess() {
                    // The number is stored only after validation succeeds, so steps 2 and 3 use
                    // the validated number even if the field is edited later.
                    mPhoneNumber = phoneNumber;
                    // onDestroy sets the dialog to null, so a callback that arrives after that
                    // skips it.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mSetup1View.setVisibility(View.GONE);
                    mSetup2View.setVisibility(View.VISIBLE);
                    mPasswordEditText.requestFocus();
                }

                @Override
                public void onError(int errorStatus, String errorMsg) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setErrorText(errorMsg);
                }
            });
        }
    }

    /**
     * 设置错误提示
     * 
     * @param errorMsg
     */
    private void setErrorText(String errorMsg) {
        mErrorTipsTextView.setText(errorMsg);
    }

    /**
     * 设置错误提示
     * 
     * @param resId
     */
    private void setErrorText(int resId) {
        mErrorTipsTextView.setText(resId);
    }

    /**
     * 设置错误提示2
     * 
     * @param errorMsg
     */
    private void setErrorText2(String errorMsg) {
        mErrorTips2TextView.setText(errorMsg);
    }

    /**
     * 设置错误提示2
     * 
     * @param resId
     *            资源ID
     */
    private void setErrorText2(int resId) {
        mErrorTips2TextView.setText(resId);
    }

    /**
     * 提交修改后的新密码
     */
    private void commitNewPassword() {
        // Nothing is sent unless both password fields pass checkPassword; the request uses
        // mPhoneNumber saved when step 1 succeeded.
        if (checkPassword()) {
            final String password = mPasswordEditText.getText().toString();
            // 请求提交新密码
            AccountService.requestCommitNewPassword(mPhoneNumber, password, new CallBack() {
                @Override
                public void onSuccess() {
                    // The plain new password is kept only so login() can hash it in step 3.
                    mPassword = password;
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mSetup2View.setVisibility(View.GONE);
                    mSetup3View.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int errorStatus, String errorMsg) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setErrorText2(errorMsg);
                }
            });
        }
    }

    /**
     * 进行登录操作
     */
    private void login() {
        // The saved password is hashed with MD5Util before AccountManager.login; RESULT_OK then
        // reports a completed reset to the caller before the screen closes.
        AccountManager.getInstance().login(mPhoneNumber, MD5Util.getMD5(mPassword), null);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.forgot_password_bt_verify_code:
            // 获取验证码
            getVerifyCode();
            break;

        case R.id.forgot_password_bt_next:
            // 请求验证验证码
            validateVerifyCode();
            break;

        case R.id.forgot_password_bt_commit:
            // 提交修改后的新密码
            commitNewPassword();
            break;
        case R.id.forgot_password_bt_login:
            // 进行登录
            login();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the window goes away, and the field is
        // cleared for callbacks that arrive later.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        // Stops the code countdown, which would otherwise keep posting to this activity.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
