package app.common;

import android.content.Context;

public class TitleUtils {
	/**
	 * A name that names a string resource gives that string; any other name is shown as it is.
	 */
	public static String resolveName(Context context, String name) {
		if (name == null) return "";
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : name;
	}
}
