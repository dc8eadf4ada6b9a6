/*
 * Writes an exception and its stack trace to the error log; a null message prints as "null".
 */
package app.util;

import android.util.Log;

public class ErrorLogger {
	public static void log(Throwable ex) {
		Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
	}
}
