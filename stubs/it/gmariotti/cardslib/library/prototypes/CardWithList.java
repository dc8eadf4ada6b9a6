// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only the members this app calls, written from its callers.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

/** A card with a header and one row per list object; subclasses supply both and bind the rows. */
public abstract class CardWithList extends Card {
    protected List<ListObject> mChildren = new ArrayList<ListObject>();

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header and the rows, then lets the subclass finish the card. */
    public void init() {
        mCardHeader = initCardHeader();
        List<ListObject> children = initChildren();
        mChildren = children != null ? children : new ArrayList<ListObject>();
        initCard();
    }

    public abstract CardHeader initCardHeader();

    public abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    /** Binds one row; view is a fresh inflation of getChildLayoutId(). Returns the row to show. */
    public abstract View setupChildView(int childPosition, ListObject object, View view, ViewGroup parent);

    public abstract void initCard();

    /** The list objects built by init(). */
    public List<ListObject> getChildren() {
        return mChildren;
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    public interface ListObject {
        void setOnItemClickListener(OnItemClickListener listener);

        OnItemClickListener getOnItemClickListener();
    }

    public static class DefaultListObject implements ListObject {
        protected OnItemClickListener mOnItemClickListener;

        public DefaultListObject(Card parentCard) {
        }

        @Override
        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }
    }
}
