/*
 * Registers a new phone account through AccountService, then resets its password through the
 * forgot-password screen reached from the login screen, checks that the reset logs the user in,
 * and that the old password is refused. await turns the callback requests into a blocking call
 * that returns an error code. SMS codes are read from the stub servers; the test waits for the
 * phone's code to change so the reset uses a new code, not the one from registration. The
 * mismatched confirmation is tried first, which shows its error without leaving step two.
 */
package com.obmelix.activity;

import static com.obmelix.activity.AccountJobsTest.follow;
import static com.obmelix.activity.AccountJobsTest.openFromMenu;
import static com.obmelix.activity.AccountJobsTest.startMain;
import static com.obmelix.activity.AccountJobsTest.str;
import static com.obmelix.activity.AccountJobsTest.text;
import static com.obmelix.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.obmelix.AccountManager;
import com.obmelix.AppTestCase;
import com.obmelix.listener.CallBack;
import com.obmelix.model.RegisterRequest;
import com.obmelix.service.AccountService;
import com.obmelix.util.MD5Util;
import com.talrator.jjcj.R;

import org.junit.Test;

import stubs.server.StubServers;

/** Forgot password from the login screen: SMS code, new password, log in with it. */
public class ForgotPasswordTest extends AppTestCase {

	/** Waits for the callback and gives its error code, 0 on success. */
	private static int await(java.util.function.Consumer<CallBack> request) throws Exception {
		// Integer.MIN_VALUE marks no answer yet, and the one-element array lets the anonymous
		// callback write the result; an error code equal to MIN_VALUE would keep the wait going.
		int[] result = { Integer.MIN_VALUE };
		request.accept(new CallBack() {
			@Override
			public void onSuccess() {
				result[0] = 0;
			}

			@Override
			public void onError(int code, String message) {
				result[0] = code;
			}
		});
		waitFor("answer", () -> result[0] != Integer.MIN_VALUE);
		return result[0];
	}

	@Test
	public void newPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		String phone = RegisterTest.newPhone();
		assertEquals(0, await(cb -> AccountService.requestRegisterVerifyCode(phone, cb)));
		String regCode = StubServers.smsCode(phone);
		RegisterRequest account = new RegisterRequest();
		account.setUsername(phone);
		account.setPassword("abc123");
		account.setVerifyCode(regCode);
		assertEquals(0, await(cb -> AccountService.requestRegister(account, cb)));

		MainActivity main = startMain();
		LoginActivity login = openFromMenu(main, R.string.login);
		login.findViewById(R.id.login_tv_findpassword).performClick();
		ForgotPasswordActivity forgot = (ForgotPasswordActivity) follow(login);
		type(forgot, R.id.forgot_password_et_phone, phone);
		forgot.findViewById(R.id.forgot_password_bt_verify_code).performClick();
		// The stub keeps the latest code per phone, so a new code shows up as a change from the
		// registration code.
		waitFor("the SMS code", () -> !regCode.equals(StubServers.smsCode(phone)));
		type(forgot, R.id.forgot_password_et_verify_code, StubServers.smsCode(phone));
		forgot.findViewById(R.id.forgot_password_bt_next).performClick();
		waitFor("step 2", () -> forgot.findViewById(R.id.forgot_password_ll_setup2).getVisibility() == View.VISIBLE);
		type(forgot, R.id.forgot_password_et_password, "xyz789");
		type(forgot, R.id.forgot_password_et_password2, "xyz788");
		forgot.findViewById(R.id.forgot_password_bt_commit).performClick();
		// The mismatch is caught on the screen at step two, shown in its error text, and the
		// screen does not move on.
		assertEquals(str(R.string.forgot_password_password_wrong), text(forgot, R.id.forgot_password_tv_error2));
		type(forgot, R.id.forgot_password_et_password2, "xyz789");
		forgot.findViewById(R.id.forgot_password_bt_commit).performClick();
		waitFor("step 3", () -> forgot.findViewById(R.id.forgot_password_ll_setup3).getVisibility() == View.VISIBLE);
		forgot.findViewById(R.id.forgot_password_bt_login).performClick();
		// The forgot-password screen's result is handed to the login screen here, which then
		// finishes with RESULT_OK and the user is shown in the menu.
		shadowOf(login).receiveResult(forgot.getIntent(), shadowOf(forgot).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		waitFor("the user in the menu", () -> text(main, R.id.mydetail_tv_nick).equals(phone));

		// The old password is refused with error code 104.
		assertEquals(104, await(cb -> AccountManager.getInstance().login(phone, MD5Util.getMD5("abc123"), cb)));
	}
}
