/*
 * Resolves and creates, once per process, an image cache directory under
 * /Android/data/<package>/cache/image/. The directory is rooted at external storage when that
 * exists and is writable, and otherwise at the app's internal files directory. init must run
 * before getInstance, which throws otherwise.
 */
package com.obmelix.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FilePathHelper {

	private static String pathPrefix;
	private static FilePathHelper instance;

	public static final String imageCachePathName = "/cache/image/";
	private File imageCachePath = null;

	private static File storageDir = null;

	public static FilePathHelper getInstance() {
		if (instance == null) {
			throw new RuntimeException("please init first!");
		}
		return instance;
	}

	public synchronized static void init(Context cxt) {
		if (instance == null) {
			instance = new FilePathHelper(cxt);
		}
	}

	private FilePathHelper(Context cxt) {
		String pkgName = cxt.getPackageName();
		// This static prefix must be set before generateImageCachePath runs, because that method
		// reads it.
		pathPrefix = "/Android/data/" + pkgName + "/";
		imageCachePath = generateImageCachePath(cxt);
		if(!imageCachePath.exists()){
			imageCachePath.mkdirs();
		}
	}

	private static File getStorageDir(Context context) {
		File storageDir;
		if (FilePathHelper.storageDir == null) {
			storageDir = Environment.getExternalStorageDirectory();
			// This branch returns without storing into the static field. Only the
			// internal-directory choice is cached, so external storage is checked again on the
			// next call.
			if ((storageDir.exists()) && (storageDir.canWrite())) {
				return storageDir;
			} else {
				storageDir = context.getFilesDir();
			}
			FilePathHelper.storageDir = storageDir;
		} else {
			storageDir = FilePathHelper.storageDir;
		}
		return storageDir;
	}

	private static File generateImageCachePath(Context context) {
		String path = pathPrefix + imageCachePathName;
		return new File(getStorageDir(context), path);
	}

	public File getImageCachePath() {
		return this.imageCachePath;
	}
}
