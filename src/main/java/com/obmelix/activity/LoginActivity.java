/*
 * Signs a user in either with a typed user name and password or through a QQ or Weibo
 * authorization, and finishes with RESULT_OK once AccountManager reports success. Typed
 * credentials go straight to AccountManager.login, while the QQ and Weibo flows first get an
 * openid or uid plus a token from the SDK and send it to AccountService. The reply's userid, type,
 * openid and token then go to the other AccountManager.login overload. Both paths share one lazily
 * built CallBack, which dismisses the shared progress dialog and either finishes or shows the
 * error. onActivityResult must forward SDK results so the pending QQ and Weibo listeners fire, and
 * it also closes this screen when registration or password recovery returns RESULT_OK.
 */
package com.obmelix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.obmelix.AccountManager;
import com.obmelix.listener.CallBack;
import com.obmelix.listener.ValueCallBack;
import com.obmelix.service.AccountService;
import com.obmelix.util.LogUtil;
import com.obmelix.util.MD5Util;
import com.obmelix.util.StrUtil;
import com.obmelix.util.ToastUtil;
import com.obmelix.view.ClearEditText;
import com.talrator.jjcj.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginActivity extends TitleBarActivity implements View.OnClickListener {
	private final static String TAG = "LoginActivity";
	/**
	 * Request codes let onActivityResult tell which child screen returned; they only need to
	 * differ from each other and from the QQ codes checked there.
	 */
	private static final int REQUEST_CODE_REGISTER = 1;
	private static final int REQUEST_CODE_FORGOT_PASSWORD = 2;

	private ClearEditText mUsernameEditText, mPasswordEditText;
	private View mLoginView, mRegisterView, mFindPasswordView;
	private View mQQLoginView, mWeiXinLoginView, mWeiBoLoginView;
	/**
	 * Created on the first QQ login and reused afterwards; it keeps the token and openid set when
	 * a QQ login completes.
	 */
	private Tencent mTencent;
	/**
	 * Shared by every login path: built once, shown again for each attempt, and dismissed by the
	 * callbacks and in onDestroy.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Built on the first QQ login, capturing the view passed to that call, and reused by later
	 * clicks; it stays null until then, and onActivityResult hands it to Tencent.
	 */
	private IUiListener mLoginListener;
	private CallBack mLoginCallBack;
	private ValueCallBack mLoginByOtherCallBack;
	/**
	 * Built on the first Weibo login and kept so onActivityResult can deliver the SSO result to
	 * it.
	 */
	private SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTitleBar(getString(R.string.login));
		initView();
		initData();
	}

	private void initView() {
		mUsernameEditText = (ClearEditText) findViewById(R.id.login_et_username);
		mPasswordEditText = (ClearEditText) findViewById(R.id.login_et_password);
		mLoginView = findViewById(R.id.login_bt_login);
		mRegisterView = findViewById(R.id.login_tv_register);
		mFindPasswordView = findViewById(R.id.login_tv_findpassword);
		mQQLoginView = findViewById(R.id.login_ib_qq);
		mWeiXinLoginView = findViewById(R.id.login_ib_weixin);
		mWeiBoLoginView = findViewById(R.id.login_ib_weibo);

		mLoginView.setOnClickListener(this);
		mRegisterView.setOnClickListener(this);
		mFindPasswordView.setOnClickListener(this);
		mQQLoginView.setOnClickListener(this);
		mWeiXinLoginView.setOnClickListener(this);
		mWeiBoLoginView.setOnClickListener(this);
	}

	private void initData() {
		String userName = AccountManager.getInstance().getLastUserName();
		mUsernameEditText.setText(userName);
		mUsernameEditText.requestFocus();
		// Puts the caret after the prefilled last user name so the user can edit it at once.
		mUsernameEditText.setSelection(mUsernameEditText.getText().toString()
				.length());
	}

	private void hideKeyboard() {
		// Hiding is attempted only when the window is not already set to a hidden soft-input
		// state, and only with a focused view, because hideSoftInputFromWindow needs that view's
		// window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bt_login:
			login();
			break;
		case R.id.login_ib_qq:
			loginByQQ(v);
			break;
		case R.id.login_ib_weibo:
			loginByWeiBo(v);
			break;
		case R.id.login_tv_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			// Started for a result so that a RESULT_OK from registration closes this screen too.
			startActivityForResult(intent, REQUEST_CODE_REGISTER);
			break;
		case R.id.login_tv_findpassword:
			Intent intent2 = new Intent(this, ForgotPasswordActivity.class);
			startActivityForResult(intent2, REQUEST_CODE_FORGOT_PASSWORD);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Nulled after dismissing so that callbacks arriving after destruction fail their null
		// check and skip the dismiss.
		mProgressDialog = null;
		super.onDestroy();
	}

	private CallBack getLoginCallBack() {
		// Built once and shared by password login and the QQ and Weibo logins, so every route ends
		// in the same way.
		if (mLoginCallBack == null) {
			mLoginCallBack = new CallBack() {

				@Override
				public void onSuccess() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// RESULT_OK tells the screen that opened login that the user is now signed in.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onError(int errorCode, String message) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// The screen stays open after an error so the user can retry.
					ToastUtil.showToast(LoginActivity.this, message);
				}
			};
		}

		return mLoginCallBack;
	}

	private ValueCallBack getLoginByOtherCallBack() {
		if (mLoginByOtherCallBack == null) {
			mLoginByOtherCallBack = new ValueCallBack() {

				@Override
				public void onSuccess(Object obj) {
					// A reply that is not a JSONObject, or one that lacks any of the four keys,
					// throws inside the try and ends in the generic unknown-error toast.
					JSONObject json = (JSONObject) obj;
					int userId;
					int type;
					String openId;
					String auth;
					try {
						userId = json.getInt("userid");
						type = json.getInt("type");
						openId = json.getString("openid");
						auth = json.getString("token");
						// The dialog is shown only after all four fields have parsed, so a
						// malformed reply never leaves a spinner on screen.
						showProgressDialog();
						AccountManager.getInstance().login(userId, openId,
								auth, type, getLoginCallBack());
					} catch (Throwable e) {
						e.printStackTrace();
						ToastUtil.showToast(LoginActivity.this,
								R.string.error_unkonw);
					}
				}

				@Override
				public void onError(int errorCode, String message) {
					// No dialog to dismiss here, because this path shows it only after a
					// successful reply.
					ToastUtil.showToast(LoginActivity.this, message);
				}
			};
		}

		return mLoginByOtherCallBack;
	}

	private void login() {
		String userName = mUsernameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();

		// The user name is checked before the password, and focus moves to the first empty field.
		if (StrUtil.isEmpty(userName)) {
			mUsernameEditText.requestFocus();
			ToastUtil.showToast(this, getString(R.string.show_empty_username));
		} else if (StrUtil.isEmpty(password)) {
			mPasswordEditText.requestFocus();
			ToastUtil.showToast(this, getString(R.string.show_empty_password));
		} else {
			hideKeyboard();
			// The typed password goes through MD5Util.getMD5 first, so AccountManager receives the
			// digest rather than the typed text.
			password = MD5Util.getMD5(password);
			showProgressDialog();
			AccountManager.getInstance().login(userName, password,
					getLoginCallBack());
		}

	}

	private void showProgressDialog() {
		// Created once and cannot be dismissed by touching outside; the message is set again on
		// every show.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(getString(R.string.login_logining));
		mProgressDialog.show();
	}

	private void loginByQQ(final View v) {
		// The button stays disabled against repeat taps until the listener reports an error, a
		// completion or a cancel.
		v.setEnabled(false);
		if (mLoginListener == null) {
			mLoginListener = new IUiListener() {

				@Override
				public void onError(UiError error) {
					v.setEnabled(true);
					LogUtil.e(TAG, "login by qq error code:" + error.errorCode
							+ ", msg:" + error.errorMessage + ", detail:"
							+ error.errorDetail);
				}

				@Override
				public void onComplete(Object obj) {
					v.setEnabled(true);
					LogUtil.i(TAG, "login by qq complete");
					try {
						JSONObject json = (JSONObject) obj;
						String openId = json.getString("openid");
						String accessToken = json.getString("access_token");
						String expires = json.getString("expires_in");
						// The token and expiry are stored on mTencent only when all three values
						// are non-empty, but the register request is sent either way.
						if (!TextUtils.isEmpty(accessToken)
								&& !TextUtils.isEmpty(expires)
								&& !TextUtils.isEmpty(openId)) {
							mTencent.setAccessToken(accessToken, expires);
							mTencent.setOpenId(openId);
						}
						AccountService.requestQQRegister(openId, accessToken,
								getLoginByOtherCallBack());
					} catch (Exception e) {
						LogUtil.e(TAG, "login by qq complete error:"
								+ e.toString());
					}
				}

				@Override
				public void onCancel() {
					v.setEnabled(true);
					LogUtil.i(TAG, "login by qq cancel");
				}
			};
		}
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
		}
		// Requests the "all" scope; the result reaches mLoginListener, partly through
		// Tencent.onActivityResultData in onActivityResult.
		mTencent.login(this, "all", mLoginListener);
	}

	private void loginByWeiXin() {
	}

	private void loginByWeiBo(final View v) {
		v.setEnabled(false);
		// The AuthInfo and SsoHandler are built once; onActivityResult needs the same handler to
		// finish authorization.
		if (mSsoHandler == null) {
			AuthInfo info = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://login.example/loginapi/RedirectByWeibo", "all");
			mSsoHandler = new SsoHandler(this, info);
		}
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onCancel() {
				LogUtil.i(TAG, "login by weibo cancel");
				v.setEnabled(true);
			}

			@Override
			public void onComplete(Bundle values) {
				v.setEnabled(true);
				// 从这里获取用户输入的 电话号码信息
				Oauth2AccessToken accessToken = Oauth2AccessToken
						.parseAccessToken(values);
				accessToken.getPhoneNum();
				// With a valid session the uid and token go to AccountService; otherwise the
				// auth-failed text is shown, with the "code" value appended when present, e.g.
				// message followed by its code.
				if (accessToken.isSessionValid()) {
					AccountService.requestWeiboRegister(accessToken.getUid(),
							accessToken.getToken(), getLoginByOtherCallBack());
				} else {
					String code = values.getString("code");
					String message = getString(R.string.toast_auth_failed);
					if (!TextUtils.isEmpty(code)) {
						message = message + code;
					}
					ToastUtil.showToast(LoginActivity.this, message);
				}

			}

			@Override
			public void onWeiboException(WeiboException e) {
				LogUtil.e(TAG, "login by weibo exception:" + e.getMessage());
				v.setEnabled(true);

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		if (mSsoHandler != null) {
			// Every result goes to the SSO handler once it exists, before any request-code check.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// QQ login request codes
		if (requestCode == 11101
				|| requestCode == 10102) {
			// Routes results for the QQ codes to Tencent, which calls onComplete, onError or
			// onCancel on mLoginListener.
			Tencent.onActivityResultData(requestCode, resultCode, data,
					mLoginListener);
		}
		// A successful registration or password recovery ends login too, passing RESULT_OK on to
		// the caller.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_REGISTER
					|| requestCode == REQUEST_CODE_FORGOT_PASSWORD) {
				setResult(RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
