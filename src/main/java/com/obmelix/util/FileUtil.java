/*
 * Recursively deletes a directory's contents and optionally the directory itself.
 */
package com.obmelix.util;

import java.io.File;

public class FileUtil {

	/**
	 * 删除 path 下的全部文件和子目录；deleteRoot 为 true 时连 path 本身一起删除
	 */
	public static void deleteFolderFile(String path, boolean deleteRoot) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		// listFiles returns null for a plain file or missing path, which ends the recursion;
		// children are always removed themselves, deleteRoot only affects the top path.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteRoot) {
			// The result of delete is not checked.
			file.delete();
		}
	}
}
