package com.obmelix.activity;

import android.os.Bundle;

import com.obmelix.fragment.RoomSearchFragment;
import com.talrator.jjcj.R;

/**
 * 搜索直播间
 */
public class RoomSearchActivity extends TitleBarActivity {

	private RoomSearchFragment mRoomSearchFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		// Created before the title bar and added in initView, unless the activity restored one.
		mRoomSearchFragment = new RoomSearchFragment();
		initTitleBar(getString(R.string.search));
		initView();
	}

	private void initView() {
		// Places the search fragment into fragment_container of activity_fragment, unless the
		// one restored with the activity is already there.
		if (getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			getFragmentManager().beginTransaction().add(R.id.fragment_container, mRoomSearchFragment).commit();
		}
	}
}
