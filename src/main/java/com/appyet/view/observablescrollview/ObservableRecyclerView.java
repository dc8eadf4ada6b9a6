/*
 * Adds each scroll delta into scrollY and passes it to the callbacks. firstScroll is true only for
 * the first onScrolled after a down event. A down is reported from onInterceptTouchEvent or,
 * failing that, from onTouchEvent. The dragging flag stops the same gesture's down from being
 * reported twice, and up or cancel clears it again.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView that reports its scroll position, scroll direction and touch down/up to callbacks. */
public class ObservableRecyclerView extends RecyclerView {
    private ObservableScrollViewCallbacks callbacks;
    /**
     * The sum of every dy since creation, not a position read back from the layout.
     */
    private int scrollY;
    private ScrollState scrollState = ScrollState.STOP;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrollY += dy;
        // A positive dy sets UP and a negative dy sets DOWN. A zero dy keeps the last direction,
        // which is what the up or cancel callback reports.
        if (dy > 0) {
            scrollState = ScrollState.UP;
        } else if (dy < 0) {
            scrollState = ScrollState.DOWN;
        }
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        // Cleared after the callback, so only the first report after a down carries true.
        firstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Seeing the down here catches it even when a child view goes on to consume the gesture.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has usually reported this gesture's down already
                if (!dragging) {
                    onDown();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing this lets the next gesture's down be reported again.
                dragging = false;
                if (callbacks != null) {
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown() {
        firstScroll = true;
        dragging = true;
        if (callbacks != null) {
            callbacks.onDownMotionEvent();
        }
    }
}
