package com.obmelix.view.sliding;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滑动的轮播视图：addView加入的View各为一页，底部的导航点标出当前页
 */
public class SlidingPlayView extends FrameLayout {
	private ViewPager mViewPager;
	private LinearLayout mNavLayout;
	private List<View> mPageList = new ArrayList<View>();
	private int mDisplayRes;
	private int mHideRes;

	public SlidingPlayView(Context context) {
		super(context);
		init(context);
	}

	public SlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateNav();
			}
		});
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mNavLayout = new LinearLayout(context);
		int padding = (int) (5 * getResources().getDisplayMetrics().density);
		mNavLayout.setPadding(padding, padding, padding, padding);
		addView(mNavLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
	}

	/**
	 * 加入一页
	 */
	@Override
	public void addView(View child) {
		mPageList.add(child);
		mAdapter.notifyDataSetChanged();
		updateNav();
	}

	/**
	 * 导航点图片：当前页用displayRes，其他页用hideRes
	 */
	public void setNavPageResources(int displayRes, int hideRes) {
		mDisplayRes = displayRes;
		mHideRes = hideRes;
		updateNav();
	}

	public void setNavHorizontalGravity(int horizontalGravity) {
		LayoutParams lp = (LayoutParams) mNavLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | horizontalGravity;
		mNavLayout.setLayoutParams(lp);
	}

	private void updateNav() {
		mNavLayout.removeAllViews();
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < mPageList.size(); i++) {
			ImageView point = new ImageView(getContext());
			point.setImageResource(i == current ? mDisplayRes : mHideRes);
			mNavLayout.addView(point);
		}
	}

	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPageList.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};
}
