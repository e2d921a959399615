/*
 * Static view utilities: recursive bitmap recycling and enabling over a view tree, decoding
 * assets, and loading images from URLs through a file cache. init must run first so cachePath
 * points at the app's files directory; getUrlImage and RoomGridView both save files through
 * download. delayLoadBitmap starts a thread that calls getUrlImage and posts the result to the
 * caller's handler.
 */
package com.obmelix.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;

public class ViewHelper {

	/**
	 * Matches tokens like [$smile$] and captures the text between the dollar signs; the lazy match
	 * keeps [$a$][$b$] as two tokens.
	 */
	public static final Pattern EMOTION_PATTERN = Pattern.compile("\\[\\$(.+?)\\$\\]");
	public static interface ImageLoadCallback{
		public void onBitmapLoaded(View view,Bitmap bitmap,String imagePath);
	}
	public static void init(Context context){
		cachePath=context.getFilesDir().getAbsolutePath();
		File path=new File(cachePath);
		if(!path.exists())
			path.mkdirs();
	}
	/**
	 * Only ImageView leaves have their drawables recycled; the views must not draw those drawables
	 * afterwards.
	 */
	public static void recycleView(View root) {
		if(root instanceof ImageView){
			ImageView iv=(ImageView) root;
			Drawable drawable = iv.getDrawable();
			recycleDrawable(drawable);
		}else if(root instanceof ViewGroup){
			ViewGroup vg=(ViewGroup) root;
			int n = vg.getChildCount();
			for(int i=0;i<n;i++)
				recycleView(vg.getChildAt(i));
		}
	}
	public static void recycleDrawable(Drawable drawable) {
		if(drawable instanceof BitmapDrawable){
			BitmapDrawable d=(BitmapDrawable) drawable;
			Bitmap bitmap = d.getBitmap();
			if(bitmap!=null){
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}else if(drawable instanceof GifDrawable){
			GifDrawable d=(GifDrawable) drawable;
			d.recycle();
		}
	}
	/**
	 * Only leaves get setEnabled; the ViewGroups themselves keep their current state.
	 */
	public static void enableView(View root,boolean enable){
		if(root instanceof ViewGroup){
			ViewGroup vg=(ViewGroup) root;
			int n = vg.getChildCount();
			for(int i=0;i<n;i++)
				enableView(vg.getChildAt(i),enable);
		}else{
			root.setEnabled(enable);
		}
	}
	static class LoadPicThread extends Thread{

		final View view;
		final String url;
		final ImageLoadCallback callback;
		private final Handler handler;
		public LoadPicThread(View view,String picurl, Handler handler,ImageLoadCallback callback) {
			this.view=view;
			this.url=picurl;
			this.handler=handler;
			this.callback=callback;
		}

		@Override
		public void run() {
			final Bitmap img = getUrlImage(url);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A callback takes precedence over setting an ImageView directly; after a
					// failed load the bitmap handed over is null.
					if(callback!=null)
						callback.onBitmapLoaded(view,img,url);
					else if(view instanceof ImageView)
						((ImageView)view).setImageBitmap(img);
				}
			});
		}
		
	}
	/**
	 * folder is joined to asset with no separator, so it needs its own trailing slash; the bitmap
	 * is marked as XXHIGH density so it is scaled accordingly, and an IOException yields null.
	 */
	public static Bitmap decodeBitmapFromAssets(Context context,String folder,String asset){
		try {
			AssetManager asm = context.getResources().getAssets();
			InputStream is = asm.open(folder+asset);
			Bitmap bitmap=BitmapFactory.decodeStream(is);
			bitmap.setDensity(DisplayMetrics.DENSITY_XXHIGH);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static void delayLoadBitmap(View view,String picurl, Handler handler,ImageLoadCallback callback)  {
		new LoadPicThread(view,picurl,handler,callback).start();
	}
	
	private static String cachePath;
	/**
	 * The cache file is named after the last path segment, so a URL ending in /a/b.png is cached
	 * as b.png and URLs sharing that segment share one file. Any exception gives null.
	 */
	public static Bitmap getUrlImage(String url) {
		try {
			int pos=url.lastIndexOf('/');
			String lastName=url.substring(pos+1);
			String fileName=cachePath+File.separator+lastName;
			File file = new File(fileName);
			if (!file.exists()) {
				download(new URL(url), file);
			}			
			BitmapFactory.Options options = new BitmapFactory.Options();
			return BitmapFactory.decodeFile(fileName, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Downloads the picture into file. It is written under a temporary name, so a download that breaks off leaves no cached file. */
	static void download(URL picurl, File file) throws IOException {
		// 获得连接
		HttpURLConnection conn = (HttpURLConnection)picurl.openConnection();
		conn.setConnectTimeout(6000);//设置超时
		conn.connect();
		InputStream is = conn.getInputStream();//获得图片的数据流
		FileOutputStream fos = new FileOutputStream(file.getPath() + ".tmp");
		try {
			byte[] buffer = new byte[1024];
            int len = 0;				
            while((len = is.read(buffer)) != -1){
            	fos.write(buffer, 0, len);
            }
		} finally {
			is.close();	
			fos.close();
			conn.disconnect();
		}
		// Reached only after the copy loop and all closes succeed; an exception skips the rename
		// and leaves only the .tmp file.
		new File(file.getPath() + ".tmp").renameTo(file);
	}
}
