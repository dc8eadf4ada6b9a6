/*
 * Recolours a menu item's icon with a colour resource; an item without an icon is left as it is.
 */
package app.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

public class IconTinter {
	/**
	 * Tints the menu item's icon with the colour resource.
	 */
	public static void tint(Context context, MenuItem item, int colorResId) {
		Drawable icon = item.getIcon();
		if (icon != null) {
			// mutate() gives this icon its own state, so the filter does not tint other users of
			// the same drawable; SRC_IN keeps the icon's shape and replaces its colours.
			icon.mutate().setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_IN);
			item.setIcon(icon);
		}
	}
}
