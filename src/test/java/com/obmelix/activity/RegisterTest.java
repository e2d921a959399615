/*
 * Drives the register screen, opened from the main screen's side menu, through Robolectric. It
 * covers a phone sign-up that reads the SMS code from StubServers and a user-name sign-up reached
 * through the title bar's right button. It also covers the checks each form makes before it sends
 * anything. The two success tests wait until the register screen finishes and the menu's nick
 * field shows the new phone or name. The error test clicks register after each field change and
 * compares the error line, or the latest toast in the license case. newPhone gives each
 * registration a number that changes with the clock.
 */
package com.obmelix.activity;

import static com.obmelix.activity.AccountJobsTest.openFromMenu;
import static com.obmelix.activity.AccountJobsTest.startMain;
import static com.obmelix.activity.AccountJobsTest.str;
import static com.obmelix.activity.AccountJobsTest.text;
import static com.obmelix.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;

import com.obmelix.AppTestCase;
import com.talrator.jjcj.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/** Register by phone (with the SMS code) and by user name, from the side menu; the new account is logged in. */
public class RegisterTest extends AppTestCase {
	/**
	 * Added to the clock in newPhone, so two numbers asked for within the same tenth of a second
	 * still differ.
	 */
	private static int seq;

	/** A phone number that no earlier test or run has registered. */
	static String newPhone() {
		// Milliseconds divided by 100 give tenths of a second; the counter is added and the total
		// is cut to its last eight digits, then zero-padded after 139, so the result always has 11
		// digits. For example, a value of 1234 gives 13900001234.
		return String.format("139%08d", (System.currentTimeMillis() / 100 + seq++) % 100000000L);
	}

	/**
	 * Reads the error line right after the click with no wait, so it only suits errors the screen
	 * sets during the click itself.
	 */
	private static String registerError(RegisterActivity reg) {
		reg.findViewById(R.id.register_bt_register).performClick();
		return text(reg, R.id.register_tv_error);
	}

	@Test
	public void registerByPhoneLogsTheNewAccountIn() throws Exception {
		MainActivity main = startMain();
		RegisterActivity reg = openFromMenu(main, R.string.register);
		String phone = newPhone();
		type(reg, R.id.register_et_phone, phone);
		// Asks for the code before reading it back from StubServers.smsCode for the same number.
		reg.findViewById(R.id.register_bt_verify_code).performClick();
		type(reg, R.id.register_et_verify_code, StubServers.smsCode(phone));
		type(reg, R.id.register_et_password2, "abc123");
		reg.findViewById(R.id.register_bt_register).performClick();
		// Registration counts as done once the screen finishes; only then is the menu's nick
		// compared with the phone number used.
		waitFor("registered", reg::isFinishing);
		waitFor("the new user in the menu", () -> text(main, R.id.mydetail_tv_nick).equals(phone));
	}

	@Test
	public void registerByUserNameLogsTheNewAccountIn() throws Exception {
		MainActivity main = startMain();
		RegisterActivity reg = openFromMenu(main, R.string.register);
		// The title bar's right button switches to the user-name form; the error test confirms
		// this because the phone form goes GONE.
		reg.findViewById(R.id.titlebar_tv_right).performClick();
		// A fresh phone number behind a letter prefix gives a name that starts with a letter and
		// differs from run to run.
		String name = "user" + newPhone();
		type(reg, R.id.register_et_username, name);
		type(reg, R.id.register_et_password, "abc123");
		reg.findViewById(R.id.register_bt_register).performClick();
		waitFor("registered", reg::isFinishing);
		waitFor("the new user in the menu", () -> text(main, R.id.mydetail_tv_nick).equals(name));
	}

	@Test
	public void bothFormsShowTheirErrorsAndSendNothing() throws Exception {
		RegisterActivity reg = openFromMenu(startMain(), R.string.register);
		// The checks come up one at a time, in the order the screen makes them, so each step fixes
		// the previous error to reach the next one.
		type(reg, R.id.register_et_phone, "12345");
		assertEquals(str(R.string.register_error_phone_wrong), registerError(reg));
		type(reg, R.id.register_et_phone, newPhone());
		// Five characters gets the too-short error, while the six in abc123 pass.
		type(reg, R.id.register_et_password2, "abc12");
		assertEquals(str(R.string.register_error_password_length_less), registerError(reg));
		// Long enough, but made of digits only.
		type(reg, R.id.register_et_password2, "123456");
		assertEquals(str(R.string.register_error_password_allnumber), registerError(reg));
		type(reg, R.id.register_et_password2, "abc123");
		// With a valid phone and password, the empty code is the next error.
		assertEquals(str(R.string.register_error_code_empty), registerError(reg));
		type(reg, R.id.register_et_verify_code, "123456");
		((CheckBox) reg.findViewById(R.id.register_cb_license)).setChecked(false);
		// The license error comes as a toast rather than on the error line, so the returned text
		// is ignored here.
		registerError(reg);
		assertEquals(str(R.string.register_error_license_disagree), ShadowToast.getTextOfLatestToast());

		// The user-name form has its own checks, run while the phone form is hidden.
		reg.findViewById(R.id.titlebar_tv_right).performClick();
		assertEquals(View.GONE, reg.findViewById(R.id.register_ll_phone_register).getVisibility());
		assertEquals(str(R.string.register_error_username_empty), registerError(reg));
		// Three characters are too short, seven digits are all numbers, and a leading digit is the
		// wrong-format case.
		type(reg, R.id.register_et_username, "abc");
		assertEquals(str(R.string.register_error_username_length_less), registerError(reg));
		type(reg, R.id.register_et_username, "1234567");
		assertEquals(str(R.string.register_error_username_allnumber), registerError(reg));
		type(reg, R.id.register_et_username, "1abcdef");
		assertEquals(str(R.string.register_error_username_wrong), registerError(reg));
		// No progress dialog was shown after any of these clicks, which the test takes to mean
		// that no request went out.
		assertFalse("nothing is sent", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}
}
