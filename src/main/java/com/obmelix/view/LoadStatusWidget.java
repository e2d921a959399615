/*
 * Compound view that inflates its own layout and shows either a spinner with loading text or a
 * failure icon with failure text. The three public status methods decide whether this widget or an
 * optional content view is visible. A click on the root child reaches the stored listener only
 * while the status is failed.
 */
package com.obmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrator.jjcj.R;

/**
 * 等待加载状态的小部件
 * 
 */
public class LoadStatusWidget extends LinearLayout implements View.OnClickListener {
	private static final int LOAD_STATUS_IDLE = 0;
	private static final int LOAD_STATUS_LOADING = 1;
	private static final int LOAD_STATUS_SUCCESS = 2;
	private static final int LOAD_STATUS_FAILED = 3;

	private int mLoadStatus = LOAD_STATUS_IDLE;
	private OnClickListener mListener;
	private ImageView mLoadFailedImageView;
	private ProgressBar mLoadingProgressBar;
	private TextView mLoadTipTextView;

	public LoadStatusWidget(Context context) {
		super(context);
		inflate(context, R.layout.widget_load_status, this);
		initView(context);
	}

	public LoadStatusWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_load_status, this);
		initView(context);
	}

	private void initView(Context context) {
		mLoadFailedImageView = (ImageView) findViewById(R.id.load_status_iv_load_failed);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.load_status_iv_pb_loading);
		mLoadTipTextView = (TextView) findViewById(R.id.load_status_tv_tips);
		View rootView = findViewById(R.id.load_status_ll_root);
		rootView.setOnClickListener(this);
	}

	/**
	 * Stores the listener instead of registering it on this view, so it is called only from
	 * onClick, which the root child triggers.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}

	private void setLoading() {
		mLoadStatus = LOAD_STATUS_LOADING;
		mLoadFailedImageView.setVisibility(View.GONE);
		mLoadingProgressBar.setVisibility(View.VISIBLE);
		mLoadTipTextView.setText(R.string.text_load_loading);
	}

	private void setLoadFailed() {
		mLoadStatus = LOAD_STATUS_FAILED;
		mLoadFailedImageView.setVisibility(View.VISIBLE);
		mLoadingProgressBar.setVisibility(View.GONE);
		mLoadTipTextView.setText(R.string.text_load_failed);
	}

	/**
	 * Changes the tip and hides the failure icon but keeps the status, so a tap still reaches the
	 * listener if the status was failed.
	 */
	public void setText(String text) {
		mLoadTipTextView.setText(text);
		mLoadFailedImageView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (mLoadStatus == LOAD_STATUS_FAILED) {
			if (mListener != null) {
				mListener.onClick(this);
			}
		}
	}

	public void setLoadingStatus(View contentView) {
		setLoading();
		setVisibility(View.VISIBLE);
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
	};

	public void setLoadFailedStatus(View contentView) {
		setLoadFailed();
		setVisibility(View.VISIBLE);
		if (contentView != null) {
			contentView.setVisibility(View.GONE);
		}
	};

	/**
	 * Leaves mLoadStatus unchanged; it only hides this widget and shows the content view.
	 */
	public void setLoadSuccessStatus(View contentView) {
		setVisibility(View.GONE);
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
	}
}
