/*
 * Title bar built by inflating widget_title_bar into itself and keeping references to its title,
 * left and right parts. Icon setters show the left or right container before setting the image,
 * and setCustomTitleView hides the text title and adds a view to the title root. Click listeners
 * go on the icons themselves, on the whole title root, or on the right text.
 */
package com.obmelix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrator.jjcj.R;

public class TitleBar extends RelativeLayout {
	private LinearLayout mTitleRoot;
	private TextView mTitle;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private LinearLayout mRightView;
	private View mLeftView;
	private TextView mRightTextView;

	public TitleBar(Context context) {
		super(context);

		inflate(context, R.layout.widget_title_bar, this);
		initView();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.widget_title_bar, this);
		initView();
	}

	/**
	 * Must run after inflate, since it finds the children in the inflated layout; each field is
	 * looked up only while it is still null.
	 */
	private void initView() {
		if (mTitleRoot == null) {
			mTitleRoot = (LinearLayout) findViewById(R.id.titlebar_ll_title);
		}
		if (mTitle == null) {
			mTitle = (TextView) findViewById(R.id.titlebar_tv_title);
		}
		if (mLeftIcon == null) {
			mLeftIcon = (ImageView) findViewById(R.id.titlebar_iv_left_icon);
		}
		if (mRightIcon == null) {
			mRightIcon = (ImageView) findViewById(R.id.titlebar_iv_right_icon);
		}
		if (mLeftView == null) {
			mLeftView = findViewById(R.id.titlebar_ll_left);
		}
		if (mRightView == null) {
			mRightView = (LinearLayout) findViewById(R.id.titlebar_ll_right);
		}
		if (mRightTextView == null) {
			mRightTextView = (TextView) findViewById(R.id.titlebar_tv_right);
		}
	}

	/**
	 * Views are appended, so calling this twice leaves both custom views in the title root.
	 */
	public void setCustomTitleView(View view) {
		mTitle.setVisibility(View.GONE);
		mTitleRoot.addView(view);
	}

	public void setRightText(String rightText) {
		mRightTextView.setText(rightText);
	}

	public void setRightText(int rightTextResId) {
		mRightTextView.setText(rightTextResId);
	}

	/**
	 * Setting an icon makes the left container visible; no method here hides it again.
	 */
	public void setLeftIcon(Drawable iconDrawable) {
		mLeftView.setVisibility(View.VISIBLE);
		mLeftIcon.setImageDrawable(iconDrawable);
	}

	public void setLeftIcon(int iconResId) {
		mLeftView.setVisibility(View.VISIBLE);
		mLeftIcon.setImageResource(iconResId);
	}
	public void setRightIcon(Drawable iconDrawable) {
		mRightView.setVisibility(View.VISIBLE);
		mRightIcon.setImageDrawable(iconDrawable);
	}

	public void setRightIcon(int iconResId) {
		mRightView.setVisibility(View.VISIBLE);
		mRightIcon.setImageResource(iconResId);
	}


	public void setLeftIconOnClickListener(OnClickListener listener) {
		mLeftIcon.setOnClickListener(listener);
	}
	public void setRightIconOnClickListener(OnClickListener listener) {
		mRightIcon.setOnClickListener(listener);
	}
	/**
	 * Set on the title root rather than the text view, so it covers the area that also holds any
	 * custom title view.
	 */
	public void setTitleOnClickListener(OnClickListener listener) {
		mTitleRoot.setOnClickListener(listener);
	}
	public void setRightTextOnClickListener(OnClickListener listener) {
		mRightTextView.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
}
