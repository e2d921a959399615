/*
 * Shows a two-item settings menu (delete cache, open About) and a logout area that is visible only
 * when the account is not a guest. The activity is registered as an AccountManager login listener
 * from onCreate to onDestroy, so a successful login re-evaluates the logout area. A reported
 * logout hides that area, returns RESULT_OK and closes the screen. Deleting the cache blocks the
 * screen with a non-cancelable progress dialog until the Runnable passed to VolleyHelper dismisses
 * it and shows a toast.
 */
package com.obmelix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmelix.AccountManager;
import com.obmelix.adapter.SettingMenuAdapter;
import com.obmelix.helper.VolleyHelper;
import com.obmelix.listener.LoginListener;
import com.obmelix.model.MenuItem;
import com.obmelix.util.ToastUtil;
import com.talrator.jjcj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置中心
 */
public class SettingActivity extends TitleBarActivity implements LoginListener {

	/**
	 * Menu item ids, matched in the click switch to choose the action.
	 */
	private static final int INDEX_DELETE_CACHE = 1;
	private static final int INDEX_ABOUT = 2;

	private ListView mMenuList;
	private View mLogoutView;
	private View mBottomView;

	private SettingMenuAdapter mSettingMenuAdapter;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitleBar(getString(R.string.setting));
		initView();
		initData();
		AccountManager.getInstance().addLoginListener(this);
	}

	private void initView() {
		mMenuList = (ListView) findViewById(R.id.setting_lv_menu);

		mBottomView = findViewById(R.id.setting_ll_bottom);
		mLogoutView = findViewById(R.id.setting_ll_logout);

		// Guests get no logout area; onLoginSuccessful re-evaluates this after a login.
		mBottomView.setVisibility(AccountManager.getInstance().isGuest() ? View.GONE : View.VISIBLE);
		mLogoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void initData() {
		List<MenuItem> menuList = new ArrayList<MenuItem>();
		menuList.add(new MenuItem(INDEX_DELETE_CACHE, getString(R.string.setting_menu_delete_cache), 0));
		menuList.add(new MenuItem(INDEX_ABOUT, getString(R.string.setting_menu_about), 1));
		mSettingMenuAdapter = new SettingMenuAdapter(this, 0, menuList);
		mMenuList.setAdapter(mSettingMenuAdapter);
		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dispatches on the item's id, not its list position.
				MenuItem menuItem = mSettingMenuAdapter.getItem(position);
				switch (menuItem.getId()) {
					case INDEX_DELETE_CACHE:
						deleteCache();
						break;
					case INDEX_ABOUT:
						showAboutActivity();
						break;
					default:
						break;
				}
			}
		});
	}

	private void logout() {
		// For a guest, the tap does nothing.
		if (!AccountManager.getInstance().isGuest()) {
			AccountManager.getInstance().logout();
		}
	}

	private void showAboutActivity() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	private void deleteCache() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			// Not cancelable, so the dialog stays until the completion Runnable dismisses it.
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(getString(R.string.cache_deleting));
		mProgressDialog.show();
		VolleyHelper.getInstance().deleteDiskCache(new Runnable() {
			@Override
			public void run() {
				closeProgressDialog();
				ToastUtil.showToast(SettingActivity.this, R.string.cache_deleted);
			}
		});
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the shared AccountManager so it stops calling back into this destroyed
		// activity.
		AccountManager.getInstance().removeLoginListener(this);
		closeProgressDialog();
		mProgressDialog = null;
		super.onDestroy();
	}

	@Override
	public void onLogining() {

	}

	@Override
	public void onLoginSuccessful() {
		mBottomView.setVisibility(AccountManager.getInstance().isGuest() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onLoginFailed() {

	}

	@Override
	public void onLogout() {
		// A logout reported through the listener closes the screen and returns RESULT_OK to the
		// caller.
		mBottomView.setVisibility(View.GONE);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoginInvalid() {

	}
}
