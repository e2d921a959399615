package com.obmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrator.jjcj.R;

/**
 * 带提示的SeekBar：拖动时在滑块上方弹出提示文字（setHintText设置），松手后隐藏
 */
public class SeekBarHint extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	private PopupWindow mPopup;
	private TextView mHintTextView;
	private OnSeekBarChangeListener mListener;

	public SeekBarHint(Context context) {
		super(context);
		init(context);
	}

	public SeekBarHint(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.widget_seekbar_hint, null);
		mHintTextView = (TextView) view.findViewById(R.id.seekbar_tv_hint);
		mPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		super.setOnSeekBarChangeListener(this);
	}

	public void setHintText(String text) {
		mHintTextView.setText(text);
		if (mPopup.isShowing()) {
			showHint();
		}
	}

	/**
	 * 外部的监听器另存，由本控件转发，本控件自己用来显示、移动和隐藏提示
	 */
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
	}

	/**
	 * 提示框水平居中于滑块，底边在SeekBar上方
	 */
	private void showHint() {
		View content = mPopup.getContentView();
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int thumbX = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().centerX();
		int x = thumbX - content.getMeasuredWidth() / 2;
		int y = -getHeight() - content.getMeasuredHeight();
		if (mPopup.isShowing()) {
			mPopup.update(this, x, y, -1, -1);
		} else if (getWindowToken() != null) {
			mPopup.showAsDropDown(this, x, y);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mPopup.dismiss();
		super.onDetachedFromWindow();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mListener != null) {
			mListener.onProgressChanged(seekBar, progress, fromUser);
		}
		if (mPopup.isShowing()) {
			showHint();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		showHint();
		if (mListener != null) {
			mListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mPopup.dismiss();
		if (mListener != null) {
			mListener.onStopTrackingTouch(seekBar);
		}
	}
}
