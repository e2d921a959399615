package com.obmelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形的网络图片(Volley)控件
 */
public class CircleNetworkImageView extends NetworkImageView {
	private Path mClipPath = new Path();

	public CircleNetworkImageView(Context context) {
		super(context);
	}

	public CircleNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CircleImageView.clipCircle(this, canvas, mClipPath);
		super.onDraw(canvas);
	}
}
