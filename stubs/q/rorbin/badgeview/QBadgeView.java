// Stand-in for the badge view library (q.rorbin.badgeview), which no registry serves: only the members this app calls, written from its callers.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A pill-shaped TextView badge. bindTarget wraps the target in a FrameLayout (which takes the
 * target's place, id and layout params) and puts the badge over its top-end corner.
 */
public class QBadgeView extends AppCompatTextView implements Badge {
    /**
     * The badge stays hidden until setBadgeText shows it, and hide only hides it again. Style
     * setters change the text, padding, drawable colour or elevation at once. The gravity offsets
     * are read only inside bindTarget, so setGravityOffset must be called before it. A target with
     * no parent is left as it is, and the badge is then never attached.
     */
    private final GradientDrawable background = new GradientDrawable();
    private float offsetX;
    private float offsetY;

    public QBadgeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        background.setColor(Color.RED);
        background.setCornerRadius(dp(100));
        setBackground(background);
        int padding = (int) dp(4);
        setPadding(padding, 0, padding, 0);
        setVisibility(GONE);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDp) {
        int px = (int) (isDp ? dp(padding) : padding);
        setPadding(px, px, px, px);
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSp) {
        setTextSize(isSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        setElevation(showShadow ? dp(2) : 0);
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDp) {
        this.offsetX = isDp ? dp(offsetX) : offsetX;
        this.offsetY = isDp ? dp(offsetY) : offsetY;
        return this;
    }

    private FrameLayout.LayoutParams badgeParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        params.topMargin = (int) offsetY;
        params.setMarginEnd((int) offsetX);
        return params;
    }

    @Override
    public Badge bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            frame.setId(target.getId());
            frame.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, badgeParams());
            parent.addView(frame, index, targetParams);
        }
        return this;
    }

    @Override
    public Badge setBadgeText(String text) {
        setText(text);
        setVisibility(VISIBLE);
        return this;
    }

    @Override
    public void hide(boolean animate) {
        // The animate flag is ignored here, so the badge always vanishes at once, whereas the
        // library can play a hide animation when it is true.
        setVisibility(GONE);
    }

    /** Empty text gives a dot; otherwise at least as wide as high, so short text sits in a circle. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getText().length() == 0) {
            int dot = (int) dp(8);
            setMeasuredDimension(dot, dot);
        } else if (getMeasuredWidth() < getMeasuredHeight()) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }
}
