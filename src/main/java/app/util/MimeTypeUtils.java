package app.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeTypeUtils {
	/**
	 * The MIME type for the file name's extension, or null when it has none or is unknown.
	 */
	public static String getMimeType(String url) {
		int dot = url.lastIndexOf('.');
		if (dot < 0 || dot < url.lastIndexOf('/')) return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(url.substring(dot + 1).toLowerCase(Locale.US));
	}
}
