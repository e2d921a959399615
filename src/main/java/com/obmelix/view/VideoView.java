/*
 * Draws video frames from one RGB_565 buffer held in static fields and shared by every instance:
 * init allocates it once, a producer fills pixel, putBits copies it into the bitmap, and onDraw
 * scales that bitmap into a destination rectangle.
 */
package com.obmelix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoView extends View{

	static byte[] pixel;
	private static ByteBuffer buffer;
	private static Bitmap videoBitmap;
	private static int width;
	private static int height;
	private static boolean inited = false;
	private Rect dstRect;

	public static void init(int width, int height) {
		if (!inited) {
			System.out.println("init: VideoView");
			inited = true;
			VideoView.width = width;
			VideoView.height = height;
			videoBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			// Two bytes per RGB_565 pixel, e.g. 640×480 needs 614400 bytes.
			pixel=new byte[width * height*2];
			buffer= ByteBuffer.wrap(pixel);
		}
	}

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * copyPixelsFromBuffer reads from the buffer's position and advances it, so the position is
	 * rewound for each frame.
	 */
	public void putBits() {
		((Buffer) buffer).position(0);
		videoBitmap.copyPixelsFromBuffer(buffer);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// centre a 4:3 frame that fills the view height
		int height = h;
		// Example: a 1080×600 view gives an 800-wide frame at left 140.
		int width = h * 4 / 3;
		int left = (w - width) /2;
		dstRect = new Rect();
		dstRect.set(left, 0, left + width,0+height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!inited)
			return;
		if (dstRect == null) {
			dstRect = new Rect();
			int viewWidth = getWidth();
			// Used only if onSizeChanged has not set a rectangle: full view width, with the height
			// kept in the frame's ratio.
			dstRect.set(0, 0,viewWidth,height*viewWidth/width);
		}
		canvas.drawBitmap(videoBitmap, null, dstRect, null);
	}

}
