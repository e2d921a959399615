package com.obmelix.model;

import android.app.Fragment;

/**
 * ViewPager 的一页：标题和 Fragment
 */
public class ViewPagerFragmentItem {
	private String title;
	private Fragment fragment;

	public ViewPagerFragmentItem(String title, Fragment fragment) {
		this.title = title;
		this.fragment = fragment;
	}

	public String getTitle() {
		return title;
	}

	public Fragment getFragment() {
		return fragment;
	}
}
