/*
 * Routes clicks and long clicks on a RecyclerView's child views to two listener interfaces,
 * passing the child's adapter position. One instance per RecyclerView is kept in the view's tag,
 * and addTo returns it or makes it. The constructor hooks every child already present and an
 * attach listener hooks each child attached later. The shared click handlers read the listener
 * fields at click time, so listeners can be set or replaced whenever.
 */
package app.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.victers.channel.videos.offline.R;

/** Item click and long-click listeners for a RecyclerView, set on each child as it is attached. */
public class ItemClickSupport {

    /**
     * Called with the clicked child's current adapter position, never NO_POSITION.
     */
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * Return true to consume the long press; false lets the view go on to a normal click when the
     * finger lifts.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looked up on each click rather than stored at attach time, because recycled views
            // move between positions; NO_POSITION, as for a view being removed, is ignored.
            int position = recyclerView.getChildAdapterPosition(v);
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (onItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                return onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
            }
            // With no listener or no position the long press is left unconsumed.
            return false;
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Re-sets the listeners on every attach, since item views created by the adapter after
            // construction have none of their own.
            attach(view);
        }

        // Nothing is undone on detach; the listeners stay on the view and are set again when it
        // returns.
        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag lets addTo find this instance again instead of stacking a second attach listener
        // on the same RecyclerView.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
        // Children already on screen get no attach callback, so they are hooked here.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            attach(recyclerView.getChildAt(i));
        }
    }

    /** Returns the RecyclerView's ItemClickSupport, making it on first use. */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    /**
     * Pass null to stop click delivery; returns this for chaining.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        return this;
    }

    /**
     * Replaces any click listeners the adapter set on the item view itself.
     */
    private void attach(View view) {
        view.setOnClickListener(onClickListener);
        view.setOnLongClickListener(onLongClickListener);
    }
}
