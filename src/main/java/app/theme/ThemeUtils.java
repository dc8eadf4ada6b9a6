/*
 * Colours an activity's action bar with the background colour of the theme manager's current
 * theme.
 */
package app.theme;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import app.util.ColorUtils;

public class ThemeUtils {
	/**
	 * Gives the activity's action bar the current theme's colour.
	 */
	public static void apply(Activity activity) {
		ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
		// The cast means the activity must be an AppCompatActivity, or a ClassCastException is
		// thrown.
		ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
		if (actionBar != null) {
			// ActionBarBgColor goes through Color.parseColor, so it must be a colour string such
			// as #RRGGBB, or an IllegalArgumentException is thrown.
			actionBar.setBackgroundDrawable(new ColorDrawable(ColorUtils.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor)));
		}
	}
}
