// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose decoder is an
// Android-only native library. It draws the GIF's first frame, decoded by BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public GifDrawable(AssetManager assets, String name) throws IOException {
		InputStream in = assets.open(name);
		try {
			mBitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (mBitmap == null)
			throw new IOException("cannot decode " + name);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mBitmap.isRecycled())
			canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/** The picture is a still frame, so there is no animation to stop. */
	public void stop() {
	}

	public void recycle() {
		mBitmap.recycle();
	}
}
