/*
 * Loads GIF drawables from assets by numeric name, sizes them for the screen density, and shares
 * one drawable per name through a static reference-counted map. init must run first so that the
 * context and density are set.
 */
package com.obmelix.view;

import android.content.Context;

import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Static reference-counted cache keyed by asset name. Each non-null getGifDrawable needs one
 * matching releaseGifDrawable.
 */
public class GifCache {

	static class GifRef {
		GifDrawable object;
		int refCount;
	}

	private static final HashMap<String, GifRef> gifCache = new HashMap<String, GifRef>();
	private static Context context;
	private static float density;

	public static void init(Context context) {
		GifCache.context = context;
		density = context.getResources().getDisplayMetrics().density;
	}

	public static GifDrawable getGifDrawable(String name) {
		GifDrawable result = null;
		GifRef gifRef = gifCache.get(name);
		if (gifRef == null) {
			try {
				// A non-numeric name, a missing asset or a call before init all end in the catch,
				// which returns null and caches nothing. Ids 1 to 34 scale by density/2.25: at
				// density 3.0, a 60-pixel width gives 80, where other ids give 180.
				int faceId = Integer.valueOf(name);
				result = new GifDrawable(context.getResources().getAssets(),
						name + ".gif");
				float scaleDensity = density;
				if (faceId >= 1 && faceId <= 34)
					scaleDensity = density / 2.25f;
				result.setBounds(
						0,
						0,
						(int) (result.getIntrinsicWidth()
								* scaleDensity + .5),
						(int) (result.getIntrinsicHeight()
								* scaleDensity + .5));

				GifRef newref = new GifRef();
				newref.object = result;
				newref.refCount = 1;
				gifCache.put(name, newref);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		} else {
			gifRef.refCount++;
			result = gifRef.object;
		}
		return result;
	}

	public static void releaseGifDrawable(String name) {
		GifRef gifRef = gifCache.get(name);
		if (gifRef != null) {
			gifRef.refCount--;
			// At zero the drawable is recycled and its entry is dropped, so a later get loads it
			// again; unknown names are ignored.
			if (gifRef.refCount == 0) {
				gifRef.object.recycle();
				gifRef.object = null;
				gifCache.remove(name);
			}
		}
	}

}
