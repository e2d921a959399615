/*
 * Base activity that fills in a shared title bar: a back icon that finishes the activity, plus a
 * title that subclasses can change later.
 */
package com.obmelix.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.obmelix.view.TitleBar;
import com.talrator.jjcj.R;

/*
 * 继承标题栏的Activity
 */
public class TitleBarActivity extends BaseActivity {

	protected TitleBar mTitleBar;
	
	/**
	 * Call after setContentView, since the layout must already contain R.id.titlebar.
	 */
	protected void initTitleBar(String title) {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		mTitleBar.setLeftIcon(R.drawable.button_selector_back);
		mTitleBar.setTitle(title);
		mTitleBar.setLeftIconOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TitleBarActivity.this.finish();
			}
		});
	}
	
	protected void updateTitle(String title) {
		// Needs initTitleBar to have run first, or mTitleBar is still null.
		mTitleBar.setTitle(title);
	}
	
}
