/*
 * TextView that renders chat messages with inline emoji GIFs, remote images and tappable image
 * links. setText(String) turns <img> tags into [$src$] tokens, parses the HTML, then covers each
 * token with a span. Local names get cached GIFs; http sources get a shared gray placeholder, and
 * ViewHelper loads them later. When a bitmap arrives, onBitmapLoaded swaps the placeholder using
 * the position stored in imgMap, and both steps guard the shared SpannableString with one lock.
 * While any GIF is shown, onDraw keeps scheduling a redraw every 100 ms so it animates.
 */
package com.obmelix.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obmelix.ImageBrowserActivity;
import com.talrator.jjcj.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

public class ChatTextView extends TextView {
	/**
	 * Placeholder shared by all instances, loaded once by the attribute constructor at its
	 * intrinsic size.
	 */
	private static Drawable defaultDrawable;
	private SpannableString span;
	private Handler handler = new Handler();
	private boolean hasFace = false;
	
	/**
	 * 表情ImageSpan的tag
	 */
	private static class ImageTag {
		ImageSpan span;
	    int start;
	    int end;
	    String src;
	}
	
	/**
	 * Positions of pending remote images in the current span, keyed by source URL and read when a
	 * bitmap arrives.
	 */
	private HashMap<String, ImageTag> imgMap = new HashMap<String, ChatTextView.ImageTag>();
	/**
	 * 图片的正则表达式
	 */
	private Pattern imgPattern = Pattern.compile("<img .*?src=\"(.+?)\".*?>");
	
	private Object lock = new Object();

	public ChatTextView(Context context) {
		super(context);
	}

	public ChatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (defaultDrawable == null) {
			defaultDrawable = context.getResources().getDrawable(
					R.drawable.main_gray);
			defaultDrawable.setBounds(0, 0,
					defaultDrawable.getIntrinsicWidth(),
					defaultDrawable.getIntrinsicHeight());
		}
	}

	Runnable redrawRunnable = new Runnable() {

		@Override
		public void run() {
			// Skips invalidation while the view is not shown, which also stops the 100 ms redraw
			// loop until the view is drawn again.
			if (ChatTextView.this.isShown())
				invalidate();
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(hasFace)
			handler.postDelayed(redrawRunnable, 100);
	}
	public void setHasFace(boolean hasFace) {
		this.hasFace = hasFace;
	}
	
	private String preImage(String data) {
        Matcher matcher = imgPattern.matcher(data);   
        StringBuilder ret = new StringBuilder();
        int lastPos = 0;
        
        // Each <img ... src="x"> tag becomes [$x$] with the surrounding text kept, e.g. a<img
        // src="p.png">b gives a[$p.png$]b; the lazy quantifiers stop at the first closing quote
        // and bracket.
        while (matcher.find()) {
        	ret.append(data.substring(lastPos, matcher.start()));
        	ret.append("[$" + matcher.group(1) + "$]");
        	
        	lastPos = matcher.end();
        }
        
        ret.append(data.substring(lastPos));
        
        return ret.toString();
	}
	
	public void setText(String message) {
		hasFace = false;
		// Pictures of the last message that are still loading are not placed into this one.
		imgMap.clear();
		
		if (message != null) {
			synchronized (lock) {
				// 首先对<img>标签做预处理
				String pred = preImage(message);
				
				Spanned htmlSpanned = Html.fromHtml(pred, null, null);
				
				span = new SpannableString(htmlSpanned);
				
				Matcher matcher = ViewHelper.EMOTION_PATTERN.matcher(span);
				
				while (matcher.find()) {
					String imgsrc = matcher.group(1);
					// Sources starting with http get the placeholder now and a delayed load;
					// anything else is looked up as an emoji name, and an unknown name leaves the
					// token as text.
					if (imgsrc.startsWith("http")) {
						ImageSpan imgSpan = new VerticalImageSpan(defaultDrawable);
						span.setSpan(imgSpan, matcher.start(), matcher.end(),
									 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ViewHelper.delayLoadBitmap(this, imgsrc, handler, imageLoaded);
						
						ImageTag tag = new ImageTag();
						tag.start = matcher.start();
						tag.end = matcher.end();
						tag.src = imgsrc;
						tag.span = imgSpan;
						imgMap.put(tag.src, tag);
					} else {
						GifDrawable drawable = GifCache.getGifDrawable(imgsrc);
						
						if (drawable != null) {
							hasFace = true;
							ImageSpan gifSpan = new VerticalImageSpan(drawable);
							span.setSpan(gifSpan, matcher.start(), matcher.end(), 
									 	 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
	
				}
				
				// Links ending in .jpg, .png or .gif lose their URLSpan and get an ImageUrlSpan on
				// the same range, so tapping opens the image browser instead of the default link
				// action.
				URLSpan urls[] = span.getSpans(0, span.length(), URLSpan.class);
				
				for (URLSpan urlSpan : urls) {
					String url = urlSpan.getURL();
					if ( isImageUrl(url) ) {
						int start = span.getSpanStart(urlSpan);
						int end = span.getSpanEnd(urlSpan);
						span.removeSpan(urlSpan);
						ImageUrlSpan imageUrlSpan = new ImageUrlSpan(urlSpan.getURL());
						span.setSpan(imageUrlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				
				// 让正文链接能够点击
				super.setMovementMethod(LinkMovementMethod.getInstance());
				super.setText(span);
			}
		} else {
			super.setText(null);
		}
	}

	private ViewHelper.ImageLoadCallback imageLoaded = new ViewHelper.ImageLoadCallback() {
		
		@Override
		public void onBitmapLoaded(View v, Bitmap img, String url) {
			try {
				synchronized (lock) {
					if (img != null) {
						ImageTag tag = imgMap.get(url);
						span.removeSpan(tag.span);
						Drawable drawable = new BitmapDrawable(getContext().getResources(), img);
						
						// The loaded image keeps its bitmap pixel size, and an ImageUrlSpan on the
						// same range makes it tappable.
						drawable.setBounds(0, 0, img.getWidth(), img.getHeight());
						ImageSpan imgSpan = new VerticalImageSpan(drawable);
						span.setSpan(imgSpan, tag.start, tag.end,
								 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						ImageUrlSpan imageUrlSpan = new ImageUrlSpan(url);
						span.setSpan(imageUrlSpan, tag.start, tag.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						// span is a CharSequence, so this calls TextView.setText(CharSequence),
						// not the String overload above; the HTML is not parsed again and imgMap
						// is kept.
						setText(span);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
    private class ImageUrlSpan extends ClickableSpan {
    	
        private final String url;

    	
        ImageUrlSpan(String url) {
        	this.url = url;
        }

        @Override 
        public void onClick(View widget) {
    		Intent intent = new Intent(getContext(),
    				ImageBrowserActivity.class);
    		// The same URL is sent as both the full and the small image.
    		intent.putExtra("url", url);
    		intent.putExtra("small", url);
    		getContext().startActivity(intent);
        }

        @Override 
        public void updateDrawState(TextPaint ds) {
        	ds.setUnderlineText(false);
        }
    }

	private boolean isImageUrl(String url) {
		// Case-sensitive suffix test, so a URL ending in .JPG is not treated as an image.
		return url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".gif");
	}
}
