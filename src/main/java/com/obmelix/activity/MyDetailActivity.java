/*
 * Shows the signed-in user's nick, level, user id, coin total and points, filled once in onCreate
 * from AccountManager. Guests get no values set. When no Account is loaded, only the last saved
 * nick and user id are shown.
 */
package com.obmelix.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelix.AccountManager;
import com.obmelix.model.Account;
import com.talrator.jjcj.R;

import java.text.DecimalFormat;

public class MyDetailActivity extends TitleBarActivity {

	private ImageView mAvatarImageView;
	private TextView mNickTextView, mLevelTextView, mAccountTextView,
			mCoinTextView, mPointTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydetail);
		initTitleBar(getString(R.string.mydetail));
		initView();
		initData();
	}

	private void initView() {
		mAvatarImageView = (ImageView) findViewById(R.id.mydetail_iv_avatar);
		mNickTextView = (TextView) findViewById(R.id.mydetail_tv_nick);
		mLevelTextView = (TextView) findViewById(R.id.mydetail_tv_level);
		mAccountTextView = (TextView) findViewById(R.id.mydetail_tv_userid);
		mCoinTextView = (TextView) findViewById(R.id.mydetail_tv_nk);
		mPointTextView = (TextView) findViewById(R.id.mydetail_tv_nb);
	}

	private void initData() {
		if (!AccountManager.getInstance().isGuest()) {
			Account account = AccountManager.getInstance().getAccount();
			if (account != null) {
				mNickTextView.setText(account.getNick());
				int level = account.getVipLevel();
				String[] levels = getResources().getStringArray(
						R.array.user_level);
				String levelStr = null;
				// The level is a 1-based index into the user_level array, so level 3 shows
				// levels[2]; 0 or anything past the array's end leaves the text null.
				if (level > 0 && level <= levels.length) {
					levelStr = levels[level - 1];
				}
				mLevelTextView.setText(levelStr);
				mAccountTextView.setText(Integer.toString(account.getUserId()));
				// Gold coin is divided by 1000 and shown with at most one decimal: 12345 becomes
				// 12.345 and shows as "12.3", and 5000 shows as "5".
				DecimalFormat decimalFormat = new DecimalFormat("0.#");
				mCoinTextView.setText(decimalFormat.format(account
						.getGoldCoin() / 1000f));
				mPointTextView.setText(Long.toString(account.getPoint()));
			} else {
				mNickTextView.setText(AccountManager.getInstance()
						.getLastNick());
				mAccountTextView.setText(Integer.toString(AccountManager
						.getInstance().getLastUserId()));
			}
		}
	}
}
