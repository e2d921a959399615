package com.obmelix.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrator.jjcj.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的容器
 * <p>
 * 头部在列表上方（平时隐藏），列表在顶部时下拉超过头部高度再松手即刷新；
 * 列表(ListView)滚到底部时由底部的footer加载更多。
 */
public class PullToRefreshView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(PullToRefreshView view);
	}

	/** 头部高度(dp) */
	private static final int HEADER_HEIGHT_DP = 60;

	private View mHeaderView;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderTips;
	private int mHeaderHeight;

	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterTips;

	/** 下拉/滚动的内容View（XML中的子View） */
	private View mTarget;

	private OnHeaderRefreshListener mHeaderRefreshListener;
	private OnFooterLoadListener mFooterLoadListener;

	private boolean mPullRefreshEnable = true;
	private boolean mLoadMoreEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/** 加载失败后不再随滚动自动重试，只在点击footer时重试 */
	private boolean mLoadFailed = false;
	private boolean mPulling = false;
	private long mRefreshTime;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.widget_listview_header, this, false);
		mHeaderArrow = mHeaderView.findViewById(R.id.listview_header_iv_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.listview_header_pb_refreshing);
		mHeaderTips = (TextView) mHeaderView.findViewById(R.id.listview_header_tv_tips);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, lp);

		mFooterView = inflater.inflate(R.layout.widget_listview_footer, null);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.listview_footer_pb_loading);
		mFooterTips = (TextView) mFooterView.findViewById(R.id.listview_footer_tv_tips);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startFooterLoad();
			}
		});
		updateFooter();
	}

	/**
	 * XML中头部之后的第一个子View是内容；是ListView时在其底部加上footer并监听滚动
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTarget = getChildAt(1);
		if (mTarget instanceof ListView) {
			((ListView) mTarget).addFooterView(mFooterView, null, false);
		}
		if (mTarget instanceof AbsListView) {
			((AbsListView) mTarget).setOnScrollListener(this);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mFooterLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setListViewLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
		mLoadFailed = false;
		if (!enable) {
			mLoading = false;
		}
		updateFooter();
	}

	/**
	 * 设置上次刷新的时间，下拉时显示在头部
	 */
	public void setRefreshTime(long time) {
		mRefreshTime = time;
		updateHeader(false);
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		updateHeader(false);
	}

	/**
	 * 加载更多完成
	 */
	public void onListViewFooterLoadFinish() {
		mLoading = false;
		mLoadFailed = false;
		updateFooter();
	}

	/**
	 * 加载更多失败，footer提示点击重试
	 */
	public void setListViewLoadFailed() {
		mLoading = false;
		mLoadFailed = true;
		updateFooter();
	}

	private void startFooterLoad() {
		if (mLoadMoreEnable && !mLoading && mFooterLoadListener != null) {
			mLoading = true;
			mLoadFailed = false;
			updateFooter();
			mFooterLoadListener.onFooterLoad(this);
		}
	}

	private void updateFooter() {
		// 不能加载更多时footer的内容全部隐藏，高度为0
		int visibility = mLoadMoreEnable ? View.VISIBLE : View.GONE;
		mFooterTips.setVisibility(visibility);
		mFooterProgress.setVisibility(mLoadMoreEnable && mLoading ? View.VISIBLE : View.GONE);
		mFooterTips.setText(mLoading ? R.string.pull_footer_loading
				: mLoadFailed ? R.string.pull_footer_failed : R.string.pull_footer_more);
	}

	private void updateHeader(boolean releaseToRefresh) {
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mHeaderArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		mHeaderArrow.setRotation(releaseToRefresh ? 180 : 0);
		String tips = getContext().getString(mRefreshing ? R.string.pull_header_refreshing
				: releaseToRefresh ? R.string.pull_header_release : R.string.pull_header_pull);
		if (mRefreshTime > 0) {
			String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(mRefreshTime));
			tips += "\n" + getContext().getString(R.string.pull_header_time, time);
		}
		mHeaderTips.setText(tips);
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		mHeaderView.setLayoutParams(lp);
	}

	/**
	 * 内容是否已在顶部（不能再向上滚动）
	 */
	private boolean isTargetAtTop() {
		return mTarget == null || !mTarget.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartPull(ev);
			break;
		}
		return mPulling;
	}

	/**
	 * 在顶部向下拖动超过touchSlop（且纵向为主）时开始下拉
	 */
	private void checkStartPull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (!mPulling && mPullRefreshEnable && !mRefreshing && dy > mTouchSlop
				&& dy > Math.abs(ev.getX() - mDownX) && isTargetAtTop()) {
			mPulling = true;
			mDownY = ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				checkStartPull(ev);
			} else {
				// 拖动距离减半作为头部露出的高度
				int distance = (int) Math.max(0, (ev.getY() - mDownY) / 2);
				setHeaderTopMargin(distance - mHeaderHeight);
				updateHeader(distance >= mHeaderHeight);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
				if (ev.getAction() == MotionEvent.ACTION_UP && lp.topMargin >= 0) {
					// 头部完全露出后松手：刷新
					mRefreshing = true;
					setHeaderTopMargin(0);
					updateHeader(false);
					if (mHeaderRefreshListener != null) {
						mHeaderRefreshListener.onHeaderRefresh(this);
					}
				} else {
					setHeaderTopMargin(-mHeaderHeight);
					updateHeader(false);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 最后一项（footer）可见即到达底部，开始加载更多
		if (!mLoadFailed && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startFooterLoad();
		}
	}
}
