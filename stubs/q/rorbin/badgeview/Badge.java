// Stand-in for the badge view library (q.rorbin.badgeview), which no registry serves: only the members this app calls, written from its callers.
package q.rorbin.badgeview;

import android.view.View;

/** A small label over the top-end corner of a target view. Setters return the badge for chaining. */
public interface Badge {
    Badge setBadgePadding(float padding, boolean isDp);

    Badge setBadgeTextSize(float size, boolean isSp);

    Badge setBadgeTextColor(int color);

    Badge setBadgeBackgroundColor(int color);

    Badge setShowShadow(boolean showShadow);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDp);

    Badge bindTarget(View target);

    /** Shows the text; an empty string shows a dot. */
    Badge setBadgeText(String text);

    /** Hides the badge. */
    void hide(boolean animate);
}
