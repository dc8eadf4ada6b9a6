/*
 * The clear icon is a compound drawable on the chosen side. A TextWatcher re-evaluates it after
 * every edit, and the initial call covers text set during construction. onTouchEvent catches a
 * finger lifted inside the icon's horizontal strip, clears the text and notifies the listener.
 * Clearing fires the watcher again, which hides the icon.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.victers.channel.videos.offline.R;

/** An EditText with a clear icon at one side, shown while there is text; tapping it clears the text. */
public class ClearableEditText extends AppCompatEditText {

    /**
     * The side is RIGHT unless setClearIconLocation changes it.
     */
    public enum Location { LEFT, RIGHT }

    public interface Listener {
        void didClearText();
    }

    /**
     * Defaults to RIGHT.
     */
    private Location location = Location.RIGHT;
    private Listener listener;
    private Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_clear);
        // Bounds must be set because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // draws with the drawable's own bounds. isOnClearIcon also reads the icon width from them.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Text from XML attributes is set by the super constructor before the watcher exists, so
        // this call shows the icon for it.
        updateClearIcon();
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        updateClearIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void updateClearIcon() {
        if (clearIcon == null) {
            return;
        }
        // The icon shows only while the text is non-empty.
        boolean visible = getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = location == Location.LEFT && visible ? clearIcon : null;
        Drawable right = location == Location.RIGHT && visible ? clearIcon : null;
        // Keeps the top and bottom drawables (indices 1 and 3) but replaces both sides, so any
        // other left or right drawable is dropped.
        setCompoundDrawables(left, drawables[1], right, drawables[3]);
    }

    private boolean isOnClearIcon(MotionEvent event) {
        int iconWidth = clearIcon.getBounds().width();
        if (location == Location.LEFT) {
            // Example: with paddingLeft 16 and an icon 48 wide, the hit strip is x ≤ 64. When the
            // icon is hidden, the slot is null and nothing matches.
            return getCompoundDrawables()[0] != null
                    && event.getX() <= getPaddingLeft() + iconWidth;
        }
        // Example: with view width 400, paddingRight 16 and an icon 48 wide, the hit strip is x ≥
        // 336.
        return getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - iconWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting touch is tested; the down event went to super, so a tap that starts on
        // the icon is consumed when it ends.
        if (event.getAction() == MotionEvent.ACTION_UP && isOnClearIcon(event)) {
            // This text change runs the watcher, which removes the icon.
            setText("");
            if (listener != null) {
                listener.didClearText();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
