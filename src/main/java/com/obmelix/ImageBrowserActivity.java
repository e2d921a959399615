/*
 * Shows one image full screen and lets the user drag it with one finger or pinch-zoom it with two,
 * by building a Matrix from touch events. A low-resolution image may be loaded first; whichever
 * load yields more pixels stays on screen. The zoom factor is kept across gestures in lastScale
 * and sumScale.
 */
package com.obmelix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.obmelix.view.ViewHelper;
import com.talrator.jjcj.R;

public class ImageBrowserActivity extends Activity {

	private Handler handler = new Handler();
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browser);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		String imageUrl = getIntent().getStringExtra("url");
		String smallImageUrl = getIntent().getStringExtra("small");

		imageView = (ImageView) findViewById(R.id.full_screen_image);
		imageView.setOnTouchListener(new TouchListener());

		// The small image is fetched first only when it differs from the full one; both loads
		// share the imageLoaded callback.
		if (imageUrl != null && !imageUrl.equals(smallImageUrl)) {
			ViewHelper.delayLoadBitmap(imageView, smallImageUrl, handler,
					imageLoaded);
		}
		ViewHelper.delayLoadBitmap(imageView, imageUrl, handler, imageLoaded);
	}

	private ViewHelper.ImageLoadCallback imageLoaded = new ViewHelper.ImageLoadCallback() {
		@Override
		public void onBitmapLoaded(View view, Bitmap img, String imageUrl) {
			// Keeps the bitmap with more pixels and recycles the other. For example, a 200x100
			// preview (20000 pixels) is replaced by an 800x600 image (480000 pixels), but a
			// smaller image arriving later is discarded.
			if (img != null) {
				System.out.println("image: width:" + img.getWidth() + " height:"
						+ img.getHeight());
				// The lock keeps two callbacks from swapping bitmaps at the same time.
				synchronized (view) {
					Drawable d = imageView.getDrawable();
					if (d != null) {
						if (d instanceof BitmapDrawable) {
							Bitmap b = ((BitmapDrawable) d).getBitmap();
							if (img.getWidth() * img.getHeight() > b.getWidth()
									* b.getHeight()) {
								b.recycle();
								imageView.setImageBitmap(img);
							} else {
								img.recycle();
							}
						}
					} else {
						imageView.setImageBitmap(img);
					}
				}
			}
		}
	};

	private final class TouchListener implements View.OnTouchListener {

		/** 拖拉照片模式 */
		private static final int MODE_DRAG = 1;
		/** 缩放照片模式 */
		private static final int MODE_ZOOM = 2;

		private int mode = 0;// 初始状态
		/** 用于记录开始时候的坐标位置 */
		private PointF startPoint = new PointF();
		/** 用于记录拖拉图片移动或者放大缩小的坐标 */
		private Matrix matrix = new Matrix();
		/** 用于记录拖拉图片移动或者放大缩小的坐标 */
		private Matrix currentMatrix = new Matrix();

		private float startDis;
		private PointF midPoint;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			/** 通过与运算保留最后两位 ,拿到事件的类型 */
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			/** 单点触屏事件 */
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				// The zoom factor reached so far becomes the base for the next pinch.
				lastScale = sumScale;
				/** 设置初始化图片 */
				currentMatrix.set(imageView.getImageMatrix());
				/** 记录ImageView当前的移动位置 */
				startPoint.set(event.getX(), event.getY());
				break;
			/** 多点触屏 */
			case MotionEvent.ACTION_POINTER_DOWN:
				/** 计算两个手指间的间距 */
				startDis = distance(event);
				/** 大于10f才进行操作 */
				if (startDis > 10f) {
					mode = MODE_ZOOM;
					/** 计算连个手指中间点的坐标 */
					midPoint = mid(event);
					currentMatrix.set(imageView.getImageMatrix());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Matrix scale type is needed for setImageMatrix to take effect.
				imageView.setScaleType(ImageView.ScaleType.MATRIX);

				if (mode == MODE_DRAG) {
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					matrix.set(currentMatrix);
					matrix.postTranslate(dx, dy);

				} else if (mode == MODE_ZOOM) {
					float endDis = distance(event);// 结束距离
					/** 大于10f才进行缩放 */
					if (endDis > 10f) {
						// The ratio is relative to the gesture start. With startDis 100, endDis
						// 150 and lastScale 1.2, scale is 1.5 and sumScale 1.8, which lies inside
						// 0.5 to 3 and is applied; 2.6 would be rejected.
						float scale = endDis / startDis;
						float sumScale = lastScale * scale; // 当前放大比率

						System.out.println("scale:" + sumScale);
						if (sumScale > 0.5 && sumScale < 3) {
							ImageBrowserActivity.this.sumScale = sumScale;
							matrix.set(currentMatrix);
							matrix.postScale(scale, scale, midPoint.x,midPoint.y);
						}
					}

				}
				break;
			case MotionEvent.ACTION_UP:
			/** 多点松开 */
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture; moves are ignored until a new ACTION_DOWN.
				mode = 0;
				break;
			}
			// Applied on every event, so down and up events reapply the last matrix built.
			imageView.setImageMatrix(matrix);
			return true;
		}

		/** 计算两个手指间的距离 */
		private float distance(MotionEvent event) {
			// Needs two pointers; it is only called on a second finger down or in zoom mode.
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			/** 使用勾股定理返回两点之间的直线距离 */
			return (float) Math.sqrt(x * x + y * y);
		}

		/** 计算两个手指间的中间点 */
		private PointF mid(MotionEvent event) {
			float midX = (event.getX(1) + event.getX(0)) / 2;
			float midY = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midX, midY);
		}
	}

	/**
	 * Activity fields, so the zoom level survives from one gesture to the next.
	 */
	private float lastScale = 1f;
	private float sumScale = 1f;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap shown in the view when the screen closes.
		ViewHelper.recycleView(imageView);
	}
}
