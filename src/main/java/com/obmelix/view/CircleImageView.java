package com.obmelix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件内切圆裁剪后绘制
 */
public class CircleImageView extends ImageView {
	private Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipCircle(this, canvas, mClipPath);
		super.onDraw(canvas);
	}

	/**
	 * 以控件中心为圆心、短边一半为半径裁剪画布，CircleNetworkImageView也用它
	 */
	static void clipCircle(ImageView view, Canvas canvas, Path path) {
		path.reset();
		path.addCircle(view.getWidth() / 2f, view.getHeight() / 2f,
				Math.min(view.getWidth(), view.getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(path);
	}
}
