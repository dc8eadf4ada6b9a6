/*
 * Builds a vertical LinearLayout of tappable text rows from a menu resource, keeping only the
 * requested item ids, and passes each row's tap to the listener given at construction. The
 * constructor sets the orientation and 8dp of vertical padding. inflateMenu then appends rows, so
 * calling it twice adds a second set. The row colour follows the dark flag.
 */
package sheet.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.victers.channel.videos.offline.R;

import java.util.List;

import app.util.DimensionUtils;

/** A vertical list of menu rows, one per chosen item of a menu resource, for a bottom sheet. */
public class BottomSheetMenuView extends LinearLayout {

    public enum Style { LIST }

    public interface MenuItemListener {
        boolean onMenuItemClick(MenuItem item);
    }

    /**
     * May be null, in which case taps on the rows do nothing.
     */
    private final MenuItemListener listener;
    /**
     * Picks the dark or the light title colour for every row.
     */
    private final boolean dark;

    public BottomSheetMenuView(Context context, Style style, String title, MenuItemListener listener, boolean dark) {
        super(context);
        this.listener = listener;
        this.dark = dark;
        setOrientation(VERTICAL);
        int pad = DimensionUtils.dpToPx(getContext(), 8);
        setPadding(0, pad, 0, pad);
    }

    /** Adds a row for each item of menuRes whose id is in itemIds, in the menu's order. */
    public void inflateMenu(int menuRes, List<Integer> itemIds) {
        // The PopupMenu is anchored to this view but used only for its Menu and MenuInflater; it
        // is never shown.
        PopupMenu popupMenu = new PopupMenu(getContext(), this);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(menuRes, menu);
        // The loop walks the inflated menu, so rows follow the resource's order whatever the order
        // of itemIds, and ids absent from the menu add no row.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!itemIds.contains(item.getItemId())) {
                continue;
            }
            TextView row = newRow(item.getTitle());
            row.setTextColor(getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title));
            TypedValue background = new TypedValue();
            // If the theme does not resolve selectableItemBackground, the row keeps its default
            // background.
            if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
                row.setBackgroundResource(background.resourceId);
            }
            // item is final, so each listener captures the MenuItem of its own row.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
            addView(row);
        }
    }

    /**
     * Each row is full width, at least 48dp high, with 16sp vertically centred text and 16dp side
     * padding.
     */
    private TextView newRow(CharSequence text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight(DimensionUtils.dpToPx(getContext(), 48));
        row.setPadding(DimensionUtils.dpToPx(getContext(), 16), 0, DimensionUtils.dpToPx(getContext(), 16), 0);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }
}
