package app.util;

import android.graphics.Color;

public class ColorUtils {
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}

	/**
	 * The text colour that reads on the given background: white on dark colours, black on light.
	 */
	public static int contrastColor(String color) {
		int c = parseColor(color);
		double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}
}
