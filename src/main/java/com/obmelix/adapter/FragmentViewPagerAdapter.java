/*
 * Supplies a ViewPager with Fragment pages taken from a list of title and fragment items.
 * instantiateItem and destroyItem queue add, attach and detach steps into one shared pending
 * transaction, and finishUpdate commits it and runs it at once, so each pager update lands as a
 * single transaction. Fragments are tagged by container id and position, so a page detached
 * earlier is found again and reattached instead of being added a second time.
 */
package com.obmelix.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obmelix.model.ViewPagerFragmentItem;

import java.util.List;

/**
 * 以Fragment为页的ViewPager适配器：页面通过FragmentManager加入ViewPager，离开时detach，页标题给标签栏用
 */
public class FragmentViewPagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private final List<ViewPagerFragmentItem> mList;
	/**
	 * Pending transaction shared by instantiateItem and destroyItem; it is null between updates,
	 * created on first need and cleared in finishUpdate.
	 */
	private FragmentTransaction mCurTransaction;

	public FragmentViewPagerAdapter(FragmentManager fm, List<ViewPagerFragmentItem> list) {
		mFragmentManager = fm;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position).getTitle();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		// 已加过的Fragment按tag找回并重新attach，否则加到ViewPager中
		String name = "android:switcher:" + container.getId() + ":" + position;
		Fragment fragment = mFragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			mCurTransaction.attach(fragment);
		} else {
			fragment = mList.get(position).getFragment();
			mCurTransaction.add(container.getId(), fragment, name);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		mCurTransaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Committing with state loss allowed lets the commit go through even after state was
			// saved; executePendingTransactions then runs it immediately so fragment views exist
			// before the pager matches views to pages.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A view matches a page only if it is the root view of the fragment that instantiateItem
		// returned for that page.
		return ((Fragment) object).getView() == view;
	}
}
