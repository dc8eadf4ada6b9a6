package app.util;

import android.net.Uri;

import java.io.File;

public class FileUtils {
	/**
	 * True when the uri is a file uri (or a plain path) whose file exists.
	 */
	public static boolean exists(Uri uri) {
		return uri.getPath() != null && (uri.getScheme() == null || "file".equals(uri.getScheme())) && new File(uri.getPath()).exists();
	}

	/**
	 * The parent of a uri or path string, without the trailing separator.
	 */
	public static String parentOf(String uri) {
		int end = uri.lastIndexOf('/');
		return end > 0 ? uri.substring(0, end) : uri;
	}

	/**
	 * Makes the folder (a file uri or a path) that is to hold the file at uri, so that it can be
	 * written there later. Returns whether the folder is there.
	 */
	public static boolean ensureDir(String parent, String uri) {
		File dir = new File(Uri.parse(parent).getPath());
		return dir.isDirectory() || dir.mkdirs();
	}
}
