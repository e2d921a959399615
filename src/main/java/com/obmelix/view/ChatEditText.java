package com.obmelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框，含表情(GIF)时定时重绘，使表情动起来
 */
public class ChatEditText extends EditText {
	private Handler handler = new Handler();
	private boolean hasFace = false;

	public ChatEditText(Context context) {
		super(context);
	}

	public ChatEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Runnable redrawRunnable = new Runnable() {

		@Override
		public void run() {
			if (isShown())
				invalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 每100ms重绘一次，推进GIF表情的帧
		if (hasFace)
			handler.postDelayed(redrawRunnable, 100);
	}

	public void setHasFace(boolean hasFace) {
		this.hasFace = hasFace;
		invalidate();
	}
}
